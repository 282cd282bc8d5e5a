package Control;

/** Starts the owner's player. */
final class ThreadStartTask implements Runnable {

	private final MusicPlayer owner;

	ThreadStartTask(MusicPlayer owner) {
		this.owner = owner;
	}

	/** Starts the player and updates the owner's state. */
	public final void run() {
		try {
			// Starts playback and then sets the owner's state to 3. If start throws, the state is
			// left unchanged.
			MusicPlayer.getPlayer(owner).start();
			MusicPlayer.setState(owner, 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
