/*
 * Runs one-time app setup: setUp reads a stored completion flag from UserPreferences and, only
 * when it is unset, creates the database schema through DataAccessLayer, runs the first-launch
 * preference step, and then stores the flag as true. If schema setup fails, setUp throws
 * AiException before the flag is written, so the next setUp call tries the whole setup again.
 */
package com.ai.aicam.setup;

import android.content.Context;
import android.util.Log;

import com.ai.aicam.configuration.UserPreferences;
import com.ai.aicam.core.AiException;
import com.ai.aicam.core.ExceptionType;
import com.ai.aicam.dal.DataAccessLayer;

public class SetupManager {

	public static final String TEST_TAG = "SetupManager";
	Context mContext;
	//Preferences
	private UserPreferences mUserPreferences;
	
	public SetupManager(Context context) {
		mContext = context;
		mUserPreferences = new UserPreferences(context);
	}
	
	/**	
	 * Performs app Setup if it is not yet performed. Returns true in both cases.
	 * @throws AiException if the database could not be set up
	 */
	public boolean setUp() throws AiException {
		// Success is reported as true whether or not setup work ran; a failure is reported only by
		// the exception.
		boolean returnValue = true;
		if (!isSetupComplete()) {
			
			// Setup db
			boolean isDbSetup = setupDB(mContext);
			if (!isDbSetup) {
				throw new AiException(ExceptionType.DbCreationError);			
			}
			
			//Setup preferences
			setupPreferencesForFirstLaunch();
			
			setIsSetupComplete(true);
			returnValue = true;
		}
		return returnValue;
	}

	public void setIsSetupComplete(boolean settingValue) {
		boolean returnValue = mUserPreferences.setIsSetupComplete(settingValue);
		if (returnValue) {
			Log.i("Setup Manager", "Executed Setup Successfully.");
		}
	}

	public boolean isSetupComplete() {
		return mUserPreferences.getIsSetupComplete();
	}

	private void setupPreferencesForFirstLaunch() {
		
		Log.i("SetupManager", "Preferences set Successfully");
		
	}

	private boolean setupDB(Context context) {
		DataAccessLayer dal = new DataAccessLayer(context);
		return dal.setupDatabaseSchema();
	}

	
}
