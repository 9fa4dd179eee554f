/*
 * Plays a video from the URL passed in the launching intent under AR_VIDEO_URL, keeping a loading
 * view up until the player is prepared. After playback starts, a runnable polls the position every
 * 300 ms and shows the loading view whenever the position has not moved since the last check. When
 * the video completes, it asks the static ArMainActivity instance to open its web activity and
 * then finishes. Any exception during player setup finishes the activity.
 */
package com.peltevan.cyberversal.ar;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.peltevan.cyberversal.R;

public class ArVideoActivity extends Activity {

    /**
     * Intent extra key built from the class name; the caller stores the video URL string under it.
     */
    public static String AR_VIDEO_URL = ArVideoActivity.class.getName() + ".AR_VIDEO_URL";

    VideoView video;
    View loading;
    Handler handler = new Handler();
    /**
     * Toggled by onPause/onResume; bufferingDetector stops rescheduling itself on the first tick
     * that sees it true.
     */
    boolean activityPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_layout);

        video = (VideoView) findViewById(R.id.video);
        loading = findViewById(R.id.video_loading);

        playVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityPaused = false;

    }

    @Override
    protected void onPause() {
        super.onPause();
        activityPaused = true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private String receiveVideoUrl() {
        return getIntent().getStringExtra(AR_VIDEO_URL);
    }

    private void playVideo() {
        try {
            MediaController mediaController = new MediaController(ArVideoActivity.this);
            mediaController.setAnchorView(video);

            String url = receiveVideoUrl();
            Uri videoUri = Uri.parse(url);
            video.setMediaController(mediaController);
            video.setVideoURI(videoUri);
            video.requestFocus();

            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // hide loading bar
                    loading.setVisibility(View.GONE);
                    video.start();
                    // Starts the polling loop on the UI thread the first time the player is
                    // prepared.
                    bufferingDetector.run();
                }
            });
            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Uses the static arMainActivity reference, so that activity's field must be
                    // set before a video finishes.
                    ArMainActivity.arMainActivity.openWebActivity();
                    finish();
                }
            });
        }
        catch (Exception exception) {
            // Any exception while setting up the player ends the activity, for example when no URL
            // extra was supplied.
            finish();
        }
    }

    Runnable bufferingDetector = new Runnable() {

        private int lastPosition;

        @Override
        public void run() {
            if (activityPaused == false) {
                if (video != null && video.isPlaying()) {
                    // A stall is detected when two checks 300 ms apart read the same position,
                    // e.g. 4200 then 4200; lastPosition changes only when playback advances.
                    if (lastPosition == video.getCurrentPosition()) {
                        loading.setVisibility(View.VISIBLE);
                    }
                    else {
                        loading.setVisibility(View.GONE);
                        lastPosition = video.getCurrentPosition();
                    }
                }
                handler.postDelayed(this, 300L);
            }
        }
    };
}
