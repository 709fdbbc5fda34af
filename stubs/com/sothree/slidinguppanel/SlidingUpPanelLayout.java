/*
 * Small replacement for the sliding-up panel library, with just the members the viewfinder calls
 * (the served version has another API). The first child is the main content and the second child
 * is the panel, shown when expanded and hidden when collapsed (a collapsed panel height of 0, the
 * one the viewfinder sets). The listener's slide offset is 1 collapsed and 0 expanded. Dragging is
 * not modelled: the panel moves through expandPane and collapsePane.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingUpPanelLayout extends FrameLayout {

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		void onPanelAnchored(View panel);
	}

	private PanelSlideListener panelSlideListener;
	private boolean expanded;
	private boolean slidingEnabled = true;

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(1).setVisibility(View.GONE);
	}

	/** Only 0 is supported: the collapsed panel is hidden completely. */
	public void setPanelHeight(int height) {
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void setShadowDrawable(Drawable drawable) {
		setForeground(drawable);
	}

	public void setEnableDragViewTouchEvents(boolean enabled) {
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		panelSlideListener = listener;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void expandPane() {
		slideTo(true);
	}

	public void collapsePane() {
		slideTo(false);
	}

	private void slideTo(boolean expand) {
		if (expanded == expand || !slidingEnabled) {
			return;
		}
		expanded = expand;
		View panel = getChildAt(1);
		panel.setVisibility(expand ? View.VISIBLE : View.GONE);
		if (panelSlideListener != null) {
			panelSlideListener.onPanelSlide(panel, expand ? 0f : 1f);
			if (expand) {
				panelSlideListener.onPanelExpanded(panel);
			} else {
				panelSlideListener.onPanelCollapsed(panel);
			}
		}
	}
}
