/*
 * Models one stored media file, meaning a database row plus the file at its path, and keeps that
 * row, the file, the system media index and the owning album in step. Static finders and the
 * instance methods that touch the database go through one DataAccessLayer, created on first use. A
 * typical life is writeContent to put the bytes on disk, then save to insert the row. Later,
 * getBitmap reads through the shared bitmap cache, and delete removes the file, the index entry,
 * the row and the album's share of the counts.
 */
package com.ai.aicam.dal;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.ai.aicam.common.FileUtils;
import com.ai.aicam.configuration.UserPreferences;
import com.ai.aicam.core.ImageSize;
import com.ai.aicam.core.MediaType;
import com.ai.aicam.core.SmartCameraGlobals;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class Media {
	private int id;
	private String name;
	private String path;
	private int albumId;
	private Date dateCreated;
	private Date dateModified;

	/**
	 * Shared by every Media instance and built lazily by getDAL, so nothing touches the database
	 * until the first data call.
	 */
	private static DataAccessLayer dal;

	public Date getDateModified() {
		return dateModified;
	}

	public void setDateModified(Date dateModified) {
		this.dateModified = dateModified;
	}

	/**
	 * Only changed through setDeleted; delete() leaves it as it is.
	 */
	private boolean isDeleted = false;

  public static List<Media> allMediaFiles;

	public int getId() {
		return id;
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

	public String getPath() {
		return path;
	}

	public void setPath(String uri) {
		this.path = uri;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	/**
	 * The first call builds the layer with the context held by SmartCameraGlobals, and each later
	 * call returns that same object.
	 */
	private static DataAccessLayer getDAL() {
		if (dal == null) {
			dal = new DataAccessLayer(SmartCameraGlobals.getContext());
		}

		return dal;
	}

	public static Media getMedia(String mediaName) {
		// Get media according to name
		return getDAL().getMediaByName(mediaName);
	}

	public static Media getMedia(int mediaId) {
		// Get media according to ID
		return getDAL().getMediaById(mediaId);
	}

	/**
	 * Returns the number of rows the data layer removed. The steps run in this order: evict the
	 * cached bitmap, delete the file, update the system media index, drop the row, then fix up the
	 * album.
	 */
	public int delete() {
		File mediaFile = getMediaFile();
		// The cache is cleared before the existence check, so a stale bitmap is dropped even when
		// the file is already gone.
		SmartCameraGlobals.getBitmapCache().delete(mediaFile);
		boolean isMediaDeleted = false;

		if (mediaFile.exists()) {
			isMediaDeleted = mediaFile.delete();
		}

		File parent = mediaFile.getParentFile();

		if (isMediaDeleted) {			
			// Rescanning the parent folder and removing the MediaStore row matched on its _data
			// path keeps gallery apps from listing the removed file. Both steps run only when this
			// call deleted the file.
			MediaScannerConnection.scanFile(
					SmartCameraGlobals.getContext(),
					new String[] { parent.getPath() }, null, null);

			ContentResolver cr = SmartCameraGlobals.getContext()
					.getContentResolver();
			cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?",
					new String[] { mediaFile.getAbsolutePath() });			
		}

		// The database row is removed even when the file was already missing. The album is adjusted
		// only when a row went, so a second delete of the same media does not count it twice.
		int numberOfDeletedItems = getDAL().deleteMedia(this.id);
		Album album = this.getAlbum();

		if (album != null && numberOfDeletedItems > 0) {
			File albumPath = album.getAlbumFile();
			// This is the stored count before this removal. For example, an album holding 3 is
			// saved with 2.
			int numberOfFiles = album.getNumberOfFiles();
			// If the album has no files left, delete the whole album.
			if (numberOfFiles <= 0) {
				Album.deleteAlbum(album.getId());
			} else {
				// Otherwise update the album.
				numberOfFiles = numberOfFiles - 1;
				album.setNumberOfFiles(numberOfFiles);
				// The folder's timestamp on disk stands in for the album's modification time.
				album.setDateModified(new Date(albumPath.lastModified()));

				int lastMediaId = album.getLastMediaId();

				// When the removed item was the album's latest, the last entry of the remaining
				// list takes its place, because this row is already gone. With an empty list the
				// album keeps its old value, while the preference below is set to 0.
				if (this.id == lastMediaId) {
					int newMediaId = 0;

					List<Media> allMedia = album.getAllMediaInAlbum();

					if (allMedia.size() > 0) {
						newMediaId = allMedia.get(allMedia.size() - 1).getId();
						album.setLastMediaId(newMediaId);
					}

					UserPreferences pref = new UserPreferences(SmartCameraGlobals.getContext());
					pref.setLastCapturedMediaId(newMediaId);
				}
				
				Album.updateAlbum(album);
			}

		}
		return numberOfDeletedItems;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public Album getAlbum() {
		// Get the Album of the current media file.
		return Album.getAlbumById(albumId);
	}

	/**
	 * Returns false if the folder cannot be made or the write fails. mkdirs returns false for a
	 * folder that already exists, which is why isDirectory is checked as well.
	 */
	public boolean writeContent(byte[] content) {
		boolean returnValue = true;
		File f = new File(getPath());
		File parentFile = new File(f.getParent());

		boolean isSuccess = parentFile.mkdirs();

		if (isSuccess || parentFile.isDirectory()) {
			try (FileOutputStream fos = new FileOutputStream(f)) {
				fos.write(content);
			} catch (FileNotFoundException e) {
				returnValue = false;
			} catch (IOException e) {
				returnValue = false;
				e.printStackTrace();
			}
		} else {
			returnValue = false;
		}

		return returnValue;
	}

  /**
   * Copies the id assigned by the data layer into this object. If addMedia returns null, the id is
   * left unchanged.
   */
  public void save() {
    Media addedMedia = getDAL().addMedia(this);
    if (addedMedia != null) {
      this.id = addedMedia.getId();
    }
  }

	/**
	 * Worked out from the path string alone; the file's contents are not read.
	 */
	public MediaType getMediaType() {
		return FileUtils.detectMediaType(path);
	}

  public static List<Media> getAllMedia() {
    return getDAL().getAllMedia();
  }

  public boolean fileExists() {
    File handler = getMediaFile();

    return handler.exists();
  }

  public static List<Media> getAllMediaOrderByIdDesc() {
    return getDAL().getAllMediaOrderByIdDesc();
  }

	public File getMediaFile() {
		return new File(getPath());
	}

	/**
	 * Returns null when the file is missing. In that case it also calls delete(), so the row and
	 * the album counts are cleaned up as a side effect of reading.
	 */
	public Bitmap getBitmap(ImageSize imageSize) {
		Bitmap retValue = null;
		File f = getMediaFile();
		if (f.exists()) {			
			retValue = SmartCameraGlobals.getBitmapCache().getBitmap(f, imageSize,
					getMediaType());
		} else {
			delete();
		}
		return retValue;
	}

	/**
	 * Returns the bitmap to the shared cache under the same file and size key that getBitmap uses.
	 */
	public void recycle(ImageSize imageSize, Bitmap bitmap) {
		SmartCameraGlobals.getBitmapCache().recycle(getMediaFile(), imageSize,
				bitmap);
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public static List<Media> getAllMediaByStoragePath(String storagePath) {
		return getDAL().getAllMediaByStoragePath(storagePath);
	}

	/**
	 * Synchronized on the Media class, so concurrent callers update one at a time. The update runs
	 * only when a row with this name already exists. The same object is returned either way.
	 */
	public static synchronized Media updateMedia(Media media){
		if(getDAL().isExistingMedia(media.getName())){
			getDAL().updateMedia(media);
		}
		
		return media;
	}
}
