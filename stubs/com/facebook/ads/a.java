// Stand-in for Facebook Audience Network's ad interface (com.facebook.ads.Ad, shipped as
// com.facebook.ads.a), which is not rebuilt here. Only the type is used.
package com.facebook.ads;

/**
 * Unlike Audience Network's Ad, declares no methods, not even destroy().
 */
public interface a {
}
