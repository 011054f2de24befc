/*
 * Preference subclass that adds nothing to androidx Preference; each of its three constructors
 * passes straight to the matching super constructor.
 */
package la.bible.catholique.viennenflagel;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class VivroMalic extends Preference {
    public VivroMalic(Context context) {
        super(context);
    }

    public VivroMalic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VivroMalic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
