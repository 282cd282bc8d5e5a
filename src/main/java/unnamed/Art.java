package unnamed;

import javax.microedition.lcdui.Image;

/** Other names for pictures that Assets loads: each member is the same Image as its Assets one. */
public final class Art {
    public static final Image arrowSheet = Assets.arrowImage;
    public static final Image cursorFrames = Assets.arrowImage;
    public static final Image backButton = Assets.menuImage;
    public static final Image promptFrames = Assets.menuImage;
    public static final Image achievementsTitle = Assets.achievementsTitle;
    public static final Image itemIcons = Assets.itemIcons;
    public static final Image slotIcons = Assets.slotIcons;
    public static final Image trialImage = Assets.trialImage;

    public static final Image leftPillar = Assets.leftColumnTile;
    public static final Image leftPillarAlt = Assets.leftColumnTileAlt;
    public static final Image leftPillarEnd = Assets.leftColumnTileTop;
    public static final Image rightPillar = Assets.rightColumnTile;
    public static final Image rightPillarAlt = Assets.rightPillarAlt;
    public static final Image wallTile = Assets.brickTile;
    public static final Image wallDetail = Assets.platformTile;
    public static final Image edgeStrip = Assets.borderTile;
    public static final Image edgeStripAlt = Assets.edgeStripAlt;
    public static final Image ledge = Assets.pillarTile;
    public static final Image groundStrip = Assets.groundTile;
    public static final Image cloud = Assets.cloud;
    public static final Image cloudAlt = Assets.cloudAlt;
    public static final Image leftBase = Assets.leftBase;
    public static final Image rightBase = Assets.rightBase;
    public static final Image leftTower = Assets.leftTower;
    public static final Image rightTower = Assets.rightTower;
    public static final Image towerSegment = Assets.towerSegment;
    public static final Image towerSegmentAlt = Assets.towerSegmentAlt;
    public static final Image towerOverlay = Assets.towerOverlay;
}
