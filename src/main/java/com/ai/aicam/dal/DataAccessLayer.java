/*
 * DataAccessLayer keeps Albums and Media in SQLite through a SmartCameraDBOpenHelper, exchanging
 * them as Album and Media objects. Writes turn Date fields into UTC strings with DateTimeUtils.
 * Reads go through two cursor mappers that turn those strings back into localized Dates. addMedia
 * inserts a media row and bumps its album's file count and last media id inside one transaction,
 * so both changes commit together or not at all. Most lookups return null or an empty list when
 * nothing matches; several write paths catch exceptions and report failure through the return
 * value.
 */
package com.ai.aicam.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ai.aicam.common.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class DataAccessLayer {

    public DataAccessLayer(Context context){
        // The helper gets a null name and the schema version from SqlConfig.DbVersion; the field
        // initializer on the declaration below runs before this body, so the assignment here is
        // the one that sticks.
        mDbOpenHelper = new SmartCameraDBOpenHelper(context, null, SqlConfig.DbVersion );
    }

    private SmartCameraDBOpenHelper mDbOpenHelper = null;


    /**
     * Runs the table-creation statements from SqlConfig; any exception is printed and reported as
     * false instead of being thrown.
     */
    public boolean setupDatabaseSchema(){
        boolean isSuccessful = false;
        try {
            String[] tableCreationQueries = SqlConfig.TableCreationQueries;
            mDbOpenHelper.createDatabase(tableCreationQueries);
            isSuccessful = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccessful;
    }

    /**
     * Copies the album's fields into Albums columns, with dates stored as UTC strings. A negative
     * row id is treated as failure and yields null. Otherwise the id is written into the same
     * object, which is returned. Any exception also yields null.
     */
    public Album addAlbum(Album album){
     Album newAlbum = null;

        try {
            ContentValues initialValues = new ContentValues();
            String dateCreated = DateTimeUtils.getUtcDateString(album.getDateCreated());
            String lastUpdated = DateTimeUtils.getUtcDateString(album.getDateModified());

            initialValues.put("AlbumName", album.getName());
            initialValues.put("DateCreated", dateCreated);
            initialValues.put("DateModified", lastUpdated);
            initialValues.put("NumberOfFiles", album.getNumberOfFiles());
            // getLastMedia is called up to twice here, and each call runs a Media lookup when the
            // album's last media id is positive.
            initialValues.put("LastMediaId", (album.getLastMedia() != null) ? album.getLastMedia().getId() : 0);
            initialValues.put("StoragePath", album.getPath());

            long newAlbumId = mDbOpenHelper.insert("Albums", null, initialValues);
            if(newAlbumId < 0){
                newAlbum = null;
            }
            else {
                newAlbum = album;
                newAlbum.setId((int) newAlbumId);
            }
        }
        catch(Exception e){
            newAlbum = null;
            e.printStackTrace();
        }
         return newAlbum;
    }

    /**
     * Requires media.getAlbum() to find the owning album. If it returns null, the dereference
     * after the insert throws, the catch returns null, and the insert is rolled back because the
     * transaction was never marked successful.
     */
    public Media addMedia(Media media){
       Media newMedia;
        SQLiteDatabase db = null;

        try {
            boolean isTransactionSuccessful = true;
            Album albumThatContainsMedia = media.getAlbum();

            ContentValues initialValues = new ContentValues();
            db = mDbOpenHelper.getWritableDatabase();
            db.enableWriteAheadLogging();
            db.beginTransaction();  // Wrap Media insert and album update in a single transaction

            initialValues.put("MediaName", media.getName());
            initialValues.put("MediaURI", media.getPath());
            initialValues.put("MediaDateCreated", DateTimeUtils.getUtcDateString(media.getDateCreated()));
            initialValues.put("MediaDateModified", DateTimeUtils.getUtcDateString(media.getDateModified()));
            initialValues.put("AlbumId", media.getAlbumId());

            long newMediaId = db.insert("Media", null, initialValues);
            // The id is set even when the insert failed, so a failed insert still returns the
            // object with a non-positive id; callers must check it.
            media.setId((int) newMediaId);
            newMedia = media;
            if(newMediaId <= 0) {
                isTransactionSuccessful = false;
            }
            else {  //Update the number of files in the album
                // The count comes from the in-memory album object, not from a fresh read, so an
                // album that says 4 files is written back as 5.
                int numOfPhotos = albumThatContainsMedia.getNumberOfFiles() + 1;
                String lastUpdatedDate = DateTimeUtils.getUtcCurrentDateString();
                String lastImageId = Long.toString(media.getId());

                initialValues.clear();

                initialValues.put("DateModified", lastUpdatedDate);
                initialValues.put("NumberOfFiles", numOfPhotos);
                initialValues.put("LastMediaId", lastImageId);

                long updateRows = db.update("Albums", initialValues, "AlbumId=?", new String[] { Integer.toString(albumThatContainsMedia.getId()) });
                if(updateRows <= 0)
                    isTransactionSuccessful = false;
            }

            // Only marked successful when both the insert and the album update touched a row;
            // otherwise endTransaction in the finally block rolls both back.
            if(isTransactionSuccessful)
                db.setTransactionSuccessful();
        }
        catch(Exception e){
            newMedia = null;
            e.printStackTrace();
        }
        finally {
            // The database stays open: the helper is shared with other threads.
            if (db != null){
                db.endTransaction();
            }
        }
        return newMedia;
    }

    public boolean isExistingAlbum(String albumName) {
        // Starts at true and only drops to false when the count is zero or the cursor is null.
        boolean isExisting = true;

        // UPPER on both sides makes the match ignore case, so "Trip" and "TRIP" count as the same
        // album.
        Cursor albums = mDbOpenHelper.select("SELECT COUNT(*) FROM Albums WHERE UPPER(AlbumName) = UPPER(?)", new String[] {albumName});
        int numHits = 0;
        if(albums != null) {
            numHits = albums.getInt(0);
            albums.close();
        }
        if(numHits <= 0)
            isExisting = false;

        return isExisting;
    }

    public boolean isExistingMedia(String mediaName) {
        boolean isExisting = true;

        // Same case-insensitive count as isExistingAlbum, applied to MediaName.
        Cursor media = mDbOpenHelper.select("SELECT COUNT(*) FROM Media WHERE UPPER(MediaName) = UPPER(?)", new String[] {mediaName});
        int numHits = media.getInt(0);
        media.close();

        if(numHits <= 0)
            isExisting = false;

        return isExisting;
    }

    /**
     * Albums with zero files are left out.
     */
    public List<Album> getAllAlbums(){
        List<Album> albums;

        Cursor savedAlbums = mDbOpenHelper.select("SELECT * FROM Albums WHERE NumberOfFiles > 0", null);
        albums = ReadAlbumObjectFromCursor(savedAlbums);
        savedAlbums.close();

        return albums;
    }

    /**
     * Same filter as getAllAlbums, highest AlbumId first.
     */
    public List<Album> getAllAlbumsOrderByIdDesc(){
        List<Album> albums;
        Cursor savedAlbums = mDbOpenHelper.select("SELECT * FROM Albums WHERE NumberOfFiles > 0 ORDER BY AlbumId DESC", null);
        albums = ReadAlbumObjectFromCursor(savedAlbums);
        savedAlbums.close();

        return albums;
    }

    public List<Album> getAllAlbumsOrderByLastUpdatedDesc(){
        List<Album> albums;
        // DateModified holds UTC strings, so this ORDER BY compares text.
        Cursor savedAlbums = mDbOpenHelper.select("SELECT * FROM Albums WHERE NumberOfFiles > 0 ORDER BY DateModified DESC", null);

        // Stays an empty list when the helper returns no cursor.
        albums = new ArrayList<>();

        if (savedAlbums != null){
            albums = ReadAlbumObjectFromCursor(savedAlbums);
            savedAlbums.close();
        }

        return albums;
    }

    public List<Media> getAllMedia(){
        List<Media> mediaFiles;
        Cursor savedMedia = mDbOpenHelper.select("SELECT * from Media", null);
        mediaFiles = ReadMediaObjectFromCursor(savedMedia);
        savedMedia.close();

        return mediaFiles;
    }

    /**
     * Returns every media row; a null or empty cursor gives an empty list rather than null.
     */
    public List<Media> getAllMediaOrderByIdDesc(){
        List<Media> mediaFiles;
        Cursor mc = mDbOpenHelper.select("SELECT * from Media", null);

        mediaFiles = new ArrayList<>();

        if((mc != null) && (mc.getCount() > 0) ){
            mediaFiles = ReadMediaObjectFromCursor(mc);
        }
        if(mc != null){
            mc.close();
        }

        return mediaFiles;
    }

    public List<Media> getAllMediaInAlbum(int albumId) {
        List<Media> mediaFiles;
        // The album id is passed as a string bind argument.
        Cursor savedMedia = mDbOpenHelper.select("SELECT * FROM Media WHERE AlbumId = ?", new String[]{Integer.toString(albumId)});
        mediaFiles = ReadMediaObjectFromCursor(savedMedia);
        savedMedia.close();

        return mediaFiles;
    }

    /**
     * Case-insensitive match on the name; the first row wins, and null means no match.
     */
    public Album getAlbum(String albumName) {
        Album album = null;

        Cursor savedAlbums = mDbOpenHelper.select("SELECT * FROM Albums WHERE UPPER(AlbumName) = UPPER(?)", new String[]{ albumName});

        if(savedAlbums != null) {
            List<Album> albums = ReadAlbumObjectFromCursor(savedAlbums);

            if (albums.size() > 0)
                album = albums.get(0);

            savedAlbums.close();
        }

        return album;
    }

    /**
     * Null when no album has this id.
     */
    public Album getAlbumById(int albumId) {
        Album album = null;

        Cursor savedAlbums = mDbOpenHelper.select("SELECT * FROM Albums WHERE AlbumId = ?", new String[]{ Integer.toString(albumId) });

        if(savedAlbums != null) {
            List<Album> albums = ReadAlbumObjectFromCursor(savedAlbums);

            if (albums.size() > 0)
                album = albums.get(0);

            savedAlbums.close();
        }

        return album;
    }

    /**
     * Case-insensitive match on MediaName; the first match is returned, or null.
     */
    public Media getMediaByName(String mediaName){
        Media savedMedia = null;
        List<Media> mediaFiles;

        Cursor mc = mDbOpenHelper.select("SELECT * FROM Media WHERE UPPER(MediaName) = UPPER(?)", new String[]{mediaName});

        if(mc != null) {
            mediaFiles = ReadMediaObjectFromCursor(mc);

            if (mediaFiles.size() > 0)
                savedMedia = mediaFiles.get(0);

            mc.close();
        }

        return savedMedia;
    }

    /**
     * Null when no media row has this id.
     */
    public Media getMediaById(int mediaId){
        Media savedMedia = null;
        List<Media> mediaFiles;

        Cursor mc = mDbOpenHelper.select("SELECT * FROM Media WHERE MediaId = ?", new String[]{Integer.toString(mediaId)});

        if(mc != null) {
            mediaFiles = ReadMediaObjectFromCursor(mc);

            if (mediaFiles.size() > 0)
                savedMedia = mediaFiles.get(0);

            mc.close();
        }
        return savedMedia;
    }

    /**
     * Moves to the first row, then reads exactly getCount rows by column name, advancing after
     * each one. A null or empty cursor gives an empty list. The caller still owns and closes the
     * cursor.
     */
    private List<Album> ReadAlbumObjectFromCursor(Cursor albums) {
        List<Album> savedAlbums =new ArrayList<Album>();
        Album toAdd;

        if(albums != null) {
            albums.moveToFirst();

            if( albums.getCount() != 0) {
                for (int i = 1; i <= albums.getCount(); i++) {
                    toAdd = new Album();

                    toAdd.setId(albums.getInt(albums.getColumnIndex("AlbumId")));
                    toAdd.setName(albums.getString(albums.getColumnIndex("AlbumName")));
                    toAdd.setPath(albums.getString(albums.getColumnIndex("StoragePath")));
                    toAdd.setLastMediaID(albums.getInt(albums.getColumnIndex("LastMediaId")));
                    toAdd.setNumberOfFiles(albums.getInt(albums.getColumnIndex("NumberOfFiles")));

                    String dateCreated = albums.getString(albums.getColumnIndex("DateCreated"));
                    // Stored UTC strings are turned back into Dates by
                    // DateTimeUtils.getLocalizedDate.
                    toAdd.setDateCreated(DateTimeUtils.getLocalizedDate(dateCreated));

                    String dateModified = albums.getString(albums.getColumnIndex("DateModified"));
                    toAdd.setDateModified(DateTimeUtils.getLocalizedDate(dateModified));

                    albums.moveToNext();
                    savedAlbums.add(toAdd);
                }
            }
        }

        return savedAlbums;
    }

    /**
     * Same row-by-row mapping as ReadAlbumObjectFromCursor, for the Media columns; the caller
     * closes the cursor.
     */
    private List<Media> ReadMediaObjectFromCursor(Cursor media) {
        List<Media> savedMedia = new ArrayList<Media>();
        Media toAddM;

        if(media != null) {
            media.moveToFirst();

            if (media.getCount() != 0) {
                for (int j = 1; j <= media.getCount(); j++) {
                    toAddM = new Media();

                    toAddM.setId(media.getInt(media.getColumnIndex("MediaId")));
                    toAddM.setName(media.getString(media.getColumnIndex("MediaName")));
                    toAddM.setPath(media.getString(media.getColumnIndex("MediaURI")));
                    toAddM.setDateCreated(DateTimeUtils.getLocalizedDate(media.getString(media.getColumnIndex("MediaDateCreated"))));
                    toAddM.setDateModified(DateTimeUtils.getLocalizedDate(media.getString(media.getColumnIndex("MediaDateModified"))));

                    toAddM.setAlbumId(media.getInt(media.getColumnIndex("AlbumId")));

                    media.moveToNext();
                    savedMedia.add(toAddM);
                }
            }
        }

        return savedMedia;
    }

    /**
     * Returns the number of rows the helper reports as deleted.
     */
    public int deleteMedia(int mediaId){
        int deletedMedia =  mDbOpenHelper.delete("Media", "MediaId = ?", new String[]{Integer.toString(mediaId)});
        return deletedMedia;
    }

    /**
     * Counts ids for which the helper deleted at least one row. A repeated id counts once, because
     * its second delete finds nothing. The deletes go through the helper while the transaction is
     * open on the database it returned.
     */
    public int deleteMedia(List<Integer> mediaIds) {
        int deletedMedia = 0;
        SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();

        db.beginTransaction();
        try {
            for (int i = 0; i < mediaIds.size(); i++ ){
                if (mDbOpenHelper.delete("Media", "MediaId = ?", new String[]{Integer.toString(mediaIds.get(i))}) > 0)
                    deletedMedia++;
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e){
            // The transaction is left unmarked; the count so far is returned.
        }
        finally {
            db.endTransaction();
        }

        return deletedMedia;
    }

    /**
     * COUNT(*) always yields one row, so an empty album gives 0; -1 is only returned if the cursor
     * has no row.
     */
    public int getNumOfMediaInAlbum(int albumId) {

        int numOfMedia = -1;
        Cursor mediaFiles = mDbOpenHelper.select("SELECT COUNT(*) FROM Media WHERE AlbumId = ?", new String[] {Integer.toString(albumId)});

        mediaFiles.moveToFirst();
        if(mediaFiles.getCount() > 0)
            numOfMedia = mediaFiles.getInt(0);

        mediaFiles.close();

        return numOfMedia;
    }

    /**
     * Deletes the album's Media rows first, then the album row. The return value counts album rows
     * only.
     */
    public synchronized int deleteAlbum(int albumId) {
        int deleted = -1;
        String deleteAlbumId = Integer.toString(albumId);

        mDbOpenHelper.delete("Media", "AlbumId = ?", new String[]{deleteAlbumId});
        deleted = mDbOpenHelper.delete("Albums", "AlbumId = ?", new String[] { deleteAlbumId });

        return  deleted;
    }

    /**
     * Rewrites every column of the row matching the album's id. Returns the affected row count, or
     * -1 when an exception was caught.
     */
    public synchronized int updateAlbum(Album album){
        int updated = -1;
        try {
            ContentValues initialValues = new ContentValues();
            String dateCreated = DateTimeUtils.getUtcDateString(album.getDateCreated());
            String lastUpdated = DateTimeUtils.getUtcDateString(album.getDateModified());
            // Fetched once, but album.getLastMedia() is called again on the next line that stores
            // it, so a positive last media id is looked up twice.
            Media lastMedia = album.getLastMedia();

            initialValues.put("AlbumName", album.getName());
            initialValues.put("DateCreated", dateCreated);
            initialValues.put("DateModified", lastUpdated);
            initialValues.put("NumberOfFiles", album.getNumberOfFiles());
            initialValues.put("LastMediaId", (lastMedia != null) ? album.getLastMedia().getId() : 0);
            initialValues.put("StoragePath", album.getPath());

            updated = mDbOpenHelper.update("Albums", initialValues,
                    "AlbumId= ? ", new String[]{Integer.toString(album.getId())});

        }
        catch(Exception e){
            e.printStackTrace();
        }
        return updated;
    }

    /**
     * Exact, case-sensitive match on StoragePath; an empty list when the cursor is null.
     */
    public List<Album> getAllAlbumsByStoragePath(String storagePath) {
        List<Album> albums;

        Cursor savedAlbums = mDbOpenHelper.select("SELECT * FROM Albums WHERE StoragePath = ?", new String[] {storagePath});
        albums = new ArrayList<>();
        if(savedAlbums != null) {
            albums = ReadAlbumObjectFromCursor(savedAlbums);
            savedAlbums.close();
        }

        return albums;
    }

    /**
     * Matches MediaURI exactly, so it finds the rows recorded for one file path.
     */
    public List<Media> getAllMediaByStoragePath(String path) {
        List<Media> mediaFiles;
        Cursor mc = mDbOpenHelper.select("SELECT * FROM Media WHERE MediaURI = ?", new String[]{path});

        mediaFiles = new ArrayList<>();

        if((mc != null) && (mc.getCount() > 0) ){
            mediaFiles = ReadMediaObjectFromCursor(mc);
        }
        if(mc != null){
            mc.close();
        }

        return mediaFiles;
    }

    /**
     * Wraps one update in a transaction that is always marked successful, so it commits whenever
     * the update does not throw. Returns the number of rows changed, 0 when no row has that id.
     */
    public synchronized int updateMedia(Media media) {
        int updated = 0;
        ContentValues initialValues = new ContentValues();
        SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
        db.enableWriteAheadLogging();
        db.beginTransaction();

        String dateCreated = DateTimeUtils.getUtcDateString(media.getDateCreated());
        String dateModified = DateTimeUtils.getUtcDateString(media.getDateModified());

        // MediaId is written with the same value used in the where clause, so the key does not
        // change.
        initialValues.put("MediaId", media.getId());
        initialValues.put("MediaName", media.getName());
        initialValues.put("MediaURI", media.getPath());
        initialValues.put("MediaDateCreated", dateCreated);
        initialValues.put("MediaDateModified", dateModified);
        initialValues.put("AlbumId", media.getAlbumId());

        updated = db.update("Media", initialValues, "MediaId = ?", new String[]{String.valueOf(media.getId())});

        db.setTransactionSuccessful();
        db.endTransaction();

        return updated;
    }
}
