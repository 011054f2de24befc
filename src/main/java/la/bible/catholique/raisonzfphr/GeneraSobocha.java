/*
 * Text view that fits its text automatically. Whenever the text, the view size or the requested
 * size changes, fitText measures the text with StaticLayout at falling pixel sizes and applies the
 * first size that fits the height inside the padding. maxTextSize, in pixels, is the ceiling.
 * fitText applies its result through super.setTextSize, so the ceiling is never lowered by the fit
 * itself.
 */
package la.bible.catholique.raisonzfphr;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that shrinks its text size, down to a minimum, until the text fits its height.
 * setTextSize sets the largest size it may use.
 */
public class GeneraSobocha extends AppCompatTextView {

    private static final float MIN_TEXT_SIZE_SP = 6f;
    private float maxTextSize;
    private boolean fitting;

    public GeneraSobocha(Context context) {
        this(context, null);
    }

    public GeneraSobocha(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public GeneraSobocha(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The size from the style or XML attributes, already in pixels, is the first ceiling.
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        // The size is converted to pixels so it compares directly with the pixel sizes fitText
        // tries; for example 20 sp at scaled density 2 is 40 px.
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        super.setTextSize(unit, size);
        fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) fitText();
    }

    private void fitText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        // Before layout the width and height are 0 or less, so nothing is measured. The fitting
        // flag keeps a fit that is already running from being entered again.
        if (fitting || width <= 0 || height <= 0 || text == null || text.length() == 0 || maxTextSize <= 0) return;
        fitting = true;
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        // The view's paint is copied so that trying sizes never changes the paint used for
        // drawing.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Steps down 1 px at a time. With a 40 px ceiling, a 12 px minimum (6 sp at density 2) and
        // text that first fits at 33 px, the loop runs 7 times.
        while (size > minSize && textHeight(text, paint, size, width) > height) {
            size -= 1f;
        }
        // The last step can go below the minimum, for example 40 down to 11.5; Math.max raises it
        // back to the minimum.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
        fitting = false;
    }

    @SuppressWarnings("deprecation")
    private int textHeight(CharSequence text, TextPaint paint, float size, int width) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight();
    }
}
