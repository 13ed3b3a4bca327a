/*
 * Stand-in for the banner view of Google's ad service library, which no registry here serves.
 * It is a plain view that a layout can inflate; no ad is ever served.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Does nothing: no ad is loaded. */
	public void loadAd(AdRequest request) {
	}
}
