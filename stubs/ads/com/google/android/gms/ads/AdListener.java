/*
 * Stand-in for the ad listener of Google's ad service library, which no registry here serves.
 * The stand-in never calls it, since no ad is ever served.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
