/* Stand-in for the AdMob SDK's Ad type, an outside ad service. */
package com.google.ads;

/**
 * Declares no methods, while AdMob's Ad declares loadAd, isReady, setAdListener and stopLoading.
 */
public interface Ad {
}
