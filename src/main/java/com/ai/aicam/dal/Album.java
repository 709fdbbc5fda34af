/*
 * Album holds the in-memory form of one row of the Albums table and also acts as a static front
 * for a single, lazily built DataAccessLayer. The static methods (add, look up, list, update,
 * delete) pass through to that shared DataAccessLayer, which is created from the context in
 * SmartCameraGlobals on first use. Instance methods work out file locations under the public DCIM
 * directory from the album name. They also build Media objects for new capture paths. When a Media
 * object is built, the owning album's modified date is pushed back to the database through
 * updateAlbum.
 */
package com.ai.aicam.dal;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import com.ai.aicam.core.MediaType;
import com.ai.aicam.core.SmartCameraGlobals;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Album {

    private int id;
    private String name;
    private Date dateCreated;
    private Date dateModified;
    private int numberOfFiles;
    private boolean isDefault;
    /**
     * -1 means no last media is known; getLastMedia only queries when the id is above zero, so the
     * 0 written by addAlbum means the same thing.
     */
    private int lastMediaId = -1;
    private Media lastMedia;
    /**
     * Evaluated once when the class loads; the trailing separator lets an album name be appended
     * directly, so "Trip" becomes DCIM path + "/Trip".
     */
    private static final String STORAGE_PATH = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;
    private String path;

    private static final String TEST_TAG = null;

    public int getLastMediaId() {
        return lastMediaId;
    }

    public void setLastMediaId(int lastMediaId) {
        this.lastMediaId = lastMediaId;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Resolves to DCIM/<name>. fileExists uses it, and deleteAlbum uses its parent directory as
     * the folder to rescan.
     */
    public File getAlbumFile() {
        return new File(STORAGE_PATH, name);
    }


    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public int getNumberOfFiles() {
        return numberOfFiles;
    }

    public void setNumberOfFiles(int numberOfFiles) {
        this.numberOfFiles = numberOfFiles;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Returns the cached object if present, otherwise looks the id up through Media.getMedia. The
     * result is not stored, so every call with a positive id repeats the lookup.
     */
    public Media getLastMedia() {
        Media returnValue = lastMedia;
        if (returnValue == null && lastMediaId > 0) {
            returnValue = Media.getMedia(lastMediaId);
        }
        return returnValue;
    }

    public void setLastMediaID(int lastMediaID) {
        this.lastMediaId = lastMediaID;
    }

    public boolean fileExists() {
        File file = getAlbumFile();
        return file.exists();
    }

    public int getNumOfMedia() {
        return getDAL().getNumOfMediaInAlbum(id);
    }

    /**
     * Returns null when an album with this name already exists; the check ignores case, so "trip"
     * blocks "Trip". It also returns null when the insert fails. On success the same object comes
     * back with its database id set.
     */
    public static Album addAlbum(String albumName, boolean isDefault) {
        Album newAlbum = null;
        if(!getDAL().isExistingAlbum(albumName)){

            newAlbum = new Album();

            newAlbum.setName(albumName);
            newAlbum.setDateCreated(new Date());
            newAlbum.setDateModified(new Date());
            newAlbum.setNumberOfFiles(0);
            newAlbum.setIsDefault(isDefault);
            newAlbum.setLastMediaID(0);
            newAlbum.setPath(Album.STORAGE_PATH + albumName);

            newAlbum = getDAL().addAlbum(newAlbum);
        }

        return newAlbum;
    }

    /**
     * Inserts the given object as it is, without filling in dates or path; null input or an
     * existing name gives null.
     */
    public static Album addAlbum(Album album) {
        Album newAlbum = null;
        if(album != null && !getDAL().isExistingAlbum(album.getName())) {
            newAlbum = getDAL().addAlbum(album);
        }

        return newAlbum;
    }

    public static Album addAlbum(String albumName) {

        // Shorthand for a non-default album.
        return addAlbum(albumName, false);
    }

    /**
     * Shared by every Album call in the process and built on first use by getDAL.
     */
    private static DataAccessLayer dal;

    /**
     * Builds the shared DataAccessLayer the first time, so SmartCameraGlobals must already hold a
     * context before any static Album call.
     */
    private static DataAccessLayer getDAL(){
        if(dal == null) {

            Context ctx = SmartCameraGlobals.getContext();

            dal = new DataAccessLayer(ctx);
        }

        return dal;
    }

    public static Album getAlbum(String albumName) {
        return getDAL().getAlbum(albumName);
    }

    public static Album getAlbumById(int id) {
        return getDAL().getAlbumById(id);
    }

    /**
     * Name pattern is album + yyyyMMdd-HHmmssSSS + extension, formatted with the device locale.
     * Album "Trip" with ".jpg" gives "Trip" followed by an 18-character stamp and ".jpg".
     */
    private String generateNewFileName(String album, String extension) {
        Calendar c = Calendar.getInstance();
        Context ctx = SmartCameraGlobals.getContext();
        Locale locale = ctx.getResources().getConfiguration().locale;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmssSSS", locale);
        String timeStamp = simpleDateFormat.format(c.getTime());
        String fileName = album + timeStamp + extension;

        return fileName;
    }

    /**
     * Returns null when storage is not writable, when the album directory cannot be created, or
     * when the type is neither Photo nor Video. The stamp has one-second resolution, so two calls
     * within the same second produce the same path.
     */
    public File CreateNewFile(MediaType type) {
        File file = null;

        // To be safe, you should check that the SDCard is mounted
        if (isExternalStorageAvailable()) {
            //  public standard directory on the primary shared/external storage device.
            File mMediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM), this.name);

            if (!mMediaStorageDir.exists())
                if (!mMediaStorageDir.mkdirs()) {
                    Log.d(TEST_TAG, "Failed to create directory :" + this.name);
                    return file;
                }


            Calendar c = Calendar.getInstance();
            // Locale.US keeps the stamp format fixed whatever the device locale, unlike
            // generateNewFileName.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
            String timeStamp = simpleDateFormat.format(c.getTime());
            if (type == MediaType.Photo) {
                file = new File(mMediaStorageDir.getPath() + File.separator + "IMG-" + timeStamp + ".jpg");
            } else if (type == MediaType.Video) {
                file = new File(mMediaStorageDir.getPath() + File.separator + "VID-" + timeStamp + ".mp4");
            }

        }
        return file;
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount is reported as unavailable.
     */
    public boolean isExternalStorageAvailable() {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        return mExternalStorageAvailable && mExternalStorageWriteable;
    }


    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Same query as getAllMediaInAlbum: every Media row whose AlbumId equals this album's id.
     */
    public List<Media> getAllMedia() {
        List<Media> list = getDAL().getAllMediaInAlbum(this.id);
        return list;
    }

    public List<Media> getAllMediaInAlbum() {
        List<Media> list = getDAL().getAllMediaInAlbum(this.id);
        return list;
    }

    public static List<Album> getAllAlbumsByStoragePath(String storagePath) {
        List<Album> list = getDAL().getAllAlbumsByStoragePath(storagePath);
        return list;
    }

    /**
     * Writes only when the name already exists (ignoring case), and returns the input either way,
     * so callers cannot tell whether a row changed.
     */
    public static synchronized Album updateAlbum(Album album){
        if(getDAL().isExistingAlbum(album.getName())){
            getDAL().updateAlbum(album);
        }
        return album;
    }

    /**
     * The album is read before deleting because its row is gone afterwards. The delete also
     * removes the album's Media rows. When at least one album row went, the media scanner is asked
     * to rescan the DCIM directory. Returns the number of album rows deleted.
     */
    public static synchronized int deleteAlbum(int albumId){
        int deleted;

        Album album = getAlbumById(albumId);
        deleted = getDAL().deleteAlbum(albumId);

        if(deleted > 0){
            MediaScannerConnection.scanFile(SmartCameraGlobals.getContext(),
                    new String[]{album.getAlbumFile().getParentFile().getPath()}, null, null);
        }

        return deleted;
    }

    /**
     * Builds a Media object for the path without inserting it. The parent directories are created
     * first. Both dates come from the file's lastModified, which is 0 (the epoch) when the file
     * does not exist yet. The owning album then gets its modified date from the directory's time
     * and is saved.
     */
    public synchronized Media CreateNewMedia(MediaType type, String mediaPath) {
        Media media = new Media();
        long lastModifiedTime;
        media.setAlbumId(this.id);
        media.setPath(mediaPath);


        String name = new File(mediaPath).getName();
        media.setName(name);

        File mediaFile = new File(mediaPath);
        File albumFile = mediaFile.getParentFile();
        if (albumFile != null) {
            albumFile.mkdirs();
        }
        lastModifiedTime = mediaFile.lastModified();
        media.setDateCreated(new Date(lastModifiedTime));
        media.setDateModified(new Date(lastModifiedTime));

        Album album = media.getAlbum();
        if(album !=null) {
            album.setDateModified(new Date(albumFile.lastModified()));
            Album.updateAlbum(album);
        }


        return media;
    }

    /**
     * Every type other than Photo gets ".mp4". Album "Trip" with Photo gives STORAGE_PATH +
     * "Trip/" + "Trip<stamp>.jpg".
     */
    public synchronized Media CreateNewMedia(MediaType type) {

        String extension = (type == MediaType.Photo) ? ".jpg" : ".mp4";
        String newFileName = generateNewFileName(this.name, extension);
        String path =  STORAGE_PATH + this.name + File.separator + newFileName;

        Media media =  CreateNewMedia(type, path);


        return media;
    }

    /**
     * Only albums with NumberOfFiles above zero are returned, newest DateModified first.
     */
    public static List<Album> getAllAlbumsByLastUpdatedDesc() {
        DataAccessLayer dal = getDAL();
        return dal.getAllAlbumsOrderByLastUpdatedDesc();
    }
}
