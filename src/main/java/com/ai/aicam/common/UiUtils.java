/*
 * Converts a length in density-independent pixels into physical pixels for the current screen
 * density, truncating any fraction.
 */
package com.ai.aicam.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class UiUtils {
	
	public static int getDimForCurrentDensity(Context context,int dimInPixel)
	{
		Resources r = context.getResources();
		// The cast truncates: 7 at density 1.5 gives 10.5, returned as 10.
		int px = (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 
				dimInPixel, 
				r.getDisplayMetrics()
				);

		return px;
	}

}
