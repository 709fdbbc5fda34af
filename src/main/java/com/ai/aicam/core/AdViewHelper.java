/*
 * Hides the ad view in the paid build; otherwise shows it, loads an ad request, brings it to the
 * front and makes it half transparent. A null view is ignored.
 */
package com.ai.aicam.core;

import android.view.View;

import com.ai.config.ReleaseConfig;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class AdViewHelper {
	public static void initializeAdView(AdView adview)
	{
		if (adview==null)
		return;
		if (ReleaseConfig.isPaidVersion)
		{
			adview.setVisibility(View.GONE);
		}
		else
		{
			adview.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest();
			adview.loadAd(adRequest);
			adview.bringToFront();
			try {
				adview.setAlpha(.5f);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
