/*
 * Applies the app's left or right slide animations through overridePendingTransition, which
 * affects the activity change started just before by startActivity or finish.
 */
package com.ai.aicam.common;

import android.app.Activity;

import com.ai.aicam.R;

public class TransitionUtils {

	public static void slideContentViewRight(Activity activity)
	{
		  activity.overridePendingTransition(
					R.anim.slide_in_right,
		            R.anim.slide_out_right);
	}
	

	public static void slideContentViewLeft(Activity activity)
	{
		  activity.overridePendingTransition(
					R.anim.slide_in_left,
		            R.anim.slide_out_left);
	}

}
