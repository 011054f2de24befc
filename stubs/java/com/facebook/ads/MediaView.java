// Stand-in for the Facebook Audience Network SDK, which is not available here. It delivers no ad.
// A plain frame so layouts that use it can still be inflated; it shows no media.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void destroy() {
    }
}
