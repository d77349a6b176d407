package com.mellavia.games.farmdefender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void start() {
        // setup() runs create, start and resume and makes the activity visible, so the banner is
        // already in place and onResume is already logged when a test begins.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    private static void idle() {
        // Runs every task already queued on the main looper; without it, work that the entry
        // points post would not have happened yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What reached the analytics replacement, or the ads' log, since the last call. */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        ShadowLog.getLogsForTag(tag).forEach(item -> messages.add(item.msg));
        // ShadowLog.clear() empties every tag, not just this one, so reading one tag also throws
        // away the unread lines of the others.
        ShadowLog.clear();
        return messages;
    }

    /** The game frame is the content's child, the overlay its child, the banner the overlay's. */
    private ViewGroup overlay() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on the frame and the overlay each being the first child; adding a view ahead of
        // either breaks every banner check.
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private View banner() {
        return overlay().getChildAt(0);
    }

    private int[] bannerRules() {
        return ((RelativeLayout.LayoutParams) banner().getLayoutParams()).getRules();
    }

    private static int[] rules(int... verbs) {
        // A fresh LayoutParams holds no rules, giving an all-zero array of the platform's length
        // to compare whole against the banner's rules.
        int[] rules = new RelativeLayout.LayoutParams(0, 0).getRules();
        for (int verb : verbs) {
            rules[verb] = RelativeLayout.TRUE;
        }
        return rules;
    }

    @Test
    public void startLaysBannerOverGameAtTopCentreAndLoadsInterstitial() {
        assertTrue(overlay() instanceof RelativeLayout);
        assertTrue(banner() instanceof AdView);
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertTrue(Arrays.equals(rules(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL), bannerRules()));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The load started during setup has already reported ready, and nothing has been shown.
        assertEquals(Arrays.asList("Inter:onAdReady"), logs("ads"));
    }

    @Test
    public void startSetsUpAnalyticsAndLifecycleReportsToIt() {
        // Analytics is set up in this order, with debug mode and activity duration tracking both
        // off, and setup's resume then adds onResume.
        assertEquals(Arrays.asList("setDebugMode false", "openActivityDurationTrack false", "updateOnlineConfig",
                "onResume"), logs("MobclickAgent"));
        controller.pause().resume();
        assertEquals(Arrays.asList("onPause", "onResume"), logs("MobclickAgent"));
        // Taken before destroy, because afterwards the overlay no longer holds the banner for
        // banner() to find.
        View banner = banner();
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onPause", "onKillProcess"), logs("MobclickAgent"));
        assertNull("banner destroyed", banner.getParent());
    }

    @Test
    public void onlyOneShowsTheBanner() {
        // 0, 2 and -1 all hide the banner and only 1 shows it; the order also proves it can switch
        // both ways.
        for (int state : new int[] {0, 1, 2, -1}) {
            AppActivity.jniCallSetAdVisible(state);
            idle();
            assertEquals(state == 1 ? View.VISIBLE : View.INVISIBLE, banner().getVisibility());
        }
    }

    @Test
    public void adPosPlacesBannerAndOtherValuesGiveTopCentre() {
        int top = RelativeLayout.ALIGN_PARENT_TOP, bottom = RelativeLayout.ALIGN_PARENT_BOTTOM;
        int left = RelativeLayout.ALIGN_PARENT_LEFT, right = RelativeLayout.ALIGN_PARENT_RIGHT;
        int centre = RelativeLayout.CENTER_HORIZONTAL;
        // Indexed by position: 0 and 1 top centre, 2 bottom centre, 3 top left, 4 top right, 5
        // bottom left, 6 bottom right, 7 top centre.
        int[][] expected = {rules(top, centre), rules(top, centre), rules(bottom, centre), rules(top, left),
                rules(top, right), rules(bottom, left), rules(bottom, right), rules(top, centre)};
        // Starting at 2 means the following 0 must clear the bottom rule set before it, not add to
        // it.
        for (int pos : new int[] {2, 0, 1, 2, 3, 4, 5, 6, 7, -3}) {
            AppActivity.jniCallSetAdPos(pos);
            idle();
            // Clamped into 0..7, so -3 looks up expected[0] and must land at top centre.
            assertTrue("position " + pos, Arrays.equals(expected[Math.max(0, Math.min(pos, 7))], bannerRules()));
        }
    }

    @Test
    public void interstitialShowsWhenReadyElseLoadsAndReloadsAfterDismissal() {
        idle();
        logs("ads");
        AppActivity.jniCallShowInterAd();
        AppActivity.jniCallShowInterAd();
        idle();
        // The first shows and is dismissed, which starts a load; the second finds none ready and loads.
        assertEquals(Arrays.asList("Inter:onAdPresent", "Inter:onAdDismissed", "Inter:onAdReady", "Inter:onAdReady"),
                logs("ads"));
        // The second call's load has made an ad ready, so this call presents it, and the dismissal
        // starts one more load.
        AppActivity.jniCallShowInterAd();
        idle();
        assertEquals(Arrays.asList("Inter:onAdPresent", "Inter:onAdDismissed", "Inter:onAdReady"), logs("ads"));
    }

    @Test
    public void trackEventReachesAnalyticsInOneOfThreeForms() {
        logs("MobclickAgent");
        // Expected forms: null or blank params (here with value 0) give the bare id, params with
        // no key=value pair give the id and value, and any pair gives onEventValue, even with
        // value 0.
        AppActivity.jniCallTrackEvent("start", null, 0);
        AppActivity.jniCallTrackEvent("start", " ", 0);
        AppActivity.jniCallTrackEvent("lose", "nopair,", 2);
        AppActivity.jniCallTrackEvent("end", "level=3,mode=hard", 5);
        AppActivity.jniCallTrackEvent("end", "level=3", 0);
        idle();
        assertEquals(Arrays.asList("onEvent start", "onEvent start", "onEvent lose 2",
                "onEventValue end {level=3, mode=hard} 5", "onEventValue end {level=3} 0"), logs("MobclickAgent"));
    }

    @Test
    public void trackEventParamsDropPiecesWithoutPairAndKeepLastValue() {
        logs("MobclickAgent");
        // Trace: x has no '=', and '=' and y= each have an empty side, so all three drop. a=b=c
        // keeps b, and k=2 overwrites k=1.
        activity.trackEventAct("e", 1, "x,a=b=c,=,k=1,k=2,y=");
        assertEquals(Arrays.asList("onEventValue e {a=b, k=2} 1"), logs("MobclickAgent"));
    }

    @Test
    public void vibrateVibratesForTheGivenTime() {
        AppActivity.jniCallVibrate(300);
        // No idle: the vibration must already be running when the static call returns.
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void versionIsTheManifestsVersionName() {
        assertEquals("1.0", AppActivity.jniGetVersion());
    }

    @Test
    public void openUrlViewsTheUrlAndIgnoresNullOrEmpty() {
        AppActivity.openURL(null);
        AppActivity.openURL("");
        assertNull(shadowOf(activity).getNextStartedActivity());
        AppActivity.openURL("https://example.com/rate");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/rate", intent.getDataString());
    }

    @Test
    public void sendMailOpensTheMailApp() {
        AppActivity.jniCallSendMail();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:", intent.getDataString());
    }

    @Test
    public void checkEnvironmentTellsThePlayerOnlyWhenThereIsNoNetwork() {
        AppActivity.checkAndroidEnvr();
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AppActivity.checkAndroidEnvr();
        idle();
        assertEquals("No network connection!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void waitDialogShowsUncancelableAndCloses() {
        AppActivity.setWaitDialog(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Must be a ProgressDialog the player cannot cancel, carrying the pd_wait_message string.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(activity.getString(R.string.pd_wait_message), shadowOf((ProgressDialog) dialog).getMessage());
        AppActivity.setWaitDialog(false);
        assertFalse(dialog.isShowing());
        AppActivity.setWaitDialog(true);
        activity.dismissProgressDialog();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void waitTimeOutClosesTheDialogWithAToastOnlyWhileItShows() throws Exception {
        // mHandler is a private static field, read by reflection so that messages can be sent to
        // it directly.
        Field field = AppActivity.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(null);
        AppActivity.setWaitDialog(true);
        // Message 2 is handled as the wait time-out while the dialog shows: it closes the dialog
        // and shows a toast.
        handler.sendEmptyMessage(2);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Connection time out!", ShadowToast.getTextOfLatestToast());
        // A second time-out with no dialog showing must not toast again, so the count stays 1.
        handler.sendEmptyMessage(2);
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void purchaseIsNotSupported() {
        assertEquals(0, AppActivity.jniGetIsSupportPurchase());
        assertEquals(Arrays.asList("Not support!"), logs("iab"));
    }
}
