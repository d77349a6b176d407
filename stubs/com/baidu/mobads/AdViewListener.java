// Stand-in for the ad SDK's banner listener: the callbacks AppActivity implements.
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
    void onAdSwitch();

    void onAdShow(JSONObject info);

    void onAdReady(AdView readyView);

    void onAdFailed(String reason);

    void onAdClick(JSONObject info);
}
