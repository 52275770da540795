// Replaces the camera picker of com.kbeanie.multipicker (used by activity.LaunchActivity): opens
// the camera with an output file in the folder of c.folder and hands that file on once written.
// The options c(boolean), a(int), b(boolean) and a(boolean) do nothing here: the camera's file is
// handed on as it was written.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.kbeanie.multipicker.api.a.b;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.util.Collections;

public class a_2 {
    private final Activity activity;
    private final int requestCode;
    private b callback;
    private String path;

    public a_2(Activity activity) {
        this(activity, 4222);
    }

    public a_2(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void c(boolean option) {
    }

    public void a(int option) {
    }

    public void b(boolean option) {
    }

    public void a(boolean option) {
    }

    public void a(b callback) {
        this.callback = callback;
    }

    /** Opens the camera and returns the path it is asked to write to. */
    public String a() {
        File file = new File(c.folder(activity), "IMG_" + System.currentTimeMillis() + ".jpg");
        path = file.getPath();
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Given as ClipData too, with write access, so the framework passes the file Uri on as it
        // is instead of swapping it for a media store Uri (as it does for apps below API 30).
        intent.setClipData(ClipData.newRawUri("", uri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return path;
    }

    /** Restores the output path after the activity was recreated. */
    public void a(String path) {
        this.path = path;
    }

    public void a(Intent data) {
        if (path == null || new File(path).length() == 0) {
            callback.onError("The camera did not save a picture.");
            return;
        }
        callback.onImagesChosen(Collections.singletonList(new ChosenImage(path)));
    }
}
