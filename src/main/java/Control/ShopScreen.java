/*
 * Runs a shop screen where the player moves a cursor over four item rows and two buttons, spends
 * saved coins on items or upgrades, and leaves to another screen. The constructor loads the
 * images, builds the dialog sprites and number readouts, and reads prices, levels and coins from
 * GameConfig. show then queues the two buttons, onLateUpdate handles all input, and onRender draws
 * the fixed layers plus the preview for the highlighted row. Fire on a list row opens a dialog
 * that is either a yes/no purchase prompt or a notice; a second fire closes it and applies any
 * purchase. Leaving through either button, or through the final short-coins notice, saves data via
 * release and clears active so nothing more is drawn.
 */
package Control;

import javax.microedition.lcdui.Image;

import engine.Entity;
import engine.EntityManager;
import engine.KeyState;
import engine.Painter;
import unnamed.Assets;
import unnamed.AnimatedSprite;
import unnamed.GameConfig;
import unnamed.ImageLoader;
import unnamed.NumberDisplay;
import unnamed.Point;
import unnamed.RandomRange;

public final class ShopScreen extends Entity {

    /**
     * onRender draws some of these images directly; the buy, upgrade and alert images are only
     * ever loaded into messagePrompt when the dialog opens.
     */
    private Image shopBackground, shopTab, shopHelmet, shopSecondRow, upgradeYam, upgradeVit, shopMenu, confirmTab, confirmBackground,
            description1, description2, description3, description4, yesButton, noButton, buyText1, buyText2, upgradeText1, upgradeText2,
            descriptionAlert1, descriptionAlert2, descriptionAlert3, descriptionAlert4, descriptionAlert5;

    /**
     * cursorX is the cursor's x when it is drawn: 14 for the item list, 17 on the Play button, 92
     * on the Menu button. cursorY picks the row: 48, 75, 107 or 134 in the list, and 286 on the
     * button bar. Every handler compares against these exact values, so a row cannot move without
     * changing all of them.
     */
    private int cursorX, cursorY, selectedCost, promptOffset;

    /**
     * active gates all drawing and is cleared just before release. confirming is true while the
     * purchase or notice dialog is open; while it is set, up and down are ignored and left and
     * right move the dialog cursor instead of the list cursor.
     */
    private boolean active, confirming;

    /**
     * playButton and menuButton sit on the button bar. The other six form the dialog: a 240 by 320
     * backdrop, the panel, a cursor sprite, the yes and no labels, and messagePrompt, which gets a
     * different image each time the dialog opens.
     */
    private AnimatedSprite playButton, menuButton, confirmPanel, backgroundPanel, cursor, yesPrompt, noPrompt, messagePrompt;

    /**
     * Each readout's position is fixed in the constructor. Afterwards only purchases change the
     * coin, level and upgrade-price values; the helmet and second-item prices are never redrawn.
     */
    private NumberDisplay firstUpgradeLevelDisplay, firstUpgradeMaxDisplay, secondUpgradeLevelDisplay, secondUpgradeMaxDisplay, helmetPriceDisplay, secondItemPriceDisplay, firstUpgradePriceDisplay, secondUpgradePriceDisplay, coinsDisplay;

    /**
     * Counts fire presses on rows the player cannot afford. It is reset to 0 by any press that
     * opens the dialog with enough coins. Once it reaches 5, the next unaffordable press shows the
     * final notice instead of a random one.
     */
    private int shortCoinTries;

    /**
     * Builds the screen in its starting state: cursor on the first row, selectedCost matching that
     * row, and no dialog open. Sprite positions are derived from each other, so the order of setup
     * matters.
     */
    public ShopScreen() {
        super(20);

        // These shared flags are reset each time a shop is created, whatever state the previous
        // screen left them in.
        GameConfig.gameRunning = false;
        GameConfig.gamePaused = false;
        GameConfig.dialogOpen = false;
        GameConfig.transitionPending = false;
        // The streak starts fresh for each shop instance, so reaching the final notice takes five
        // earlier short-coins notices within one visit.
        shortCoinTries = 0;
        promptOffset = 0;

        // Matches the starting row 48 set below. selectedCost must always be the price of the
        // highlighted row, because the fire handler compares coins against it.
        selectedCost = GameConfig.helmetPrice;

        shopBackground = ImageLoader.loadImage("/images/menu & ui/shop_bg.png");
        shopTab = ImageLoader.loadImage("/images/menu & ui/shop_tab.png");
        shopHelmet = ImageLoader.loadImage("/images/menu & ui/sho_hel.png");
        shopSecondRow = ImageLoader.loadImage("/images/menu & ui/sho_2nd.png");
        upgradeYam= ImageLoader.loadImage("/images/menu & ui/upg_yam.png");
        upgradeVit = ImageLoader.loadImage("/images/menu & ui/upg_vit.png");
        description1 = ImageLoader.loadImage("/images/menu & ui/des_01.png");
        description2 = ImageLoader.loadImage("/images/menu & ui/des_02.png");
        description3 = ImageLoader.loadImage("/images/menu & ui/des_03.png");
        description4 = ImageLoader.loadImage("/images/menu & ui/des_04.png");
        shopMenu = ImageLoader.loadImage("/images/menu & ui/shop_menu.png");
        confirmBackground = ImageLoader.loadImage("/images/menu & ui/conf_bg.png");
        confirmTab = ImageLoader.loadImage("/images/menu & ui/conf_tab.png");
        yesButton = ImageLoader.loadImage("/images/menu & ui/yes.png");
        noButton = ImageLoader.loadImage("/images/menu & ui/no.png");
        buyText1 = ImageLoader.loadImage("/images/menu & ui/buy_01.png");
        buyText2 = ImageLoader.loadImage("/images/menu & ui/buy_02.png");
        upgradeText1 = ImageLoader.loadImage("/images/menu & ui/upg_01.png");
        upgradeText2 = ImageLoader.loadImage("/images/menu & ui/upg_02.png");
        descriptionAlert1 = ImageLoader.loadImage("/images/menu & ui/des_al_01.png");
        descriptionAlert2 = ImageLoader.loadImage("/images/menu & ui/des_al_02.png");
        descriptionAlert3 = ImageLoader.loadImage("/images/menu & ui/des_al_03.png");
        descriptionAlert4 = ImageLoader.loadImage("/images/menu & ui/des_al_04.png");
        descriptionAlert5 = ImageLoader.loadImage("/images/menu & ui/des_al_05.png");

        // Dialog layers are stacked relative to GameConfig.overlayLayer: backdrop one below, then
        // panel, yes label, no label, cursor and message above it.
        confirmPanel = new AnimatedSprite(GameConfig.overlayLayer);
        confirmPanel.load(confirmTab, 183, 61, 0.2f, 0);
        confirmPanel.setPosition(35, 70);

        backgroundPanel = new AnimatedSprite(GameConfig.overlayLayer - 1);
        backgroundPanel.load(confirmBackground, 240, 320, 0.2f, 0);
        backgroundPanel.setPosition(0, 0);

        cursor = new AnimatedSprite(GameConfig.overlayLayer + 3);
        cursor.load(Assets.arrowImage, 24, 19, 0.2f, 0);
        // The cursor sits 11 pixels in from the panel's left edge, with its bottom 6 pixels above
        // the panel's bottom edge; this y is reused for both labels.
        cursor.setPosition(confirmPanel.getX() + 11, confirmPanel.getY() + confirmPanel.getHeight() - cursor.getHeight() - 6);

        yesPrompt = new AnimatedSprite(GameConfig.overlayLayer + 1);
        yesPrompt.load(yesButton, 22, 10, 0.1f, 0);
        // In notice mode the single yes label stays at x 120. Purchase dialogs move it to x 81 and
        // place the no label 77 pixels to its right.
        yesPrompt.setPosition(120, cursor.getY() + 6);

        noPrompt = new AnimatedSprite(GameConfig.overlayLayer + 2);
        noPrompt.load(noButton, 15, 10, 0.1f, 0);
        noPrompt.setFrameSequence(GameConfig.normalSequence);

        // No image is loaded here. The fire handler loads one before it first queues this sprite.
        messagePrompt = new AnimatedSprite(GameConfig.overlayLayer + 4);

        playButton = new AnimatedSprite(21);
        playButton.load(Assets.playButtonImage, 38, 14, 0.2f, 0);
        playButton.setPosition(46, 289);

        menuButton = new AnimatedSprite(22);
        menuButton.load(Assets.menuImage, 78, 14, 0.2f, 0);
        // Menu sits on Play's row, 35 pixels right of Play's right edge.
        menuButton.setPosition(playButton.getX() + playButton.getWidth() + 35, playButton.getY());

        playButton.setFrameSequence(GameConfig.normalSequence);
        menuButton.setFrameSequence(GameConfig.normalSequence);

        cursorX = 14;
        cursorY = 48;

        active = true;

        // Each readout gets its own index and a fixed anchor. The four price readouts share x 215
        // and sit 2 pixels below their rows' cursor y values: 50, 77, 109 and 136 against 48, 75,
        // 107 and 134.
        helmetPriceDisplay = new NumberDisplay(0);
        helmetPriceDisplay.update(new Point(215, 50));
        helmetPriceDisplay.setValue(GameConfig.helmetPrice, false);

        secondItemPriceDisplay = new NumberDisplay(1);
        secondItemPriceDisplay.update(new Point(215, 77));
        secondItemPriceDisplay.setValue(GameConfig.secondItemPrice, false);

        firstUpgradePriceDisplay = new NumberDisplay(2);
        firstUpgradePriceDisplay.update(new Point(215, 109));
        // Indexing upgradePrices by the current level shows the cost of the next upgrade, not the
        // one already bought.
        firstUpgradePriceDisplay.setValue(GameConfig.upgradePrices[GameConfig.firstUpgradeLevel], false);

        secondUpgradePriceDisplay = new NumberDisplay(3);
        secondUpgradePriceDisplay.update(new Point(215, 136));
        secondUpgradePriceDisplay.setValue(GameConfig.upgradePrices[GameConfig.secondUpgradeLevel], false);

        coinsDisplay = new NumberDisplay(4);
        coinsDisplay.update(new Point(142, 217));
        coinsDisplay.setValue(GameConfig.savedCoins, false);

        firstUpgradeLevelDisplay = new NumberDisplay(5);
        firstUpgradeLevelDisplay.update(new Point(115, 110));
        firstUpgradeLevelDisplay.setValue(GameConfig.firstUpgradeLevel, false);

        firstUpgradeMaxDisplay = new NumberDisplay(6);
        firstUpgradeMaxDisplay.update(new Point(135, 110));
        // The highest reachable level is the last index of upgradePrices. With a four-entry table,
        // levels run 0 to 3 and this readout shows 3.
        firstUpgradeMaxDisplay.setValue(GameConfig.upgradePrices.length - 1, false);

        secondUpgradeLevelDisplay = new NumberDisplay(7);
        secondUpgradeLevelDisplay.update(new Point(115, 137));
        secondUpgradeLevelDisplay.setValue(GameConfig.secondUpgradeLevel, false);

        secondUpgradeMaxDisplay = new NumberDisplay(8);
        secondUpgradeMaxDisplay.update(new Point(135, 137));
        secondUpgradeMaxDisplay.setValue(GameConfig.upgradePrices.length - 1, false);

        confirming = false;

    }

    /**
     * Only the two buttons are queued here. The dialog sprites are queued when fire opens the
     * dialog and removed when it closes.
     */
    public final void show() {
        EntityManager.queueAdd(playButton);
        EntityManager.queueAdd(menuButton);
    }

    /**
     * Persists GameConfig first, then queues the sprites for removal, drops references and
     * releases the readouts. Every caller clears active before calling this, so onRender stops
     * using the images nulled here.
     */
    private void release() {
        GameConfig.saveData();
        EntityManager.queueRemove(playButton);
        EntityManager.queueRemove(menuButton);
        EntityManager.queueRemove(confirmPanel);
        EntityManager.queueRemove(backgroundPanel);
        EntityManager.queueRemove(cursor);
        EntityManager.queueRemove(yesPrompt);
        EntityManager.queueRemove(noPrompt);
        messagePrompt = null;
        shopTab = null;
        yesButton = null;
        noButton = null;
        yesPrompt = null;
        noPrompt = null;
        shopBackground = null;
        confirmTab = null;
        shopMenu = null;
        confirmBackground = null;
        shopHelmet = null;
        shopSecondRow = null;
        upgradeYam = null;
        upgradeVit = null;
        playButton = null;
        menuButton = null;
        confirmPanel = null;
        backgroundPanel = null;
        cursor = null;
        buyText1 = null;
        buyText2 = null;
        upgradeText1 = null;
        upgradeText2 = null;
        descriptionAlert1 = null;
        descriptionAlert2 = null;
        descriptionAlert3 = null;
        descriptionAlert4 = null;
        descriptionAlert5 = null;
        helmetPriceDisplay.release();
        secondItemPriceDisplay.release();
        firstUpgradePriceDisplay.release();
        secondUpgradePriceDisplay.release();
        coinsDisplay.release();
        secondUpgradeLevelDisplay.release();
        firstUpgradeLevelDisplay.release();
        secondUpgradeMaxDisplay.release();
        firstUpgradeMaxDisplay.release();
    }

    /**
     * Nothing runs per update; all input and state changes happen in onLateUpdate.
     */
    public final void onUpdate() {

    }

    /**
     * Draws nothing once active is false, which keeps it from using images that release has
     * nulled.
     */
    public final void onRender(Painter g) {

        if(active) {
            g.drawImageAt(shopBackground, new Point(0, 0), 0);
            g.drawImageAt(shopMenu, new Point(6, 283), 0);
            // Centred on the screen: on a 240 by 320 screen the tab lands at (6, 25).
            g.drawImageAt(shopTab, new Point(GameConfig.screenWidth / 2 - 114, GameConfig.screenHeight / 2 - 135), 0);

            // The preview image and description follow the highlighted row. On the button bar (286)
            // none is drawn.
            if(cursorY == 48) {
                g.drawImageAt(shopHelmet, new Point(11, 164), 0);
                g.drawImageAt(description1, new Point(74, 170), 0);
            }

            if(cursorY == 75) {
                g.drawImageAt(shopSecondRow, new Point(10, 163), 0);
                g.drawImageAt(description2, new Point(74, 170), 0);
            }

            if(cursorY == 107) {
                g.drawImageAt(upgradeYam, new Point(10, 163), 0);
                g.drawImageAt(description3, new Point(74, 170), 0);
            }

            if(cursorY == 134) {
                g.drawImageAt(upgradeVit, new Point(10, 163), 0);
                g.drawImageAt(description4, new Point(74, 170), 0);
            }

            // The arrow is drawn straight from cursorX and cursorY, so changing those two fields
            // is all it takes to move it. The dialog uses its own cursor sprite instead.
            g.drawImageAt(Assets.arrowImage, new Point(cursorX, cursorY), 0);
            g.setColor(0xFFFFFF);
            // The slashes sit between the level readouts at x 115 and the maximum readouts at x
            // 135 on the two upgrade rows.
            g.drawString("/", new Point(126, 104), 0);
            g.drawString("/", new Point(126, 131), 0);
        }

    }

    /**
     * Handles at most one direction per frame through an else-if chain, then handles the fire key
     * separately. With rotatedControls set, directions turn a quarter: right acts as up, left as
     * down, down as right and up as left. Each direction also accepts a keypad digit and a letter
     * key. Up and down move only the list cursor; left and right switch between rows and buttons,
     * or between yes and no inside the dialog.
     */
    public final void onLateUpdate() {

        if((KeyState.isJustPressed(KeyState.KEY_UP) || KeyState.isJustPressed(KeyState.KEY_2) || KeyState.isJustPressed(KeyState.KEY_T)) && !GameConfig.rotatedControls
                || (KeyState.isJustPressed(KeyState.KEY_RIGHT) || KeyState.isJustPressed(KeyState.KEY_6) || KeyState.isJustPressed(KeyState.KEY_H)) && GameConfig.rotatedControls) {
            if(!confirming) {
                if(cursorY == 48) {
                    // On the button bar the highlighted button is shown by its frame sequence, so
                    // both buttons are set whenever the cursor lands on or leaves the bar.
                    playButton.setFrameSequence(GameConfig.highlightSequence);
                    menuButton.setFrameSequence(GameConfig.normalSequence);
                    // Up from the first row wraps to the Play button on the button bar.
                    cursorX = 17;
                    cursorY = 286;
                }

                else if(cursorY == 75) {
                    cursorY = 48;
                    // Every row change reloads selectedCost from that row's price, so the
                    // affordability check always uses the highlighted item.
                    selectedCost = GameConfig.helmetPrice;
                }

                else if(cursorY == 107) {
                    cursorY = 75;
                    selectedCost = GameConfig.secondItemPrice;
                }

                else if(cursorY == 134) {
                    cursorY = 107;
                    // A level past the end of upgradePrices gives a cost of 0 instead of an index
                    // error.
                    if(GameConfig.firstUpgradeLevel < GameConfig.upgradePrices.length)
                        selectedCost = GameConfig.upgradePrices[GameConfig.firstUpgradeLevel];
                    else
                        selectedCost = 0;
                }

                else {
                    // Up from either button returns to the last list row and reloads that row's
                    // cost.
                    if(cursorY == 286 && cursorX == 17) {
                        cursorY = 134;
                        cursorX = 14;
                        if(GameConfig.secondUpgradeLevel < GameConfig.upgradePrices.length)
                            selectedCost = GameConfig.upgradePrices[GameConfig.secondUpgradeLevel];
                        else
                            selectedCost = 0;
                        playButton.setFrameSequence(GameConfig.normalSequence);
                        menuButton.setFrameSequence(GameConfig.normalSequence);
                    }

                    else {
                        // The remaining case, the Menu button at x 92, goes to the same last row
                        // as Play does.
                        if(GameConfig.secondUpgradeLevel < GameConfig.upgradePrices.length)
                            selectedCost = GameConfig.upgradePrices[GameConfig.secondUpgradeLevel];
                        else
                            selectedCost = 0;
                        playButton.setFrameSequence(GameConfig.normalSequence);
                        menuButton.setFrameSequence(GameConfig.normalSequence);
                        cursorY = 134;
                        cursorX = 14;

                    }
                }

            }
        }
        else if((KeyState.isJustPressed(KeyState.KEY_DOWN) || KeyState.isJustPressed(KeyState.KEY_8) || KeyState.isJustPressed(KeyState.KEY_B)) && !GameConfig.rotatedControls
                || (KeyState.isJustPressed(KeyState.KEY_LEFT) || KeyState.isJustPressed(KeyState.KEY_4) || KeyState.isJustPressed(KeyState.KEY_F)) && GameConfig.rotatedControls) {
            // While the dialog is open, down does nothing, so selectedCost cannot change under an
            // open prompt.
            if(!confirming) {
                if(cursorY == 48) {
                    cursorY = 75;
                    selectedCost = GameConfig.secondItemPrice;
                }

                else if(cursorY == 75) {
                    cursorY = 107;
                    if(GameConfig.firstUpgradeLevel < GameConfig.upgradePrices.length)
                        selectedCost = GameConfig.upgradePrices[GameConfig.firstUpgradeLevel];
                    else
                        selectedCost = 0;
                }

                else if(cursorY == 107) {
                    cursorY = 134;
                    if(GameConfig.secondUpgradeLevel < GameConfig.upgradePrices.length)
                        selectedCost = GameConfig.upgradePrices[GameConfig.secondUpgradeLevel];
                    else
                        selectedCost = 0;
                }

                else if(cursorY == 134) {
                    // Down from the last row wraps to the Play button.
                    playButton.setFrameSequence(GameConfig.highlightSequence);
                    menuButton.setFrameSequence(GameConfig.normalSequence);
                    cursorX = 17;
                    cursorY = 286;
                }

                else if(cursorY == 286) {
                    // Down from either button wraps to the first row; both cases set the same
                    // fields.
                    if(cursorX == 17) {
                        selectedCost = GameConfig.helmetPrice;
                        cursorX = 14;
                        cursorY = 48;
                        playButton.setFrameSequence(GameConfig.normalSequence);
                        menuButton.setFrameSequence(GameConfig.normalSequence);
                    }
                    else {
                        selectedCost = GameConfig.helmetPrice;
                        cursorX = 14;
                        cursorY = 48;
                        playButton.setFrameSequence(GameConfig.normalSequence);
                        menuButton.setFrameSequence(GameConfig.normalSequence);
                    }
                }

                else {
                    // Any other cursorY value falls back to the first row.
                    selectedCost = GameConfig.helmetPrice;
                    cursorX = 14;
                    cursorY = 48;
                    playButton.setFrameSequence(GameConfig.normalSequence);
                    menuButton.setFrameSequence(GameConfig.normalSequence);
                }

            }
        }
        else if((KeyState.isJustPressed(KeyState.KEY_RIGHT) || KeyState.isJustPressed(KeyState.KEY_6) || KeyState.isJustPressed(KeyState.KEY_H)) && !GameConfig.rotatedControls
                || (KeyState.isJustPressed(KeyState.KEY_DOWN) || KeyState.isJustPressed(KeyState.KEY_8) || KeyState.isJustPressed(KeyState.KEY_B)) && GameConfig.rotatedControls) {
            // With no dialog open, right moves a list row to Menu, Menu to Play, and Play back to
            // Menu.
            if(!confirming)
                if(cursorX == 14) {
                    playButton.setFrameSequence(GameConfig.normalSequence);
                    menuButton.setFrameSequence(GameConfig.highlightSequence);
                    cursorX = 92;
                    cursorY = 286;
                }
                else if(cursorX == 92) {
                    playButton.setFrameSequence(GameConfig.highlightSequence);
                    menuButton.setFrameSequence(GameConfig.normalSequence);
                    cursorX = 17;
                    cursorY = 286;
                }
                else {
                    playButton.setFrameSequence(GameConfig.normalSequence);
                    menuButton.setFrameSequence(GameConfig.highlightSequence);
                    cursorX = 92;
                    cursorY = 286;
                }
            else if(cursor.getX() == 46) {
                cursor.setPosition(123, cursor.getY());
                yesPrompt.setFrameSequence(GameConfig.normalSequence);
                noPrompt.setFrameSequence(GameConfig.highlightSequence);
            }
            else if(cursor.getX() != 89) {
                cursor.setPosition(46, cursor.getY());
                yesPrompt.setFrameSequence(GameConfig.highlightSequence);
                noPrompt.setFrameSequence(GameConfig.normalSequence);
            }
        }
        else if((KeyState.isJustPressed(KeyState.KEY_LEFT) || KeyState.isJustPressed(KeyState.KEY_4) || KeyState.isJustPressed(KeyState.KEY_F)) && !GameConfig.rotatedControls
                || (KeyState.isJustPressed(KeyState.KEY_UP) || KeyState.isJustPressed(KeyState.KEY_2) || KeyState.isJustPressed(KeyState.KEY_T)) && GameConfig.rotatedControls) {
            // With no dialog open, left moves a list row to Play, Menu to Play, and Play to Menu;
            // the dialog cases mirror the right key.
            if(!confirming)
                if(cursorX == 14) {
                    playButton.setFrameSequence(GameConfig.highlightSequence);
                    menuButton.setFrameSequence(GameConfig.normalSequence);
                    cursorX = 17;
                    cursorY = 286;
                }
                else if(cursorX == 92) {
                    playButton.setFrameSequence(GameConfig.highlightSequence);
                    menuButton.setFrameSequence(GameConfig.normalSequence);
                    cursorX = 17;
                    cursorY = 286;
                }
                else {
                    playButton.setFrameSequence(GameConfig.normalSequence);
                    menuButton.setFrameSequence(GameConfig.highlightSequence);
                    cursorX = 92;
                    cursorY = 286;
                }

            else if(cursor.getX() == 46) {
                cursor.setPosition(123, cursor.getY());
                yesPrompt.setFrameSequence(GameConfig.normalSequence);
                noPrompt.setFrameSequence(GameConfig.highlightSequence);
            }
            else if(cursor.getX() != 89) {
                cursor.setPosition(46, cursor.getY());
                yesPrompt.setFrameSequence(GameConfig.highlightSequence);
                noPrompt.setFrameSequence(GameConfig.normalSequence);
            }

        }

        // Checked after the direction keys, so fire acts on a cursor already moved in the same
        // frame. cursorX is 92 or 17 only together with cursorY 286, and the dialog opens only
        // while cursorX is 14, so the first two branches mean a button is highlighted.
        if(KeyState.isJustPressed(KeyState.KEY_5) || KeyState.isJustPressed(KeyState.KEY_FIRE) || KeyState.isJustPressed(KeyState.KEY_G)) {
            if(cursorX == 92) {
                // Menu button: sets screen 1 in ScreenManager, then saves and tears down.
                ScreenManager.screenId = 1;
                active = false;
                release();
            }
            else if(cursorX == 17) {
                // Play button: sets screen 5, then saves and tears down.
                ScreenManager.screenId = 5;
                active = false;
                release();
            }
            else if(confirming) {
                // Cursor x 46 sits on "yes"; 123 on "no"; 89 when the dialog is only a notice
                if(cursor.getX() == 46) {
                    // Only a purchase dialog puts the cursor at 46, and that dialog opens only
                    // when savedCoins is at least selectedCost, so the balance stays at zero or
                    // above.
                    GameConfig.savedCoins -= selectedCost;
                    coinsDisplay.setValue(GameConfig.savedCoins, false);
                    if(cursorY == 107) {
                        // Yes is offered only while the level is below upgradePrices.length - 1,
                        // so after the increment the lookups stay in bounds. With four prices and
                        // level 2, yes raises the level to 3, and the next press on this row shows
                        // the maxed notice.
                        GameConfig.firstUpgradeLevel++;
                        selectedCost = GameConfig.upgradePrices[GameConfig.firstUpgradeLevel];
                        firstUpgradePriceDisplay.setValue(GameConfig.upgradePrices[GameConfig.firstUpgradeLevel], false);
                        firstUpgradeLevelDisplay.setValue(GameConfig.firstUpgradeLevel, false);
                    }
                    else if(cursorY == 134) {
                        GameConfig.secondUpgradeLevel++;
                        selectedCost = GameConfig.upgradePrices[GameConfig.secondUpgradeLevel];
                        secondUpgradePriceDisplay.setValue(GameConfig.upgradePrices[GameConfig.secondUpgradeLevel], false);
                        secondUpgradeLevelDisplay.setValue(GameConfig.secondUpgradeLevel, false);
                    }
                    else if(cursorY == 48)
                        GameConfig.helmetCount += 1;
                    else if(cursorY == 75)
                        GameConfig.extraLives += 1;
                }

                // Yes, no and notice all close the dialog the same way. The no label is checked
                // first because only purchase dialogs queue it.
                confirming = false;
                EntityManager.queueRemove(messagePrompt);
                EntityManager.queueRemove(confirmPanel);
                EntityManager.queueRemove(backgroundPanel);
                EntityManager.queueRemove(cursor);
                EntityManager.queueRemove(yesPrompt);
                if(EntityManager.contains(noPrompt))
                    EntityManager.queueRemove(noPrompt);

                // Of the images loaded into messagePrompt, only descriptionAlert5 is 56 wide. This
                // check therefore detects dismissal of the final short-coins notice and switches
                // to screen 666.
                if(messagePrompt.getWidth() == 56) {
                    ScreenManager.screenId = 666;
                    active = false;
                    release();
                }

            }
            else {

                // When Main.trial is set, fire on the two upgrade rows does nothing.
                if(Main.trial && (cursorY == 107 || cursorY == 134)) {
                }
                else {


                    // Every dialog opens in notice mode: cursor at x 89 and a single highlighted
                    // yes label at x 120, where fire just closes it. The purchase branches below
                    // move the cursor to 46 and add the no label.
                    confirming = true;
                    EntityManager.queueAdd(confirmPanel);
                    EntityManager.queueAdd(backgroundPanel);
                    EntityManager.queueAdd(cursor);

                    cursor.setPosition(89, cursor.getY());

                    yesPrompt.setPosition(120, cursor.getY() + 6);
                    yesPrompt.setFrameSequence(GameConfig.highlightSequence);
                    noPrompt.setFrameSequence(GameConfig.normalSequence);
                    EntityManager.queueAdd(yesPrompt);

                    // promptOffset lowers the message 6 pixels for the single-line images, which
                    // are 10 or 11 high. The 25-high images keep an offset of 0.
                    promptOffset = 0;

                    // When coins fall short, the first five presses in a streak show one of two
                    // notices at random and are counted in shortCoinTries. From the sixth press
                    // on, the 56-wide notice appears, and dismissing it leaves the shop.
                    if(GameConfig.savedCoins < selectedCost) {
                        if(shortCoinTries < 5) {
                            if(RandomRange.randomInt(1, 2) == 1)
                                messagePrompt.load(descriptionAlert3, 121, 25, 0.1f, 0);
                            else {
                                messagePrompt.load(descriptionAlert4, 120, 10, 0.1f, 0);
                                promptOffset = 6;
                            }
                            shortCoinTries++;
                        }
                        else {
                            messagePrompt.load(descriptionAlert5, 56, 11, 0.1f, 0);
                            promptOffset = 6;
                        }
                    }
                    else {
                        // There are enough coins, so the short-coins streak restarts.
                        shortCoinTries = 0;
                        if(cursorY == 48)
                            if(GameConfig.helmetCount <= 0) {
                                messagePrompt.load(buyText1, 103, 10, 0.1f, 0);
                                yesPrompt.setPosition(81, cursor.getY() + 6);
                                noPrompt.setPosition(yesPrompt.getX() + 77, yesPrompt.getY());
                                cursor.setPosition(46, cursor.getY());
                                EntityManager.queueAdd(noPrompt);
                                promptOffset = 6;
                            }
                            else {
                                messagePrompt.load(descriptionAlert1, 154, 10, 0.1f, 0);
                                promptOffset = 6;
                            }

                        else if(cursorY == 75)
                            if(GameConfig.extraLives <= 0) {
                                messagePrompt.load(buyText2, 132, 10, 0.1f, 0);
                                yesPrompt.setPosition(81, cursor.getY() + 6);
                                noPrompt.setPosition(yesPrompt.getX() + 77, yesPrompt.getY());
                                cursor.setPosition(46, cursor.getY());
                                EntityManager.queueAdd(noPrompt);
                                promptOffset = 6;
                            }
                            else {
                                messagePrompt.load(descriptionAlert1, 154, 10, 0.1f, 0);
                                promptOffset = 6;
                            }

                        else if(cursorY == 107)
                            if(GameConfig.firstUpgradeLevel < GameConfig.upgradePrices.length - 1) {
                                messagePrompt.load(upgradeText1, 139, 10, 0.1f, 0);
                                yesPrompt.setPosition(81, cursor.getY() + 6);
                                noPrompt.setPosition(yesPrompt.getX() + 77, yesPrompt.getY());
                                cursor.setPosition(46, cursor.getY());
                                EntityManager.queueAdd(noPrompt);
                                promptOffset = 6;
                            }
                            else {
                                messagePrompt.load(descriptionAlert2, 117, 25, 0.1f, 0);
                            }
                        else if(cursorY == 134)
                            if(GameConfig.secondUpgradeLevel < GameConfig.upgradePrices.length - 1) {
                                messagePrompt.load(upgradeText2, 141, 10, 0.1f, 0);
                                yesPrompt.setPosition(81, cursor.getY() + 6);
                                noPrompt.setPosition(yesPrompt.getX() + 77, yesPrompt.getY());
                                cursor.setPosition(46, cursor.getY());
                                EntityManager.queueAdd(noPrompt);
                                promptOffset = 6;
                            }
                            else {
                                messagePrompt.load(descriptionAlert2, 117, 25, 0.1f, 0);
                            }


                    }

                    // Centres the message horizontally in the panel using integer division, 7
                    // pixels below the panel top plus promptOffset. For a 183-wide panel at x 35,
                    // a 103-wide message gets x 35 + 91 - 51 = 75, and y 70 + 7 + 6 = 83.
                    messagePrompt.setPosition(confirmPanel.getX() + confirmPanel.getWidth() / 2 - messagePrompt.getWidth() / 2, confirmPanel.getY() + 7 + promptOffset);
                    EntityManager.queueAdd(messagePrompt);

                }


            }
        }
    }

}
