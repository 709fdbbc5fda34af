/*
 * Holds settings that change between releases and picks store feedback links based on which
 * installer put the app on the device. Both feedback getters call isDownloadedFromGooglePlay. That
 * method looks up this app's installer package name through the PackageManager of the globally
 * held context. The getters return the Google Play link unless that name contains "amazon".
 */
package com.ai.config;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ai.aicam.core.SmartCameraGlobals;

public class ReleaseConfig {

	//Configuration settings for what is expected to change across releases
	static public boolean isPaidVersion = true;


	public static  String helpUrl="https://camera-help.example";
	
	
	public static String getFeedbackUrlToOpenApp() {
		String returnValue;
		
		if (isDownloadedFromGooglePlay()) {
			returnValue = GooglePlayFeedbackUrlToOpenApp;
		} else {
			returnValue = AmazonFeedbackUrlToOpenApp;
		}
				
		return returnValue;
	}

	public static String GooglePlayFeedbackUrlToOpenApp = "market://details?id=com.ai.aicam";
	public static String GooglePlayFeedbackUrlToOpenBrowser = "https://play.google.com/store/apps/details?id=com.ai.aicam";
	
	public static String getFeedbackUrlToOpenInBrowser() {
		String returnValue;
		
		if (isDownloadedFromGooglePlay()) {
			returnValue = GooglePlayFeedbackUrlToOpenBrowser;
		} else {
			returnValue = AmazonFeedbackUrlToOpenBrowser;
		}
				
		return returnValue;
	}

	//?p=> package name literal, com.example.myapp => package name
	public static String AmazonFeedbackUrlToOpenApp = "amzn://apps/android?p=com.ai.aicam";
	public static String AmazonFeedbackUrlToOpenBrowser = "http://www.amazon.com/gp/mas/dl/android?p=com.ai.aicam";
	
	
	public static boolean isDownloadedFromGooglePlay() {
		
		boolean returnValue = true;
		
		Context oContext = SmartCameraGlobals.getContext();
		PackageManager otPackageManager = oContext.getPackageManager();
		
		String oMarketProviderName = null;

		String currentPackageName = oContext.getPackageName();
		// The package name is lowercased using the locale of the context's resource configuration
		// before the installer lookup.
		oMarketProviderName = otPackageManager.getInstallerPackageName(currentPackageName.toLowerCase(oContext.getResources().getConfiguration().locale));
		
		
		// An installer name containing neither "amazon" nor "android" matches neither branch and
		// keeps the default true, so any installer other than one containing "amazon" yields true.
		if (oMarketProviderName != null && oMarketProviderName.contains("amazon")) {
			returnValue = false;
		} else if (oMarketProviderName == null || oMarketProviderName.contains("android")) {//default is google play
			returnValue = true;
		} 
		return returnValue;
	}

}
