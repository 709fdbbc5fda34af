/*
 * Reads and writes app settings in the private SharedPreferences file named by AppPreferenceName,
 * and resolves the current and default albums. Each getter or setter passes a key and a typed
 * default to getPreference or setPreference, which choose the SharedPreferences call from the
 * value's runtime type. The preferences handle and both album caches are static, so every instance
 * shares them, and each new instance replaces the handle. getCurrentAlbum falls back to
 * getDefaultAlbum, which looks up the album named Default or else creates its folder on disk and
 * registers it.
 */
package com.ai.aicam.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.ai.aicam.dal.Album;
import com.ai.aicam.dal.DataAccessLayer;

import java.io.File;
import java.util.Date;

public class UserPreferences {

	Context mContext;
	public static String AppPreferenceName ="SmartCameraPreferences";
	/**
	 * Static, so every constructor call reassigns it, and the instance methods of all instances
	 * use the latest one.
	 */
	static SharedPreferences mPreferences ;
	public static final String KeyIsSetupComplete = "IsSetupComplete";
	private static boolean ValueIsSetupComplete = false;
	
	public static final String KeyNewAlbumNumber = "NewAlbumNumber";
	public static final String ValueNewAlbumNumber = "0";
	
	public static final String KeyLastModifiedTimeDCIM = "LastModifiedTimeDCIM";
	public static final String ValueLastModifiedTimeDCIM = "0";
	public static final String KeyLastCapturedMediaId = "LastCapturedMediaId";
	public static final String KeyCurrentAlbumName = "CurrentAlbumName";
	public static final String KeyCurrentAlbum = "CurrentAlbum";
	/**
	 * Filled lazily by getCurrentAlbum and replaced by setCurrentAlbum; while it is null,
	 * getCurrentAlbum resolves it again from the stored name.
	 */
	private static Album CurrentAlbum = null;

	public static final String KeyIsTutorialComplete ="IsTutorialComplete";
	public static final String KeyIsTutAlbumNameComplete ="IsTutAlbumNameComplete";
	public static final String KeyIsTutSwipeComplete ="IsTutSwipeComplete";
	public static final String KeyIsTutTapComplete ="IsTutTapComplete";

	private static Album DefaultAlbum =null;
	public static  final String DefaultAlbumName = "Default";
	
	public static final String TEST_TAG = "UserPreferences";
	
	public UserPreferences(Context context)
	{		
		mPreferences = context.getSharedPreferences(AppPreferenceName, Context.MODE_PRIVATE);
		mContext = context;
	}

	/**
	 * Defaults to false through ValueIsSetupComplete when the key has never been written.
	 */
	public boolean getIsSetupComplete() {
		boolean isSetupComplete = (Boolean) getPreference(	KeyIsSetupComplete, ValueIsSetupComplete);
	
		return isSetupComplete;
	}
	
	public boolean setIsSetupComplete(boolean preferenceValue)
	{
		boolean result = setPreference(KeyIsSetupComplete, preferenceValue);
		return result;
	}
	
	
	/**
	 * Stored as a string with default "0", so callers must parse it themselves; the DCIM time
	 * works the same way.
	 */
	public String getNewAlbumNumber() {
		String value = new String();
		value = (String) getPreference(	KeyNewAlbumNumber, ValueNewAlbumNumber);
	
		return value;
	}
	
	public String getLastModifiedTimeDCIM() {
		String value = new String();
		value = (String) getPreference(	KeyLastModifiedTimeDCIM, ValueLastModifiedTimeDCIM);
	
		return value;
	}	

	public boolean setLastModifiedTimeDCIM(String preferenceValue)
	{
		boolean result = setPreference(KeyLastModifiedTimeDCIM, preferenceValue);
		return result;
	}	
	
	public boolean setNewAlbumNumber(String preferenceValue)
	{
		boolean result = setPreference(KeyNewAlbumNumber, preferenceValue);
		return result;
	}	
	
	/**
	 * The runtime type of the default picks the getter, so a key must be read with the same type
	 * it was written with, and the caller casts the result. A default of any other type returns
	 * Boolean false. For example, getLastCapturedMediaId passes 0, which is autoboxed to Integer,
	 * so getInt is used.
	 */
	private Object getPreference(String settingName, Object settingValue)
	{
		Object value = false;
		if(settingValue instanceof String)
		{
			value = mPreferences.getString(settingName.toString(), settingValue.toString());
		}
		else if(settingValue instanceof Boolean)
		{
			value = mPreferences.getBoolean(settingName.toString(), (Boolean)settingValue);
		}
		else if(settingValue instanceof Integer)
		{
			value =  mPreferences.getInt(settingName, (Integer) settingValue);
		}
		else if(settingValue instanceof Long)
		{
			value =  mPreferences.getLong(settingName, (Long) settingValue);
		}	
		return value;	
	}
	
	
	/**
	 * commit writes synchronously and its result is returned; a value of an unsupported type puts
	 * nothing but still commits.
	 */
	private boolean setPreference(String settingName, Object settingValue)
	{

	    SharedPreferences.Editor settingsEditor = mPreferences.edit();
	    if(settingValue instanceof String)
	    {
	    	settingsEditor.putString(settingName.toString(), settingValue.toString());	
	    }
	    else if(settingValue instanceof Boolean)
	    {
	    	settingsEditor.putBoolean(settingName.toString(), (Boolean)settingValue);
	    }
	    else if(settingValue instanceof Integer)
	    {
	    	settingsEditor.putInt(settingName.toString(), (Integer)settingValue);
	    }
	    else if(settingValue instanceof Long)
	    {
	    	settingsEditor.putLong(settingName.toString(), (Long)settingValue);
	    }
        boolean result = settingsEditor.commit();
		return result;		
	}
	
	public  Album getCurrentAlbum()
	{
		
		if(CurrentAlbum == null) {
			String albumName= (String)getPreference(KeyCurrentAlbumName, "");
			
			// matches is a regular-expression test, but the name has no special characters, so it
			// acts as an exact whole-string comparison with Default.
			if(albumName.isEmpty() || albumName.matches(DefaultAlbumName))
			{
				CurrentAlbum = getDefaultAlbum();
			} 
			else
			{
				CurrentAlbum = Album.getAlbum(albumName);
			}
		}
		return CurrentAlbum;
	}
	
	/**
	 * currentAlbum must not be null, because its name is stored; the cache is set first, and the
	 * commit result is not returned.
	 */
	public void setCurrentAlbum(Album currentAlbum)
	{
		CurrentAlbum = currentAlbum;
		setPreference(KeyCurrentAlbumName, CurrentAlbum.getName());
	}		
	
	
	public  Album getDefaultAlbum() {

		// The lookup runs once; when the result is null the cache stays null and the next call
		// repeats the lookup.
		if (DefaultAlbum == null) {

			DefaultAlbum = new DataAccessLayer(mContext)
					.getAlbum(DefaultAlbumName);

			if (DefaultAlbum == null) {
				DefaultAlbum = new Album();
				DefaultAlbum.setName(DefaultAlbumName);
				DefaultAlbum.setDateCreated(new Date());
				DefaultAlbum.setDateModified(new Date());
				DefaultAlbum.setIsDefault(true);
				DefaultAlbum.setLastMediaID(0);
				DefaultAlbum.setNumberOfFiles(0);			

				// The album folder sits under the public DCIM directory, for example DCIM/Default.
				File file = new File(
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
						DefaultAlbumName);
				
				// If the folder cannot be created, the method returns null and no album is
				// registered.
				if (!file.exists()) {
					if (!file.mkdirs()) {
						Log.d(TEST_TAG, "Failed to create directory :Camera");
						DefaultAlbum = null;
						return null;
					}

				}
				DefaultAlbum.setPath(file.getAbsolutePath());
				
				DefaultAlbum = Album.addAlbum(DefaultAlbumName, true);
			}
			
			// isDefault is set to true whether the album came from the database or from addAlbum.
			if(DefaultAlbum != null) {
				DefaultAlbum.setIsDefault(true);
			}
			
		}

		return DefaultAlbum;
	}
	
	
	public int getLastCapturedMediaId() {
		int CapturedMediaId = 0;
		CapturedMediaId = (Integer) getPreference(KeyLastCapturedMediaId, 0);
		return CapturedMediaId;
	}

	public void setLastCapturedMediaId(int mediaId) {
		setPreference(KeyLastCapturedMediaId, mediaId);
	}
	
	/**
	 * Each tutorial flag defaults to false until its setter is called; these setters ignore the
	 * commit result.
	 */
	public boolean getIsTutorialComplete () {
		boolean isTutorialComplete = (Boolean) getPreference(KeyIsTutorialComplete, false);
		return isTutorialComplete;
	}

	public void setIsTutorialComplete(boolean isComplete) {
		setPreference(KeyIsTutorialComplete, isComplete);
	}

	public boolean getIsTutAlbumNameComplete() {
		boolean isTutorialComplete = (Boolean) getPreference(KeyIsTutAlbumNameComplete, false);
		return isTutorialComplete;
	}

	public void setIsTutAlbumNameComplete(boolean isComplete) {
		setPreference(KeyIsTutAlbumNameComplete, isComplete);
	}

	public boolean getIsTutSwipeComplete() {
		boolean isTutorialComplete = (Boolean) getPreference(KeyIsTutSwipeComplete, false);
		return isTutorialComplete;
	}

	public void setIsTutSwipeComplete(boolean isComplete) {
		setPreference(KeyIsTutSwipeComplete, isComplete);
	}
	public boolean getIsTutTapComplete() {
		boolean isTutorialComplete = (Boolean) getPreference(KeyIsTutTapComplete, false);
		return isTutorialComplete;
	}

	public void setIsTutTapComplete(boolean isComplete) {
		setPreference(KeyIsTutTapComplete, isComplete);
	}
}
