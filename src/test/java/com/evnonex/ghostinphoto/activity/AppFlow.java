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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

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
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** No network reports itself connected from now on. */
    static void goOffline() {
        shadowOf(app().getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
    }

    /** Starts the activity the way the intent names it, as the system would. */
    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** From the start screen, with the camera granted, taps start and opens the photo screen. */
    static ActivityController<LaunchActivity> openPhotoScreen() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FirstActivity first = launch(FirstActivity.class, launcher()).get();
        first.findViewById(com.evnonex.ghostinphoto.R.id.start).performClick();
        return launch(LaunchActivity.class, shadowOf(first).getNextStartedActivity());
    }

    /** On the photo screen, picks the file in the gallery and opens the editor with it. */
    static ActivityController<Add_ghost> openEditor(File photo) {
        LaunchActivity screen = openPhotoScreen().get();
        screen.findViewById(com.evnonex.ghostinphoto.R.id.gallery).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return launch(Add_ghost.class, shadowOf(screen).getNextStartedActivity());
    }

    /** Writes a JPEG of one colour. */
    static File writeJpeg(String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
