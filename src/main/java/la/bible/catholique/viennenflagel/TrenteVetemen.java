package la.bible.catholique.viennenflagel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Custom TextView that draws a rectangle behind each row of text
 */

public class TrenteVetemen extends AppCompatTextView
{
    public TrenteVetemen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // We override the draw() method in order to manipulate the Canvas before drawing
    @Override
    public void draw(Canvas canvas) {

        // Get the TextView's Layout object
        Layout textViewLayout = getLayout();

        if (textViewLayout != null) {

            // Get how many rows of text are in the TextView
            int lines = textViewLayout.getLineCount();
            // Prepare a Rect object so we can reuse it every time we draw a new row of text
            Rect rect = new Rect();
            // Prepare a black, mostly opaque Paint object
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setAlpha(200);
            // We loop from the TOP to the BOTTOM row of text
            for (int i = 0; i < lines; i++) {
                // Get the top coordinate of this row of text and save it to our Rect
                rect.top = getLayout().getLineTop(i);
                // Get the LEFT coordinate of this row of text and save it to our Rect
                rect.left = (int) (getLayout().getLineLeft(i) - 10);
                // Get the RIGHT coordinate of this row of text and save it to our Rect
                rect.right = (int) getLayout().getLineRight(i) + 10;
                // Get the bottom coordinate of this row of text and save it to our Rect
                // The extra line spacing is left out, except on the last row
                rect.bottom = (int) (getLayout().getLineBottom(i) - (((i+1) == lines) ? 0 : getLayout().getSpacingAdd()));
                // Draw the current row filled with the color black, so underneath the text
                canvas.drawRect(rect, paint);
            }
        }
        // Ask the parent class to do the rest of its drawing work
        super.draw(canvas);
    }
}
