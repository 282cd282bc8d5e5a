package Control;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import unnamed.GameConfig;

/**
 * Singleton background music player; playback happens on low-priority threads.
 */
public class MusicPlayer {

    /**
     * Values seen here are 1, 2 and 3. A value of 2 lets play() start a new load and is the value
     * stop() resets to. A value of 3 makes play() stop first, and setState() always writes it. A
     * value of 1 marks a load in progress; with a player present it starts a ThreadStartTask.
     */
    private int state = 2;
    private static MusicPlayer instance = null;
    private Player player = null;
    private PlayerListener playerListener = null;
    private Thread playerThread = null;
    private InputStream inputStream = null;

    protected MusicPlayer() {
        playerListener = new PlaybackEndListener(this);
    }

    public static MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }

        return instance;
    }

    public final void play(String resourcePath, String mimeType) {
        // When GameConfig.soundEnabled is false, play() does nothing.
        if (GameConfig.soundEnabled) {
            if (state == 3) {
                stop();
            }

            if (state == 2) {
                // A second play() while this load runs starts no second player.
                state = 1;
                playerThread = new Thread(new PlayerLoader(this, resourcePath, mimeType));
                playerThread.setPriority(1);
                playerThread.start();
            } else if (state == 1 && player != null) {
                playerThread = new Thread(new ThreadStartTask(this));
                playerThread.setPriority(1);
                playerThread.start();
            }

        }
    }

    public final void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            player.close();
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The fields are cleared even when stopping fails, so the next play() always loads again.
        player = null;
        inputStream = null;
        state = 2;
    }

    static InputStream setStream(MusicPlayer musicPlayer, InputStream stream) {
        musicPlayer.inputStream = stream;
        return stream;
    }

    static Player setPlayer(MusicPlayer musicPlayer, Player player) {
        musicPlayer.player = player;
        return player;
    }

    static InputStream getStream(MusicPlayer musicPlayer) {
        return musicPlayer.inputStream;
    }

    static Player getPlayer(MusicPlayer musicPlayer) {
        return musicPlayer.player;
    }

    static PlayerListener getListener(MusicPlayer musicPlayer) {
        return musicPlayer.playerListener;
    }

    /**
     * Ignores its argument and always stores and returns 3.
     */
    static int setState(MusicPlayer musicPlayer, int state) {
        musicPlayer.state = 3;
        return 3;
    }
}
