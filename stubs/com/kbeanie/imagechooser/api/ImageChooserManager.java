// Replaces the chooser of com.kbeanie.imagechooser (used by the root LaunchActivity): opens the
// system picker for type 291 or the camera for type 294, with the type as request code, and hands
// the answer on to the image pickers of com.kbeanie.multipicker, which copy the picture and call
// back. The camera writes into the app's external Pictures folder. The boolean option is not used.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.core.ImagePickerImpl;

import java.io.File;
import java.util.List;

public class ImageChooserManager {
    private final Activity activity;
    private final int type;
    private ImageChooserListener listener;
    private String path;

    public ImageChooserManager(Activity activity, int type, boolean option) {
        this.activity = activity;
        this.type = type;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    private File folder() {
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        return folder;
    }

    /** Removes the camera's pictures left from earlier choices. */
    public void clearOldFiles() {
        File[] files = folder().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** Opens the picker or camera; returns the camera's output path, or null for the gallery. */
    public String choose() {
        Intent intent;
        if (type == 294) {
            File file = new File(folder(), "IMG_" + System.currentTimeMillis() + ".jpg");
            path = file.getPath();
            Uri uri = Uri.fromFile(file);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Given as ClipData too, with write access, so the framework passes the file Uri on as
            // it is instead of swapping it for a media store Uri (as it does for apps below API 30).
            intent.setClipData(ClipData.newRawUri("", uri));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
        activity.startActivityForResult(intent, type);
        return path;
    }

    public void reinitialize(String path) {
        this.path = path;
    }

    public void submit(int requestCode, Intent data) {
        ImagePickerImpl picker;
        if (type == 294) {
            CameraImagePicker camera = new CameraImagePicker(activity);
            camera.reinitialize(path);
            picker = camera;
        } else {
            picker = new ImagePicker(activity);
        }
        picker.setImagePickerCallback(new ImagePickerCallback() {
            @Override
            public void onImagesChosen(List<com.kbeanie.multipicker.api.entity.ChosenImage> images) {
                if (images.isEmpty()) {
                    listener.onError("No picture was chosen.");
                } else {
                    listener.onImageChosen(new ChosenImage(images.get(0).getOriginalPath()));
                }
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }
        });
        picker.submit(data);
    }
}
