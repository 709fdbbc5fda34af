package com.ai.aicam.common;

import com.ai.aicam.core.MediaType;

import java.util.HashMap;

public class FileUtils {

	private static HashMap<String,MediaType> fileExtensionTypeMap = new HashMap<String,MediaType>(); 
	static
	{
		fileExtensionTypeMap.put("jpg", MediaType.Photo);
		fileExtensionTypeMap.put("mp4", MediaType.Video);
	}
	
	/**
	 * Text after the last dot of the last path part, so "a.b.jpg" gives "jpg". A name without a
	 * dot, such as a folder's, gives "".
	 */
	public static String getFileExt(String fileName)
	{
		String name = fileName.substring(fileName.lastIndexOf("/")+1);
		String fileExt = name.contains(".") ? name.substring(name.lastIndexOf(".")+1) : "";
		return fileExt;
	}	
	
	public static String getBaseFileName(String capturedFileName)
	{
		String baseFileName = stripExtension(capturedFileName);
		return baseFileName;
	}
	
	/**
	 * Null stays null, and a name without a dot is returned unchanged; "IMG_1.jpg" gives "IMG_1".
	 */
	private static String stripExtension (String str) {
        if (str == null) return null;
        int pos = str.lastIndexOf(".");
        if (pos == -1) return str;
        return str.substring(0, pos);
    }

	/**
	 * Case-sensitive lookup; any extension besides "jpg" and "mp4" yields null.
	 */
	public static MediaType detectMediaType(String file) {
		MediaType fileType = MediaType.Photo;
		String fileExt = getFileExt(file);
		fileType = fileExtensionTypeMap.get(fileExt);
		return fileType;
	}
}
