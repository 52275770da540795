// Replaces the network policy of com.a.a.t; each value maps to Picasso 2.5.2's NetworkPolicy.
package com.a.a;

import com.squareup.picasso.NetworkPolicy;

public enum p {
    NO_CACHE(NetworkPolicy.NO_CACHE),
    NO_STORE(NetworkPolicy.NO_STORE);

    final NetworkPolicy policy;

    p(NetworkPolicy policy) {
        this.policy = policy;
    }
}
