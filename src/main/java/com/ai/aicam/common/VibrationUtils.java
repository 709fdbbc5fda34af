/*
 * Fetches the system Vibrator service from a Context and uses it for a brief 25 millisecond haptic
 * pulse.
 */
package com.ai.aicam.common;

import android.content.Context;
import android.os.Vibrator;

public class VibrationUtils {
	
	public static Vibrator getVibrator(Context context)
	{
	  Vibrator _Vibrator =(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);	
	  return _Vibrator;
	}

	public static void createShortVibration(Context context)
	{
		getVibrator(context).vibrate(25);
		
	}

}
