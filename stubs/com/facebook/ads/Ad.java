// Stand-in for Facebook's audience network SDK (not rebuilt): an ad, as its listener sees it.
package com.facebook.ads;

public interface Ad {
}
