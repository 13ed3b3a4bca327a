/*
 * Stand-in for the full-screen ad of Google's ad service library, which no registry here serves.
 * No ad is ever served: loading and showing do nothing and call no listener.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}

	public void show() {
	}
}
