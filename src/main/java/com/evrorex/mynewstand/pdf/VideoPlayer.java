package com.evrorex.mynewstand.pdf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evrorex.yctbooks.R;

/**
 * Plays the video at "path" full screen from "duration" (the position, in ms, where the page's
 * player stopped). "source" names the screen that handed the video over.
 */
public class VideoPlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        final int position = getIntent().getIntExtra("duration", 0);
        VideoView videoView = findViewById(R.id.video_player_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.seekTo(position);
                player.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
