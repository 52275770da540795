// Replaces the load callback of com.a.a.t: onSuccess() or onError(), as Picasso 2.5.2's Callback.
package com.a.a;

import com.squareup.picasso.Callback;

public interface e extends Callback {
}
