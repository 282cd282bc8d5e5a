package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import Control.Main;
import standin.Billing;
import standin.Licence;

/**
 * The shared settings and game state. Progress is kept in one record of a RecordStore, written by
 * saveData() and read back by loadData().
 */
public final class GameConfig {
    // Screen, 240x320.
    public static final int screenWidth = 240;
    public static final int screenHeight = 320;

    // Sprites are parked at hiddenY to mark them unused. The camera only climbs (its y goes
    // negative), so a y below the start screen is never on view.
    public static final int hiddenY = 2000;

    // Entity keys (draw order, lowest first). The screens themselves use keys 1 to 20, 990 and
    // 998, and a cut-scene (998) draws its sprites only above it. Keys of live entities must differ.
    public static final int wallLayer = 3000;
    public static final int SPRING_ID = 3050;
    public static final int platformLayer = 3100;
    public static final int INDICATOR_SPRITE_BASE = 3200;
    public static final int CURSOR_SPRITE_BASE = 3300;
    public static final int LAYER_AVATAR_BASE = 3400;
    public static final int LAYER_AVATAR_BODY = 3420;
    public static final int LAYER_AVATAR_SHADOW = 3440;
    public static final int LAYER_ENEMY = 3500;
    public static final int PLAYER_ID = 4000;
    public static final int LAYER_TOP = 4500;
    /**
     * Keys built from baseLayer include 5005 to 5607 for the HUD and result panel, 5050 for
     * AnimStateSelector, 15000 for the message banner and 500000 (baseLayer * 100) for the timer
     * icon.
     */
    public static final int baseLayer = 5000;
    public static final int hudLayer = 5200;
    public static final int NUMBER_SPRITE_BASE = 6000;
    public static final int overlayLayer = 7000;
    /** A layer (the trial picture is put on trialFrameCount - 1), despite the name. */
    public static final int trialFrameCount = 1000;

    // Motion, in pixels per frame at 17 frames a second. The scripted
    // hops of the menu's exit, the skin change and cut-scenes 8 and 9 (fixed platforms, fixed
    // sideways steps) land as written with this gravity and jump speed: a jump rises 91 pixels
    // over rows 80 apart, a spring about 280, and the hop back from the skin change at the speed
    // it left with brings the hero back to its spot.
    public static final float gravity = 3.5f;
    public static final int jumpSpeed = -27;
    public static final int springSpeed = -46;
    public static final int jetpackSpeed = -8;
    public static final int hopSpeed = -5;
    public static final int bounceSpeed = 5;
    // The levels' sideways steps. A jump onto the next row up lasts ten frames, in which a step
    // of 10 reaches a platform two columns (110 pixels) over; rows often have none nearer.
    public static final int leftStep = -10;
    public static final int rightStep = 10;
    public static final int scrollMargin = 100;
    public static final int despawnMargin = 400;

    // Level timing: startTime counts the run timer's periods, the durations count frames.
    public static final int startTime = 10;
    /**
     * The first checkpoint is savedScore + 1000. Later gaps are drawn by
     * GameScreen.reachCheckpoint.
     */
    public static final int milestoneStep = 1000;
    public static final int hazardToggleTime = 3;
    /**
     * The blink after a hit ends at stateTimer 30 (blinkDuration - 15) and toggles visibility
     * every second frame.
     */
    public static final int blinkDuration = 45;
    /**
     * jetpackDurations is indexed by firstUpgradeLevel and shieldDurations by secondUpgradeLevel,
     * so both levels must stay 0 to 4. At level 0 the jetpack lasts 60 frames, about 3.5 seconds
     * at 17 frames a second.
     */
    public static final int[] jetpackDurations = { 60, 80, 100, 120, 140 };
    public static final int[] shieldDurations = { 100, 130, 160, 190, 220 };

    // Stages: waves per row.
    public static final int WAVE_COUNT = 20;
    public static final int STAGE_THREE_WAVE_COUNT = 30;

    // Shop prices (the last upgrade price is only shown, at the top level) and code-word amounts.
    public static final int helmetPrice = 100;
    public static final int secondItemPrice = 200;
    public static final int[] upgradePrices = { 150, 300, 600, 1200, 2400 };
    public static final int creditCheatBonus = 1000;
    public static final int helmCheatAmount = 5;
    public static final int powerCheatValue = 5;

    // One-frame sequences. Sprites compare their sequence with these by reference. The hero
    // rises on frame 0 and lands and bounces on frame 2.
    public static final int[] frame0 = { 0 };
    public static final int[] frame1 = { 1 };
    public static final int[] frame2 = { 2 };
    public static final int[] frame3 = { 3 };
    public static final int[] frame4 = { 4 };
    public static final int[] frame5 = { 5 };
    // Two-frame buttons and slots: normal and highlighted.
    public static final int[] normalSequence = frame0;
    public static final int[] highlightSequence = frame1;
    // Sequences of their own, since sprites are tested against them.
    public static final int[] deathFrames = { 0, 1 };
    /**
     * These hold the same frame numbers as frame0 and frame1 but are different arrays. A reference
     * test against one of them never matches another.
     */
    public static final int[] hazardIdleFrames = { 0 };
    public static final int[] hazardActiveFrames = { 1 };
    public static final int[] trapIdleFrames = { 0 };

    // Settings of this run, not saved.
    public static boolean soundEnabled = true;
    public static boolean rotatedControls;
    public static boolean paused;
    public static boolean gameRunning;
    public static boolean gamePaused;
    public static boolean dialogOpen;
    public static boolean transitionPending;
    public static int unlockState;
    public static int messageMode;
    public static int introAchievementBlocked;
    // Code words: start in level 2 or 3, and from that level's checkpoint.
    public static boolean startAtLevelTwo;
    public static boolean startAtLevelThree;
    public static boolean checkpointMode;

    // Saved progress.
    public static int savedCoins;
    public static int highScore;
    public static int savedScore;
    public static int eventStage;
    public static int helmetCount;
    public static int extraLives;
    public static int firstUpgradeLevel;
    public static int secondUpgradeLevel;
    public static int skinIndex;
    /**
     * Seven ints are written and read back into this same array, so its length must not change
     * between a save and a load.
     */
    public static int[] skinStates = { 1, 1, 1, 1, 1, 1, 1 };
    public static boolean skinPowerActive;
    public static int skinUses;
    // Achievements: 1 (or 999 and 9999 for the counters) once awarded.
    public static int[] distanceAchievements = new int[7];
    public static int armorAchievement;
    public static int trapAchievement;
    public static int jetpackAchievement;
    public static int shieldAchievement;
    public static int shortCheckpointCount;
    public static int longCheckpointCount;
    public static int shortCoinCount;
    public static int longCoinCount;
    public static int powerupCount;
    public static int levelTwoAchievement;
    public static int levelThreeAchievement;
    public static int soundAchievement;
    public static int introAchievement;
    // Achievement page 3's last five slots: no scene records a value for them.
    public static int achievementPage3Slot4;
    public static int achievementPage3Slot5;
    public static int achievementPage3Slot6;
    public static int achievementPage3Slot7;
    public static int achievementPage3Slot8;

    /**
     * The store holds a single record. initStore adds it to an empty store, so it gets record id
     * 1.
     */
    private static final int RECORD = 1;
    private static RecordStore store;

    private GameConfig() {
    }

    /** Creates the store on the first start, with one record holding the default values. */
    public static void initStore(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            // Only an empty store gets the defaults, so saved progress is never overwritten here.
            if (rs.getNumRecords() == 0) {
                byte[] data = encode();
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openStore(String name) {
        try {
            // With false the store is not created, so initStore must have run first. Otherwise
            // store stays null, and loadData and saveData only print the exception they hit.
            store = RecordStore.openRecordStore(name, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadData() {
        try {
            // Fields are read in exactly the order encode writes them, and changing one method
            // means changing the other. A shorter record stops with an exception partway: the
            // fields read so far take the new values and the rest keep theirs.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(RECORD)));
            savedCoins = in.readInt();
            highScore = in.readInt();
            savedScore = in.readInt();
            eventStage = in.readInt();
            helmetCount = in.readInt();
            extraLives = in.readInt();
            firstUpgradeLevel = in.readInt();
            secondUpgradeLevel = in.readInt();
            skinIndex = in.readInt();
            readInts(in, skinStates);
            skinPowerActive = in.readBoolean();
            skinUses = in.readInt();
            readInts(in, distanceAchievements);
            armorAchievement = in.readInt();
            trapAchievement = in.readInt();
            jetpackAchievement = in.readInt();
            shieldAchievement = in.readInt();
            shortCheckpointCount = in.readInt();
            longCheckpointCount = in.readInt();
            shortCoinCount = in.readInt();
            longCoinCount = in.readInt();
            powerupCount = in.readInt();
            levelTwoAchievement = in.readInt();
            levelThreeAchievement = in.readInt();
            soundAchievement = in.readInt();
            introAchievement = in.readInt();
            // the stored activation key, "" when none, and its state
            Main.actKey = in.readUTF();
            Main.actState = in.readInt();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveData() {
        try {
            byte[] data = encode();
            store.setRecord(RECORD, data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * initStore calls this before anything is loaded, so the first record holds the initial values
     * of these fields.
     */
    private static byte[] encode() throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(savedCoins);
        out.writeInt(highScore);
        out.writeInt(savedScore);
        out.writeInt(eventStage);
        out.writeInt(helmetCount);
        out.writeInt(extraLives);
        out.writeInt(firstUpgradeLevel);
        out.writeInt(secondUpgradeLevel);
        out.writeInt(skinIndex);
        writeInts(out, skinStates);
        out.writeBoolean(skinPowerActive);
        out.writeInt(skinUses);
        writeInts(out, distanceAchievements);
        out.writeInt(armorAchievement);
        out.writeInt(trapAchievement);
        out.writeInt(jetpackAchievement);
        out.writeInt(shieldAchievement);
        out.writeInt(shortCheckpointCount);
        out.writeInt(longCheckpointCount);
        out.writeInt(shortCoinCount);
        out.writeInt(longCoinCount);
        out.writeInt(powerupCount);
        out.writeInt(levelTwoAchievement);
        out.writeInt(levelThreeAchievement);
        out.writeInt(soundAchievement);
        out.writeInt(introAchievement);
        // writeUTF throws on null, so a missing key is stored as "".
        out.writeUTF(Main.actKey == null ? "" : Main.actKey);
        out.writeInt(Main.actState);
        // Closing the stream flushes it into bytes before the array is taken.
        out.close();
        return bytes.toByteArray();
    }

    private static void writeInts(DataOutputStream out, int[] values) throws java.io.IOException {
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    private static void readInts(DataInputStream in, int[] values) throws java.io.IOException {
        // Reads as many ints as the array holds, which must match the count written.
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
    }

    /** Asks the billing service whether the purchase has gone through. */
    public static boolean checkPayment() {
        return Billing.isPaid();
    }

    public static int keyChecksum(String key) {
        return Licence.keyChecksum(key);
    }

    public static int codeChecksum(int code) {
        return Licence.codeChecksum(code);
    }
}
