package Control;

import javax.microedition.media.Manager;

/**
 * Sets up the owner's player off the calling thread, and only when start succeeds does it set the
 * owner's state to 3. If anything fails, the stack trace is printed and the state is left as it
 * was.
 */
final class PlayerLoader implements Runnable {

    private final String resourcePath;

    private final String playerType;
    private final MusicPlayer owner;

    PlayerLoader(MusicPlayer owner, String resourcePath, String playerType) {
        this.owner = owner;
        this.resourcePath = resourcePath;
        this.playerType = playerType;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            this.owner.stream = MusicPlayer.class.getResourceAsStream(this.resourcePath);
            this.owner.player = Manager.createPlayer(this.owner.stream, this.playerType);
            this.owner.player.realize();
            this.owner.player.prefetch();
            this.owner.player.addPlayerListener(this.owner.listener);
            this.owner.player.start();
            this.owner.state = 3;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
