/*
 * Stand-in for the Airpush ad SDK, which is an outside ad service: the constructor only takes
 * its arguments, and nothing is pushed.
 */
package com.airpush.android;

import android.content.Context;

public class Airpush {

	public Airpush(Context context, String appId, String apiKey, boolean testMode,
			boolean enableNotifications, boolean enableIcon) {
	}
}
