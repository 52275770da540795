/*
 * Tests the start screen FirstActivity: its loading overlay, the start button and permission
 * answers, the order of back presses and the exit dialog. It also covers promo notifications, the
 * promoted-install report and how the screens behave when ads bring nothing. Permission requests
 * are answered by feeding results to the request activity the system would show. Analytics are
 * checked as log lines under the FirebaseAnalytics tag. Saved promo state lives in the same
 * preferences file that CrossPromotion reads.
 */
package com.evnonex.ghostinphoto.activity;

import static com.evnonex.ghostinphoto.activity.AppFlow.app;
import static com.evnonex.ghostinphoto.activity.AppFlow.idle;
import static com.evnonex.ghostinphoto.activity.AppFlow.launch;
import static com.evnonex.ghostinphoto.activity.AppFlow.launcher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonex.ghostinphoto.R;
import com.evnonex.ghostinphoto.utils.AdUtils;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstActivityTest {
    private static final String PROMOTED = "com.example.promoted";
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED, DENIED = PackageManager.PERMISSION_DENIED;

    private static FirstActivity start(Intent intent) {
        return launch(FirstActivity.class, intent).get();
    }

    private static SharedPreferences promo() {
        return app().getSharedPreferences(AdUtils.FCM_CROSS_PROMO_PREF, Context.MODE_PRIVATE);
    }

    /**
     * Collects the messages logged under the FirebaseAnalytics tag; assertions compare whole event
     * strings, such as select_content with its parameters.
     */
    private static List<String> analytics() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        return events;
    }

    private static String nextStarted(FirstActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Explicit intents yield the class name and implicit ones "action data". The intent is
        // taken off the started-activities queue, so each call sees the next one.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void startScreenIsCoveredUntilTheLoadingAdAnswers() {
        FirstActivity activity = start(launcher());
        View overlay = activity.findViewById(R.id.ad_loading_layout);
        // The window must be full screen and the overlay up straight after start. After 600 ms of
        // simulated time the loading ad has answered and the overlay is gone.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        idle(600);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void startOpensThePhotoScreenWhenTheCameraIsGranted() {
        // Only the camera is granted, yet start goes straight to the photo screen.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        FirstActivity activity = start(launcher());
        activity.findViewById(R.id.start).performClick();
        assertEquals(LaunchActivity.class.getName(), nextStarted(activity));
    }

    private static void answer(FirstActivity activity, int camera, int storage) {
        // In Robolectric a permission request starts an activity with this action. Answering it
        // with names and results reaches the activity's permission-result callback.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{camera, storage}));
    }

    @Test
    public void permissionAnswers() {
        FirstActivity activity = start(launcher());
        activity.findViewById(R.id.start).performClick();
        // Both refused: nothing opens.
        answer(activity, DENIED, DENIED);
        assertNull(nextStarted(activity));
        activity.findViewById(R.id.start).performClick();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[1], true);
        // Storage is refused while a rationale is still allowed, so the activity asks again and
        // the next answer takes that request. Granting both then opens the photo screen.
        answer(activity, GRANTED, DENIED);
        answer(activity, GRANTED, GRANTED);
        assertEquals(LaunchActivity.class.getName(), nextStarted(activity));
        // Storage refused with "don't ask again": not asked once more.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.start).performClick();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[1], false);
        answer(activity, GRANTED, DENIED);
        assertNull(nextStarted(activity));
    }

    @Test
    public void backClosesTheAdBoxThenTheOverlayThenAsksBeforeLeaving() {
        FirstActivity activity = start(launcher());
        View overlay = activity.findViewById(R.id.ad_loading_layout);
        View adBox = activity.findViewById(R.id.layoutContainer);
        activity.findViewById(R.id.popupButton).performClick();
        assertEquals(View.VISIBLE, adBox.getVisibility());
        // Each back press closes one layer: the ad box first, then the overlay, and only after
        // that does the exit dialog appear.
        activity.onBackPressed();
        assertEquals(View.GONE, adBox.getVisibility());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No finishes the activity without starting anything.
        dialog.findViewById(R.id.btnNo).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertNull(nextStarted(activity));
    }

    @Test
    public void exitDialogYesOpensTheStoreSearchOrSaysOffline() {
        FirstActivity activity = start(launcher());
        // Waits out the overlay so that back goes straight to the exit dialog.
        idle(600);
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // Online, Yes opens a store search for the publisher and finishes.
        assertEquals("android.intent.action.VIEW market://search?q=pub:Sample Studio", nextStarted(activity));
        assertTrue(activity.isFinishing());

        FirstActivity offline = start(launcher());
        // Offline from after start: Yes then only shows a toast, starts nothing and still
        // finishes.
        AppFlow.goOffline();
        idle(600);
        offline.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(offline));
        assertTrue(offline.isFinishing());
    }

    @Test
    public void promoNotificationShowsItsBannerAndOpensTheStorePage() throws Exception {
        // The banner is a local red JPEG, given by its file Uri.
        String banner = Uri.fromFile(AppFlow.writeJpeg("banner.jpg", 60, 60, Color.RED)).toString();
        FirstActivity activity = start(launcher().putExtra(AdUtils.APP_PACKAGE_NAME, PROMOTED).putExtra(AdUtils.APP_BANNER_URL, banner));
        // The promo dialog waits: nothing shows right after start, only after 600 ms.
        assertNull(ShadowDialog.getLatestDialog());
        idle(600);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View close = dialog.findViewById(R.id.ad_close);
        // The banner loads off the main thread. Up to 100 rounds of a real 50 ms sleep and 100 ms
        // of looper time wait for the close button to appear.
        for (int i = 0; i < 100 && close.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle(100);
        }
        assertEquals(View.VISIBLE, close.getVisibility());
        ImageView image = dialog.findViewById(R.id.image);
        int pixel = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5);
        // JPEG shifts colours, so red is only checked to be strong and green weak.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
        // Showing the promo saves its package name for the later install check.
        assertEquals(PROMOTED, promo().getString("appPackageNameFromFCM", null));
        image.performClick();
        // Tapping the banner opens the store page of that package, closes the dialog and logs a
        // clicked select_content with content_type image.
        assertEquals("android.intent.action.VIEW market://details?id=" + PROMOTED, nextStarted(activity));
        assertFalse(dialog.isShowing());
        assertTrue(analytics().contains("select_content {content_type=image, item_id=" + PROMOTED + ", item_name=clicked}"));
    }

    @Test
    public void newIntentToastsATestMessageAndShowsAPromo() {
        FirstActivity activity = start(launcher());
        idle(600);
        // A test type only shows its message as a toast and opens no dialog.
        activity.onNewIntent(new Intent().putExtra("type", "test type").putExtra("message", "hello"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // Unlike at start, a promo that arrives by new intent shows its dialog without any wait;
        // the banner Uri points to no file.
        activity.onNewIntent(new Intent().putExtra(AdUtils.APP_PACKAGE_NAME, PROMOTED).putExtra(AdUtils.APP_BANNER_URL, "file:///nothing.png"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(PROMOTED, promo().getString("appPackageNameFromFCM", null));
        // Makes startActivity fail when no activity resolves the intent, as on a device without a
        // store app.
        shadowOf(app()).checkActivities(true);
        dialog.findViewById(R.id.image).performClick();
        assertFalse("no store app: the tap only closes the promo", dialog.isShowing());
    }

    @Test
    public void promotedInstallIsReportedOnceOnPackageAddedAndAtStart() {
        // The installed event carries no content_type, matching the two parameters CrossPromotion
        // puts in its bundle.
        String installed = "select_content {item_id=" + PROMOTED + ", item_name=installed}";
        promo().edit().putString("appPackageNameFromFCM", PROMOTED).commit();
        FirstActivity activity = start(launcher());
        // Saved but not installed: start reports nothing and keeps the name.
        assertFalse(analytics().contains(installed));
        assertEquals(PROMOTED, promo().getString("appPackageNameFromFCM", null));

        PackageInfo info = new PackageInfo();
        info.packageName = PROMOTED;
        shadowOf(app().getPackageManager()).installPackage(info);
        // The package-added broadcast reaches the receiver FirstActivity registered, which runs
        // the install check.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PROMOTED)));
        idle(10);
        assertEquals(1, analytics().stream().filter(installed::equals).count());
        assertNull(promo().getString("appPackageNameFromFCM", null));
        // A second broadcast finds no saved name, so the count stays at one.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PROMOTED)));
        idle(10);
        assertEquals(1, analytics().stream().filter(installed::equals).count());

        promo().edit().putString("appPackageNameFromFCM", PROMOTED).commit();
        // A new start screen runs the same check at once, without any broadcast.
        start(launcher());
        assertEquals(2, analytics().stream().filter(installed::equals).count());
        assertNull(promo().getString("appPackageNameFromFCM", null));
    }

    @Test
    public void adsAnswerNoFillAndTheScreensGoOnWithoutThem() {
        FirstActivity activity = start(launcher());
        // Five seconds of simulated time let every ad request answer with no fill in the test run.
        idle(5000);
        assertEquals(View.GONE, activity.findViewById(R.id.popupButton).getVisibility());
        activity.onBackPressed();
        ViewGroup exitAdBox = ShadowDialog.getLatestDialog().findViewById(R.id.layoutContainer_dialog);
        // The exit dialog and the photo screen both show empty ad containers.
        assertEquals(0, exitAdBox.getChildCount());
        LaunchActivity photoScreen = AppFlow.openPhotoScreen().get();
        assertTrue("ad requests stop", AppFlow.settles());
        assertEquals(0, ((ViewGroup) photoScreen.findViewById(R.id.nativeAd)).getChildCount());
    }

    @Test
    public void adWithoutVideoOrImagesFillsTheAdBox() {
        FirstActivity activity = start(launcher());
        UnifiedNativeAdView view = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified, null);
        // populateUnifiedNativeAdView must cope with an ad that has no media and still bind the
        // headline.
        activity.populateUnifiedNativeAdView(AppFlow.adWithoutImages(), view);
        assertEquals("Headline", ((TextView) view.getHeadlineView()).getText().toString());
    }
}
