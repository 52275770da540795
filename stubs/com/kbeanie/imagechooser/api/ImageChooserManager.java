// Replaces the chooser of com.kbeanie.imagechooser (used by the root LaunchActivity): hands on to
// the multipicker replacements, the gallery picker c for type 291 and the camera picker a_2 for
// type 294, with the type as request code. The boolean option is not used.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;

import com.kbeanie.multipicker.api.a.b;
import com.kbeanie.multipicker.api.a_2;
import com.kbeanie.multipicker.api.c;

import java.io.File;
import java.util.List;

public class ImageChooserManager {
    private final Activity activity;
    private c gallery;
    private a_2 camera;

    public ImageChooserManager(Activity activity, int type, boolean option) {
        this.activity = activity;
        if (type == 294) {
            camera = new a_2(activity, type);
        } else {
            gallery = new c(activity, type);
        }
    }

    public void setImageChooserListener(final ImageChooserListener listener) {
        b callback = new b() {
            @Override
            public void onImagesChosen(List<com.kbeanie.multipicker.api.entity.ChosenImage> images) {
                if (images.isEmpty()) {
                    listener.onError("No picture was chosen.");
                } else {
                    listener.onImageChosen(new ChosenImage(images.get(0).d()));
                }
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }
        };
        if (camera != null) {
            camera.a(callback);
        } else {
            gallery.a(callback);
        }
    }

    /** Removes the files left in the pictures folder. */
    public void clearOldFiles() {
        File[] files = c.folder(activity).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** Opens the picker or camera; returns the camera's output path, or null for the gallery. */
    public String choose() {
        if (camera != null) {
            return camera.a();
        }
        gallery.a();
        return null;
    }

    public void reinitialize(String path) {
        if (camera != null) {
            camera.a(path);
        }
    }

    public void submit(int requestCode, Intent data) {
        if (camera != null) {
            camera.a(data);
        } else {
            gallery.a(data);
        }
    }
}
