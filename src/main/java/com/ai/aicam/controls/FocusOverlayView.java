/*
 * Shows a square overlay whose size comes from the device's shorter side and whose position is set
 * through the margins of its RelativeLayout params in setLocation. startAnimation makes it visible
 * before animating, and clear hides it again.
 */
package com.ai.aicam.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.ai.aicam.common.DeviceStateHelper;
import com.ai.aicam.common.Orientation;

public class FocusOverlayView extends View
{
    // Constructors
    public FocusOverlayView(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.context = context;
    }

    private Context context;
    Paint paint = new Paint();

    // Methods
    @Override
    public void startAnimation(Animation animation) {
	// Shows the view and runs the animation. clear() hides it with INVISIBLE, so it still keeps
	// its place in the layout.
	setVisibility(View.VISIBLE);
	super.startAnimation(animation);
    }

    public void clear() {
	setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas c) {
	super.onDraw(c);
    }

    @SuppressWarnings("deprecation")
    public void setLocation(Point location, int sheight, int swidth) {
	Point size = new Point();
	// The cast requires the view's parent to be a RelativeLayout; other layout params types throw
	// ClassCastException.
	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.getLayoutParams();
	WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	Display display = wm.getDefaultDisplay();
	display.getSize(size);
	int Size;
	// the overlay is a square a quarter of the device's shorter side
	if (DeviceStateHelper.getOrientation(context) == Orientation.Portrait) {
	    Size = DeviceStateHelper.getDeviceWidth(context) / 4;
	} else {
	    Size = DeviceStateHelper.getDeviceHeight(context) / 4;
	}

	int sidex = Size;
	int sidey = Size;

	// Centres the square on the point: with a portrait width of 1080, Size is 270, so (300,400)
	// gives margins 165 and 265.
	if (location != null)
	{
	    layoutParams.leftMargin = location.x - sidex / 2;
	    layoutParams.topMargin = location.y - sidey / 2;
	}
	else {
	    // Without a point, the left margin uses the display width and the view's width from before
	    // this resize, and the top margin is half the display height.
	    layoutParams.leftMargin = size.x / 2 - this.getWidth() / 2;
	    layoutParams.topMargin = size.y / 2;
	}

	layoutParams.height = sidey;
	layoutParams.width = sidex;
	setLayoutParams(layoutParams);
    }

}
