/* Stand-in for the AdMob SDK's ad request, an outside ad service. */
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		NO_FILL
	}

	/**
	 * Empty here, whereas the SDK's version flags the request for test ads.
	 */
	public void setTesting(boolean testing) {
	}
}
