// Replaces the request that com.a.a.t starts; hands each call on to Picasso 2.5.2's RequestCreator.
package com.a.a;

import android.widget.ImageView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

public class r {
    private final RequestCreator creator;

    r(RequestCreator creator) {
        this.creator = creator;
    }

    public r a(int width, int height) {
        creator.resize(width, height);
        return this;
    }

    public r a(int placeholderResId) {
        creator.placeholder(placeholderResId);
        return this;
    }

    public r b(int errorResId) {
        creator.error(errorResId);
        return this;
    }

    public r a(p policy, p... additional) {
        NetworkPolicy[] more = new NetworkPolicy[additional.length];
        for (int i = 0; i < additional.length; i++) {
            more[i] = additional[i].policy;
        }
        creator.networkPolicy(policy.policy, more);
        return this;
    }

    public void a(ImageView view, e callback) {
        creator.into(view, callback);
    }
}
