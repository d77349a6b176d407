// Stand-in for the ad SDK's banner: a plain solid bar with a word on it, so its place on screen
// can be seen. It fetches and shows no ads.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, String adId) {
        super(context);
        setText("AD");
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.YELLOW);
        setPadding(120, 20, 120, 20);
    }

    /** Takes the listener and keeps none: this stand-in never loads, so it has nothing to report. */
    public void setListener(AdViewListener listener) {
    }

    /** Releases the banner: it leaves its parent. */
    public void destroy() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
