/*
 * Supplies grid cells for a list of albums, each showing the album name and a thumbnail loaded in
 * the background from the album's last media item. The display mode picks the cell layout only
 * when a view is newly inflated. Recycled views keep their layout and reuse a view holder stored
 * in the view's tag. Each thumbnail load is a BitmapWorkerTask kept in the ImageView's tag, so
 * reusing the view can cancel the earlier load before starting a new one. swapItems replaces the
 * backing list and asks the grid to redraw.
 */
package com.ai.aicam.photoviewer;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.aicam.R;
import com.ai.aicam.common.AlbumGridDisplayMode;
import com.ai.aicam.core.BitmapWorkerTask;
import com.ai.aicam.core.SmartCameraGlobals;
import com.ai.aicam.dal.Album;
import com.ai.aicam.dal.Media;

import java.util.List;

public class AlbumAdapter extends BaseAdapter {

	AlbumGridDisplayMode dialogMode;

	List<Album> _Albums;
	Context _Context;

	public AlbumAdapter(Context context, List<Album> albumlist,
			AlbumGridDisplayMode dialogMode, Activity activity) {
		_Albums = albumlist;
		_Context = context;
		this.dialogMode = dialogMode;
	}

	public void swapItems(List<Album> items) {
		_Albums = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _Albums.size();
	}

	@Override
	public Object getItem(int position) {
		return _Albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are plain positions, so they do not follow an album across swapItems.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumGridItemViewHolder holder = null;

		LayoutInflater inflater = (LayoutInflater) _Context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = convertView;

		if (null == view) {
			int gridItemViewid = 0;

			// Only the activity mode uses the full grid layout. All three dialog modes share the
			// dialog layout.
			switch (dialogMode) {
			case ACTIVITY:
				gridItemViewid = R.layout.album_grid_item_view;
				break;
			case DIALOG_CREATE_OR_SELECT:
			case DIALOG_MOVE:
			case DIALOG_RENAME:
				gridItemViewid = R.layout.album_dialog_grid_item_view;
				break;

			}

			view = inflater.inflate(gridItemViewid, null);
			holder = new AlbumGridItemViewHolder();

			holder.albumThumbnail = (ImageView) view
					.findViewById(R.id.albumThumbnailImage);
			holder.albumNameText = (TextView) view
					.findViewById(R.id.albumGridAlbumHeading);

			holder.position = position;
			view.setTag(holder);
		} else {
			holder = (AlbumGridItemViewHolder) view.getTag();
			holder.position = position;

			// cancel the thumbnail load still pending for the recycled view
			BitmapWorkerTask task = (BitmapWorkerTask) holder.albumThumbnail
					.getTag();
			// Cancels the load started for this view's previous position, so that work stops
			// before the view is given another album.
			if (null != task)
				task.cancel(true);

		}

		Album album = _Albums.get(position);
		holder.albumNameText.setText(album.getName());
		Media mediaFirstAvailable = album.getLastMedia();

		BitmapWorkerTask task = new BitmapWorkerTask(holder.albumThumbnail,
				mediaFirstAvailable, SmartCameraGlobals.sizeOfAlbumTiles);

		// The task is stored before it runs, so the next reuse of this view can find and cancel
		// it. The shared thread pool lets several cells load their thumbnails in parallel.
		holder.albumThumbnail.setTag(task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		return view;
	}

	class AlbumGridItemViewHolder {
		TextView albumNameText;
		ImageView albumThumbnail;

		int position;

	}

}
