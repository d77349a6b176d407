// Stand-in for the cocos2d-x engine's activity: no native library and no GL, only the frame that
// the game would draw in, filled with one plain colour and shown as the content view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    protected FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setBackgroundColor(Color.rgb(40, 110, 40));
        setContentView(mFrameLayout);
    }
}
