/*
 * Shows one video with its title and description, identified by a position within a sequence of
 * such fragments. After the video is prepared, playback starts on its own only if `resumePosition`
 * equals this fragment's position at that moment; `resumePlayback` can start it later. The title
 * and description are hidden in landscape. When the video ends, the host activity, which must
 * implement `OnVideoCompletedListener`, is told the position.
 */
package app.issues;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.yctbooks.R;

public class VideoFragment extends Fragment {
    /**
     * `position` identifies this fragment. `resumePosition` is set by the host, and -1 means do
     * not auto-start.
     */
    private int position, resumePosition;
    private String videoUrl;
    private String videoTitle, videoDesc;
    private TextView titleView, descView;
    private VideoView videoView;
    private MProgress loadingView;
    private boolean prepared = false;
    private OnVideoCompletedListener listener;

    public static VideoFragment newInstance(int position, String url, String title, String desc) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("url", url);
        args.putString("title", title);
        args.putString("desc", desc);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Setting `resumePosition` to -1 also stops a not-yet-prepared video from auto-starting in
     * `onPrepared`.
     */
    public void pausePlayback() {
        if(videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
        resumePosition = -1;
    }

    public void setResumePosition(int position) {
        resumePosition = position;
    }

    /**
     * Does nothing until `onPrepared` has set `prepared`. Before that, starting depends on
     * `setResumePosition`.
     */
    public void resumePlayback() {
        if(videoView != null && prepared) {
            if (!videoView.isPlaying()) {
                videoView.start();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast below needs the host activity to implement the listener, so attaching to any
        // other context throws.
        if (!(context instanceof OnVideoCompletedListener)) {
            throw new RuntimeException(context.toString() + " must implement ISubscriptionPlanTapped");
        }
        listener = (OnVideoCompletedListener) context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.VISIBLE);
        }else{
            titleView.setVisibility(View.GONE);
            descView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            videoUrl = getArguments().getString("url");
            videoTitle = getArguments().getString("title");
            videoDesc = getArguments().getString("desc");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article_video, container, false);
        descView = rootView.findViewById(R.id.video_desc);
        titleView = rootView.findViewById(R.id.video_title);
        descView.setText(videoDesc);
        titleView.setText(videoTitle);
        loadingView = rootView.findViewById(R.id.video_loading);
        videoView = rootView.findViewById(R.id.videoView);
        try {
            MediaController mediaController = new MediaController(getActivity());
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The URI is set before the listeners below are registered.
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Close the progress bar and play the video
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Example: for the fragment at position 2, `setResumePosition(2)` before
                // preparation makes it start. A `pausePlayback()` after that sets -1, so it stays
                // paused.
                if(resumePosition == position)
                    videoView.start();
                loadingView.setVisibility(View.GONE);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The listener is null after `onDetach`, so a completion after detaching is
                // ignored.
                if(listener != null)
                    listener.onVideoCompleted(position);
            }
        });
        // Applies the same visibility rule as `onConfigurationChanged` for the orientation at
        // creation time.
        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            descView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
        }else{
            descView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops `onCompletion` from calling into a detached activity.
        listener = null;
    }

    public interface OnVideoCompletedListener{
        void onVideoCompleted(int position);
    }
}
