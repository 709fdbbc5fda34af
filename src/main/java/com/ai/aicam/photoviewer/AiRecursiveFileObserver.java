/*
 * Watches a directory tree by giving each directory its own plain observer and sending every event
 * to this class's onEvent with a full path. startWatching walks the tree from rootPath, does not
 * look inside hidden directories, and then starts all the per-directory observers. stopWatching
 * stops those observers and drops them. Create, modify, delete and move events go to a
 * FileSystemSyncProvider, and each newly created or moved-in entry gets another recursive observer
 * in the same list. Only the context-taking constructor sets the provider, context, mask and
 * rootPath that this forwarding reads.
 */
package com.ai.aicam.photoviewer;

import android.content.Context;
import android.os.FileObserver;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class AiRecursiveFileObserver extends FileObserver {

	private static final String TEST_TAG = "AiRecursiveFileObserver";

	public AiRecursiveFileObserver(String path, Context context) {

		// Passes the class-wide mask to the base class and also keeps it in mMask, because the
		// per-directory observers are built with it.
		this(path, mask);
		mMask = mask;
		rootPath = path;

		this.context = context;
		fileSystemSyncProvider = new FileSystemSyncProvider(context);
	}

	public AiRecursiveFileObserver(String path, int mask) {
		super(path, mask);
	}

	@Override
	public void startWatching() {
		addObserverForFilesAndDirs();
		Log.d(TEST_TAG, "Started observing changes in: " + rootPath);
	}

	private void addObserverForFilesAndDirs() {

		mAlbumObservers = new ArrayList<FileObserver>();
		// push the root paths inside the stack
		Stack<String> hierarchicalDirLocations = new Stack<String>();
		hierarchicalDirLocations.push(rootPath);

		// do ...while the stack is not empty
		while (!hierarchicalDirLocations.empty()) {
			// get a path from the top of the stack
			String parentDirectory = hierarchicalDirLocations.pop();
			// Every popped directory gets an observer, hidden ones included; only their children
			// are skipped. Example: a root with subfolders a and b gives three observers, and b is
			// visited before a because the stack is last-in-first-out.
			SingleFileObserver parentAlbumObserver = new SingleFileObserver(
					parentDirectory, mMask);
			mAlbumObservers.add(parentAlbumObserver);
			File albumsParentDir = new File(parentDirectory);
			if (!albumsParentDir.isHidden()) {
				File[] activeCollectionAlbums = albumsParentDir.listFiles();
				// listFiles returns null for unreadable paths or non-directories, and then no
				// children are queued.
				if (activeCollectionAlbums != null) {
					for (int i = 0; i < activeCollectionAlbums.length; i++) {
						if (activeCollectionAlbums[i].isDirectory()
								&& !activeCollectionAlbums[i].getName().equals(
										".")
								&& !activeCollectionAlbums[i].getName().equals(
										"..")) {
							hierarchicalDirLocations.push(activeCollectionAlbums[i]
									.getPath());
						}
					}
				}
			}
		}
		for (int i = 0; i < mAlbumObservers.size(); i++) {
			mAlbumObservers.get(i).startWatching();
		}
	}

	@Override
	public void stopWatching() {
		// Returns early when watching never started or was already stopped, because the list is
		// null or empty then.
		if (mAlbumObservers == null || mAlbumObservers.size() <= 0)
			return;

		for (int i = 0; i < mAlbumObservers.size(); i++)
			mAlbumObservers.get(i).stopWatching();

		mAlbumObservers.clear();
		Log.d(TEST_TAG, "Stopped observing changes in: " + rootPath);
	}

	List<FileObserver> mAlbumObservers;
	int mMask;
	String rootPath;
	FileSystemSyncProvider fileSystemSyncProvider;
	Context context;

	@Override
	public void onEvent(int event, String path) {

		// Paths forwarded by SingleFileObserver are never null, since they always hold at least
		// the directory prefix.
		if (path == null) {
			return;
		}
		// Event bits are tested in this fixed order, so an event that carries several bits runs
		// only the first matching branch.
		if ((FileObserver.CREATE & event) != 0) {
			Log.d(TEST_TAG, path + " is created\n");
			fileSystemSyncProvider.processNewFolderOrFile(path);
			// A newly created entry gets its own recursive observer so that its subtree is also
			// watched. It is kept with the others, so stopping this observer stops it too.
			AiRecursiveFileObserver observer = new AiRecursiveFileObserver(path,
					context);
			observer.startWatching();
			mAlbumObservers.add(observer);
		}

		else if ((FileObserver.OPEN & event) != 0) {
			Log.d(TEST_TAG, path + " is opened\n");
		}

		else if ((FileObserver.ACCESS & event) != 0) {
			Log.d(TEST_TAG, path + " is accessed/read\n");
		}

		else if ((FileObserver.MODIFY & event) != 0) {
			Log.d(TEST_TAG, path + " is modified\n");
			fileSystemSyncProvider.processUpdatedFolderOrFile(path);
		}

		else if ((FileObserver.CLOSE_NOWRITE & event) != 0) {
			Log.d(TEST_TAG, path + " is closed\n");
		}

		else if ((FileObserver.CLOSE_WRITE & event) != 0) {
			Log.d(TEST_TAG, path + " is written and closed\n");
		}

		else if ((FileObserver.DELETE & event) != 0) {
			Log.d(TEST_TAG, path + " is deleted\n");
			fileSystemSyncProvider.processDeletedFolderOrFile(path);
		}

		else if ((FileObserver.DELETE_SELF & event) != 0) {
			Log.d(TEST_TAG, path + " is deleted (self delete).\n");
		}

		else if ((FileObserver.MOVED_FROM & event) != 0) {
			// A move out is handled like a delete, and a move in like a create with a new
			// recursive observer. A rename inside the tree therefore reaches the provider as a
			// delete followed by a create.
			fileSystemSyncProvider.processDeletedFolderOrFile(path);
			Log.d(TEST_TAG, path + " is moved from " + "\n");
		}

		else if ((FileObserver.MOVED_TO & event) != 0) {
			fileSystemSyncProvider.processNewFolderOrFile(path);
			AiRecursiveFileObserver observer = new AiRecursiveFileObserver(
					path, context);
			observer.startWatching();
			mAlbumObservers.add(observer);
			Log.d(TEST_TAG, path + " is moved to " + "\n");
		}

		else if ((FileObserver.MOVE_SELF & event) != 0) {
			Log.d(TEST_TAG, rootPath + " is moved\n");
		}

		else if ((FileObserver.ATTRIB & event) != 0) {
			Log.d(TEST_TAG, path + " is changed (permissions, owner, timestamp)\n");
		}
	}

	/**
	 * Watches one directory, turns each event's name into a full path under that directory, and
	 * hands the result to the enclosing observer's onEvent.
	 */
	private class SingleFileObserver extends FileObserver {

		private String dirPath;

		public SingleFileObserver(String rootPathArg, int mask) {
			super(rootPathArg, mask);
			dirPath = rootPathArg;
			// The trailing separator makes joining give /x/DCIM/ + a.jpg = /x/DCIM/a.jpg. A null
			// name yields the directory path itself.
			if (!dirPath.endsWith(File.separator)) {
				dirPath += File.separator;
			}
		}

		@Override
		public void onEvent(int event, String path) {
			String newPath = dirPath;
			if (path != null) {

				newPath += path;
			}
			AiRecursiveFileObserver.this.onEvent(event, newPath);
		}

	}

	public void close() {
		super.finalize();

	}

	/**
	 * Default events cover creation, deletion, moves, content changes and attribute changes. Open,
	 * access and close events are left out.
	 */
	static final int mask = CREATE | DELETE | MOVED_FROM | MOVED_TO
			| MODIFY | DELETE_SELF | MOVE_SELF | ATTRIB;

}
