/*
 * A confirmation dialog fragment showing a fixed delete message with two buttons. Callers set the
 * button labels and click listeners before showing it. onCreateDialog reads those fields when the
 * dialog is built, so changes made afterwards don't reach the visible dialog. The fields aren't
 * saved in arguments or state, so a fragment the system recreates shows the default labels, and
 * its buttons only dismiss.
 */
package com.ai.aicam.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ai.aicam.R;

public class DeleteDialogFragment extends DialogFragment 
{

	private DialogInterface.OnClickListener  _PositiveButtonClickListener = null; 
	private DialogInterface.OnClickListener  _NegativeButtonClickListener = null; 
	
	/**
	 * The defaults, used when no setter is called before the dialog is built.
	 */
	private String _PositiveButtonString = "Ok"; 
	private String _NegativeButtonString = "Cancel"; 
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getStringToShow());
        // A null listener still shows the button; tapping it only dismisses the dialog.
        builder.setPositiveButton(_PositiveButtonString, _PositiveButtonClickListener);
        builder.setNegativeButton(_NegativeButtonString, _NegativeButtonClickListener);

        // Create the AlertDialog object and return it
        return builder.create();

    }
    
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
    }
    
    public String getPositiveButtonString() {
		return _PositiveButtonString;
	}

	public void setPositiveButtonString(String _PositiveButtonString) {
		this._PositiveButtonString = _PositiveButtonString;
	}

	public String getNegativeButtonString() {
		return _NegativeButtonString;
	}

	public void setNegativeButtonString(String _NegativeButtonString) {
		this._NegativeButtonString = _NegativeButtonString;
	}

	public String getStringToShow()
    {
    	// getString needs the fragment attached to an activity, so this works only from
    	// onCreateDialog onward, not before showing.
    	String stringToShow = getString(R.string.delete_dialog_string);
    	
    	return stringToShow;
    }

	public DialogInterface.OnClickListener getPositiveButtonClickListener() {
		return _PositiveButtonClickListener;
	}

	public void setPositiveButtonClickListener(
			DialogInterface.OnClickListener _PositiveButtonClickListener) {
		this._PositiveButtonClickListener = _PositiveButtonClickListener;
	}

	public DialogInterface.OnClickListener getNegativeButtonClickListener() {
		return _NegativeButtonClickListener;
	}

	public void setNegativeButtonClickListener(
			DialogInterface.OnClickListener _NegativeButtonClickListener) {
		this._NegativeButtonClickListener = _NegativeButtonClickListener;
	}
}
