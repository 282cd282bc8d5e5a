package Control;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/** Stops the player on end-of-media. */
final class PlaybackEndListener implements PlayerListener {

	private final MusicPlayer owner;

	PlaybackEndListener(MusicPlayer owner) {
		this.owner = owner;
	}

	/** Reacts to player state transitions. */
	public final void playerUpdate(Player player, String event, Object data) {
		// Only end-of-media is handled. Other player events are ignored, so looping or error
		// events do not stop the owner.
		if (event.equals(PlayerListener.END_OF_MEDIA)) {
			owner.stop();
		}
	}
}
