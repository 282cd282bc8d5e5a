/*
 * Checks what MusicPlayer does at the end of a track, with sound on. A jingle plays until its
 * Player is started, and then the END_OF_MEDIA event the device would send is handed straight to
 * MusicPlayer's listener. That Player must then be closed, and a second play must bring up a new
 * started Player. The test builds its own MIDlet rather than booting the shared game.
 */
package Control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.jupiter.api.Test;

import engine.GameDriver;
import midptest.MicroEmuTestSupport;
import unnamed.GameConfig;

/** The menu's jingle through MusicPlayer, with the sound on. */
class MusicTest {
    @Test
    void aJingleThatEndsReleasesItsPlayerAndTheNextOnePlays() {
        MicroEmuTestSupport.init();
        MicroEmuTestSupport.newMIDlet(Main::new);
        GameConfig.soundEnabled = true;
        MusicPlayer music = MusicPlayer.getInstance();
        music.play("/audio/Game Over Theme.mid", "audio/midi");
        assertTrue(GameDriver.waitFor(() -> MusicPlayer.getPlayer(music) != null
                && MusicPlayer.getPlayer(music).getState() == Player.STARTED, 10000));
        Player jingle = MusicPlayer.getPlayer(music);
        // the device's word at the track's end
        MusicPlayer.getListener(music).playerUpdate(jingle, PlayerListener.END_OF_MEDIA, null);
        assertEquals(Player.CLOSED, jingle.getState());

        music.play("/audio/Game Over Theme.mid", "audio/midi");
        assertTrue(GameDriver.waitFor(() -> MusicPlayer.getPlayer(music) != null
                && MusicPlayer.getPlayer(music).getState() == Player.STARTED, 10000));
        // Stops the second jingle so nothing keeps playing into later tests in this JVM.
        music.stop();
    }
}
