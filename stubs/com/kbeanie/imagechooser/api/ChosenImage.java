// Replaces the chosen picture of com.kbeanie.imagechooser: getFilePathOriginal() is its file's path.
package com.kbeanie.imagechooser.api;

public class ChosenImage {
    private final String path;

    ChosenImage(String path) {
        this.path = path;
    }

    public String getFilePathOriginal() {
        return path;
    }
}
