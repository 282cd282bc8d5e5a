package Control;

import javax.microedition.media.Manager;

/**
 * Sets up the owner's player off the calling thread, and only when start succeeds does it set the
 * owner's state to 3. If anything fails, the stack trace is printed and the owner stops, which
 * releases the player and the stream and lets the next play() load again.
 */
final class PlayerLoader implements Runnable {

    private final String resourcePath;

    private final String mimeType;
    private final MusicPlayer owner;

    PlayerLoader(MusicPlayer owner, String resourcePath, String mimeType) {
        this.owner = owner;
        this.resourcePath = resourcePath;
        this.mimeType = mimeType;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            MusicPlayer.setStream(this.owner, MusicPlayer.class.getResourceAsStream(this.resourcePath));
            MusicPlayer.setPlayer(this.owner, Manager.createPlayer(MusicPlayer.getStream(this.owner), this.mimeType));
            MusicPlayer.getPlayer(this.owner).realize();
            MusicPlayer.getPlayer(this.owner).prefetch();
            MusicPlayer.getPlayer(this.owner).addPlayerListener(MusicPlayer.getListener(this.owner));
            MusicPlayer.getPlayer(this.owner).start();
            MusicPlayer.setState(this.owner, 3);
        } catch (Exception e) {
            e.printStackTrace();
            this.owner.stop();
        }
    }
}
