/*
 * Robolectric tests of the photo-choosing launch screen. Each test taps a button, reads the intent
 * the screen starts for a result, and answers it as the gallery or camera would. It then checks
 * that the 40-by-30 JPEG ends up copied under the pictures folder and handed to Add_ghost. Setup
 * opens the screen through AppFlow and empties every start it made, so the queued intents belong
 * to the test alone. Other tests cover recreation between the camera tap and its answer, the older
 * com.evnonex.ghostinphoto.LaunchActivity, refusal toasts, store links online and offline, the
 * one-second tap guard, and the cleanup that back performs.
 */
package com.evnonex.ghostinphoto.activity;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.evnonex.ghostinphoto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * Native graphics make BitmapFactory really decode the written JPEGs, which editorPath relies on
 * to read back a width of 40.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchActivityTest {
    private ActivityController<LaunchActivity> controller;
    private LaunchActivity screen;

    @Before
    public void open() {
        controller = AppFlow.openPhotoScreen();
        screen = controller.get();
        // A start for a result is also queued as a plain start, so both queues are emptied until
        // they give null, leaving only what the test itself triggers.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) { }
        while (shadowOf(screen).getNextStartedActivity() != null) { }
    }

    /**
     * Folder the screen copies chosen pictures into; editorPath and the back tests check paths and
     * deletion against it.
     */
    private static String pictures() {
        return Environment.getExternalStorageDirectory() + "/GhostInPhoto/GhostInPhoto Pictures/";
    }

    private static Intent file(File f) {
        return new Intent().setData(Uri.fromFile(f));
    }

    /**
     * Returns the intent the click started for a result, or null when the screen started none, as
     * after a tap inside the one-second guard.
     */
    private ShadowActivity.IntentForResult tap(int id) {
        screen.findViewById(id).performClick();
        // The for-result start is queued as a plain start too; dropping that copy keeps answer()
        // from reading the picker back as if it were the editor.
        shadowOf(screen).getNextStartedActivity();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** Taps the button, answers its picker with RESULT_OK and data; gives the activity started next. */
    private Intent answer(int button, Intent data) throws InterruptedException {
        shadowOf(screen).receiveResult(tap(button).intent, RESULT_OK, data);
        AppFlow.awaitPicker();
        // Null when the screen refused the answer and opened no editor.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String editorPath(Intent editor) {
        assertEquals(Add_ghost.class.getName(), editor.getComponent().getClassName());
        String path = editor.getStringExtra("image");
        assertTrue(path, path.startsWith(pictures()));
        // A width of 40 for the 40-by-30 source shows the copy is the chosen picture, decoded at
        // full size.
        assertEquals(40, BitmapFactory.decodeFile(path).getWidth());
        return path;
    }

    @Test
    public void galleryPickOpensEditorWithCopy() throws Exception {
        ShadowActivity.IntentForResult pick = tap(R.id.gallery);
        // 3111 is this screen's gallery request code; the camera uses 4222.
        assertEquals(3111, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        shadowOf(screen).receiveResult(pick.intent, RESULT_OK, file(AppFlow.writeJpeg("g.jpg", 40, 30, Color.RED)));
        AppFlow.awaitPicker();
        editorPath(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void cameraPathSurvivesRecreation() throws Exception {
        ShadowActivity.IntentForResult shot = tap(R.id.camera);
        assertEquals(4222, shot.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // Writing through the content resolver fills the output Uri the way a camera app would.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            Files.copy(AppFlow.writeJpeg("c.jpg", 40, 30, Color.BLUE).toPath(), out);
        }
        // Recreation drops the activity's fields, so the result below only finds the picture if
        // the output location is kept across recreation.
        LaunchActivity again = controller.recreate().get();
        // Data is null, so the picture can only be found through the kept output location.
        again.onActivityResult(4222, RESULT_OK, null);
        AppFlow.awaitPicker();
        editorPath(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void olderPhotoScreenKeepsTheCameraAcrossRecreationAndRefusesNonImages() throws Exception {
        ActivityController<com.evnonex.ghostinphoto.LaunchActivity> old =
                Robolectric.buildActivity(com.evnonex.ghostinphoto.LaunchActivity.class).setup();
        old.get().findViewById(R.id.camera).performClick();
        shadowOf(old.get()).getNextStartedActivity();
        ShadowActivity.IntentForResult shot = shadowOf(old.get()).getNextStartedActivityForResult();
        // 294 is the camera type the older screen passes to ImageChooserManager, which uses it as
        // the request code.
        assertEquals(294, shot.requestCode);
        // The stub manager hands over a file Uri, so its path is a plain file to copy into.
        String path = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class).getPath();
        Files.copy(AppFlow.writeJpeg("o.jpg", 40, 30, Color.BLUE).toPath(), new File(path).toPath());
        com.evnonex.ghostinphoto.LaunchActivity again = old.recreate().get();
        again.onActivityResult(294, RESULT_OK, null);
        AppFlow.awaitPicker();
        editorPath(shadowOf(again).getNextStartedActivity());
        File text = new File(AppFlow.app().getCacheDir(), "note.txt");
        Files.write(text.toPath(), "not a picture".getBytes());
        again.findViewById(R.id.gallery).performClick();
        // The gallery picker is read from the plain queue here, since for-result starts are queued
        // there too.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), RESULT_OK, file(text));
        AppFlow.awaitPicker();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void storeLinksOpenOnlineAndToastOffline() {
        String[] urls = {"market://search?q=pub:Sample+Developer", "market://search?q=pub:Example Studio"};
        int[] buttons = {R.id.btnMore, R.id.btnFree};
        for (int i = 0; i < 2; i++) {
            screen.findViewById(buttons[i]).performClick();
            Intent view = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
        AppFlow.goOffline();
        for (int id : buttons) {
            // Reset so that the latest toast can only come from this click.
            ShadowToast.reset();
            screen.findViewById(id).performClick();
            assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void backFinishesAndRemovesPicturesWithRescan() throws Exception {
        String path = editorPath(answer(R.id.gallery, file(AppFlow.writeJpeg("b.jpg", 40, 30, Color.GREEN))));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertFalse(new File(pictures()).exists());
        // With no media store row, removal is announced by rescanning the deleted path.
        assertEquals(Collections.singleton(path), ShadowMediaScannerConnection.getSavedPaths());
        controller.pause().stop().destroy();
        // 600 ms is past the 500 ms no-fill delay of the ad stubs, so that late answer runs with
        // the screen already destroyed.
        AppFlow.idle(600); // the ad answers after the screen is gone
    }

    @Test
    public void refusedPicturesGiveToastsAndNoEditor() throws Exception {
        File text = new File(AppFlow.app().getCacheDir(), "note.txt");
        Files.write(text.toPath(), "not a picture".getBytes());
        assertRefused(R.id.gallery, file(text), "Image format not supported..");
        // An answer with no data Uri gets a different, lowercase toast.
        assertRefused(R.id.gallery, new Intent(), "image format not supported");
        // The camera tap wrote nothing to its output, so the null answer finds no picture.
        assertRefused(R.id.camera, null, "Image format not supported..");
    }

    private void assertRefused(int button, Intent data, String toast) throws InterruptedException {
        // Each refusal first waits a full second so its tap is not swallowed by the one-second
        // guard that secondTapWithinOneSecondIsIgnored checks.
        AppFlow.idle(1000);
        assertNull(answer(button, data));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondTapWithinOneSecondIsIgnored() {
        assertEquals(4222, tap(R.id.camera).requestCode);
        // At 999 ms the gallery tap is ignored, and at 1000 ms it is accepted: the ignored tap did
        // not restart the window, and the guard spans both buttons.
        AppFlow.idle(999);
        assertNull(tap(R.id.gallery));
        AppFlow.idle(1);
        assertEquals(3111, tap(R.id.gallery).requestCode);
        AppFlow.idle(999);
        assertNull(tap(R.id.camera));
        AppFlow.idle(1);
        assertEquals(4222, tap(R.id.camera).requestCode);
    }

    @Test
    public void backDeletesMediaStoreRowInsteadOfRescan() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "GhostInPhoto/GhostInPhoto Pictures/");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_1.jpg");
        // The row's RELATIVE_PATH puts its file inside the pictures folder that back removes.
        Uri row = screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = screen.getContentResolver().query(row, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            File picture = new File(cursor.getString(0));
            assertTrue(picture.getParentFile().mkdirs());
            Files.copy(AppFlow.writeJpeg("r.jpg", 40, 30, Color.CYAN).toPath(), picture.toPath());
        }
        screen.onBackPressed();
        assertFalse(new File(pictures()).exists());
        // Back deletes the row through the content resolver instead of rescanning, so no path is
        // saved.
        assertEquals(List.of(row), shadowOf(screen.getContentResolver()).getDeletedUris());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }
}
