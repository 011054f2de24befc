package helpers;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * The one link movement method of the commentary views, so their links can be pressed.
 */
public class LinkMovement extends LinkMovementMethod {

    private static LinkMovement instance;

    public static MovementMethod create() {
        if (instance == null) instance = new LinkMovement();
        return instance;
    }
}
