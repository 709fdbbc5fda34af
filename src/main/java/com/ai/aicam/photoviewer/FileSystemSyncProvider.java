/*
 * Keeps the app's album and media records in step with the folders and media files under the
 * public DCIM directory. scanFileSystem runs only when the scanned root's modification time
 * differs from the time stored in UserPreferences. sortFolders and sortFilesInFolder compare disk
 * against the database and fill six pending lists of created, updated and deleted folders and
 * files. processNewOrUpdatedFolders then drains each list in a fixed order through the process*
 * helpers and clears it. The public process*FolderOrFile methods apply the same helpers to a
 * single path without a full scan.
 */
package com.ai.aicam.photoviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.ai.aicam.common.FileUtils;
import com.ai.aicam.configuration.UserPreferences;
import com.ai.aicam.core.ImageSize;
import com.ai.aicam.core.SmartCameraBitmapCache;
import com.ai.aicam.core.SmartCameraGlobals;
import com.ai.aicam.dal.Album;
import com.ai.aicam.dal.DataAccessLayer;
import com.ai.aicam.dal.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileSystemSyncProvider {

    private final String TEST_TAG = "FileSystemSyncProvider";

    /**
     * Absolute DCIM path with a trailing separator, computed once per instance; processNewFolder
     * and processNewFile store this directory's time, not the scanned path's.
     */
    private final String SCAN_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;

    /**
     * Set to true by every scan that passes the timestamp check, even when no differences were
     * found; callers reset it through setFoundChanges.
     */
    public boolean getFoundChanges() {
        return foundChanges;
    }

    public void setFoundChanges(boolean foundChanges) {
        this.foundChanges = foundChanges;
    }

    private boolean foundChanges;

    /**
     * Starts with empty pending lists, which the sort methods fill and the process methods clear,
     * so one instance can scan repeatedly.
     */
    public FileSystemSyncProvider(Context context) {
        this.context = context;

        listOfCreatedFolders = new ArrayList<String>();
        listOfUpdatedFolders = new ArrayList<String>();
        listOfDeletedFolders = new ArrayList<String>();

        listOfCreatedFiles = new ArrayList<String>();
        listOfUpdatedFiles = new ArrayList<String>();
        listOfDeletedFiles = new ArrayList<String>();

        foundChanges = false;
    }

    /**
     * Absolute paths queued by sortFolders and sortFilesInFolder and consumed by
     * processNewOrUpdatedFolders.
     */
    private List<String> listOfCreatedFolders;
    private List<String> listOfUpdatedFolders;
    private List<String> listOfDeletedFolders;
    /**
     * Used to build UserPreferences and DataAccessLayer on each call.
     */
    Context context;
    private List<String> listOfCreatedFiles;
    private List<String> listOfUpdatedFiles;
    private List<String> listOfDeletedFiles;

    public void scanFileSystem() {
        scanFileSystem(SCAN_PATH);
    }

    public void scanFileSystem(String folderPath) {
        Log.d(TEST_TAG, "File system scan is started");

        try {
            File folder = new File(folderPath);
            UserPreferences preference = new UserPreferences(context);

            // The time is compared as a string: a root time of 12345 becomes "12345", and a stored
            // "" left by a failed scan never matches, which forces a rescan. File.lastModified
            // returns 0 for a missing path, giving "0".
            String folderLastModifiedTime = String.valueOf(folder.lastModified());
            String storedLastModifiedTimeDCIM = preference.getLastModifiedTimeDCIM();

            if (!storedLastModifiedTimeDCIM.equals(folderLastModifiedTime)) {
                // Sorting must finish before processing, because processing reads the lists that
                // sorting fills.
                sortFolders(folderPath);

                processNewOrUpdatedFolders();

                File rootFolder = new File(folderPath);
                // Stored only after all processing, so a later call skips work until the root's
                // time changes again; this overwrites the times the helpers stored during the
                // scan.
                preference.setLastModifiedTimeDCIM(String.valueOf(rootFolder.lastModified()));

                System.gc();

                Log.d(TEST_TAG, "File system scan is completed");
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed. The stored DCIM time, which the helpers may
            // already have written, is dropped so that the next call scans again.
            e.printStackTrace();
            new UserPreferences(context).setLastModifiedTimeDCIM("");
        }
    }

    /**
     * Returns the album-tile bitmap, or null when media is null or its file is missing.
     */
    public Bitmap generateMediaThumbnails(Media media) {
        Bitmap bitmap = null;
        if (media != null) {
            File mediaFile = media.getMediaFile();
            if (mediaFile.exists()) {
                bitmap = SmartCameraGlobals.getBitmapCache().getBitmap(mediaFile, SmartCameraGlobals.sizeOfAlbumTiles, media.getMediaType());

                // The full-screen result is discarded; the call only places that size in the cache
                // for later display.
                SmartCameraGlobals.getBitmapCache().getBitmap(mediaFile, ImageSize.fullScreen, media.getMediaType());
            }
        }
        return bitmap;
    }

    private void processUpdatedFolder(String folderPath) {
        List<Album> existingAlbums = Album.getAllAlbumsByStoragePath(folderPath);
        // Folders with no album at this storage path are ignored, so this never creates albums.
        if (existingAlbums.size() > 0) {
            File folder = new File(folderPath);
            if (!folder.isHidden()) {

                long lastModifiedTime = folder.lastModified();
                Date lastModifiedDate = new Date(lastModifiedTime);

                // The album is fetched by folder name rather than path, so folders with equal
                // names share one album record.
                Album album = Album.getAlbum(folder.getName());

                // A null album is skipped, and an update is written only when the millisecond
                // times differ.
                if (album != null && !lastModifiedDate.equals(album.getDateModified())) {
                    album.setDateModified(lastModifiedDate);
                    Album.updateAlbum(album);

                    Log.d(TEST_TAG, "Album " + album.getName() + " is updated.");
                }
            }
        }
    }

    private void processUpdatedFile(String filePath) {
        List<Media> existingMedia = Media.getAllMediaByStoragePath(filePath);
        if (existingMedia.size() > 0) {
            //Drop the cached thumbnails of the media and create new ones

            File file = new File(filePath);
            if (!file.isHidden()) {

                long lastModifiedTime = file.lastModified();
                Date lastModifiedDate = new Date(lastModifiedTime);

                // Only the first record stored for this path is updated.
                Media media = existingMedia.get(0);

                if (media != null && !lastModifiedDate.equals(media.getDateModified())) {

                    SmartCameraBitmapCache cache = SmartCameraGlobals.getBitmapCache();

                    // The stale cached bitmap is dropped first so that generateMediaThumbnails
                    // decodes the changed file instead of returning the old image.
                    cache.delete(media.getMediaFile());

                    generateMediaThumbnails(media);
                    media.setDateModified(lastModifiedDate);

                    Media.updateMedia(media);

                    //remove the existing item from the cache
                    SmartCameraGlobals.getBitmapCache().delete(media.getMediaFile());

                    Log.d(TEST_TAG, "Media" + media.getName() + " is updated.");
                }
            }
        }
    }

    private void processDeletedFolder(String folderPath) {
        List<Album> existingAlbums = Album.getAllAlbumsByStoragePath(folderPath);
        // The album is looked up by the last path segment, while the existence check above uses
        // the full path.
        String albumName = getNameFromPath(folderPath);

        if (existingAlbums.size() > 0) {
            Album album = Album.getAlbum(albumName);
            int idOfDeletedAlbum = album.getId();

            File albumFile = new File(folderPath);
            UserPreferences preference = new UserPreferences(context);
            // For a folder that is gone, lastModified returns 0 and "0" is stored, which differs
            // from any nonzero root time, so the next scanFileSystem call rescans.
            preference.setLastModifiedTimeDCIM(String.valueOf(albumFile.lastModified()));

            Album.deleteAlbum(idOfDeletedAlbum);
            Log.d(TEST_TAG, "Album " + albumName + " deleted from the databse.");
        }
    }

    private void processNewFolder(String folderPath) {
        List<Album> existingAlbums = Album.getAllAlbumsByStoragePath(folderPath);

        // Runs only when no album has this storage path, so repeated calls for one folder add it
        // once.
        if (existingAlbums.size() < 1) {
            File album = new File(folderPath);

            File dcim = new File(SCAN_PATH);
            UserPreferences preference = new UserPreferences(context);
            preference.setLastModifiedTimeDCIM(String.valueOf(dcim.lastModified()));

            // Only the folder name is passed, so later lookups by Album.getAlbum(name) find it.
            Album.addAlbum(album.getName());
            Log.d(TEST_TAG, "Album " + album.getName() + " is added to the database");
        }
    }

    private void processNewFile(String filePath) {
        List<Media> existingMedia = Media.getAllMediaByStoragePath(filePath);

        if (existingMedia.size() < 1) {
            File mediaFile = new File(filePath);
            // The owning album is resolved from the immediate parent folder's name, so a file in a
            // nested subfolder belongs to that subfolder's album.
            Album album = Album.getAlbum(mediaFile.getParentFile().getName());

            if (album != null) {
                //Create New Media
                Media media = album.CreateNewMedia(FileUtils.detectMediaType(filePath), filePath);
                media.save();

                // Both the file count and the album date are changed on the album object here; the
                // media record itself was saved just above.
                int nof = album.getNumberOfFiles();
                album.setNumberOfFiles(nof + 1);

                File albumFile = new File(album.getPath());
                album.setDateModified(new Date(albumFile.lastModified()));

                UserPreferences preference = new UserPreferences(context);
                preference.setLastModifiedTimeDCIM(String.valueOf(new File(SCAN_PATH).lastModified()));

                //create a thumbnail image
                //not going to show when it is added but it will appear always be in the cache to be used
                generateMediaThumbnails(media);

                Log.d(TEST_TAG, "Media" + media.getName() + " added to the databse.");
            } else {
                //Folder is not in database. It is a new folder.
                processNewFolder(mediaFile.getParentFile().getAbsolutePath());
                // Retries once the parent folder has been added, this time taking the album
                // branch.
                processNewFile(filePath);
            }
        }
    }

    private void sortFolders(String rootFolderPath) {

        File folderToScan = new File(rootFolderPath);

        // A root that is not a directory leaves all lists empty, and the later processing then
        // does nothing.
        if (folderToScan.isDirectory()) {
            //Get all the folder in the root path
            List<File> listOfAllfolders = getListOfFolders(folderToScan);

            //Compare each Album against the database and sort
            int i;
            for (i = 0; i < listOfAllfolders.size(); i++) {
                File folder = listOfAllfolders.get(i);
                // Matched by name, so a folder whose name has no album record is queued as created
                // even if a record with its path exists.
                Album album = Album.getAlbum(folder.getName());

                if (album == null) {
                    //New Album in file system that is not in database. It must be added to the database
                    listOfCreatedFolders.add(folder.getAbsolutePath());
                } else {
                    long lastModifiedTime = folder.lastModified();

                    Date lastModifiedDate = new Date(lastModifiedTime);
                    Date albumDateModified = album.getDateModified();

                    // Date.equals compares milliseconds and returns false for a null album date,
                    // so an album without a stored date is queued as updated.
                    if (!lastModifiedDate.equals(albumDateModified)) {
                        listOfUpdatedFolders.add(folder.getAbsolutePath());
                    }

                }
            }
            //Free the alloccated memory to temp items
            listOfAllfolders.clear();

            //Albums whose folder no longer exists are marked as deleted
            DataAccessLayer dal = new DataAccessLayer(context);
            // Every album in the database is checked, including albums outside the scanned root.
            List<Album> albumList = dal.getAllAlbumsOrderByLastUpdatedDesc();

            for (i = 0; i < albumList.size(); i++) {
                Album album = albumList.get(i);
                if (!album.fileExists()) {
                    listOfDeletedFolders.add(album.getPath());
                }
            }
        }
    }

    private void processNewOrUpdatedFolders() {
        // Set before any list is checked, so an empty scan still reports changes.
        foundChanges = true;
        int i;
        for (i = 0; i < listOfCreatedFolders.size(); i++) {
            // The album must be added before sortFilesInFolder, which looks the album up by folder
            // name and reads its id.
            processNewFolder(listOfCreatedFolders.get(i));

            sortFilesInFolder(listOfCreatedFolders.get(i));
        }
        listOfCreatedFolders.clear();

        for (i = 0; i < listOfUpdatedFolders.size(); i++) {
            processUpdatedFolder(listOfUpdatedFolders.get(i));

            sortFilesInFolder(listOfUpdatedFolders.get(i));
        }
        listOfUpdatedFolders.clear();

        // New files are added before changed files are refreshed, and both happen after every
        // folder's files have been sorted.
        processNewOrUpdatedFilesInFolder();

        // Deleted files are removed before deleted folders, so each media record goes while its
        // album still exists.
        for (i = 0; i < listOfDeletedFiles.size(); i++) {
            processDeletedFile(listOfDeletedFiles.get(i));
        }
        listOfDeletedFiles.clear();

        for (i = 0; i < listOfDeletedFolders.size(); i++) {
            processDeletedFolder(listOfDeletedFolders.get(i));
        }
        listOfDeletedFolders.clear();
    }

    /**
     * Recurses into every subdirectory, hidden ones included, so files at any depth are returned;
     * callers pass only directories, since listFiles returns null for a non-directory.
     */
    private List<File> getListOfFiles(File parentDir) {
        ArrayList<File> listOfFiles = new ArrayList<File>();
        File[] filesAndFolders = parentDir.listFiles();

        for (File fileOrFolder : filesAndFolders) {
            if (fileOrFolder.isDirectory()) {
                listOfFiles.addAll(getListOfFiles(fileOrFolder));
            } else {
                // The suffix test is case-sensitive: "a.jpg" is kept, while "a.JPG" and "a.png"
                // are skipped.
                if (fileOrFolder.getName().endsWith(".jpg")
                        || fileOrFolder.getName().endsWith(".jpeg")
                        || fileOrFolder.getName().endsWith(".mp4"))
                    listOfFiles.add(fileOrFolder);
            }
        }
        return listOfFiles;
    }

    /**
     * Returns only direct, non-hidden subdirectories; files and deeper folders are not included.
     */
    private List<File> getListOfFolders(File parentDir) {
        ArrayList<File> listOfFolders = new ArrayList<File>();
        File[] files = parentDir.listFiles();

        for (File folder : files) {
            if (!folder.isHidden())
                if (folder.isDirectory())
                    listOfFolders.add(folder);
        }

        return listOfFolders;
    }

    private void sortFilesInFolder(String rootFolderPath) {

        File folderToScan = new File(rootFolderPath);

        if (folderToScan.isDirectory()) {
            //Get all the media files under the folder
            List<File> listOfAllfiles = getListOfFiles(folderToScan);

            //Compare each file against the database and sort
            int i;
            for (i = 0; i < listOfAllfiles.size(); i++) {
                File file = listOfAllfiles.get(i);
                // Media is matched by its path, so equal names in different folders are told apart.
                List<Media> storedMedia = Media.getAllMediaByStoragePath(file.getAbsolutePath());
                // With no stored record the file counts as new; otherwise only the first record's
                // date is compared.
                Media media = storedMedia.isEmpty() ? null : storedMedia.get(0);

                if (media == null) {
                    //New media file in file system that is not in database. It must be added to the database
                    listOfCreatedFiles.add(file.getAbsolutePath());
                } else {
                    long lastModifiedTime = file.lastModified();

                    Date lastModifiedDate = new Date(lastModifiedTime);

                    if (!lastModifiedDate.equals(media.getDateModified())) {
                        listOfUpdatedFiles.add(file.getAbsolutePath());
                    }
                }
            }
            //Free the alloccated memory to temp items
            listOfAllfiles.clear();

            //Media of the album whose file no longer exists is marked as deleted
            DataAccessLayer dal = new DataAccessLayer(context);
            // The album must already exist under this folder name, which
            // processNewOrUpdatedFolders ensures for created folders by adding it first.
            Album album = Album.getAlbum(folderToScan.getName());
            List<Media> mediaList = dal.getAllMediaInAlbum(album.getId());

            // Only media in this folder's own album are checked, so missing files from nested
            // subfolders' albums are not queued here.
            for (i = 0; i < mediaList.size(); i++) {
                Media media = mediaList.get(i);
                if (!media.fileExists()) {
                    listOfDeletedFiles.add(media.getPath());
                }
            }
        }
    }

    private void processNewOrUpdatedFilesInFolder() {
        int i;
        if (listOfCreatedFiles != null) {
            for (i = 0; i < listOfCreatedFiles.size(); i++) {
                // Each new file may also add its parent album through processNewFile.
                processNewFile(listOfCreatedFiles.get(i));
            }
            listOfCreatedFiles.clear();
        }

        if (listOfUpdatedFiles != null) {
            for (i = 0; i < listOfUpdatedFiles.size(); i++) {
                processUpdatedFile(listOfUpdatedFiles.get(i));
            }
            listOfUpdatedFiles.clear();
        }
    }

    private void processDeletedFile(String filePath) {
        List<Media> existingMedia = Media.getAllMediaByStoragePath(filePath);

        if (existingMedia.size() > 0) {
            Media deleteMedia = existingMedia.get(0);

            if (deleteMedia != null) {
                // Only the first matching record is deleted; the album's file count is not changed
                // here.
                deleteMedia.delete();
                Log.d(TEST_TAG, deleteMedia.getName() + " media deleted from the databse.");
            }
        }
    }

    private String getNameFromPath(String path) {
        // Trailing empty strings are dropped by split, so "/x/DCIM/Camera/" and "/x/DCIM/Camera"
        // both yield "Camera"; only '/' is treated as a separator.
        String[] separatedString = path.split("/");

        return separatedString[separatedString.length - 1];
    }

    /**
     * A new folder only gets an album record; its files are added when they are reported one by
     * one or found by a later scan.
     */
    public void processNewFolderOrFile(String newFolderOrFilePath) {
        File newFolderOrFile = new File(newFolderOrFilePath);

        if (newFolderOrFile.isDirectory()) {
            if (!newFolderOrFile.isHidden())
                processNewFolder(newFolderOrFilePath);
        } else {
            // Files in a hidden folder are ignored as well as hidden files.
            if (!newFolderOrFile.isHidden() && !newFolderOrFile.getParentFile().isHidden())
                processNewFile(newFolderOrFilePath);
        }
    }

    public void processDeletedFolderOrFile(String deletedFolderOrFilePath) {
        // A deleted path can no longer be checked with isDirectory(), so a path whose extension
        // comes back empty is handled as a folder.
        String deletedFolderOrFileExt = FileUtils.getFileExt(deletedFolderOrFilePath);
        if (deletedFolderOrFileExt.isEmpty()) {
            processDeletedFolder(deletedFolderOrFilePath);
        } else {
            processDeletedFile(deletedFolderOrFilePath);
        }
    }

    public void processUpdatedFolderOrFile(String updatedFolderOrFilePath) {
        File updatedFolderOrFile = new File(updatedFolderOrFilePath);

        String updatedFolderOrFileExt = FileUtils.getFileExt(updatedFolderOrFilePath);
        // Classified by extension like deletions, but the hidden checks here need the path to
        // still exist on disk.
        if (updatedFolderOrFileExt.isEmpty()) {
            if (!updatedFolderOrFile.isHidden())
                processUpdatedFolder(updatedFolderOrFilePath);
        } else {
            if (!updatedFolderOrFile.isHidden() && !updatedFolderOrFile.getParentFile().isHidden())
                processUpdatedFile(updatedFolderOrFilePath);
        }
    }
}
