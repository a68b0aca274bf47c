/*
 * Wraps an ExoPlayer bound to a PlayerView. play builds a new player, sets looping, then prepares
 * and starts the URI. Subclasses can override onVideoStarted, which the first-frame listener
 * calls. release unbinds the view before freeing the player, and does nothing when no player
 * exists.
 */
package player;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

/**
 * Plays one video on a PlayerView. onVideoStarted runs at the first rendered frame.
 */
public class VideoPlayerBase {
    private final Context context;
    private final PlayerView playerView;
    private ExoPlayer player;

    public VideoPlayerBase(Context context, PlayerView playerView) {
        this.context = context;
        this.playerView = playerView;
    }

    public void play(String uri, boolean loop) {
        player = new ExoPlayer.Builder(context).build();
        playerView.setPlayer(player);
        player.setRepeatMode(loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        player.addListener(new Player.Listener() {
            @Override
            public void onRenderedFirstFrame() {
                onVideoStarted();
            }
        });
        player.setMediaItem(MediaItem.fromUri(uri));
        player.prepare();
        player.play();
    }

    /**
     * Empty by default; subclasses override it to react to the first rendered frame.
     */
    public void onVideoStarted() {
    }

    public void release() {
        if (player == null) return;
        // Detached from the view first, so the view no longer refers to the released player.
        playerView.setPlayer(null);
        player.release();
        player = null;
    }
}
