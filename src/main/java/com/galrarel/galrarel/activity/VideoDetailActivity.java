/*
 * Plays a YouTube video with a description text, both taken from the launching intent's extras.
 * onCreate fills the description and youtubeId first, then starts player initialization with the
 * configured API key. When the player is ready, onInitializationSuccess stores it, attaches the
 * two listener objects and loads youtubeId. A failure the user can recover from shows the
 * library's error dialog, and returning from it under RECOVERY_REQUEST starts initialization
 * again; any other failure shows a toast.
 */
package com.galrarel.galrarel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galrarel.galrarel.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.JsonObject;

public class VideoDetailActivity extends YouTubeBaseActivity implements View.OnClickListener, YouTubePlayer.OnInitializedListener {

    /**
     * Request code that ties the recovery dialog's result back to onActivityResult.
     */
    private static final int RECOVERY_REQUEST = 1;
    private YouTubePlayerView youTubeView;
    TextView textView_description;
    private MyPlayerStateChangeListener playerStateChangeListener;
    private MyPlaybackEventListener playbackEventListener;
    private String youtubeId;
    private YouTubePlayer player;
    private static final String TAG = "VideoDetailActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        // Fills Config when Config.mode is still empty so that YOUTUBE_API_KEY, used below, is
        // set.
        if ("".equals(Config.mode)) {
            Config.setInformation(getApplicationContext());
        }
        textView_description = findViewById(R.id.textView_description);
        // Runs before initialize so youtubeId is already set when the success callback loads it.
        setData(getIntent());
        playerStateChangeListener = new MyPlayerStateChangeListener();
        playbackEventListener = new MyPlaybackEventListener();
        youTubeView = findViewById(R.id.youtube_view);
        youTubeView.initialize(Config.YOUTUBE_API_KEY, this);

    }

    /**
     * Reads description and video id from the launching intent. Without a "description" extra, the
     * text stays empty and youtubeId stays unset, and it is later passed to loadVideo.
     */
    private void setData(Intent intent) {
        String description = "";
        if (intent != null) {
            if (intent.hasExtra("description")) {
                Bundle extras = intent.getExtras();
                description = extras.getString("description");
                youtubeId = extras.getString("youtubeid");
            } else {
                description = "";
            }
        }
        textView_description.setText(description);

    }

    /**
     * Writes "description" and a video id onto the activity's own intent, with the id taken from
     * the description text by Config.getYoutubeId. If "description" is missing, get returns null
     * and the NPE is swallowed, so the intent comes back with no new extras.
     */
    private Intent setIntent(JsonObject data) {
        Intent intent = getIntent();
        try {
            intent.putExtra("description", data.get("description").getAsString());
            intent.putExtra("youtubeid", Config.getYoutubeId(data.get("description").getAsString()));
        } catch (Exception e) {

        }
        return intent;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {
        this.player = player;
        player.setPlayerStateChangeListener(playerStateChangeListener);
        player.setPlaybackEventListener(playbackEventListener);

        // Only a freshly created player gets loadVideo; a restored one keeps the video it already
        // had.
        if (!wasRestored) {
            player.loadVideo(youtubeId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        // Recoverable errors show the library's dialog, whose result comes back with
        // RECOVERY_REQUEST.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            // The player_error string is used as a format pattern, with the failure reason filled
            // in.
            String errorMessage = String.format(
                    getString(R.string.player_error), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Initialization is retried after the recovery dialog whatever the resultCode is.
        if (requestCode == RECOVERY_REQUEST) {
            getYouTubePlayerProvider().initialize(Config.YOUTUBE_API_KEY, this);
        }
    }

    /**
     * The player view is the provider that onActivityResult initializes again.
     */
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Registered on the player in onInitializationSuccess; every playback callback is left empty.
     */
    private final class MyPlaybackEventListener implements YouTubePlayer.PlaybackEventListener {


        public void onPlaying() {

        }

        public void onPaused() {

        }

        public void onStopped() {

        }

        public void onBuffering(boolean isBuffering) {

        }

        public void onSeekTo(int newPositionMillis) {

        }
    }

    /**
     * Registered alongside the playback listener; every state callback is empty, so load errors go
     * unreported.
     */
    private final class MyPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {

        public void onLoading() {
        }

        public void onLoaded(String videoId) {
        }

        public void onAdStarted() {
        }

        public void onVideoStarted() {
        }

        public void onVideoEnded() {

        }

        public void onError(YouTubePlayer.ErrorReason reason) {
        }
    }

}
