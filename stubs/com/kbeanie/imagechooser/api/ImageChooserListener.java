// Replaces the chooser callback of com.kbeanie.imagechooser (used by the root LaunchActivity).
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
