/*
 * Feeds a grid of media thumbnails and keeps track of which positions the user has selected.
 * getView reuses a row's holder, cancels the previous thumbnail load and starts a new one, then
 * shows the selection mark and the video badge. selectedIndexes is keyed by adapter position. The
 * select and deselect methods update that set and the selection image of the given views together,
 * and toggleAllItemsSelected switches between selecting every position and clearing all.
 */
package com.ai.aicam.photoviewer;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ai.aicam.R;
import com.ai.aicam.core.BitmapWorkerTask;
import com.ai.aicam.core.MediaType;
import com.ai.aicam.core.SmartCameraGlobals;
import com.ai.aicam.dal.Media;

import java.util.HashSet;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    /**
     * Adapter positions, not Media objects, so the entries refer to the list order at the time
     * they were selected.
     */
    private HashSet<Integer> selectedIndexes = new HashSet<Integer>();
    /**
     * Changed only by toggleAllItemsSelected and the setter; individual toggles leave it as it is.
     */
    private boolean allItemsSelected = false;

    public boolean isAllItemsSelected() {
        return allItemsSelected;
    }

    public void setAllItemsSelected(boolean allItemsSelected) {
        this.allItemsSelected = allItemsSelected;
    }

    /**
     * Cached child views of one grid cell, stored in the cell's tag so they need no new lookup
     * when the cell is reused.
     */
    class PhotoGridItemViewHolder
    {
        int position;
        ImageView photoThumbnail;
        ImageView videoIndicator;
        ImageView selectionImage;
    }

    private Context _Context;
    private List<Media> _MediaList;
    LayoutInflater inflater;

    public PhotoGridAdapter(Context context, List<Media> mediaList) {
        this._Context = context;
        this._MediaList = mediaList;
        inflater = (LayoutInflater) _Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (_MediaList != null)
            if(_MediaList.size() > 0)
                return _MediaList.size();
            else
                return 0;
        else
            return 0;
    }

    @Override
    public Object getItem(int i) {
        return _MediaList.get(i);
    }

    /**
     * The position doubles as the id.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ImageView photoThumbnail;
        ImageView videoIndicator;
        ImageView selectionImage;
        View vi;
        // A new cell is inflated and its holder built; a recycled cell reuses the holder already
        // in its tag.
        if (view == null) {
            vi = inflater.inflate(R.layout.photo_grid_item, null);
            PhotoGridItemViewHolder holder = new PhotoGridItemViewHolder();

            photoThumbnail = (ImageView) vi.findViewById(R.id.photoGridItemImage);
            holder.photoThumbnail = photoThumbnail;

            videoIndicator = (ImageView) vi.findViewById(R.id.photoGridItemVideoImage);
            holder.videoIndicator = videoIndicator;

            selectionImage = (ImageView) vi.findViewById(R.id.photoGridItemSelectionImage);
            holder.selectionImage = selectionImage;

            holder.position = i;
            vi.setTag(holder);
        }
        else {
            vi = view;
            ((PhotoGridItemViewHolder)vi.getTag()).position = i;
            photoThumbnail = ((PhotoGridItemViewHolder)vi.getTag()).photoThumbnail;
            videoIndicator = ((PhotoGridItemViewHolder)vi.getTag()).videoIndicator;
            selectionImage = ((PhotoGridItemViewHolder)vi.getTag()).selectionImage;
            // Clears the old image and cancels the old cell's load, so a late result does not
            // paint the previous item's thumbnail into this cell.
            photoThumbnail.setImageBitmap(null);
            BitmapWorkerTask bitmapWorkerTask = (BitmapWorkerTask) photoThumbnail.getTag();
            if(bitmapWorkerTask != null)
                bitmapWorkerTask.cancel(true);
        }
        Media mediaItem = _MediaList.get(i);
        BitmapWorkerTask task = new BitmapWorkerTask(photoThumbnail,mediaItem, SmartCameraGlobals.sizeOfPhotoGridTiles);
        // The task is tagged so the next reuse or recycleView can cancel it.
        photoThumbnail.setTag(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The selection image visibility is set on every bind, so a reused cell never keeps the
        // mark of its previous position.
        if(selectedIndexes.contains(i)) {
            selectionImage.setVisibility(View.VISIBLE);
        }
        else {
            selectionImage.setVisibility(View.GONE);
        }

        // Any type other than Photo shows the video badge.
        if(mediaItem.getMediaType() == MediaType.Photo)
            videoIndicator.setVisibility(View.GONE);
        else
            videoIndicator.setVisibility(View.VISIBLE);
        return vi;
    }

    public HashSet<Integer> getSelectedIndexes() {
        return selectedIndexes;
    }

    public void selectItem(int index, View parent) {
        // HashSet ignores duplicates, so the contains check only skips a redundant add.
        if(!selectedIndexes.contains(index)) {
            selectedIndexes.add(index);
        }
        View selectionImage = parent.findViewById(R.id.photoGridItemSelectionImage);
        selectionImage.setVisibility(View.VISIBLE);
    }

    public void deselectItem(int index, View parent) {
        // The int is boxed to an Integer, so remove deletes by value.
        if(selectedIndexes.contains(index))
            selectedIndexes.remove(index);
        View selectionImage = parent.findViewById(R.id.photoGridItemSelectionImage);
        selectionImage.setVisibility(View.GONE);
    }

    /**
     * First adds every position to the set, including ones not on screen, then marks each child
     * view currently attached to the grid.
     */
    public void selectAll(ViewGroup gridView) {
        int visibleItemCount = gridView.getChildCount();
        for(int i = 0; i < getCount(); i++)
        {
            if(!selectedIndexes.contains(i)) {
                selectedIndexes.add(i);
            }
        }
        for(int i=0; i < visibleItemCount; i++) {
            View item = gridView.getChildAt(i);
            if(item != null) {
                selectItem(i, item);
            }
        }
    }

    /**
     * Hides the mark on the attached children, then clears the whole set, so positions that are
     * off screen are dropped as well.
     */
    public void deselectAll(ViewGroup gridView) {
        int visibleItemCount = gridView.getChildCount();
        for(int i=0; i < visibleItemCount; i++) {
            View item = gridView.getChildAt(i);
            if (item != null) {
                deselectItem(i, item);
            }
        }
        selectedIndexes.clear();
    }

    public void toggleSelection(int position, View parent) {
        boolean isSelected = selectedIndexes.contains(position);
        if(!isSelected) {
            selectItem(position, parent);
        } else {
            deselectItem(position, parent);
        }
    }

    /**
     * The stored flag, not the contents of the set, decides which way the toggle goes.
     */
    public void toggleAllItemsSelected(ViewGroup gridView) {
        if(allItemsSelected) {
            deselectAll(gridView);
            allItemsSelected = false;
        } else {
            selectAll(gridView);
            allItemsSelected = true;
        }
    }

    // this is also the view holder item
    public void recycleView(View view) {
        ImageView imgDisplay;
        imgDisplay = (ImageView) view.findViewById(R.id.photoGridItemImage);

        BitmapWorkerTask bitmapWorkerTask = (BitmapWorkerTask) imgDisplay.getTag();
        if(bitmapWorkerTask != null) {
            bitmapWorkerTask.cancel(true);
        }

        imgDisplay.setImageBitmap(null);
    }
}
