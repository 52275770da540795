// Replaces the image picker callback of com.kbeanie.multipicker (used by activity.LaunchActivity):
// the chosen pictures, or a message when picking failed.
package com.kbeanie.multipicker.api.a;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.List;

public interface b {
    void onImagesChosen(List<ChosenImage> images);

    void onError(String message);
}
