// Replaces the image loader that FirstActivity's promo dialog calls as com.a.a.t; hands on to
// Picasso 2.5.2. Only the members the app calls.
package com.a.a;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class t {
    private final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    public r a(String path) {
        return new r(picasso.load(path));
    }
}
