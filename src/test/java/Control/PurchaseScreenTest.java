/*
 * Drives the purchase screen (11) with taps and tells each page apart by sampling one pixel of a
 * known picture where the screen draws it. The shared game is booted once with Main.trial set.
 * After that, enter() rebuilds screen 11 from a chosen start screen in each test, so no test
 * depends on the page another one left. Billing's paid flag, Main.actKey and System.out are
 * changed for a single test only. Each is put back in a finally block, because the game and these
 * statics outlive the test.
 */
package Control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import engine.GameDriver;
import engine.KeyState;
import midptest.MicroEmuTestSupport;
import standin.Billing;
import unnamed.GameConfig;

/** The purchase screen (11) of a trial, driven by keys; each page is told by the pictures it shows. */
class PurchaseScreenTest {
    /**
     * These are the picture names, under images/elasitas, of the main menu, wait, failure and
     * post-purchase pages.
     */
    private static final String MENU = "kamudapatmemainkan", WAIT = "haraptunggusebentar",
            FAILED = "pembeliantidakberhasil", PURCHASED = "smstelahterkirim";

    @BeforeAll
    static void start() {
        GameDriver.boot(Main::new);
        Main.trial = true; // a test's own trial: after Main.start(), which sets it false, before the splash ends
        assertTrue(GameDriver.waitFor(() -> ScreenManager.screenId == 11, 8000),
                "after the splash a trial shows the purchase screen");
    }

    /** Builds screen 11 anew, as the levels' navigation mode enters it (from another screen). */
    private static void enter(int startScreen) {
        // Setting -1 and waiting until the switcher reports it tears the current screen down
        // first. Only then are startScreen and 11 set, so the screen is built afresh and reads the
        // new start screen.
        ScreenManager.screenId = -1;
        assertTrue(GameDriver.waitFor(() -> ScreenManager.lastScreenId == -1, 2000));
        // Gives the loop a little time past the teardown before the next switch.
        GameDriver.sleep(100);
        ScreenManager.startScreen = startScreen;
        ScreenManager.screenId = 11;
    }

    /** Whether the screen shows the picture as the purchase screen draws it: centred, its top at y. */
    private static boolean shows(String picture, int y) {
        BufferedImage img = picture("elasitas/" + picture);
        // Samples the pixel a quarter of the way across and halfway down. A centred picture's left
        // edge is at screenWidth/2 - width/2, so that pixel lands at screenWidth/2 - width/4. For
        // example, a 120-wide picture with screenWidth 240 has its left edge at 60, and the sample
        // is at screen x 90.
        int x = img.getWidth() / 4, y2 = img.getHeight() / 2;
        int onScreen = MicroEmuTestSupport.screen().getRGB(GameConfig.screenWidth / 2 - x, y + y2);
        return (onScreen & 0xFFFFFF) == (img.getRGB(x, y2) & 0xFFFFFF);
    }

    private static BufferedImage picture(String name) {
        try {
            return ImageIO.read(PurchaseScreenTest.class.getResource("/images/" + name + ".png"));
        } catch (IOException e) {
            // Rethrown unchecked, so the lambda in showsSoon can call this.
            throw new IllegalStateException(e);
        }
    }

    private static boolean showsSoon(String picture, int y, long millis) {
        return GameDriver.waitFor(() -> shows(picture, y), millis);
    }

    private static void buy() {
        assertTrue(showsSoon(MENU, 60, 3000), "the main menu");
        // Down to the second row, fire, then fire again on the next page; the wait page must
        // follow within two seconds.
        GameDriver.tap(KeyState.KEY_DOWN);
        GameDriver.tap(KeyState.KEY_FIRE);
        GameDriver.tap(KeyState.KEY_FIRE);
        assertTrue(showsSoon(WAIT, 170, 2000), "buying shows the wait screen");
    }

    @Test
    void buyingWaitsWithTheBouncingHeroThenTheUnpaidAnswerFails() {
        enter(0);
        buy();
        // The hero picture's pixel at (25, 36) gives its colour. Each of the 20 samples, 30 ms
        // apart, scans the centre column from y 80 to 199 for the first pixel of that colour. More
        // than one distinct top means the hero moved.
        int hero = picture("char/jack_03").getRGB(25, 36) & 0xFFFFFF;
        Set<Integer> heroTops = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            BufferedImage s = MicroEmuTestSupport.screen();
            int y = 80;
            while (y < 200 && (s.getRGB(GameConfig.screenWidth / 2, y) & 0xFFFFFF) != hero) y++;
            if (y < 200)
                heroTops.add(y);
            GameDriver.sleep(30);
        }
        assertTrue(heroTops.size() > 1, "the hero bounces while waiting: " + heroTops);
        // The failure page is expected within nine seconds of buying, with no key pressed.
        assertTrue(showsSoon(FAILED, 70, 9000), "the billing service answers unpaid: the failure screen");
        GameDriver.tap(KeyState.KEY_DOWN);
        GameDriver.tap(KeyState.KEY_FIRE);
        assertTrue(showsSoon(MENU, 60, 1000), "back to the main menu");
    }

    @Test
    void aRetryWaitsAnewAndAPaidAnswerIsAskedForAfterTheSecondTickOpeningThePostPurchaseMenu() {
        enter(0);
        buy();
        assertTrue(showsSoon(FAILED, 70, 9000));
        // The flag is set only after the failure page, so the first attempt still fails; finally
        // clears it again for the other tests.
        Billing.setPaid(true);
        try {
            GameDriver.tap(KeyState.KEY_FIRE);
            assertTrue(showsSoon(WAIT, 170, 1000), "retry");
            // After 1.5 s the wait page must still be up, and the purchased page must then come
            // within four more seconds.
            GameDriver.sleep(1500);
            assertTrue(shows(WAIT, 170), "no payment check before the second tick");
            assertTrue(showsSoon(PURCHASED, 56, 4000), "paid: the post-purchase menu");
        } finally {
            Billing.setPaid(false);
        }
    }

    @Test
    void theMainMenuTogglesTheGamesSoundFlagAndLeavesToTheScreenItCameFrom() {
        enter(1);
        assertTrue(showsSoon(MENU, 60, 3000));
        // The sound flag is read before fire, so the check works whichever state earlier tests
        // left.
        boolean sound = GameConfig.soundEnabled;
        GameDriver.tap(KeyState.KEY_FIRE);
        assertEquals(!sound, GameConfig.soundEnabled);
        // The picture shown is for the new state: if sound was on, fire turns it off and soundoff
        // shows.
        assertTrue(showsSoon(sound ? "soundoff" : "soundon", 110, 1000));
        GameDriver.tap(KeyState.KEY_UP); // wraps to the last row, back to the demo
        GameDriver.tap(KeyState.KEY_FIRE);
        assertTrue(GameDriver.waitFor(() -> ScreenManager.screenId == 1, 2000), "back to the menu the level left");

        // The same last row, entered from screen 9, leads to screen 3 instead of back to 9.
        enter(9);
        assertTrue(showsSoon(MENU, 60, 3000));
        GameDriver.tap(KeyState.KEY_UP);
        GameDriver.tap(KeyState.KEY_FIRE);
        assertTrue(GameDriver.waitFor(() -> ScreenManager.screenId == 3, 2000), "any other start goes to the intro");
    }

    @Test
    void aStoredKeyOpensThePostPurchaseMenuWhereATypedCodeIsRefused() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // A stored key makes the rebuilt screen open on the post-purchase page.
        Main.actKey = "K3Y";
        try {
            enter(0);
            assertTrue(showsSoon(PURCHASED, 56, 3000), "a stored key starts on the post-purchase menu");
            GameDriver.tap(KeyState.KEY_DOWN);
            GameDriver.tap(KeyState.KEY_FIRE);
            // System.out is captured only around the key entry, so the check below sees just what
            // that entry printed.
            System.setOut(new PrintStream(printed, true));
            // Soft-left on empty input, then 1, 2, 3, then backspace leaves 12, and fire confirms
            // it.
            for (int key : new int[] { KeyState.KEY_SOFT_LEFT, KeyState.KEY_1, KeyState.KEY_2, KeyState.KEY_3,
                    KeyState.KEY_BACKSPACE, KeyState.KEY_FIRE })
                GameDriver.tap(key);
            GameDriver.sleep(200);
        } finally {
            System.setOut(out);
            // Put back to empty, the value a new store holds, so later enters start on the main
            // menu again.
            Main.actKey = "";
        }
        // Dropping carriage returns lets the match work with either line separator.
        assertTrue(printed.toString().replace("\r", "").contains("Gagal\ntemp : 12\n"),
                "clear on nothing, 1, 2, 3, clear, confirm: 12 is refused; printed " + printed);
        assertFalse(shows(PURCHASED, 56), "the code entry stays open");
    }
}
