/*
 * Hosts the game activity and lays a banner ad and an interstitial ad over the engine's frame,
 * along with Umeng event tracking and a few device helpers. onCreate sets the static mContext and
 * mHandler, so every static entry point depends on it having run first. Most static methods only
 * pack their arguments into a Message and post it to mHandler, whose switch then does the view or
 * intent work on the main thread. openURL, setWaitDialog, jniGetVersion and jniCallVibrate instead
 * act at once on the calling thread. Umeng session calls follow the activity lifecycle in
 * onResume, onPause and onDestroy.
 */
package com.mellavia.games.farmdefender;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {
    
    /**
     * Log tag used by complain.
     */
    static final String TAG = "googleIAB";
    
    protected static final int REQUEST_CODE_RESOLUTION = 1;
    public static final int REQUEST_CODE_NOTIFICATION = 2;
    private static final int REQUEST_CODE_LEADERBOARDS = 3;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final int RC_REQUEST = 10001;
    private static final int RQF_PAY = 10002;
    
    /**
     * Message.what codes for mHandler; a code with no case in its switch is dropped without
     * effect.
     */
    private static final int HANDLER_LOAD_AD = 0;
    private static final int HANDLER_SHOW_AD = 1;
    private static final int HANDLER_DISMISS_WAIT_DIALOG = 2;
    private static final int HANDLER_INITIAB = 3;
    private static final int HANDLER_INITIAB_FINISHED = 4;
    private static final int HANDLER_PURCHASE_TAGITEM = 5;
    private static final int HANDLER_LOAD_INTER_AD = 6;
    private static final int HANDLER_SHOW_INTER_AD = 7;
    private static final int HANDLER_CHECK_ANDROID_ENV = 10;
    private static final int HANDLER_SET_BANNER_ADPOS = 11;
    private static final int HANDLER_OPEN_MAIL = 12;
    private static final int HANDLER_RATE_US = 13;
    private static final int HANDLER_TRACKING = 14;
    
    private static final int HANDLER_CHECK_PURCHASE_RESULT = 20;
    private static final int HANDLER_PURCHASE_ITEM = 21;
    
    /**
     * Created in onCreate on the main thread; static callers that run before that hit a
     * NullPointerException.
     */
    private static Handler mHandler;
    /**
     * Set to this activity in onCreate; the static helpers use it for intents, dialogs, analytics
     * and package lookups.
     */
    private static Context mContext;
    private static ProgressDialog waitDialog;
    /**
     * Lets the HANDLER_DISMISS_WAIT_DIALOG case tell whether the dialog is still up before acting
     * as a timeout.
     */
    private static boolean waitIsShow = false;
    private static boolean backKeyEvent = true;
    private static int adRetryTimes = 0;
    
    public static boolean notSupportIAB = false;
    
    protected static int curInitMethod = 0;
    protected static String curRequestPid = "";
    protected static boolean isInPurchasing = false;
    protected static String curPriceInfo = ""; 

    private static RelativeLayout rl;
    private AdView adView;
    private InterstitialAd interAd;
    /**
     * Built once in onCreate; setAdPos swaps one of these onto the banner instead of building new
     * rules each time.
     */
    private RelativeLayout.LayoutParams paramDef, paramTopCenter, paramBottomCenter;
    private RelativeLayout.LayoutParams paramTopLeft, paramTopRight;
    private RelativeLayout.LayoutParams paramBottomLeft, paramBottomRight;
    
    /**
     * Written only by the HANDLER_CHECK_ANDROID_ENV case.
     */
    private boolean netState = false;
    
    private boolean isLoadSuccess = false;
    
    public boolean isIabReady = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first: the engine's onCreate builds mFrameLayout, which the ad overlay is
        // added to below.
        super.onCreate(savedInstanceState);
        
        mContext = this;
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // A Handler built with no Looper binds to the current thread's looper, here the main
        // thread, so every case below may touch views.
        mHandler = new Handler(){
        	public void handleMessage(Message msg){
        		switch (msg.what) {
        		case HANDLER_SHOW_AD:
        			// Only 1 shows the banner; any other value hides it. INVISIBLE keeps its
        			// layout space, so the game view does not shift.
        			if(msg.arg1 == 1){
        				adView.setEnabled(true);
        				adView.setVisibility(View.VISIBLE);
        			}
        			else{
        				adView.setEnabled(false);
        				adView.setVisibility(View.INVISIBLE);
        			}
        			break;
        			
        		case HANDLER_SHOW_INTER_AD:
        			// If no ad is loaded yet, this request only starts a load, so nothing appears
        			// now and a later request can show it.
        			if(interAd.isAdReady()){
        				interAd.showAd(AppActivity.this);
        			}
        			else{
        				interAd.loadAd();
        			}
        			break;
        		
        		case HANDLER_SET_BANNER_ADPOS:
        			setAdPos(msg.arg1);
        			break;
        		
        		case HANDLER_DISMISS_WAIT_DIALOG:
        			// Acts as a timeout: the toast and cleanup happen only if the wait dialog is
        			// still open, so a late message after a normal dismiss does nothing.
        			if(waitIsShow){
                		Toast.makeText(mContext, "Connection time out!", Toast.LENGTH_SHORT).show();
                		setWaitDialog(false);
                		setBackKeyEvent(true);
                	}
        			break;
        		
        		case HANDLER_OPEN_MAIL:
        			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        			break;
        		
        		case HANDLER_CHECK_ANDROID_ENV:
        			// getActiveNetworkInfo returns null when no network is active, which the next
        			// line treats as not connected.
        			NetworkInfo netInfo = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        			netState = null != netInfo && netInfo.isConnected();
        			if(!netState){
        				Toast.makeText(mContext, "No network connection!", Toast.LENGTH_SHORT).show();
        			}
        			break;
        		
        		case HANDLER_TRACKING:
        			// obj must be the TrackingEventInfo built by jniCallTrackEvent; any other
        			// object here fails the cast.
        			TrackingEventInfo info = (TrackingEventInfo)msg.obj;
        			trackEventAct(info.eventID, info.intVal, info.paramInfo);
        			break;
        		}
        	}
        };
        
        // The overlay sits above the engine's view so the banner can be placed with RelativeLayout
        // rules.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        mFrameLayout.addView(relativeLayout);
        
        // paramDef has the same top-centre rules as paramTopCenter; it serves the first placement
        // and any unknown position index.
        paramDef = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramDef.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramDef.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        paramTopCenter = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramTopCenter.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramTopCenter.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        paramBottomCenter = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramBottomCenter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramBottomCenter.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        paramTopLeft = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramTopLeft.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramTopLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        paramTopRight = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramTopRight.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramTopRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        paramBottomLeft = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramBottomLeft.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramBottomLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        paramBottomRight = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramBottomRight.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramBottomRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        
        
        adView = new AdView(this, Consts.BANNER_ID);
        // The banner starts at top centre until setAdPos moves it.
        relativeLayout.addView(adView, paramDef);
        
        // Every callback only logs; a failed banner load is not retried from here.
        adView.setListener(new AdViewListener() {
			
			@Override
			public void onAdSwitch() {
				Log.w("ads", "onAdSwitch");
			}
			
			@Override
			public void onAdShow(JSONObject info) {
				Log.w("ads", "onAdShow " + info.toString());
			}
			
			@Override
			public void onAdReady(AdView readyView) {
				Log.w("ads", "onAdReady " + readyView);
			}
			
			@Override
			public void onAdFailed(String reason) {
				Log.w("ads", "onAdFailed " + reason);
			}
			
			@Override
			public void onAdClick(JSONObject info) {
				Log.w("ads", "onAdClick " + info.toString());
			}
			
			public void onVideoStart() {
				Log.w("ads", "onVideoStart");
			}
			
			public void onVideoFinish() {
				Log.w("ads", "onVideoFinish");
			}
		});
        
        this.interAd = new InterstitialAd(this, Consts.INTER_ID);
        interAd.setListener(new InterstitialAdListener() {
			
			@Override
			public void onAdClick(InterstitialAd ad) {
				Log.i("ads", "Inter:onAdClick");
			}

			@Override
			public void onAdDismissed() {
				Log.i("ads", "Inter:onAdDismissed");
				// preload the next interstitial
				interAd.loadAd();
			}

			@Override
			public void onAdFailed(String reason) {
				Log.i("ads", "Inter:onAdFailed");
			}

			@Override
			public void onAdPresent() {
				Log.i("ads", "Inter:onAdPresent");
			}

			@Override
			public void onAdReady() {
				Log.i("ads", "Inter:onAdReady");
			}
		});
        
        // Starting the load at startup means the first show request can find an ad already ready.
        interAd.loadAd();
        
        // Analytics setup errors are logged and swallowed so that they cannot stop the activity
        // from starting.
        try{
        	  MobclickAgent.setDebugMode(false);
            MobclickAgent.openActivityDurationTrack(false);
        	MobclickAgent.updateOnlineConfig(this);
        }catch(Exception ex){
      	  Log.e("Umeng", "Umeng error info:" + ex.getMessage());
        }

      }

    /**
     * Must run on the main thread because it changes view layout. 1 gives top centre, 2 bottom
     * centre, 3 top left, 4 top right, 5 bottom left and 6 bottom right. Any other value falls to
     * paramDef, which is also top centre.
     */
    public void setAdPos(int posIndex)
    {
    	if (posIndex == 1)
    	{
    		adView.setLayoutParams(paramTopCenter);
    	}
    	else if (posIndex == 2)
    	{
    		adView.setLayoutParams(paramBottomCenter);
    	}
    	else if (posIndex == 3)
    	{
    		adView.setLayoutParams(paramTopLeft);
    	}
    	else if (posIndex == 4)
    	{
    		adView.setLayoutParams(paramTopRight);
    	}
    	else if (posIndex == 5)
    	{
    		adView.setLayoutParams(paramBottomLeft);
    	}
    	else if (posIndex == 6)
    	{
    		adView.setLayoutParams(paramBottomRight);
    	}
    	else 
    	{
    		adView.setLayoutParams(paramDef);
    	}
    }
    
    /**
     * Runs on the caller's thread and needs mContext; a null or empty url returns without starting
     * anything.
     */
    public static void openURL(String url)
    {
        Intent recommendUrl = new Intent(Intent.ACTION_VIEW);
        if (null == url || "".equals(url))
        {
            return;
        }
        recommendUrl.setData(Uri.parse(url));
        // If no installed app can open the URI, startActivity throws ActivityNotFoundException to
        // the caller.
        mContext.startActivity(recommendUrl);
    }

    public static String getRateUrl(){
    	return Consts.RATE_URL;
    }
         
    /**
     * Nothing is returned; the result is seen only in netState and, when offline, a toast.
     */
    public static void checkAndroidEnvr(){
		Message msg = Message.obtain();
   		msg.what = HANDLER_CHECK_ANDROID_ENV;
   		mHandler.sendMessage(msg);
    }
    
    public static boolean setBackKeyEvent(boolean keyEvent){
		// Returns the value just stored.
		return backKeyEvent = keyEvent;
	}
	
	/**
	 * Builds the dialog directly, so callers must already be on the main thread. The dialog cannot
	 * be cancelled, so it closes only through a false call, dismissProgressDialog or the timeout
	 * case.
	 */
	public static void setWaitDialog(boolean isShow){
		if(isShow){
			waitIsShow = true;
			waitDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.pd_wait_message));
			waitDialog.setCancelable(false);
		}
		else{
			waitIsShow = false;
			// Guards against hiding before any dialog was ever shown.
			if(null != waitDialog){
				waitDialog.dismiss();
			}
		}
	}
	
	/**
	 * Same cleanup as the timeout case, without the toast.
	 */
	public void dismissProgressDialog(){
		setWaitDialog(false);
		setBackKeyEvent(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
  	  try{
  		  // Paired with MobclickAgent.onPause below so Umeng can time each session.
  		  MobclickAgent.onResume(this);
  	  }catch(Exception ex){
  		  Log.e("Umeng", "Umeng error info:" + ex.getMessage());
  	  }
	}

	@Override
	protected void onPause() {
		super.onPause();
        try{
        	MobclickAgent.onPause(this);
        }catch(Exception ex){
        	Log.e("Umeng", "Umeng error info:" + ex.getMessage());
        }
	}

	@Override
	protected void onDestroy() {
		// Failures are logged rather than thrown so super.onDestroy still runs.
		try{
			adView.destroy();
			MobclickAgent.onKillProcess(mContext);
		}catch(Exception ex){
			Log.e("debug", "error:" + ex.getMessage());
		}
		super.onDestroy();
	}
	
	void complain(String message) {
		Log.e(TAG, message);
    }
    
    /**
     * Builds and shows a dialog, so it must run on the main thread.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }
	
    // eventParams is a comma separated list of key=value pairs
    public void trackEventAct(String eventID, int val, String eventParams){
          try{
        	  if(null == eventParams){
        		  eventParams = ""; 
        	  }
              // A zero value with a blank parameter string sends a bare event. A nonzero value
              // with blank params splits to one empty piece, makes an empty map and uses the
              // three-argument onEvent.
              if(val == 0 && eventParams.trim().length() <= 0){
            	  MobclickAgent.onEvent(mContext, eventID);
              }
              else{
            	  Map<String, String> map = new HashMap<String, String>();
                  // Example: "level=3,mode=hard" with val 5 gives {level=3, mode=hard} and calls
                  // onEventValue with 5.
                  String[] paramAry = eventParams.split(",");
                  if(paramAry.length > 0){
                      for(int i=0; i<paramAry.length; i++){
                          String[] valPair = paramAry[i].split("=");
                          // Pieces without "=" are skipped; "a=b=c" keeps only key a with value b;
                          // a repeated key keeps its last value.
                          if(valPair.length > 1){
                              // Keys and values are not trimmed, so " a = b " stores " a " and " b
                              // ".
                              String sKey = valPair[0];
                              String sVal = valPair[1];
                              map.put(sKey, sVal);
                          }
                      }
                  }
                  
                  if(map.size() <= 0){
                      MobclickAgent.onEvent(mContext, eventID, val);
                  }
                  else{
                      MobclickAgent.onEventValue(mContext, eventID, map, val);
                  }
              }
          }catch(Exception ex){
        	  Log.e("Umeng", "Umeng error info:" + ex.getMessage());
          }
          
      }
  
    /**
     * Falls back to "1.0.0" when the package info cannot be found.
     */
    public static String jniGetVersion(){
        // Runs on the caller's thread; only mContext has to be set.
        PackageManager packageManager = mContext.getPackageManager();
        String version;
		try {
			version = packageManager.getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			version = "1.0.0";
		}
        return version;
    }
    
    public static void jniCallVibrate(int vibMs){
  	  // Passes the duration through unchanged to TipHelper.
  	  TipHelper.vibrate(mContext, vibMs);
    }
    
    /**
     * The handler opens an ACTION_SENDTO intent with a bare "mailto:" URI, so the mail app gets no
     * recipient.
     */
    public static void jniCallSendMail(){
    	Message msg = Message.obtain();
   		msg.what = HANDLER_OPEN_MAIL;
   		mHandler.sendMessage(msg);
    }
    
    /**
     * Parameter order differs from trackEventAct (params before val); the TrackingEventInfo
     * carries each field by name, so they are not swapped.
     */
    public static void jniCallTrackEvent(String eventID, String eventParams, int val){
    	Message msg = Message.obtain();
   		msg.what = HANDLER_TRACKING;
   			   		
   		TrackingEventInfo info = new TrackingEventInfo();
   		info.eventID = eventID;
   		info.intVal = val;
   		info.paramInfo = eventParams;
   		
   		msg.obj = info;
   		mHandler.sendMessage(msg);
    }
    
    /**
     * 1 shows the banner and any other value hides it, applied on the main thread.
     */
    public static void jniCallSetAdVisible(int states){
  	  Message msg = Message.obtain();
  	  msg.what = HANDLER_SHOW_AD;
  	  msg.arg1 = states;
  	  mHandler.sendMessage(msg);
    }
    
    /**
     * Posted so setAdPos runs on the main thread; see setAdPos for the index table.
     */
    public static void jniCallSetAdPos(int posIndex)
    {
    	Message msg = Message.obtain();
    	msg.what = HANDLER_SET_BANNER_ADPOS;
    	msg.arg1 = posIndex;
    	mHandler.sendMessage(msg);
    }
    
    public static void jniCallShowInterAd(){
    	// The handler shows a ready interstitial or otherwise starts loading one.
    	Message msg = Message.obtain();
  	    msg.what = HANDLER_SHOW_INTER_AD;
  	    msg.arg1 = 1;
  	    mHandler.sendMessage(msg);
    }
    
    public static void jniCallPurchaseTagItem(String pid){
    	
    }
    
    public static int jniGetIsSupportPurchase(){
    	Log.e("iab", "Not support!");
    	return 0;
    }
    
    
    public static void jniCallGetIabList(String pids){
    	
    }
    
    //native callback
    public static native void nativePaySuccess(String productID);
    public static native void nativeStoreInfoUpdated(String productInfo);
    
}
