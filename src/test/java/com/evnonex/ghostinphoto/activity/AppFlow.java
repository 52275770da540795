/*
 * Drives the app as a user would for the activity tests. launch starts each activity from the
 * intent the previous screen actually sent and asserts it names the expected class.
 * openPhotoScreen and openEditor therefore follow the real route from the launcher to the start
 * screen, the photo screen and the editor. Waiting comes in three kinds: idle advances simulated
 * time, awaitPicker mixes real sleeps with looper runs for work done on another thread, and
 * settles checks that nothing is left scheduled.
 */
package com.evnonex.ghostinphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Test helpers: the app's start and the ways the user goes from screen to screen, and input
 * files made by the tests.
 */
class AppFlow {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The intent a launcher starts the app with. */
    static Intent launcher() {
        // Uses the manifest's launcher entry, so the start screen opens exactly as it does from
        // the home screen.
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the picker's progress dialog is gone: pickers answer from a thread. */
    static void awaitPicker() throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 s of real time. Each sleep gives the picker
        // thread time, and each idle runs what it posted back.
        for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whether nothing, such as an ad request, is left to run on the main thread after 5 s. */
    static boolean settles() {
        idle(5000);
        // Robolectric reports a zero next-task time when the main looper has nothing queued.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero();
    }

    /** No network reports itself connected from now on. */
    static void goOffline() {
        shadowOf(app().getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
    }

    /** Starts the activity the way the intent names it, as the system would. */
    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup carries the activity through create, start, post-create, resume and becoming
        // visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** From the start screen, with the camera granted, taps start and opens the photo screen. */
    static ActivityController<LaunchActivity> openPhotoScreen() {
        // The camera's FileProvider keeps its roots for the process; each test has other folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Both permissions are granted up front, so the start button moves on without a permission
        // request.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FirstActivity first = launch(FirstActivity.class, launcher()).get();
        first.findViewById(com.evnonex.ghostinphoto.R.id.start).performClick();
        return launch(LaunchActivity.class, shadowOf(first).getNextStartedActivity());
    }

    /** On the photo screen, picks the file in the gallery and opens the editor with it. */
    static ActivityController<Add_ghost> openEditor(File photo) throws InterruptedException {
        LaunchActivity screen = openPhotoScreen().get();
        screen.findViewById(com.evnonex.ghostinphoto.R.id.gallery).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The pick is answered with the test file's Uri, as a gallery app would return it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        awaitPicker();
        // The editor opens from whatever the photo screen started after it handled the pick.
        return launch(Add_ghost.class, shadowOf(screen).getNextStartedActivity());
    }

    /** Writes a JPEG of one colour. */
    static File writeJpeg(String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written to the app's cache directory; quality 95 keeps the single colour close after
            // decoding.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** A loaded native ad with a headline and neither video nor images. */
    static UnifiedNativeAd adWithoutImages() {
        return new UnifiedNativeAd() {
            public String getHeadline() { return "Headline"; }
            public String getBody() { return null; }
            public String getCallToAction() { return null; }
            public NativeAd.Image getIcon() { return null; }
            public List<NativeAd.Image> getImages() { return Collections.emptyList(); }
            // Returns a fresh controller, so callers that ask for the video controller get an
            // object rather than null.
            public VideoController getVideoController() { return new VideoController(); }
        };
    }
}
