/*
 * Shows one video in a VideoView, a horizontal strip of its frames and a marker that slides along
 * the strip while the video plays. The constructor wires the listener classes, which hand control
 * back to the static handlers with the trimmer as their argument. onVideoPrepared keeps the
 * MediaPlayer, sets the range to the whole clip, empties the strip and asks for frames in the
 * background. onControlClicked plays or pauses and drives the marker, and onVideoCompleted rewinds
 * and puts the marker back at the left edge. sourceUri is read when the video prepares, so it must
 * already be set by then.
 */
package com.lantevan.videoplayer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.listener.OnTrimVideoListener;
import app.videoplayer.listeners.BackgroundTasks;
import app.videoplayer.listeners.ControlClickListener;
import app.videoplayer.listeners.MarginAnimatorListener;
import app.videoplayer.listeners.ResetClickListener;
import app.videoplayer.listeners.ThumbnailCallback;
import app.videoplayer.listeners.TrimClickListener;
import app.videoplayer.listeners.VideoCompletionListener;
import app.videoplayer.listeners.VideoPreparedListener;
import app.videoplayer.listeners.VideoTrimUtil;

import com.lantevan.paipai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one video with a strip of its frames under it and a line that runs along the strip while
 * it plays. The trim button cuts [startMs, endMs] (the whole clip) into a new file; the back
 * button returns to the photo pager.
 */
public class VideoTrimmerView extends FrameLayout {
    public static final String TAG = "VideoTrimmerView";
    /**
     * Both the width asked for each frame and the width of each strip item are the view width
     * divided by this count.
     */
    public static final int THUMB_COUNT = 10;

    public Context context;
    public Uri sourceUri;
    public VideoView videoView;
    public ImageView playView;
    public RecyclerView thumbList;
    public ThumbAdapter adapter = new ThumbAdapter();
    public View timeline;
    public ValueAnimator timelineAnimator;
    public MediaPlayer mediaPlayer;
    public OnTrimVideoListener listener;
    public long startMs;
    public long endMs;
    public long currentTime;

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.screens_video_trimmer, this, true);
        videoView = findViewById(R.id.video_loader);
        playView = findViewById(R.id.icon_video_play);
        thumbList = findViewById(R.id.video_frames_recyclerView);
        thumbList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        thumbList.setAdapter(adapter);
        timeline = findViewById(R.id.positionIcon);
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        playView.setOnClickListener(new ControlClickListener(this));
        videoView.setOnClickListener(new ControlClickListener(this));
        findViewById(R.id.cancelBtn).setOnClickListener(new ResetClickListener(this));
        findViewById(R.id.finishBtn).setOnClickListener(new TrimClickListener(this));
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        this.listener = listener;
    }

    public static void onVideoPrepared(final VideoTrimmerView trimmer, MediaPlayer mp) {
        trimmer.mediaPlayer = mp;
        trimmer.startMs = 0;
        // getDuration is in milliseconds, so the range starts out covering the whole clip.
        trimmer.endMs = mp.getDuration();
        // Frames from an earlier video are cleared before new ones are asked for.
        trimmer.adapter.items.clear();
        trimmer.adapter.notifyDataSetChanged();
        final Uri uri = trimmer.sourceUri;
        // At least 1 so an unmeasured view (width 0) never asks for zero-width frames; 1080px
        // gives 108.
        final int thumbWidth = Math.max(1, trimmer.getWidth() / THUMB_COUNT);
        BackgroundTasks.execute("", new Runnable() {
            @Override
            public void run() {
                // startMs and endMs are read on the background thread when it runs, not when the
                // task is posted.
                VideoTrimUtil.shootVideoThumbs(trimmer.context, uri, THUMB_COUNT, trimmer.startMs, trimmer.endMs,
                        thumbWidth, new ThumbnailCallback(trimmer));
            }
        });
    }

    /**
     * Play or pause; the line runs from the current place to the end of the strip while playing.
     */
    public static void onControlClicked(VideoTrimmerView trimmer) {
        // Before the video is prepared there is no player, so taps do nothing.
        if (trimmer.mediaPlayer == null) {
            return;
        }
        if (trimmer.videoView.isPlaying()) {
            trimmer.videoView.pause();
            trimmer.playView.setVisibility(View.VISIBLE);
            if (trimmer.timelineAnimator != null) {
                // The marker stops where it is; the next play works out its starting point again
                // from the current position.
                trimmer.timelineAnimator.cancel();
            }
        } else {
            trimmer.videoView.start();
            trimmer.playView.setVisibility(View.GONE);
            trimmer.currentTime = trimmer.videoView.getCurrentPosition();
            // At least 1 so the division below never divides by zero.
            long length = Math.max(1, trimmer.endMs - trimmer.startMs);
            // The marker stops at the right edge instead of passing it: a 1000px parent and a 20px
            // marker give 980.
            int end = Math.max(0, ((View) trimmer.timeline.getParent()).getWidth() - trimmer.timeline.getWidth());
            // Position as a share of the range: 5000ms into a 0 to 10000ms clip with end 980 gives
            // 490. The multiplication is done in long before the division.
            int from = (int) (end * (trimmer.currentTime - trimmer.startMs) / length);
            // The remaining milliseconds, so the marker reaches the end together with the video;
            // 5000ms left gives a 5-second animation.
            trimmer.timelineAnimator = ValueAnimator.ofInt(from, end).setDuration(Math.max(0, trimmer.endMs - trimmer.currentTime));
            trimmer.timelineAnimator.setInterpolator(new LinearInterpolator());
            trimmer.timelineAnimator.addUpdateListener(new MarginAnimatorListener(trimmer,
                    (FrameLayout.LayoutParams) trimmer.timeline.getLayoutParams()));
            trimmer.timelineAnimator.start();
        }
    }

    public static void onVideoCompleted(VideoTrimmerView trimmer) {
        // Rewinding to startMs means the next play starts from the beginning of the range.
        trimmer.videoView.seekTo((int) trimmer.startMs);
        trimmer.playView.setVisibility(View.VISIBLE);
        if (trimmer.timelineAnimator != null) {
            trimmer.timelineAnimator.cancel();
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) trimmer.timeline.getLayoutParams();
        // setLayoutParams on the next line applies the change; changing the margin alone would not
        // move the marker.
        params.leftMargin = 0;
        trimmer.timeline.setLayoutParams(params);
    }

    /**
     * The frames of the strip, in order.
     */
    public static class ThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<Bitmap> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A tenth of the strip's width each, so the ten frames fill it; a parent not yet laid
            // out gives items of zero width.
            view.setLayoutParams(new RecyclerView.LayoutParams(parent.getWidth() / THUMB_COUNT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ImageView) holder.itemView).setImageBitmap(items.get(position));
        }

        @Override
        public int getItemCount() {
            // The strip shows only as many frames as have been put in items so far.
            return items.size();
        }
    }
}
