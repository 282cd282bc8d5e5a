/*
 * Holds the game's shared pictures as static final fields, which Java initialises in declaration
 * order through ImageLoader.loadImage, so the first touch of any one field, such as
 * Assets.STATE_CHARACTER in AnimStateSelector's constructor, loads the whole set before that
 * access returns. Nothing here slices or draws. Callers either hand a picture to
 * AnimatedSprite.load with their own cell size, such as 46 by 46 for the state character or 24 by
 * 19 for the arrows, or draw it whole in camera space with Painter.drawImageAt, as
 * GameScreen.onRender does with the level pieces. The fields are never reassigned, so every screen
 * that uses one gets the same Image reference.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The game's images, each loaded once from /images/assets/ (the high-score bar from the levels'
 * ui_high.png) when the class is first used. Sheets hold whole frames of the sizes the callers
 * slice them in.
 */
public final class Assets {
    /* Banners, cursors and labels of the menus, the shop and the level result panels. */
    public static final Image achievementImage = ImageLoader.loadImage("/images/assets/achievement_banner.png");
    /**
     * Sliced in 24x19 cells and loaded into two sprites, the result panel's left and right arrows.
     * The right one is flipped, so one picture points both ways at the selected label.
     */
    public static final Image arrowImage = ImageLoader.loadImage("/images/assets/arrow_cursor.png");
    /**
     * The result panel's title, a 114x21 cell placed 5 px in from the panel's top-left corner.
     * With the 124 px wide panel, that also leaves 5 px on the right (124 - 5 - 114).
     */
    public static final Image gameOverImage = ImageLoader.loadImage("/images/assets/result_title.png");
    /**
     * Menu label in 78x14 cells. Frame 0 shows while it is unselected and frame 1 while selected,
     * because select() swaps normalSequence and highlightSequence. It is the last entry, 5 px
     * under the shop label.
     */
    public static final Image menuImage = ImageLoader.loadImage("/images/assets/label_menu.png");
    /**
     * Retry label in 47x14 cells with the same two frames. It is the top entry, 10 px under the
     * title, and it is the selected one when the panel opens.
     */
    public static final Image retryImage = ImageLoader.loadImage("/images/assets/label_retry.png");
    /**
     * Shop label in 38x14 cells, 5 px under retry. Each label is centred by taking half its own
     * width from the panel's middle, so the shop label's x is panel x + 62 - 19.
     */
    public static final Image shopImage = ImageLoader.loadImage("/images/assets/label_shop.png");
    public static final Image playButtonImage = ImageLoader.loadImage("/images/assets/label_play.png");
    public static final Image achievementsButtonImage = ImageLoader.loadImage("/images/assets/button_achievements.png");
    public static final Image helpButtonImage = ImageLoader.loadImage("/images/assets/button_help.png");
    public static final Image exitButtonImage = ImageLoader.loadImage("/images/assets/button_exit.png");
    /**
     * Same path that GameScreen.initLevel loads into a field of its own for the 83x14 high-score
     * label. The result panel centres that label near the bottom of the view, with the high score
     * under it.
     */
    public static final Image bottomBarImage = ImageLoader.loadImage("/images/menu & ui/ui_high.png");

    /* HUD: countdown icon, digits and letters, the player's probes. */
    public static final Image timerImage = ImageLoader.loadImage("/images/assets/timer.png");
    public static final Image DIGIT_SHEET = ImageLoader.loadImage("/images/assets/digits.png");
    public static final Image LETTER_SHEET = ImageLoader.loadImage("/images/assets/letters.png");
    public static final Image lifeBar = ImageLoader.loadImage("/images/assets/life_bar.png");
    public static final Image coinBar = ImageLoader.loadImage("/images/assets/coin_bar.png");

    /* Achievements screen, trial sprite. */
    public static final Image achievementsTitle = ImageLoader.loadImage("/images/assets/achievements_title.png");
    public static final Image itemIcons = ImageLoader.loadImage("/images/assets/item_icons.png");
    public static final Image slotIcons = ImageLoader.loadImage("/images/assets/slot_icons.png");
    public static final Image trialImage = ImageLoader.loadImage("/images/assets/trial.png");

    /* Menu and cut-scene backgrounds (GameScreen.buildBackground, StageBackground). */
    public static final Image leftColumnTile = ImageLoader.loadImage("/images/assets/menu_left_column.png");
    public static final Image leftColumnTileAlt = ImageLoader.loadImage("/images/assets/menu_left_column_alt.png");
    public static final Image leftColumnTileTop = ImageLoader.loadImage("/images/assets/menu_left_column_top.png");
    public static final Image rightColumnTile = ImageLoader.loadImage("/images/assets/menu_right_column.png");
    public static final Image rightColumnTileAlt = ImageLoader.loadImage("/images/assets/right_column_alt.png");
    public static final Image brickTile = ImageLoader.loadImage("/images/assets/menu_wall_tile.png");
    public static final Image platformTile = ImageLoader.loadImage("/images/assets/menu_platform.png");
    public static final Image centerPlatformTile = ImageLoader.loadImage("/images/assets/menu_center_platform.png");
    public static final Image centerPlatformHitTile = ImageLoader.loadImage("/images/assets/menu_center_platform_hit.png");
    public static final Image borderTile = ImageLoader.loadImage("/images/assets/edge_strip.png");
    public static final Image borderTileAlt = ImageLoader.loadImage("/images/assets/edge_strip_alt.png");
    public static final Image pillarTile = ImageLoader.loadImage("/images/assets/menu_ledge.png");
    public static final Image groundTile = ImageLoader.loadImage("/images/assets/ground.png");
    public static final Image cloud = ImageLoader.loadImage("/images/assets/cloud.png");
    public static final Image cloudAlt = ImageLoader.loadImage("/images/assets/cloud_alt.png");
    public static final Image leftBase = ImageLoader.loadImage("/images/assets/left_base.png");
    public static final Image rightBase = ImageLoader.loadImage("/images/assets/right_base.png");
    public static final Image leftTower = ImageLoader.loadImage("/images/assets/left_tower.png");
    public static final Image rightTower = ImageLoader.loadImage("/images/assets/right_tower.png");
    public static final Image towerSegment = ImageLoader.loadImage("/images/assets/tower_segment.png");
    public static final Image towerSegmentAlt = ImageLoader.loadImage("/images/assets/tower_segment_alt.png");
    public static final Image towerOverlay = ImageLoader.loadImage("/images/assets/tower_overlay.png");
    public static final Image ufoPowerEffectImage = ImageLoader.loadImage("/images/assets/ufo_scene_power_effect.png");

    /* Level pieces: platforms, side columns, row art, stage sprites. */
    public static final Image platformImage = ImageLoader.loadImage("/images/assets/platform.png");
    public static final Image brittlePlatformImage = ImageLoader.loadImage("/images/assets/platform_brittle.png");
    public static final Image ufoPlatformImage = ImageLoader.loadImage("/images/assets/ufo_scene_platform.png");
    public static final Image sideColumnLeftImage = ImageLoader.loadImage("/images/assets/side_column_left.png");
    public static final Image sideColumnRightImage = ImageLoader.loadImage("/images/assets/side_column_right.png");
    public static final Image wallImage = ImageLoader.loadImage("/images/assets/row_wall.png");
    public static final Image wallAltImage = ImageLoader.loadImage("/images/assets/row_wall_alt.png");
    /**
     * Drawn at a wave position's rowX unless its kind is 2, 4 or 6. The three pieces match the
     * three 55 px platform columns: kind 3, whose platform goes in column 0 or 2, shows the left
     * and right pieces but not the middle one.
     */
    public static final Image segmentLeftImage = ImageLoader.loadImage("/images/assets/row_segment_left.png");
    /**
     * Middle piece, left out for kinds 2, 3 and 5. Kind 4 always puts its platform 55 px in, and
     * it draws only this piece.
     */
    public static final Image segmentMiddleImage = ImageLoader.loadImage("/images/assets/row_segment_middle.png");
    /**
     * Right piece, left out for kinds 1, 4 and 5. Kind 2, whose offset is always 110 px, shows
     * only this one.
     */
    public static final Image segmentRightImage = ImageLoader.loadImage("/images/assets/row_segment_right.png");
    /**
     * Drawn at x 0 beside each left-row position, from 100 px above the top of the view to 200 px
     * below its bottom.
     */
    public static final Image laneLeft = ImageLoader.loadImage("/images/assets/lane_left.png");
    /**
     * Drawn at x 315 for the right rows' positions. The camera's x stays within 0 to 100 and the
     * view is 240 px wide, so this strip only comes into sight once the camera x passes 75.
     */
    public static final Image laneRight = ImageLoader.loadImage("/images/assets/lane_right.png");
    /**
     * Drawn 8 px right of and 41 px above every platform slot, including a crumbling platform that
     * has already gone. It is also drawn 6 px right of and 16 px below the spring whenever the
     * spring is placed.
     */
    public static final Image hangerImage = ImageLoader.loadImage("/images/assets/platform_hanger.png");
    /**
     * Shown for a crumbling platform only while its timer's count is exactly 1. Count 0 gives the
     * ready block and count 2 or more gives nothing.
     */
    public static final Image crackImage = ImageLoader.loadImage("/images/assets/block_crack.png");
    /**
     * Drawn 6 px above the slot's y while the timer has not counted and the platform is enabled. A
     * landing disables the platform at once, so nothing shows until the count reaches 1 and the
     * crack appears.
     */
    public static final Image crumblingBlockImage = ImageLoader.loadImage("/images/assets/block_crumbling.png");
    /**
     * Drawn for normal platforms while they are enabled. Collisions treat these as 47 px wide,
     * against 53 px for crumbling ones.
     */
    public static final Image normalBlockImage = ImageLoader.loadImage("/images/assets/block_normal.png");
    /**
     * Drawn at clock.x, clock.y only while it is at or below the top of the view and not
     * collected. The pickup test uses the clock's cellWidth and cellHeight, not this picture's
     * size.
     */
    public static final Image clockImage = ImageLoader.loadImage("/images/assets/bonus_clock.png");
    /**
     * Drawn on the view's top edge, 75 px right of hazards[0], while GameScreen's warning flag is
     * on. The flag only flips while that marker is above the view and is cleared once the marker
     * is below the top edge.
     */
    public static final Image warningImage = ImageLoader.loadImage("/images/assets/warning_sign.png");
    public static final Image SPRING_1 = ImageLoader.loadImage("/images/assets/spring_1.png");
    public static final Image SPRING_2 = ImageLoader.loadImage("/images/assets/spring_2.png");
    public static final Image SPRING_3 = ImageLoader.loadImage("/images/assets/spring_3.png");

    /* Banners, cursors, enemies, indicators and avatars of the stages. */
    public static final Image BANNER_COMMON = ImageLoader.loadImage("/images/assets/banner_common.png");
    public static final Image BANNER_SPECIAL = ImageLoader.loadImage("/images/assets/banner_special.png");
    public static final Image BANNER_STATE_0 = ImageLoader.loadImage("/images/assets/banner_state_0.png");
    public static final Image BANNER_STATE_1 = ImageLoader.loadImage("/images/assets/banner_state_1.png");
    public static final Image BANNER_STATE_2 = ImageLoader.loadImage("/images/assets/banner_state_2.png");
    public static final Image BANNER_STATE_3 = ImageLoader.loadImage("/images/assets/banner_state_3.png");
    public static final Image BANNER_STATE_4 = ImageLoader.loadImage("/images/assets/banner_state_4.png");
    public static final Image BANNER_STATE_5 = ImageLoader.loadImage("/images/assets/banner_state_5.png");
    public static final Image CURSOR_IDLE_A = ImageLoader.loadImage("/images/assets/cursor_idle_a.png");
    public static final Image CURSOR_IDLE_B = ImageLoader.loadImage("/images/assets/cursor_idle_b.png");
    public static final Image CURSOR_IDLE_C = ImageLoader.loadImage("/images/assets/cursor_idle_c.png");
    public static final Image CURSOR_IDLE_D = ImageLoader.loadImage("/images/assets/cursor_idle_d.png");
    public static final Image CURSOR_SELECT_A = ImageLoader.loadImage("/images/assets/cursor_select_a.png");
    public static final Image CURSOR_SELECT_B = ImageLoader.loadImage("/images/assets/cursor_select_b.png");
    public static final Image ENEMY = ImageLoader.loadImage("/images/assets/enemy.png");
    public static final Image ENEMY_TALL = ImageLoader.loadImage("/images/assets/enemy_tall.png");
    public static final Image INDICATOR_SHEET_A = ImageLoader.loadImage("/images/assets/indicator_a.png");
    public static final Image INDICATOR_SHEET_B = ImageLoader.loadImage("/images/assets/indicator_b.png");
    public static final Image INDICATOR_SHEET_C = ImageLoader.loadImage("/images/assets/indicator_c.png");
    public static final Image LEVEL_MARK_LOW = ImageLoader.loadImage("/images/assets/level_mark_low.png");
    public static final Image LEVEL_MARK_HIGH = ImageLoader.loadImage("/images/assets/level_mark_high.png");
    public static final Image AVATAR_BASE_1 = ImageLoader.loadImage("/images/assets/avatar_base_1.png");
    public static final Image AVATAR_BASE_2 = ImageLoader.loadImage("/images/assets/avatar_base_2.png");
    public static final Image AVATAR_BASE_3 = ImageLoader.loadImage("/images/assets/avatar_base_3.png");
    public static final Image AVATAR1_LEVEL_0 = ImageLoader.loadImage("/images/assets/avatar1_level_0.png");
    public static final Image AVATAR1_LEVEL_1 = ImageLoader.loadImage("/images/assets/avatar1_level_1.png");
    public static final Image AVATAR1_LEVEL_2 = ImageLoader.loadImage("/images/assets/avatar1_level_2.png");
    public static final Image AVATAR1_LEVEL_3 = ImageLoader.loadImage("/images/assets/avatar1_level_3.png");
    public static final Image AVATAR1_LEVEL_4 = ImageLoader.loadImage("/images/assets/avatar1_level_4.png");
    public static final Image AVATAR1_LEVEL_5 = ImageLoader.loadImage("/images/assets/avatar1_level_5.png");
    public static final Image AVATAR1_LEVEL_6 = ImageLoader.loadImage("/images/assets/avatar1_level_6.png");
    public static final Image AVATAR1_LEVEL_7 = ImageLoader.loadImage("/images/assets/avatar1_level_7.png");
    public static final Image AVATAR1_LEVEL_8 = ImageLoader.loadImage("/images/assets/avatar1_level_8.png");
    public static final Image AVATAR1_LEVEL_9 = ImageLoader.loadImage("/images/assets/avatar1_level_9.png");
    public static final Image AVATAR2_LEVEL_0 = ImageLoader.loadImage("/images/assets/avatar2_level_0.png");
    public static final Image AVATAR2_LEVEL_1 = ImageLoader.loadImage("/images/assets/avatar2_level_1.png");
    public static final Image AVATAR2_LEVEL_2 = ImageLoader.loadImage("/images/assets/avatar2_level_2.png");
    public static final Image AVATAR2_LEVEL_3 = ImageLoader.loadImage("/images/assets/avatar2_level_3.png");
    public static final Image AVATAR2_LEVEL_4 = ImageLoader.loadImage("/images/assets/avatar2_level_4.png");
    public static final Image AVATAR2_LEVEL_5 = ImageLoader.loadImage("/images/assets/avatar2_level_5.png");
    public static final Image AVATAR2_LEVEL_6 = ImageLoader.loadImage("/images/assets/avatar2_level_6.png");
    public static final Image AVATAR2_LEVEL_7 = ImageLoader.loadImage("/images/assets/avatar2_level_7.png");
    public static final Image AVATAR2_LEVEL_8 = ImageLoader.loadImage("/images/assets/avatar2_level_8.png");
    public static final Image AVATAR2_LEVEL_9 = ImageLoader.loadImage("/images/assets/avatar2_level_9.png");
    public static final Image AVATAR3_LEVEL_0 = ImageLoader.loadImage("/images/assets/avatar3_level_0.png");
    public static final Image AVATAR3_LEVEL_1 = ImageLoader.loadImage("/images/assets/avatar3_level_1.png");
    public static final Image AVATAR3_LEVEL_2 = ImageLoader.loadImage("/images/assets/avatar3_level_2.png");
    public static final Image AVATAR3_LEVEL_3 = ImageLoader.loadImage("/images/assets/avatar3_level_3.png");
    public static final Image AVATAR3_LEVEL_4 = ImageLoader.loadImage("/images/assets/avatar3_level_4.png");
    public static final Image AVATAR3_LEVEL_5 = ImageLoader.loadImage("/images/assets/avatar3_level_5.png");
    public static final Image AVATAR3_LEVEL_6 = ImageLoader.loadImage("/images/assets/avatar3_level_6.png");
    public static final Image AVATAR3_LEVEL_7 = ImageLoader.loadImage("/images/assets/avatar3_level_7.png");
    public static final Image AVATAR3_LEVEL_8 = ImageLoader.loadImage("/images/assets/avatar3_level_8.png");
    public static final Image AVATAR3_LEVEL_9 = ImageLoader.loadImage("/images/assets/avatar3_level_9.png");

    /* The stage hazards (PowerUpVisual) and traps (ObstacleVisual), one set for each stage. */
    public static final Image HAZARD_1 = ImageLoader.loadImage("/images/assets/hazard_1.png");
    /**
     * Like HAZARD_1, a sheet needing frames 0 and 1. GameScreen switches a hazard between them
     * every hazardToggleTime (3) timer counts, and only frame 1 hurts, within the sprite's box
     * less 50 px on each side. A 200 px wide hazard therefore has a harmful middle 100 px wide.
     */
    public static final Image HAZARD_2 = ImageLoader.loadImage("/images/assets/hazard_2.png");
    public static final Image HAZARD_3 = ImageLoader.loadImage("/images/assets/hazard_3.png");
    /**
     * The trap's top part. GameScreen steps the trap's cycle by comparing the top sprite's frame
     * sequence, and puts it back on trapIdleFrames (frame 0) after each strike and when the trap
     * drops below the view.
     */
    public static final Image TRAP_TOP_1 = ImageLoader.loadImage("/images/assets/trap_top_1.png");
    public static final Image TRAP_TOP_2 = ImageLoader.loadImage("/images/assets/trap_top_2.png");
    public static final Image TRAP_TOP_3 = ImageLoader.loadImage("/images/assets/trap_top_3.png");
    /**
     * The trap's lower part, whose whole box hurts while it shows the strike frames. When a helmet
     * or skin-power charge takes that hit, trapAchievement is awarded if it is not already set.
     */
    public static final Image TRAP_BOTTOM_1 = ImageLoader.loadImage("/images/assets/trap_bottom_1.png");
    public static final Image TRAP_BOTTOM_2 = ImageLoader.loadImage("/images/assets/trap_bottom_2.png");
    public static final Image TRAP_BOTTOM_3 = ImageLoader.loadImage("/images/assets/trap_bottom_3.png");
    /* The cut-scene character of AnimStateSelector: two frames for each of its seven states. */
    public static final Image STATE_CHARACTER = ImageLoader.loadImage("/images/assets/state_character.png");
}
