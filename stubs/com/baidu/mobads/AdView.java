// Stand-in for the ad SDK's banner: a plain solid bar with a word on it, so its place on screen
// can be seen. It fetches and shows no ads.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
    private AdViewListener listener;

    public AdView(Context context, String adId) {
        super(context);
        setText("AD");
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.YELLOW);
        setPadding(120, 20, 120, 20);
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    /** Releases the banner: it leaves its parent and reports to no listener any more. */
    public void destroy() {
        listener = null;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
