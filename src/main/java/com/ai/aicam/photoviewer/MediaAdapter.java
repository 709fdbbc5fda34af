/*
 * Shows a list of Media items as full-screen pager pages and plays videos inline. instantiateItem
 * builds a photo or video page, loads a small tile at once and, for some positions, a full-screen
 * image 700 ms later. The play button's listener swaps the thumbnail for a VideoView and records
 * it in _VideoViewPlaying. Completion, error and destroyItem all pass through
 * tryStopVideoPlayback, which restores the thumbnail page. On a playback error the current item is
 * handed to an external player.
 */
package com.ai.aicam.photoviewer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ai.aicam.R;
import com.ai.aicam.core.BitmapLargerDrawableWorkerTask;
import com.ai.aicam.core.BitmapWorkerTask;
import com.ai.aicam.core.ImageSize;
import com.ai.aicam.core.MediaType;
import com.ai.aicam.core.SmartCameraGlobals;
import com.ai.aicam.dal.Media;

import java.util.List;

public class MediaAdapter extends PagerAdapter {

    /**
     * Used as the context for intents, the media controller and animations; the constructor stores
     * it.
     */
    private Activity _activity;
    private List<Media> _mediaList;
    /**
     * Set when a video starts; openExternalVideoPlayer reads its path.
     */
    Media _CurrentMediaItem;

    /**
     * The VideoView whose playback was started last, or null once tryStopVideoPlayback has stopped
     * that same view.
     */
    public VideoView _VideoViewPlaying = null;

    /**
     * Every instantiateItem call replaces handler and runnable, so they refer to the most recently
     * created page.
     */
    Handler handler;
    Runnable runnable;
    /**
     * Play button of the most recently created video page; re-enabled after a stop.
     */
    View playButton;
    /**
     * Starting position given by the caller; the delayed full-screen load also runs for this
     * position.
     */
    int index;

    public Media getCurrentMediaItem() { return _CurrentMediaItem; }

    public void setCurrentMediaItem(Media mediaItem) { _CurrentMediaItem = mediaItem; }

    // constructor
    public MediaAdapter(Activity activity, List<Media> mediaList, int index) {
        this._activity = activity;
        this._mediaList = mediaList;
        this.index = index;
    }

    @Override
    public int getCount() {
        return this._mediaList.size();
    }

    /**
     * instantiateItem returns the inflated page layout itself as the key, so identity comparison
     * is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    /**
     * Answers POSITION_NONE when the object is not found in the media list, so the pager drops and
     * rebuilds that page; otherwise the base class answer is kept.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = _mediaList.indexOf(object);
        if(index == -1) {
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    /**
     * Asks another app to open the current item's path as video/mp4; if no app can handle it, the
     * stack trace is printed and nothing else happens.
     */
    private void openExternalVideoPlayer() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = "video/mp4";
        Uri uri = Uri.parse(_CurrentMediaItem.getPath());
        intent.setDataAndType(uri, type);
        try {
            _activity.startActivity(intent);
        } catch(ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    // hide the toolbar if it is showing on the screen
    protected void hideToolbar(View vvr) {
        // The toolbar is looked up two levels above the video page root, in the viewer layout that
        // holds the pager.
        View pvparent = (View)vvr.getParent();
        View pvpparent = (View)pvparent.getParent();
        View toolbar = pvpparent.findViewById(R.id.photoViewerToolbar);
        if(toolbar.getVisibility() == View.VISIBLE) {
            toolbar.setVisibility(View.INVISIBLE);
        }
        // The slide-up animation is started whether or not the toolbar was visible beforehand.
        Animation slideUpToolbar = AnimationUtils.loadAnimation(_activity,R.anim.slide_up_toolbar);
        toolbar.startAnimation(slideUpToolbar);
    }

    // click listener for the play button
    public View.OnClickListener videoPlayOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked play button sits in the page root, which also holds the thumbnail and
            // the VideoView.
            View vvr = (View) view.getParent();
            View vti = vvr.findViewById(R.id.videoThumblnailImageView);
            VideoView vv = (VideoView) vvr.findViewById(R.id.videoView1);
            vti.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            vv.setVisibility(View.VISIBLE);

            // hide the toolbars when the video starts playing
            hideToolbar(vvr);

            // instantiateItem stored the page's Media on the VideoView tag.
            Media videoMediaItem = (Media) vv.getTag();
            // The playing video is the current item that a playback error hands on.
            setCurrentMediaItem(videoMediaItem);
            String videoFullPath = videoMediaItem.getPath();
            MediaController mc = new MediaController(_activity);

            mc.setAnchorView(vv);
            vv.requestFocus();
            vv.setMediaController(mc);
            vv.setVideoPath(videoFullPath);
            vv.setOnErrorListener(videoPlayerErrorListener);
            vv.setOnCompletionListener(videoPlayerOnCompleteListener);
            // Recorded before start so that a stop request can find this view.
            mc.setAnchorView(vv);
            _VideoViewPlaying = vv;
            vv.start();
        }
    };

    public MediaPlayer.OnErrorListener videoPlayerErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            // Stops and resets the failed inline playback first, then hands the current item to an
            // external player.
            tryStopCurrentlyPlayingVideo();
            openExternalVideoPlayer();
            return false;
        }
    };

    public MediaPlayer.OnCompletionListener videoPlayerOnCompleteListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            tryStopCurrentlyPlayingVideo();
        }
    };

    public void tryStopCurrentlyPlayingVideo() {
        tryStopVideoPlayback(_VideoViewPlaying);
    }

    /**
     * Accepts null. Even if stopPlayback throws, the finally block restores the thumbnail and play
     * button, hides the VideoView and clears _VideoViewPlaying when vv is the playing view.
     */
    public void tryStopVideoPlayback(VideoView vv) {
        try {
            if(vv != null) {
                vv.stopPlayback();
                // Re-enables the play button of the most recently created video page.
                if(playButton != null) playButton.setEnabled(true);
                vv.setMediaController(null);
            }
        } catch(IllegalStateException ise) {
            ise.printStackTrace();
        }
        finally {
            if(vv != null) {
                View vvr = (View)vv.getParent();
                if(vvr != null) {
                    View vti = vvr.findViewById(R.id.videoThumblnailImageView);
                    View vpc = vvr.findViewById(R.id.playVideoImageButton);
                    if(vti != null) {
                        vti.setVisibility(View.VISIBLE);
                    }
                    if(vpc != null) {
                        vpc.setVisibility(View.VISIBLE);
                    }
                    vv.setVisibility(View.INVISIBLE);
                }
            }
            // Clears the tracker only when the stopped view is the tracked one; stopping another
            // page's view leaves the tracked playback in place.
            if(vv == _VideoViewPlaying) {
                _VideoViewPlaying = null;
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // position indexes directly into the media list, so it must lie in 0..getCount()-1.
        final Media mediaItem = this._mediaList.get(position);

        LayoutInflater inflater = (LayoutInflater) SmartCameraGlobals.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View viewLayout;
        if(mediaItem.getMediaType() == MediaType.Photo) {
            viewLayout = inflater.inflate(R.layout.pager_view_photo, null, false);
            final ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.touchImageView);
            // The small tile loads at once; the task goes into the view tag so destroyItem can
            // cancel it.
            BitmapWorkerTask microImageTask = new BitmapWorkerTask(imgDisplay, mediaItem, ImageSize.microTile);
            imgDisplay.setTag(microImageTask);
            microImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {

                    // The full-screen load runs only for the first page, the last page and the
                    // starting index. For five items with index 2, pages 0, 2 and 4 get a
                    // full-screen image, while pages 1 and 3 keep the tile.
                    if(position != _mediaList.size() - 1 && position != index && position != 0) {
                        return;
                    }
                    BitmapLargerDrawableWorkerTask fullScreenImageTask = new BitmapLargerDrawableWorkerTask(imgDisplay, mediaItem, ImageSize.fullScreen);
                    // Replacing the tag makes the newer task the one destroyItem cancels.
                    imgDisplay.setTag(fullScreenImageTask);
                    fullScreenImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            };

            // The full-screen load is delayed by 700 ms, and destroyItem can remove the callback
            // before it fires.
            handler.postDelayed(runnable, 700);
        }
        else {
            viewLayout = inflater.inflate(R.layout.pager_view_video, null, false);
            final ImageView videoThumbnail = (ImageView) viewLayout.findViewById(R.id.videoThumblnailImageView);
            BitmapWorkerTask microImageTask = new BitmapWorkerTask(videoThumbnail, mediaItem, ImageSize.microTile);
            videoThumbnail.setTag(microImageTask);
            microImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Same position rule as on the photo page, applied to the video thumbnail.
                    if(position != _mediaList.size() - 1 && position != index && position != 0) {
                        return;
                    }

                    BitmapLargerDrawableWorkerTask fullScreenImageTask = new BitmapLargerDrawableWorkerTask(videoThumbnail, mediaItem, ImageSize.fullScreen);
                    videoThumbnail.setTag(fullScreenImageTask);
                    fullScreenImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            };

            handler.postDelayed(runnable, 700);

            VideoView vv = (VideoView) viewLayout.findViewById(R.id.videoView1);
            vv.setTag(mediaItem);
            playButton = viewLayout.findViewById(R.id.playVideoImageButton);
            playButton.setOnClickListener(videoPlayOnClickListener);
        }

        // The page root is tagged with its position.
        viewLayout.setTag(position);
        container.addView(viewLayout);
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
        RelativeLayout layout = (RelativeLayout)object;
        if(layout != null) {
            // Removes the pending full-screen load still held in the runnable field.
            handler.removeCallbacks(runnable, null);
            // A video page is recognised by its root id; any other layout is treated as a photo
            // page.
            if(layout.getId() == R.id.videoViewRoot) {
                ImageView imgDisplay = (ImageView)layout.findViewById(R.id.videoThumblnailImageView);
                VideoView vv = (VideoView)layout.findViewById(R.id.videoView1);
                // Stops playback on a page that is being removed and restores its thumbnail before
                // the view is released.
                tryStopVideoPlayback(vv);
                if(imgDisplay != null) {
                    // The tag holds whichever load task was started last, either the tile task or
                    // the full-screen task, so both types are checked.
                    if(imgDisplay.getTag() instanceof BitmapWorkerTask) {
                        BitmapWorkerTask bitmapWorkerTask = (BitmapWorkerTask) imgDisplay.getTag();
                        if (bitmapWorkerTask != null)
                            bitmapWorkerTask.cancel(true);
                    } else if(imgDisplay.getTag() instanceof BitmapLargerDrawableWorkerTask){
                        BitmapLargerDrawableWorkerTask bitmapWorkerTask = (BitmapLargerDrawableWorkerTask) imgDisplay.getTag();
                        if (bitmapWorkerTask != null)
                            bitmapWorkerTask.cancel(true);
                    }
                    // The bitmap is cleared so that the removed view no longer holds the image.
                    imgDisplay.setImageBitmap(null);
                }
                layout.removeView(imgDisplay);
            } else {
                ImageView imgDisplay = (ImageView) layout.findViewById(R.id.touchImageView);
                if(imgDisplay != null) {
                    if(imgDisplay.getTag() instanceof BitmapWorkerTask) {
                        BitmapWorkerTask bitmapWorkerTask = (BitmapWorkerTask) imgDisplay.getTag();
                        if (bitmapWorkerTask != null)
                            bitmapWorkerTask.cancel(true);
                    } else if(imgDisplay.getTag() instanceof BitmapLargerDrawableWorkerTask){
                        BitmapLargerDrawableWorkerTask bitmapWorkerTask = (BitmapLargerDrawableWorkerTask) imgDisplay.getTag();
                        if (bitmapWorkerTask != null)
                            bitmapWorkerTask.cancel(true);
                    }
                    imgDisplay.setImageBitmap(null);
                }
                layout.removeView(imgDisplay);
                playButton = null;
            }
        }
    }
}
