/*
 * Caches a video row's views once per row, so binding code reads them from public final fields
 * instead of looking each one up again. The constructor finds all eight views and gives the video
 * frame its height.
 */
package com.evrorex.mynewstand.models;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.mynewstand.magztervideoplayer.VideoPlayerView;
import com.evrorex.yctbooks.R;

/**
 * A video row of the article feed (layout articlevideo): cover, player, play/pause button and
 * spinner in a frame of the given height, then the magazine name, title and duration.
 */
public class VideoViewHolder extends RecyclerView.ViewHolder {
    public final FrameLayout video_frame;
    public final ImageView mVideoCover;
    public final VideoPlayerView videoView;
    public final ImageView btn_play_pause;
    public final View progress;
    public final TextView mTxtArticleMagName;
    public final TextView mTxtArticleTitle;
    public final TextView mTxtArticleTime;

    /**
     * itemHeight is in pixels, as LayoutParams takes it; the row's other views keep the sizes set
     * in the layout.
     */
    public VideoViewHolder(View view, int itemHeight) {
        super(view);
        video_frame = view.findViewById(R.id.video_frame);
        mVideoCover = view.findViewById(R.id.mVideoCover);
        videoView = view.findViewById(R.id.videoView);
        btn_play_pause = view.findViewById(R.id.btn_play_pause);
        progress = view.findViewById(R.id.progress);
        mTxtArticleMagName = view.findViewById(R.id.mTxtArticleMagName);
        mTxtArticleTitle = view.findViewById(R.id.mTxtArticleTitle);
        mTxtArticleTime = view.findViewById(R.id.mTxtArticleTime);
        // These params suit a LinearLayout parent, so the frame must stay directly inside one; a
        // layout without video_frame leaves the field null and this line throws.
        video_frame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
    }
}
