// Replaces the gallery picker of com.kbeanie.multipicker (used by activity.LaunchActivity): opens
// the system picker for images and copies the picked picture into
// <external storage>/<app label>/<app label> Pictures/. The options b(boolean) and a(boolean) do
// nothing here: this picker always hands on one picture.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.kbeanie.multipicker.api.a.b;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class c {
    private final Activity activity;
    private final int requestCode;
    private b callback;

    public c(Activity activity) {
        this(activity, 3111);
    }

    public c(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** The folder that picked and captured pictures are written to; made if missing. */
    public static File folder(Context context) {
        String label = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        File folder = new File(Environment.getExternalStorageDirectory(), label + "/" + label + " Pictures");
        folder.mkdirs();
        return folder;
    }

    public void b(boolean option) {
    }

    public void a(boolean option) {
    }

    public void a(b callback) {
        this.callback = callback;
    }

    public void a() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public void a(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null && data != null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
            uri = data.getClipData().getItemAt(0).getUri();
        }
        if (uri == null) {
            callback.onImagesChosen(new ArrayList<ChosenImage>());
            return;
        }
        File file;
        try {
            file = copy(uri);
        } catch (Exception e) {
            callback.onError("Could not read the picture: " + e.getMessage());
            return;
        }
        callback.onImagesChosen(Collections.singletonList(new ChosenImage(file.getPath())));
    }

    private File copy(Uri uri) throws Exception {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        File file = new File(folder(activity), "IMG_" + System.currentTimeMillis() + "." + (extension.isEmpty() ? "jpg" : extension));
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try (InputStream source = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = source.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
