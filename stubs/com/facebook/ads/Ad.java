// Stand-in for the Facebook Audience Network SDK (not rebuilt here): an ad, as listeners see it.
package com.facebook.ads;

/**
 * Declares no methods, unlike the SDK's Ad, which has destroy() and getPlacementId().
 */
public interface Ad {
}
