// Replaces the picked picture of com.kbeanie.multipicker: d() is the path of its file.
package com.kbeanie.multipicker.api.entity;

public class ChosenImage {
    private final String path;

    public ChosenImage(String path) {
        this.path = path;
    }

    public String d() {
        return path;
    }
}
