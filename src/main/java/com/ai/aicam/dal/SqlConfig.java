package com.ai.aicam.dal;

/**
 * Names, schema and SQL text for the local SQLite database.
 */
public class SqlConfig {

	public static final String TEST_TAG = "SqlConfig";
	public final static String DbName = "aiCamDB.db";
	/**
	 * Raising this calls onUpgrade with the old version. Each new version needs a matching case
	 * there, e.g. version 1 databases lack MediaDateModified.
	 */
	public final static int DbVersion = 2;

	// 1. TABLE NAME
	public static final String TableAlbums = "Albums";
	/**
	 * The create statements use IF NOT EXISTS, so renaming a table leaves installed databases with
	 * the old one.
	 */
	public static final String TableMedia = "Media";

	public static final String Albums_AlbumId = "AlbumId";
	public static final String Albums_AlbumName = "AlbumName";
	public static final String Albums_DateCreated = "DateCreated";
	public static final String Albums_DateModified = "DateModified";
	public static final String Albums_StoragePath = "StoragePath";
	public static final String Albums_NumberOfFiles = "NumberOfFiles";
	public static final String Albums_LastMediaId = "LastMediaId";
	public static final String Media_MediaId = "MediaId";
	/**
	 * Name lookups compare with UPPER on both sides, so "IMG.jpg" and "img.jpg" count as the same
	 * name.
	 */
	public static final String Media_MediaName = "MediaName";
	public static final String Media_MediaDateCreated = "MediaDateCreated";
	/**
	 * The media path is stored in the column named MediaURI.
	 */
	public static final String Media_StoragePath = "MediaURI";
	/**
	 * This shares its column name with Albums_AlbumId and references that table in the Media
	 * create statement.
	 */
	public static final String Media_AlbumId = "AlbumId";
  public static final String Media_MediaDateModified = "MediaDateModified";

	/*
	 * Check if a media with the same name already exists or not.
	 */
	public static final String SqlIsExistingMedia = "SELECT COUNT(*) FROM "
			+ TableMedia + " WHERE UPPER(" + Media_MediaName + ") = UPPER(?)";

  /*
  * Check if an album with the same name already exists or not.
  */
  public static final String SqlIsExistingAlbum = "SELECT COUNT(*) FROM "
          + TableAlbums + " WHERE UPPER(" + Albums_AlbumName + ") = UPPER(?)";

	/*
	 * Delete a media file given it's id.
	 */
	public static final String SqlDeleteMediaFile = "DELETE FROM "
			+ TableMedia + " WHERE " + Media_MediaId + "= ?";

	/*
	 * Find an album by name
	 */
	public static final String SqlFindAlbumsByName = "SELECT * FROM "
			+ TableAlbums + " WHERE UPPER(" + Albums_AlbumName + ") LIKE UPPER("
			+ "'%' || ? || '%'" + ")";

	/*
	 * Get number of media items in an album
	 */
	public static final String SqlGetNumOfMediaInAlbum = "SELECT COUNT(*) FROM "
			+ TableMedia + " WHERE " + Media_AlbumId + " = ?";

	/*
	 * Get all media items that's inside a given album.
	 */
	public static final String SqlGetAllMediaInAlbum = "SELECT * FROM "
			+ TableMedia + " WHERE " + Media_AlbumId + " = ?";

	/**
	 * This query has no ORDER BY, so rows come back in no guaranteed order.
	 */
	public static final String SqlGetAllMediaFiles = "SELECT * from "
			+ SqlConfig.TableMedia;

  public static final String SqlGetAllMediaFilesOrderIdDesc = "SELECT * from "
          + SqlConfig.TableMedia;

  /*
   * Get all media files by their id.
   */
	public static final String SqlGetAllMediaFilesById = "SELECT * FROM "
			+ SqlConfig.TableMedia + " WHERE " + Media_MediaId + " = ?";

	/*
	 * Get all media files by their name.
	 */
	public static final String SqlGetAllMediaFilesByName = "SELECT * FROM "
			+ SqlConfig.TableMedia + " WHERE UPPER(" + Media_MediaName
			+ ") = UPPER(?)";

	/*
	 * Get all the albums
	 */
	public static final String SqlGetAllAlbums = "SELECT * FROM "
			+ SqlConfig.TableAlbums + " WHERE " + Albums_NumberOfFiles + " > 0";

  /*
 * Get all the albums order albumId desc
   */
  public static final String SqlGetAllAlbumsOrderIdDesc = "SELECT * FROM "
          + SqlConfig.TableAlbums + " WHERE " + Albums_NumberOfFiles + " > 0 ORDER BY " + Albums_AlbumId + " DESC";

  /*
* Get all the albums order date modified desc
 */
  public static final String SqlGetAllAlbumsOrderByLastUpdatedDesc = "SELECT * FROM "
          + SqlConfig.TableAlbums + " WHERE " + Albums_NumberOfFiles + " > 0 ORDER BY " + Albums_DateModified + " DESC";

	/*
	 * Get all albums by storage path.
	 */
	public static final String SqlGetAllAlbumsByStoragePath = "SELECT * FROM "
			+ TableAlbums + " WHERE " + Albums_StoragePath + " = ?";

	/*
	 * Get all media files by storage path.
	 */
	public static final String SqlGetAllMediaByStoragePath = "SELECT * FROM "
			+ TableMedia + " WHERE " + Media_StoragePath + " = ?";

	/*
	 * Get all the albums by name
	 */
	public static final String SqlGetAllAlbumByName = "SELECT * FROM "
			+ SqlConfig.TableAlbums + " WHERE UPPER(" + Albums_AlbumName
			+ ") = UPPER(?)";

	/*
	 * Get all the albums by id
	 */
	public static final String SqlGetAllAlbumById = "SELECT * FROM "
			+ SqlConfig.TableAlbums + " WHERE " + Albums_AlbumId + " = ?";

	/**
	 * 3.TABLE CREATION SQL
	 */
	public static final String[] TableCreationQueries = {

			/*
			 * Table creation for Albums.
			 */
			"CREATE TABLE IF NOT EXISTS " + SqlConfig.TableAlbums + " ("
					+ Albums_AlbumId + " INTEGER  PRIMARY KEY ,"
					+ Albums_AlbumName + " TEXT," + Albums_DateCreated
					+ " DATETIME," + Albums_DateModified + " DATETIME,"
					+ Albums_StoragePath + " TEXT," + Albums_NumberOfFiles
					+ " INTEGER," + "IsDefault INTEGER," + Albums_LastMediaId + " INTEGER)",

			/*
			 * Table creation for Media.
			 */
			"CREATE TABLE IF NOT EXISTS " + SqlConfig.TableMedia + " ("
					+ Media_MediaId + " INTEGER PRIMARY KEY,"
					+ Media_MediaName + " TEXT," + Media_MediaDateCreated
					+ " DATETIME," + Media_MediaDateModified + " DATETIME,"
					+ Media_StoragePath + " TEXT," + "AlbumId INT "
					+ "CONSTRAINT AlbumId " + "REFERENCES "
					+ SqlConfig.TableAlbums + "(" + Albums_AlbumId + "))",

			/*
			 * For faster searching of media 'albumId's
			 */
			"CREATE INDEX " + "MediaAlbumId" + " ON " + TableMedia + "("
					+ Media_AlbumId + ")",

			/*
			 * For faster searching of albums 'albumName's
			 */
			"CREATE INDEX " + "AlbumsAlbumName" + " ON " + TableAlbums + "("
					+ Albums_AlbumName + ")", };

  /**
   * Runs during the upgrade from version 1. Existing rows receive '1990-01-01', because a column
   * added as NOT NULL needs a default value.
   */
  public static final String SqlAddColumnMediaDateModified = "ALTER TABLE " + TableMedia + " ADD "
          + Media_MediaDateModified + " DATETIME " + " DEFAULT " + "'1990-01-01' NOT NULL";
}
