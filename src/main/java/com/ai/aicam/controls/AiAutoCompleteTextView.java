package com.ai.aicam.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Album name editor with suggestions. OnBackPressedListener is the callback type for its back key.
 */
public class AiAutoCompleteTextView extends AutoCompleteTextView {

	public AiAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnBackPressedListener {
		void OnBackPress();
	}
}
