import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field and method here is static, so the view is one shared state: loadStage fills it,
 * update advances it once per tick, paint reads it, and releaseResources drops the large assets.
 */
public final class PitchView {
    /**
     * Height of the clip used for world drawing; loadStage sets it to 240, and update centres
     * cameraY on half of this value, not on half of screenHeight.
     */
    private static int viewHeight;
    /**
     * Counts painted frames; paint increments it as its last step. update treats the value 1 in
     * phase 8 as the moment to snap the camera and waits until it passes 22. Marker blinking tests
     * its low bit, and the flashing card on the name bar uses frameCounter % 12 < 6, so it shows
     * for 6 frames out of every 12.
     */
    public static int frameCounter;
    public static boolean redrawPending;
    /**
     * Scales a height z into a vertical screen shift as z * tiltScale >> 16; because it is
     * negative, height moves points up the screen. For z = 1000 the shift is -3780000 >> 16 = -58
     * pixels.
     */
    private static int tiltScale = -3780;
    /**
     * projW, projC, offX, offY, projF, projG and projH are read only by projectToScreen and are
     * the fixed constants of its perspective mapping.
     */
    private static int projW = 329472;
    private static int projC = 99840;
    private static int offX = 147;
    private static int offY = 16;
    private static int projF = 129;
    private static int projG = 286305;
    /**
     * Evaluates once at class load: 99840 / 24622 is about 4.0549, times 256 gives 1038 after
     * truncation, so projectToScreen scales x by 1038/256.
     */
    private static int projH = (int) (projC / 24622.0F * 256.0F);
    /**
     * Top-left of the visible window in projected screen space; posTable entries, pitch lines,
     * boards, nets and corner flags all subtract it to become screen-relative.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Four kit colours, two per team at indices team << 1 and (team << 1) + 1, filled by
     * initTeamColors in stage 1; stage 3 feeds the first two into the manager palette, so stage 1
     * must run before stage 3.
     */
    private static int[] teamColors;
    private static Image bounceSpotImage;
    private static Image ballImage;
    public static int auxValue;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The line arrays hold flat x,y pairs already in projected coordinates; drawLines subtracts
     * the camera from them directly and joins consecutive points.
     */
    private static int[] centreCircle;
    private static int[] penaltyAreaLeft;
    private static int[] penaltyAreaRight;
    private static int[] goalAreaLeft;
    private static int[] goalAreaRight;
    private static int[] pitchOutline;
    /**
     * Board tables are indexed board << 1 for x and (board << 1) + 1 for y; paint reads ten
     * boards, so each array needs at least 20 entries.
     */
    private static int[] boardSizes;
    private static int[] boardCentres;
    private static int[] boardSources;
    /**
     * Set after the stage 3 loads so the pitch line and board files are read once;
     * releaseResources leaves these arrays and this flag alone.
     */
    private static boolean pitchDataLoaded;
    private static Misc cornerSprite;
    private static int cornerW;
    private static int cornerH;
    /**
     * Four projected corner positions, not camera-relative; cornerScreenPosInit fills them in
     * stage 4 and update copies them into posTable slots 55 to 58 each tick.
     */
    private static int[][] cornerPositions;
    /**
     * Pitch x,y of the four posts; update projects them each tick into posTable slots 50 to 53,
     * which the visibility filter turns into net draw kinds 8 to 11.
     */
    private static int[][] goalPosts = {{Engine.POST_LEFT, 0}, {Engine.POST_RIGHT, 0}, {Engine.POST_LEFT, Engine.LENGTH}, {Engine.POST_RIGHT, Engine.LENGTH}};
    private static Misc netSprite;
    private static int netW;
    private static int netH;
    /**
     * Projected x,y pairs for the four net sprites, indexed net << 1; drawSprites subtracts the
     * camera from them instead of using posTable.
     */
    private static int[] netPositions;
    /**
     * Look-ahead offsets added to or subtracted from the projected camera target when the ball
     * carrier faces across the screen; with screenWidth 320, stage 6 computes 320 * 1000 / 350 /
     * 10 = 91 for the large step and 32 for the plain ones.
     */
    private static int speedStepLarge;
    private static int speedNegStepX;
    private static int speedStepX;
    /**
     * rampMax equals the frame rate; rampValue climbs toward it one tick at a time after a change
     * of look-ahead kind, and update scales each camera step by rampValue / rampMax so the camera
     * eases in.
     */
    private static int rampMax;
    private static int rampValue;
    private static int lastRampKind;
    /**
     * Scripted paths move the camera in pathSteps equal steps of (pathDirX, pathDirY) from (pathX,
     * pathY); pathIndex counts steps taken.
     */
    private static boolean scriptedPath;
    private static int pathX;
    private static int pathY;
    private static int pathDirX;
    private static int pathDirY;
    private static int pathIndex;
    private static int pathSteps;
    /**
     * Updated only when a scripted path is planned, so a new path is computed just on the first
     * tick after cameraMode changes.
     */
    private static int lastCameraMode;
    /**
     * Reset to 7 each tick and raised by some modes. The eased branch multiplies it by 16 before
     * use, so 7 allows at most 112 pixels of movement per tick, while the scripted branch uses it
     * unshifted as pixels per path step.
     */
    private static int cameraSpeedLimit;
    /**
     * Camera behaviour chosen each tick: 0 follows the ball, 1 follows the holder, 2 follows
     * focusPlayer, 3 keeps a fixed target, 10 follows the pass target, 11 runs the sweep, 12 sits
     * 768 units off focusPlayer in x, 13 follows the team cursor.
     */
    private static int cameraMode;
    /**
     * Entity array whose [0] and [1] are pitch x and y; modes 2 and 12 read it without a null
     * check, so each branch that selects those modes assigns it or drops back to mode 0.
     */
    private static int[] focusPlayer;
    private static int targetX;
    private static int targetY;
    private static int sweepSide;
    /**
     * When set, the target is clamped to x 1536..21806 and y 0..Engine.LENGTH before projection.
     */
    private static boolean clampTarget;
    /**
     * When directX or directY is set the camera skips projection on that axis and the axes swap:
     * cameraX comes from targetY and cameraY from targetX.
     */
    private static boolean directY;
    private static boolean directX;
    /**
     * Makes the next tick jump straight to the target without easing; update clears it after one
     * use.
     */
    private static boolean snapCamera;
    /**
     * Camera position from the previous tick, the base that easing and scripted steps move from.
     */
    private static int prevX;
    private static int prevY;
    /**
     * Output of projectToScreen, overwritten by every call, so callers copy both values before
     * projecting again.
     */
    public static int[] projectedPos = new int[2];
    /**
     * When positive, enables the drifting particle layer and changes the palette chosen for the
     * second player sprite layer.
     */
    public static int crowdCount;
    /**
     * 48 particles; particleLayer picks 0 to 2, which indexes particleW {2,4,8} and particleH
     * {4,8,16} for size and speed and sets the parallax weight.
     */
    private static int[] particleX;
    private static int[] particleY;
    private static int[] particleLayer;
    private static int[] particleW;
    private static int[] particleH;
    private static int[][] particleColors;
    /**
     * Camera x at the last paint; update shifts particles by the camera movement since then,
     * weighted by layer.
     */
    private static int lastCameraX;
    /**
     * Sign gives the drift direction and magnitude gives how many movement passes update runs per
     * tick; initParticles sets it to 1.
     */
    private static int windDir;
    private static Misc skillBar;
    /**
     * 40 by 8 ARGB pixels of the meter overlay, indexed x + row * 40, so 320 entries.
     */
    private static int[] barPixels = new int[320];
    private static Misc pointersSprite;
    /**
     * Four x,y screen pairs for pointer markers 0 to 3, set by drawSprites from draw kinds 4 to 7;
     * -999 in both halves means the marker is unset this frame.
     */
    private static short[] markerPos;
    /**
     * Per-marker toggle so a blinking marker alternates between frames 1 and 4 on odd frames.
     */
    private static boolean[] toggledFlags;
    /**
     * Pointer frame for the selected-player marker, chosen by update from which link of the
     * controlled player the selection matches.
     */
    private static int selectedMarkerFrame;
    private static Misc offsideImage;
    private static int[] markerScreenPos = new int[2];
    private static Misc penaltiesSprite;
    /**
     * Six-character buffer laid out as mm:ss, starting as " 00:00"; the penalty tally rewrites it
     * with the shootout score when that view is active.
     */
    public static TextBuffer scoreText;
    /**
     * Two characters for one team's goal count, reused for both teams in turn.
     */
    private static TextBuffer digitText;
    private static Misc scoreImage;
    private static Misc nameBar;
    private static Misc cardsSprite;
    private static Misc plrBar;
    private static int cardOffset;
    /**
     * scoreTop and the row values below fix the HUD layout; loadHudStage sets defaults and
     * loadStage 0 moves the name row up above the bottom touch controls.
     */
    private static int scoreTop;
    private static int nameRowY;
    private static int scoreTextY;
    private static int nameTextY;
    private static int cardRowY;
    /**
     * 36 bytes, read as four sets of nine: three shades times three colour channels, selected in
     * buildPalette by colors[7] * 9.
     */
    private static final byte[] presetShades = {0, 0, 0, 43, 57, 50, 58, 104, 34, 40, 87, -96, 57, 107, -74, 79, -127, 92, -80,
            0, 0, -52, 28, 27, -106, 88, 15, -40, -37, -46, -15, -14, -11, -86, -58, 120};
    private static Misc[] ballSprites;
    /**
     * Indexed [group][layer]: three animation groups, each drawn as five palette layers stacked in
     * order; the group comes from bits 6 and 7 of the draw flags.
     */
    private static Misc[][] playerSprites;
    private static Misc[] legSprites;
    /**
     * Despite the names, these hold the full frame-0 width of goalkeeper layer 2 and frame-0
     * height of goalkeeper layer 0; update uses them as off-screen margins when culling players.
     */
    public static int playerHalfW;
    public static int playerHalfH;
    /**
     * Seven bytes per animation: [0] a bit mask whose set-bit count is the number of direction
     * blocks, [1] the sprite group, [2] 1 for looping, [3] and [4] offset and span timings, [5]
     * ticks per frame and [6] the frame count.
     */
    private static byte[][] frameData;
    /**
     * Sprite frame numbers indexed [animation][direction 0..7][frame]; directions absent from the
     * file stay null, which getFrameIndex works around.
     */
    public static short[][][] frameLists;
    /**
     * Per group, maps a body frame to a leg frame; drawPlayer skips the leg layers when the mapped
     * value is not below the table length.
     */
    private static short[][] animLookups;
    private static int[] skinColors;
    private static int[] hairColors;
    /**
     * Kit colours per team for palette slots 0 to 4; stage 0 reads rows 0 and 1.
     */
    public static int[][] teamSetup = new int[3][5];
    /**
     * Banner state machine: 0 slides in, 1 flips the icon, 2 holds, 3 flips the icon back, 4
     * slides out, 5 is hidden.
     */
    public static int bannerState;
    private static int iconWidth = 36;
    private static final int halfIconWidth;
    private static Image[] boxIcons;
    private static int iconStart;
    private static int iconIndex;
    /**
     * charCount = 10 * frameRate / 24 and textStep = screenWidth / charCount, so at 24 frames per
     * second the banner moves 32 pixels per tick, and at 12 it moves 64.
     */
    private static int charCount;
    private static int textStep;
    private static int bannerX;
    private static int bannerY;
    /**
     * Icon width as a percentage from 0 to 100, moved by bannerSpeed * bannerDir each tick in
     * states 1 and 3; paint draws the icon at full size only at 100 or more.
     */
    private static int bannerProgress;
    private static int bannerDir;
    public static int bannerSpeed;
    private static TextBuffer bannerText;
    private static int textLength;
    private static int bannerStyle;
    private static int bannerMode;
    /**
     * Eight layout counters filled by Screen.layoutText; showMessage zeroes them first, and state
     * 2 waits for [7] to be 1 before leaving the hold for wrapped styles.
     */
    private static int[] bannerCounts;
    /**
     * Last text id and index shown; showMessage ignores a request repeating both, and
     * resetMessageKeys clears them.
     */
    private static int lastTextId;
    private static int lastTextIndex;
    /**
     * Ticks the banner holds in state 2; it must fall below zero before the slide-out can start.
     */
    private static int bannerHold;
    /**
     * Event messages: selectEventMessage picks eventTextId and eventTextIndex and arms eventTimer;
     * update shows the text while eventPending and re-picks when the timer reaches zero.
     */
    private static int eventDelay;
    private static boolean eventPending;
    private static int eventTextIndex;
    private static int eventTextId;
    private static int eventTimer;
    private static int eventType;
    public static int bannerSpan;
    private static Misc managerSprite;
    /**
     * managerPose selects a pair of sprite frames at (pose << 1) and (pose << 1) + 1; managerTick
     * counts ticks within the pair and managerFrameDurations gives each pose's ticks per frame.
     */
    private static int managerPose;
    private static final int[] managerFrames;
    private static int managerTick;
    private static int[] managerFrameDurations;
    public static int commentIndex;
    private static int commentTextId;
    private static int commentKey;
    public static int bannerSpeedChars;
    /**
     * 128 screen positions per tick: 0..21 players as team * 11 + index, 44 ball shadow, 45 ball,
     * 46..49 pointer anchors, 50..53 posts, 54 the extra player, 55..58 corners, 75 the referee;
     * NO_POS marks an unused slot.
     */
    private static int[][] posTable;
    /**
     * Visible entries as {draw kind, team or sub-index, player index, posTable slot}; drawCount is
     * how many are filled.
     */
    private static int[][] drawList;
    private static int drawCount;
    /**
     * One slot per two pixels of depth holding a drawList index or -1; walking it from low to high
     * draws back to front, and the byte type limits stored indexes to 127.
     */
    private static byte[] drawOrder;
    /**
     * Computed in stage 0 as ((240 + 1) & ~1) + 40 >> 1 = 140 buckets, covering depths 0 to 279 so
     * the marker depths up to screenHeight + 39 fit.
     */
    private static int bucketCount;
    /**
     * Ground-level screen Y per posTable slot, used as the sort depth so a raised ball or jumping
     * player sorts by where it stands.
     */
    private static int[] screenYs;
    /**
     * Value stored in posTable x to mark an empty slot; the camera subtraction and the marker
     * visibility test both skip it.
     */
    private static int NO_POS;
    /**
     * 84 ticks, halved to 42 at 12 frames per second so the on-screen time stays the same.
     */
    private static int messageDuration;
    private static Misc touchControlsSprite;
    /**
     * buttonSize is the large button sprite width plus 20, the extra giving the hit box 10 pixels
     * of slack on each side; buttonSmallSize is the frame-18 width used for the bottom corner
     * buttons.
     */
    private static int buttonSize;
    private static int buttonSmallSize;
    private static int buttonTop;
    /**
     * Set in stage 0; getCursorMaxY uses it to decide whether the aiming cursor may go down to
     * near the bottom edge.
     */
    private static boolean topHud;
    private static Misc setPieceSprite;
    /**
     * Nine-value copy of the ball state that drawTrajectory steps through a simulated flight,
     * leaving Engine.ball itself unread after the copy.
     */
    private static int[] flightBuf;
    /**
     * fadeLevel runs 0 (clear) to 255 (fully covered); fadeState reports 2 when clear, 1 when
     * covered and 0 in between.
     */
    private static int fadeLevel;
    public static int fadeState;
    private static boolean fadeIn;
    private static int refereeFlags;
    private static int cardFlags;
    public static int refDelay;
    protected static int[] refereeFrames;
    protected static int[] refereeSteps;
    /**
     * Frame sequence for the referee card scene; update advances cardsCounter through it every
     * refDelay ticks and stops at cardsBase, the sequence length.
     */
    private static int[] cardsOrder;
    private static int cardsCounter;
    private static int cardsBase;
    private static int cardsTimer;
    private static Misc refereeSprite;
    private static Misc refereeCardSprite;
    /**
     * Pitch position the referee is drawn at, set by startRefereeCards and projected into posTable
     * slot 75 each tick.
     */
    private static int refereePitchX;
    private static int refereePitchY;
    public static boolean cardsDone;

    static {
        // Runs after the field initialisers, so iconWidth is already 36 and halfIconWidth becomes
        // 18.
        halfIconWidth = iconWidth / 2;
        managerFrames = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        NO_POS = -99999;
        flightBuf = new int[9];
    }

    /**
     * Loads one group of resources per call; stage 0 also loads HUD stage 0 via loadHudStage, so
     * the HUD images exist before the layout lines below read them. Any exception sets
     * GameCanvas.errorFlag to 1 and leaves that stage partly loaded.
     */
    public static void loadStage(int stage) {
        try {
            // The view size is fixed here, and posTable culling, particle respawns and hit tests
            // all depend on these values.
            screenWidth = 320;
            screenHeight = 240;
            viewHeight = 240;
            redrawPending = true;
            loadHudStage(stage);
            switch (stage) {
                case 0: {
                    touchControlsSprite = Misc.load("/touchcontrols.spr");
                    // buttonTop sits at least 10 pixels down and below the score image, which
                    // loadHudStage 0 has just loaded.
                    buttonSize = touchControlsSprite.getFrameWidth(0) + 20;
                    buttonSmallSize = touchControlsSprite.getFrameWidth(18);
                    buttonTop = MathUtil.max(10, scoreTop + scoreImage.getFrameHeight(0));
                    // Replaces the row loadHudStage set, raising the name bar above the bottom
                    // touch controls; the card row stays 12 pixels below it.
                    nameTextY = nameRowY = screenHeight - nameBar.getFrameHeight(0) - touchControlsSprite.getFrameHeight(18) - 1;
                    cardRowY = nameRowY + 12;
                    topHud = true;
                    // A fresh match starts fully covered and fading in; the single updateFade call
                    // makes the first step from 255 to 239.
                    if (!Screen.resumed) {
                        fadeLevel = 255;
                        fadeIn = true;
                        updateFade();
                    }
                    skinColors = new int[]{16766881, 9002575, 12884600, 10859450};
                    hairColors = new int[]{15654246, 7820353, 2236962, 12679976};
                    playerSprites = new Misc[3][5];
                    legSprites = new Misc[3];
                    // Nine colour slots as buildPalette expects: 0..4 kit, 5 and 6 further layer
                    // colours, 7 a presetShades set number, 8 the hair colour.
                    int[] colors = new int[9];
                    colors[7] = 0;
                    colors[0] = teamSetup[1][0];
                    colors[1] = teamSetup[1][1];
                    colors[2] = teamSetup[1][2];
                    colors[3] = teamSetup[1][3];
                    colors[4] = teamSetup[1][4];
                    String prefix = "/fifa10_large_";
                    // Two 93-byte palettes back to back, home then away, so the base layer sprites
                    // can carry both team palettes.
                    byte[] palette = new byte[186];
                    colors[0] = teamSetup[0][0];
                    colors[1] = teamSetup[0][1];
                    colors[2] = teamSetup[0][2];
                    colors[3] = teamSetup[0][3];
                    colors[4] = teamSetup[0][4];
                    byte[] homePalette = buildPalette(colors);
                    colors[0] = teamSetup[1][0];
                    colors[1] = teamSetup[1][1];
                    colors[2] = teamSetup[1][2];
                    colors[3] = teamSetup[1][3];
                    colors[4] = teamSetup[1][4];
                    byte[] awayPalette = buildPalette(colors);
                    // The pg00 sprites below load with palette count 2 and 31 colours, taking both
                    // halves; the later layers load with count 1 and use only the first half,
                    // which each step below overwrites.
                    System.arraycopy(homePalette, 0, palette, 0, 93);
                    System.arraycopy(awayPalette, 0, palette, 93, 93);
                    playerSprites[2][0] = Misc.loadWithPalette(prefix + "goalkeeper_pg00.spr", palette, 0, 31, 2, false);
                    playerSprites[1][0] = Misc.loadWithPalette(prefix + "outfield_pg00.spr", palette, 0, 31, 2, false);
                    playerSprites[0][0] = Misc.loadWithPalette(prefix + "default_group_pg00.spr", palette, 0, 31, 2, false);
                    legSprites[0] = Misc.loadWithPalette("/legs_pg00.spr", palette, 0, 31, 2, false);
                    byte[] layerPalette;
                    // With particles enabled slot 5 takes the home colour teamSetup[0][3];
                    // otherwise it takes the first skin colour before the pg01 layer is built.
                    if (crowdCount > 0) {
                        colors[5] = teamSetup[0][3];
                        layerPalette = buildPalette(colors);
                        colors[5] = teamSetup[1][3];
                        buildPalette(colors);
                    } else {
                        colors[5] = skinColors[0];
                        layerPalette = buildPalette(colors);
                    }
                    System.arraycopy(layerPalette, 0, palette, 0, 93);
                    playerSprites[2][1] = Misc.loadWithPalette(prefix + "goalkeeper_pg01.spr", palette, 0, 31, 1, false);
                    playerSprites[1][1] = Misc.loadWithPalette(prefix + "outfield_pg01.spr", palette, 0, 31, 1, false);
                    playerSprites[0][1] = Misc.loadWithPalette(prefix + "default_group_pg01.spr", palette, 0, 31, 1, false);
                    // From here slot 6 holds a skin colour, which buildPalette expands to six
                    // shades; this layer also colours the leg skin sprite.
                    colors[6] = skinColors[0];
                    layerPalette = buildPalette(colors);
                    System.arraycopy(layerPalette, 0, palette, 0, 93);
                    playerSprites[2][2] = Misc.loadWithPalette(prefix + "goalkeeper_pg02.spr", palette, 0, 31, 1, false);
                    playerSprites[1][2] = Misc.loadWithPalette(prefix + "outfield_pg02.spr", palette, 0, 31, 1, false);
                    playerSprites[0][2] = Misc.loadWithPalette(prefix + "default_group_pg02.spr", palette, 0, 31, 1, false);
                    legSprites[1] = Misc.loadWithPalette("/legskin.spr", palette, 0, 31, 1, false);
                    // Slot 8 is set to the second hair colour for the pg03 layer.
                    colors[8] = hairColors[1];
                    layerPalette = buildPalette(colors);
                    System.arraycopy(layerPalette, 0, palette, 0, 93);
                    playerSprites[2][3] = Misc.loadWithPalette(prefix + "goalkeeper_pg03.spr", palette, 0, 31, 1, false);
                    playerSprites[1][3] = Misc.loadWithPalette(prefix + "outfield_pg03.spr", palette, 0, 31, 1, false);
                    playerSprites[0][3] = Misc.loadWithPalette(prefix + "default_group_pg03.spr", palette, 0, 31, 1, false);
                    // Picks preset shade set 0 for slot 7 before the last layer is built.
                    colors[7] = 0;
                    layerPalette = buildPalette(colors);
                    System.arraycopy(layerPalette, 0, palette, 0, 93);
                    playerSprites[2][4] = Misc.loadWithPalette(prefix + "goalkeeper_pg04.spr", palette, 0, 31, 1, false);
                    playerSprites[1][4] = Misc.loadWithPalette(prefix + "outfield_pg04.spr", palette, 0, 31, 1, false);
                    playerSprites[0][4] = Misc.loadWithPalette(prefix + "default_group_pg04.spr", palette, 0, 31, 1, false);
                    legSprites[2] = Misc.loadWithPalette("/legs_pg01.spr", palette, 0, 31, 1, false);
                    animLookups = new short[3][];
                    animLookups[2] = Resources.loadShorts(prefix + "goalkeeper_lookup", false);
                    animLookups[1] = Resources.loadShorts(prefix + "outfield_lookup", false);
                    animLookups[0] = Resources.loadShorts(prefix + "default_group_lookup", false);
                    // These frame sizes serve as the culling margins in update, so they are read
                    // after the sprites above have loaded.
                    playerHalfW = playerSprites[2][2].getFrameWidth(0);
                    playerHalfH = playerSprites[2][0].getFrameHeight(0);
                    System.gc();
                    // Sized 128 to match the slot layout update writes; update cannot run until
                    // stage 0 has allocated these arrays.
                    posTable = new int[128][2];
                    drawList = new int[128][4];
                    drawOrder = new byte[bucketCount = (screenHeight + 1 & ~1) + 40 >> 1];
                    screenYs = new int[128];
                    break;
                }
                case 1:
                    initTeamColors();
                    break;
                case 2:
                    netSprite = Misc.load("/net_multibox_new_lowheap.spr");
                    // The four net positions are read with the sprite so drawSprites can place
                    // each net by its frame number.
                    netPositions = Resources.loadInts("/ad21.bin", true);
                    netW = netSprite.getFrameWidth(0);
                    netH = netSprite.getFrameHeight(0);
                    System.gc();
                    ballImage = Resources.loadImage("/sfball.png");
                    bounceSpotImage = Resources.loadImage("/bouncespot.png");
                    ballSprites = new Misc[3];
                    ballSprites[2] = Misc.load("/ball_goalkeeper.spr");
                    ballSprites[0] = Misc.load("/ball_common.spr");
                    ballSprites[1] = Misc.load("/ball_outfield.spr");
                    break;
                case 3: {
                    // The animation file chosen depends on GameCanvas.scene at this moment.
                    loadAnimationData();
                    int[] kit = new int[2];
                    kit[0] = teamColors[0];
                    kit[1] = teamColors[1];
                    // Builds a 27-byte palette: three leading zero bytes, then four shades of each
                    // of the first two kit colours.
                    byte[] kitShades = buildManagerPalette(kit, 9, 4, true);
                    byte[] managerPalette = new byte[27];
                    System.arraycopy(kitShades, 0, managerPalette, 0, 27);
                    managerSprite = Misc.loadWithPalette("/manager.spr", managerPalette, 0, 9, 1, false);
                    managerFrameDurations = new int[]{12, 6, 3, 8, 6, 6};
                    // 120 at normal speed, halved at 12 frames per second.
                    bannerSpeedChars = 120;
                    if (GameCanvas.frameRate == 12) {
                        bannerSpeedChars /= 2;
                    }
                    byte[] refereePalette = Resources.readBytes("/refereepal.bin");
                    // Bytes 4 and 5 are a little-endian byte count of the palette data, divided by
                    // 3 for RGB colours; the colour data starts at offset 8, the offset passed to
                    // loadWithPalette.
                    int refereeColorCount = (refereePalette[4] & 0xff | (refereePalette[5] & 0xff) << 8) / 3;
                    refereeSprite = Misc.loadWithPalette("/referee.spr", refereePalette, 8, refereeColorCount, 1, true);
                    byte[] cardPalette = Resources.readBytes("/ref_cardpal.bin");
                    int cardColorCount = (cardPalette[4] & 0xff | (cardPalette[5] & 0xff) << 8) / 3;
                    refereeCardSprite = Misc.loadWithPalette("/ref_card.spr", cardPalette, 8, cardColorCount, 2, true);
                    // Referee frame tables are allocated here and cleared by releaseResources.
                    refereeFrames = new int[]{0, 0, 0, 0, 1, 2, 3, 3, 3, 3, 3, 3, 3, 3, 2, 1, 0, 0, 0, 0};
                    refereeSteps = new int[]{0, 0, 0, 0, 1, 2, 3, 3, 3, 3, 2, 1, -1, 1, 2, 3, 3, 3, 3, 3, 3, 2, 1, 0, 0, 0};
                    setPieceSprite = Misc.load("/setpiece.spr");
                    // Guards the line and board files so a repeated stage 3 does not reread them.
                    if (!pitchDataLoaded) {
                        centreCircle = Resources.loadInts("/ad05.bin", true);
                        penaltyAreaLeft = Resources.loadInts("/ad06.bin", true);
                        penaltyAreaRight = Resources.loadInts("/ad07.bin", true);
                        goalAreaLeft = Resources.loadInts("/ad08.bin", true);
                        goalAreaRight = Resources.loadInts("/ad09.bin", true);
                        pitchOutline = Resources.loadInts("/ad10.bin", true);
                        boardSizes = Resources.loadInts("/ad11.bin", true);
                        boardCentres = Resources.loadInts("/ad12.bin", true);
                        boardSources = Resources.loadInts("/ad13.bin", true);
                        pitchDataLoaded = true;
                    }
                    break;
                }
                case 4:
                    cornerSprite = Misc.load("/corner_flag.spr");
                    cornerW = cornerSprite.getFrameWidth(0);
                    cornerH = cornerSprite.getFrameHeight(0);
                    // Needs the projection constants only, so it can run before any camera
                    // position exists.
                    cornerScreenPosInit();
                    break;
                case 6: {
                    messageDuration = 84;
                    // Halved at 12 frames per second so messages stay up for the same time.
                    if (GameCanvas.frameRate == 12) {
                        messageDuration /= 2;
                    }
                    // In game mode 2 the camera starts centred on the fixed point 12311,16007
                    // instead of easing from its old position.
                    if (Units.gameMode == 2) {
                        targetX = 12311;
                        targetY = 16007;
                        projectToScreen(targetX, targetY, 0);
                        cameraX = projectedPos[0] - (screenWidth >> 1);
                        cameraY = projectedPos[1] - (screenHeight >> 1);
                    }
                    // At 24 frames per second rampMax is 24, so a full ease-in takes one second;
                    // the look-ahead steps scale with screen width.
                    rampMax = GameCanvas.frameRate;
                    speedStepLarge = screenWidth * 1000 / 350 / 10;
                    speedNegStepX = -(screenWidth / 10);
                    speedStepX = screenWidth / 10;
                    Resources.loadInts("/ad22.bin", true);
                    // Must follow the screen size settings above, since particles are placed using
                    // screenHeight.
                    initParticles();
                    redrawPending = true;
                    break;
                }
                default:
                    break;
            }
            System.gc();
            return;
        } catch (Exception e) {
            GameCanvas.errorFlag = 1;
            return;
        }
    }

    /**
     * Computes screen-projected positions for the four pitch corner
     * flags and stores the resulting (x,y) pairs in cornerPositions.
     */
    private static void cornerScreenPosInit() {
        // Slot order is corner 0 at (0,0), 1 at (0,LENGTH), 2 at (WIDTH,0), 3 at (WIDTH,LENGTH),
        // and drawSprites passes the same index as the flag sprite frame.
        cornerPositions = new int[4][2];
        projectToScreen(0, 0, 0);
        cornerPositions[0][0] = projectedPos[0];
        cornerPositions[0][1] = projectedPos[1];

        projectToScreen(0, Engine.LENGTH, 0);
        cornerPositions[1][0] = projectedPos[0];
        cornerPositions[1][1] = projectedPos[1];

        projectToScreen(Engine.WIDTH, 0, 0);
        cornerPositions[2][0] = projectedPos[0];
        cornerPositions[2][1] = projectedPos[1];

        projectToScreen(Engine.WIDTH, Engine.LENGTH, 0);
        cornerPositions[3][0] = projectedPos[0];
        cornerPositions[3][1] = projectedPos[1];
    }

    /**
     * Drops the large assets and draw arrays while keeping pitch line data, animation tables and
     * team colours; update indexes posTable and cornerPositions, so stages 0 and 4 must run again
     * before the next update.
     */
    public static void releaseResources() {
        try {
            playerSprites = null;
            legSprites = null;
            managerSprite = null;
            refereeSprite = null;
            refereeCardSprite = null;
            refereeFrames = null;
            refereeSteps = null;
            posTable = null;
            drawList = null;
            drawOrder = null;
            screenYs = null;
            cornerSprite = null;
            cornerPositions = null;
            skillBar = null;
            pointersSprite = null;
            offsideImage = null;
            markerPos = null;
            scoreText = null;
            digitText = null;
            scoreImage = null;
            nameBar = null;
            cardsSprite = null;
            plrBar = null;
            penaltiesSprite = null;
            boxIcons = null;
            bannerText = null;
            bannerCounts = null;
            ballImage = null;
            bounceSpotImage = null;
            ballSprites = null;
            netSprite = null;
            setPieceSprite = null;
            touchControlsSprite = null;
            System.gc();
            return;
        } catch (Exception e) {
            GameCanvas.errorFlag = 1;
            return;
        }
    }

    /**
     * One camera and scene tick; it does nothing in scene 7. It picks a camera mode from the match
     * phase, turns that mode into a target, projects and eases the camera, fills posTable, culls
     * into drawList, sorts into drawOrder, and advances messages, manager, cards, banner, fade and
     * particles.
     */
    public static void update() {
        if (GameCanvas.scene != 7) {
            Engine.ball[9] = 0;
            // Per-tick defaults that the phase and mode code below may override, so a mode's
            // special settings last only while it keeps being chosen.
            directY = false;
            directX = false;
            cameraSpeedLimit = 7;
            scriptedPath = false;
            switch (Units.matchPhase) {
                case 1:
                    switch (Units.phaseStep) {
                        case 1:
                            // Reassigning only on entry keeps focusPlayer from being reset on each
                            // tick of the same step.
                            if (cameraMode != 2) {
                                cameraMode = 2;
                                focusPlayer = Engine.players[0][0];
                                clampTarget = false;
                            }
                            break;
                        case 2:
                            // The first period keeps a fixed target; later periods follow the
                            // ball.
                            if (Units.period == 0) {
                                cameraMode = 3;
                                targetX = 12311;
                                targetY = 8003;
                                break;
                            }
                            cameraMode = 0;
                            break;
                        case 3:
                        case 4:
                            cameraMode = 0;
                            break;
                        case 8:
                            if (cameraMode != 12) {
                                cameraMode = 12;
                                focusPlayer = Engine.players[Units.highlightTeam][Units.highlightIndex];
                                clampTarget = false;
                            }
                            break;
                        case 20:
                            cameraMode = 0;
                            clampTarget = false;
                            break;
                        case 31:
                            // The guard tests Units.eventPlayer but the camera follows
                            // Units.bookedPlayer.
                            if (Units.eventPlayer != null) {
                                cameraMode = 2;
                                focusPlayer = Units.bookedPlayer;
                                snapCamera = false;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    // In game mode 2 the camera follows any ball holder regardless of distance,
                    // and drops to ball-following with a clamped target when play stops.
                    if (Units.gameMode == 2) {
                        if (!Units.isOutOfPlay() && !Engine.isGoalScored() && !Engine.isBallOut()) {
                            if ((focusPlayer = Engine.getBallHolder()) != null) {
                                cameraMode = 2;
                                break;
                            }
                            cameraMode = 0;
                            break;
                        }
                        cameraMode = 0;
                        clampTarget = true;
                        break;
                    }
                    if (!Units.isOutOfPlay() && !Engine.isGoalScored() && !Engine.isBallOut()) {
                        // Follows the holder only within distance 512 after the >> 8, which is a
                        // raw distance below 131072; otherwise the ball itself is followed.
                        if ((focusPlayer = Engine.getBallHolder()) != null && MathUtil.distance(focusPlayer, Engine.ball) >> 8 < 512) {
                            cameraMode = 2;
                            break;
                        }
                        cameraMode = 0;
                        break;
                    }
                    if (Units.isOutOfPlay()) {
                        cameraMode = 0;
                        clampTarget = true;
                        break;
                    }
                    // Reached when play is live but a goal or ball-out is flagged; mode 1 then
                    // prefers whoever holds the ball.
                    cameraMode = 1;
                    clampTarget = true;
                    break;
                case 5:
                    // A set-piece taker whose [28] is 11 is followed directly; otherwise the
                    // camera follows the taker's pass target while the attacking team is in state
                    // 2 and unlocked.
                    if (Units.setPieceTaker != null && Units.setPieceTaker[28] == 11) {
                        cameraMode = 2;
                        focusPlayer = Units.setPieceTaker;
                        break;
                    }
                    if (Engine.getTeamState(Units.attackingTeam) == 2 && !Units.teams[Units.attackingTeam].locked) {
                        cameraMode = 2;
                        if ((focusPlayer = Engine.getPassTarget(Units.setPieceTaker)) == null) {
                            cameraMode = 0;
                        }
                        break;
                    }
                    cameraMode = 0;
                    break;
                case 6:
                case 9:
                    if (Engine.getTeamState(Units.attackingTeam) == 2) {
                        // Step 27 follows the cursor when active, else the pass target; the meter,
                        // run-up and follow steps follow the taker; steps 26 and 17 follow the
                        // cursor or the pass target; other steps follow the ball.
                        if (Units.phaseStep == 27) {
                            if (Units.teams[Units.attackingTeam].cursorActive != 0) {
                                cameraMode = 13;
                            } else if (Units.passTarget != null) {
                                cameraMode = 10;
                            }
                        } else if (Units.phaseStep != Units.METER && Units.phaseStep != Units.RUN_UP && Units.phaseStep != Units.FOLLOW) {
                            if (Units.phaseStep != 26 && Units.phaseStep != 17) {
                                cameraMode = 0;
                            } else if (Units.teams[Units.attackingTeam].cursorActive != 0) {
                                cameraMode = 13;
                            } else {
                                cameraMode = 2;
                                if ((focusPlayer = Engine.getPassTarget(Units.setPieceTaker)) == null) {
                                    cameraMode = 0;
                                }
                            }
                        } else {
                            cameraMode = 2;
                            focusPlayer = Units.setPieceTaker;
                        }
                    }
                    break;
                case 7:
                case 16:
                    // Entering mode 11 prepares a scripted sweep: both axes direct, speed 12,
                    // sweepSide -1 so case 11 first aims at Engine.LENGTH.
                    if (cameraMode != 11) {
                        sweepSide = -1;
                        targetX = -176;
                        targetY = screenWidth;
                        directY = true;
                        directX = true;
                        clampTarget = false;
                        cameraSpeedLimit = 12;
                        scriptedPath = true;
                        cameraMode = 11;
                    }
                    break;
                case 8:
                    // At frame 1 the camera jumps to the fixed point; from frame 23 on it follows
                    // the taker, the cursor or the pass target while steps 12 or 13 run.
                    if (frameCounter == 1) {
                        cameraMode = 3;
                        snapCamera = true;
                        targetX = 12311;
                        targetY = 16007;
                        break;
                    }
                    if (frameCounter > 22) {
                        if (Units.setPieceTaker != null && Engine.getTeamState(Units.setPieceTaker[12]) == 2
                                && (Units.phaseStep == 12 || Units.phaseStep == 13)) {
                            if (Units.setPieceTaker[28] == 12) {
                                if (Units.passTarget != null) {
                                    if (Units.teams[Units.attackingTeam].cursorActive != 0) {
                                        cameraMode = 13;
                                    } else {
                                        cameraMode = 10;
                                    }
                                }
                            } else if (Units.kickIndex == 0 && Units.passTarget != null) {
                                cameraMode = 2;
                                focusPlayer = Units.setPieceTaker;
                            }
                        } else {
                            cameraMode = 0;
                        }
                    }
                    break;
                case 18:
                    // Fixed-target snapping mode by default; steps 48 and 53 override it, and step
                    // 49 keeps the previous target.
                    cameraMode = 3;
                    snapCamera = true;
                    switch (Units.phaseStep) {
                        case 48:
                            cameraMode = 2;
                            focusPlayer = Units.eventPlayer;
                            break;
                        case 49:
                            break;
                        case 53:
                            cameraMode = 0;
                            break;
                        default:
                            targetX = 0;
                            targetY = 16007;
                            clampTarget = false;
                            break;
                    }
                    break;
                default:
                    cameraMode = 0;
                    break;
            }
            switch (cameraMode) {
                case 0:
                    // The ball is followed only while its y lies between -768 and 32783; outside
                    // that range the last target is kept. The target is raised by the ball height
                    // so a lofted ball stays centred.
                    if (Engine.ball[1] > -768 && Engine.ball[1] < 32783) {
                        targetX = Engine.ball[0];
                        targetY = Engine.ball[1] + (Engine.ball[2] * tiltScale >> 16);
                    }
                    break;
                case 1:
                    // Prefers the user's controlled player when it is the ball owner, then any
                    // owner, then the free ball.
                    if (Engine.isBallHeld() && Engine.ballOwner != null && Units.teams[Units.attackingTeam].controlledPlayer != null
                            && Engine.ballOwner == Units.teams[Units.attackingTeam].controlledPlayer) {
                        targetX = Units.teams[Units.attackingTeam].controlledPlayer[0];
                        targetY = Units.teams[Units.attackingTeam].controlledPlayer[1] + (Engine.ball[2] * tiltScale >> 16);
                        break;
                    }
                    if (Engine.ballOwner != null && Engine.isBallHeld()) {
                        targetX = Engine.ballOwner[0];
                        targetY = Engine.ballOwner[1] + (Engine.ball[2] * tiltScale >> 16);
                        break;
                    }
                    if (Engine.ball[1] > -768 && Engine.ball[1] < 32783) {
                        targetX = Engine.ball[0];
                        targetY = Engine.ball[1] + (Engine.ball[2] * tiltScale >> 16);
                    }
                    break;
                case 2:
                    // Following a player clears both direct flags, so the camera always projects
                    // in this mode.
                    targetX = focusPlayer[0];
                    targetY = focusPlayer[1];
                    directY = false;
                    directX = false;
                    break;
                case 10:
                    targetX = Units.passTarget[0];
                    targetY = Units.passTarget[1];
                    break;
                case 11: {
                    // With screenHeight 240, targetX becomes -56, and with directY the camera y
                    // becomes -56 - 120 = -176.
                    targetX = -176 + (screenHeight >> 1);
                    directY = true;
                    scriptedPath = true;
                    if (sweepSide >= 0) {
                        cameraSpeedLimit = 4;
                    } else {
                        targetY = Engine.LENGTH;
                    }
                    boolean arrived;
                    if (!scriptedPath) {
                        projectToScreen(targetX, targetY, 0);
                        int goalY;
                        if (!directY) {
                            goalY = projectedPos[1] - (screenHeight >> 1);
                        } else {
                            goalY = targetX - (screenHeight >> 1);
                        }
                        int goalX;
                        if (!directX) {
                            goalX = projectedPos[0] - (screenWidth >> 1);
                        } else {
                            goalX = targetY - (screenWidth >> 1);
                        }
                        arrived = cameraX >= goalX - 5 && cameraX <= goalX + 5 && cameraY >= goalY - 5 && cameraY <= goalY + 5;
                    } else {
                        // Since scriptedPath was set just above, arrival means the planned path
                        // has used all its steps.
                        arrived = pathIndex >= pathSteps;
                    }
                    if (arrived) {
                        // On arrival the sweep turns around: left of 888 it heads for
                        // Engine.LENGTH, right of it for 0, at speed 3. 888 is where
                        // projectToScreen places any point whose flipped y equals 16007.
                        if (cameraX < 888 && sweepSide != 1) {
                            sweepSide = 1;
                            targetY = Engine.LENGTH;
                        }
                        if (cameraX > 888 && sweepSide != 0) {
                            sweepSide = 0;
                            targetY = 0;
                        }
                        targetX = -176;
                        directY = true;
                        cameraSpeedLimit = 3;
                    }
                    break;
                }
                case 12:
                    targetX = focusPlayer[0] - 768;
                    targetY = focusPlayer[1];
                    directY = false;
                    directX = false;
                    break;
                case 13:
                    targetX = Units.teams[Units.attackingTeam].cursorX;
                    targetY = Units.teams[Units.attackingTeam].cursorY;
                    break;
                default:
                    break;
            }
            if (clampTarget) {
                // Keeps the camera target inside x 1536..21806 and y 0..Engine.LENGTH when the
                // chosen mode asked for clamping.
                if (targetX < 1536) {
                    targetX = 1536;
                }
                if (targetX > 21806) {
                    targetX = 21806;
                }
                if (targetY < 0) {
                    targetY = 0;
                }
                if (targetY > Engine.LENGTH) {
                    targetY = Engine.LENGTH;
                }
            }
            projectToScreen(targetX, targetY, 0);
            // The else branch runs only when following the holder or focus player with the ball at
            // the feet of an owner in an attacking team of state 2; otherwise the look-ahead
            // depends on the holder's facing only while the attacking team is in state 0.
            if (cameraMode != 1 && cameraMode != 2 || (Engine.ball[6] & Engine.AT_FEET) == 0 || Engine.ballOwner == null
                    || Engine.getTeamState(Units.attackingTeam) != 2) {
                if ((Engine.ball[6] & Engine.AT_FEET) != 0 && Engine.getTeamState(Units.attackingTeam) == 0 && Engine.ballOwner != null) {
                    // Facing is compared with 64 and 192: strictly between them shifts the view
                    // one way, exactly 64 or 192 adds no shift, anything else shifts the other
                    // way. Each branch uses its own ramp kind so a change restarts the ease-in.
                    int facing = Engine.ballOwner[22];
                    if (facing <= 192 && facing >= 64) {
                        if (facing < 192 && facing > 64) {
                            updateSpeedRamp(3);
                            projectedPos[0] -= speedStepX;
                        } else {
                            updateSpeedRamp(5);
                        }
                    } else {
                        updateSpeedRamp(2);
                        projectedPos[0] += speedStepX;
                    }
                } else {
                    updateSpeedRamp(6);
                }
            } else {
                boolean facingLeft = false;
                boolean facingRight = false;
                int facing = Engine.ballOwner[22];
                if (facing <= 192 && facing >= 64) {
                    if (facing < 192 && facing > 64) {
                        facingLeft = true;
                    }
                } else {
                    facingRight = true;
                }
                // When the attack direction is 1 the offsets are subtracted, otherwise added, so
                // the look-ahead points toward the goal being attacked; facing away uses the
                // smaller step.
                if (Engine.getAttackDirection(Units.attackingTeam) == 1) {
                    if (facingLeft) {
                        updateSpeedRamp(0);
                        projectedPos[0] -= speedStepLarge;
                    } else if (facingRight) {
                        updateSpeedRamp(1);
                        projectedPos[0] -= speedNegStepX;
                    } else {
                        updateSpeedRamp(4);
                    }
                } else if (facingLeft) {
                    updateSpeedRamp(1);
                    projectedPos[0] += speedNegStepX;
                } else if (facingRight) {
                    updateSpeedRamp(0);
                    projectedPos[0] += speedStepLarge;
                } else {
                    updateSpeedRamp(4);
                }
            }
            // Centres the view on the adjusted target; with directX or directY set, the swapped
            // target value is used without projection.
            if (!directX) {
                cameraX = projectedPos[0] - (screenWidth >> 1);
            } else {
                cameraX = targetY - (screenWidth >> 1);
            }
            if (!directY) {
                cameraY = projectedPos[1] - (viewHeight >> 1);
            } else {
                cameraY = targetX - (viewHeight >> 1);
            }
            // Easing moves a fraction of the gap each tick: with divisor 6 and a gap of 60 pixels,
            // 60 << 8 = 15360, / 6 = 2560, >> 8 = 10 pixels this tick.
            if (!snapCamera) {
                int dx = cameraX - prevX;
                int dy = cameraY - prevY;
                if (!scriptedPath) {
                    int fixedX = dx << 8;
                    int fixedY = dy << 8;
                    int divisor;
                    // A kicked ball not in hands, a shot or a loose ball uses divisor 4, so the
                    // camera catches up faster while the ball flies.
                    if ((Engine.ball[6] & Engine.KICKED) != 0 && (Engine.ball[6] & Engine.IN_HANDS) == 0
                            || (Engine.ball[6] & Engine.SHOT) != 0 || (Engine.ball[6] & Engine.LOOSE) != 0) {
                        divisor = 4;
                    } else {
                        divisor = 6;
                    }
                    // Halving the divisor at 12 frames per second doubles each step, keeping the
                    // speed per second about equal.
                    if (GameCanvas.frameRate == 12) {
                        divisor /= 2;
                    }
                    int stepX = fixedX / divisor;
                    int stepY = fixedY / divisor;
                    // While ramping the step is scaled by rampValue / rampMax in 8-bit fixed
                    // point: rampValue 6 of 24 gives (6 << 8) / 24 = 64, so steps run at a quarter
                    // size.
                    if (rampValue < rampMax) {
                        stepX = stepX * ((rampValue << 8) / rampMax) >> 8;
                        stepY = stepY * ((rampValue << 8) / rampMax) >> 8;
                    }
                    // The limit is reset to 7 or more each tick, so this shift does not build up;
                    // -cameraSpeedLimit << 8 groups as (-cameraSpeedLimit) << 8, giving the
                    // symmetric lower bound.
                    cameraSpeedLimit <<= 4;
                    if (stepX > cameraSpeedLimit << 8) {
                        stepX = cameraSpeedLimit << 8;
                    }
                    if (stepY > cameraSpeedLimit << 8) {
                        stepY = cameraSpeedLimit << 8;
                    }
                    if (stepX < -cameraSpeedLimit << 8) {
                        stepX = -cameraSpeedLimit << 8;
                    }
                    if (stepY < -cameraSpeedLimit << 8) {
                        stepY = -cameraSpeedLimit << 8;
                    }
                    cameraX = prevX + (stepX >> 8);
                    cameraY = prevY + (stepY >> 8);
                    prevX = cameraX;
                    prevY = cameraY;
                } else {
                    // A path is planned once per mode change: with a gap of 300 by 400 and limit
                    // 12 the length is 500, each axis is divided by 500 / 12 = 41 giving steps 7
                    // and 9, and pathSteps is 41.
                    if (lastCameraMode != cameraMode) {
                        int length;
                        if ((length = MathUtil.sqrt(dx * dx + dy * dy)) > cameraSpeedLimit) {
                            dx /= length / cameraSpeedLimit;
                            dy /= length / cameraSpeedLimit;
                        }
                        pathDirX = dx;
                        pathDirY = dy;
                        pathX = prevX;
                        pathY = prevY;
                        pathIndex = 0;
                        pathSteps = length / cameraSpeedLimit;
                        lastCameraMode = cameraMode;
                    }
                    // Each tick moves one more planned step from the start point, so pathIndex
                    // alone sets the position.
                    cameraX = pathX + pathDirX * pathIndex;
                    cameraY = pathY + pathDirY * pathIndex;
                    pathIndex++;
                    prevX = cameraX;
                    prevY = cameraY;
                }
            } else {
                // A snap skips easing for one tick and records the new position as the base for
                // the next.
                snapCamera = false;
                prevX = cameraX;
                prevY = cameraY;
            }
            // In phase 1 step 11, slots 0 to 49 are not rewritten this tick.
            if (Units.matchPhase != 1 || Units.phaseStep != 11) {
                // Marker anchor slots are cleared each tick so only anchors set below are drawn.
                posTable[46][0] = NO_POS;
                posTable[47][0] = NO_POS;
                posTable[48][0] = NO_POS;
                posTable[49][0] = NO_POS;
                for (int team = 0; team < 2; team++) {
                    for (int index = 0; index < 11; index++) {
                        int[] player = Engine.players[team][index];
                        // Players whose [52] is 2 are skipped unless their [28] is 75.
                        if (player[52] != 2 || player[28] == 75) {
                            // The stored position includes height, while screenYs uses the ground
                            // projection so depth sorting ignores jumps.
                            projectToScreen(player[0], player[1], player[2]);
                            posTable[team * 11 + index][0] = projectedPos[0];
                            posTable[team * 11 + index][1] = projectedPos[1];
                            projectToScreen(player[0], player[1], 0);
                            screenYs[team * 11 + index] = projectedPos[1];
                            if (team == Units.userTeam()) {
                                int[] controlled = Units.teams[Units.userTeam()].controlledPlayer;
                                // Anchor 46 goes to the user's controlled player, or to index 0 in
                                // phases 17 and 10, or to the set-piece taker in phase 9;
                                // teammates matching controlled[32] or controlled[33] by their [9]
                                // index get anchors 47 and 48.
                                if (player != controlled && (Units.matchPhase != 17 && Units.matchPhase != 10 || index != 0)
                                        && (player != Units.setPieceTaker || Units.matchPhase != 9)) {
                                    if (controlled != null) {
                                        if (player[9] == controlled[32]) {
                                            projectToScreen(player[0], player[1], player[2]);
                                            posTable[47][0] = projectedPos[0];
                                            posTable[47][1] = projectedPos[1];
                                            screenYs[47] = projectedPos[1];
                                        } else if (player[9] == controlled[33]) {
                                            projectToScreen(player[0], player[1], player[2]);
                                            posTable[48][0] = projectedPos[0];
                                            posTable[48][1] = projectedPos[1];
                                            screenYs[48] = projectedPos[1];
                                        }
                                    }
                                } else {
                                    projectToScreen(player[0], player[1], player[2]);
                                    posTable[46][0] = projectedPos[0];
                                    posTable[46][1] = projectedPos[1];
                                    screenYs[46] = projectedPos[1];
                                }
                                // In game type 1 subtype 2 the selected player also gets anchor 49
                                // unless it already matches link 32 or 33, and its pointer frame
                                // depends on which field of the controlled player it equals.
                                if (Screen.gameType == 1 && Screen.subType == 2 && controlled != null && index == Screen.selectedPlayer
                                        && Screen.selectedPlayer != controlled[32] && Screen.selectedPlayer != controlled[33]) {
                                    projectToScreen(player[0], player[1], player[2]);
                                    posTable[49][0] = projectedPos[0];
                                    posTable[49][1] = projectedPos[1];
                                    screenYs[49] = projectedPos[1];
                                    if (index == controlled[33]) {
                                        selectedMarkerFrame = 2;
                                    } else if (index == controlled[32]) {
                                        selectedMarkerFrame = 3;
                                    } else if (index == controlled[9]) {
                                        selectedMarkerFrame = 0;
                                    } else {
                                        selectedMarkerFrame = 5;
                                    }
                                }
                            }
                        }
                    }
                }
                // Slot 44 is the ball at ground level and slot 45 the ball at its height; both use
                // the ground y for sorting.
                projectToScreen(Engine.ball[0], Engine.ball[1], 0);
                posTable[44][0] = projectedPos[0];
                posTable[44][1] = projectedPos[1];
                screenYs[44] = projectedPos[1];
                int ballHeight = Engine.ball[2] * tiltScale >> 16;
                // a high ball shadow is sorted behind everything else
                if (-ballHeight > 36) {
                    screenYs[44] += screenHeight;
                }
                projectToScreen(Engine.ball[0], Engine.ball[1], Engine.ball[2]);
                posTable[45][0] = projectedPos[0];
                posTable[45][1] = projectedPos[1];
                projectToScreen(Engine.ball[0], Engine.ball[1], 0);
                screenYs[45] = projectedPos[1];
            }
            // Posts are projected every tick, even in phase 1 step 11.
            for (int i = 0; i < 4; i++) {
                projectToScreen(goalPosts[i][0], goalPosts[i][1], 0);
                posTable[i + 50][0] = projectedPos[0];
                posTable[i + 50][1] = projectedPos[1];
                screenYs[i + 50] = projectedPos[1];
            }
            // The extra player gets slot 54 only while its [28] is nonzero.
            if (Engine.extraPlayer != null && Engine.extraPlayer[28] != 0) {
                projectToScreen(Engine.extraPlayer[0], Engine.extraPlayer[1], Engine.extraPlayer[2]);
                posTable[54][0] = projectedPos[0];
                posTable[54][1] = projectedPos[1];
                screenYs[54] = projectedPos[1];
            }
            // Corner positions are already projected, so they are copied rather than projected
            // again.
            for (int i = 0; i < 4; i++) {
                posTable[i + 55][0] = cornerPositions[i][0];
                posTable[i + 55][1] = cornerPositions[i][1];
                screenYs[i + 55] = cornerPositions[i][1];
            }
            // Game mode 2 leaves the referee slot unwritten.
            if (Units.gameMode != 2) {
                projectToScreen(refereePitchX, refereePitchY, 0);
                posTable[75][0] = projectedPos[0];
                posTable[75][1] = projectedPos[1];
                screenYs[75] = projectedPos[1];
            }
            // Converts every filled slot to screen-relative coordinates; slots holding NO_POS keep
            // it so later tests still see them as empty.
            for (int i = 0; i < 128; i++) {
                if (posTable[i][0] != NO_POS) {
                    posTable[i][0] -= cameraX;
                    posTable[i][1] -= cameraY;
                    screenYs[i] -= cameraY;
                }
            }
            drawCount = 0;
            // Culling per slot range: players and the extra player with their frame size as
            // margin, posts within twice the net size (the + binds before <<), corners within the
            // flag size, others strictly on screen; the ball slots pass unconditionally, and the
            // referee only in phase 1 step 5.
            for (int i = 0; i < 128; i++) {
                if ((i < 22 || i == 54) && posTable[i][0] > -playerHalfW && posTable[i][0] < screenWidth + playerHalfW && posTable[i][1] > -playerHalfH
                        && posTable[i][1] < viewHeight + playerHalfH || i >= 50 && i < 54 && posTable[i][0] > -netW << 1
                        && posTable[i][0] < screenWidth + netW << 1 && posTable[i][1] > -netH << 1 && posTable[i][1] < viewHeight + netH << 1 || i >= 55
                        && i < 59 && posTable[i][0] > -cornerW && posTable[i][0] < screenWidth + cornerW && posTable[i][1] > -cornerH && posTable[i][1] < viewHeight + cornerH
                        || i >= 59 && i < 75 && posTable[i][0] > 0 && posTable[i][0] < screenWidth && posTable[i][1] > 0 && posTable[i][1] < viewHeight
                        || i >= 76 && i < 128 && posTable[i][0] > 0 && posTable[i][0] < screenWidth && posTable[i][1] > 0
                        && posTable[i][1] < viewHeight || i == 75 && Units.matchPhase == 1 && Units.phaseStep == 5 || i >= 44 && i < 46
                        || i >= 46 && i < 50 && posTable[i][0] != NO_POS) {
                    // Slot ranges map to draw kinds: 0 players with team and index, 2 shadow, 3
                    // ball, 4..7 markers, 8..11 nets, 13 extra player, 14..17 corners, 18 and 20
                    // other slots, 19 referee.
                    if (i < 22) {
                        drawList[drawCount][0] = 0;
                        drawList[drawCount][1] = i / 11;
                        drawList[drawCount][2] = i % 11;
                        // Player animation advances here, so only players that pass the culling
                        // animate this tick.
                        advanceAnimation(Engine.players[drawList[drawCount][1]][drawList[drawCount][2]]);
                    } else if (i == 44) {
                        drawList[drawCount][0] = 2;
                    } else if (i == 45) {
                        drawList[drawCount][0] = 3;
                    } else if (i == 46) {
                        drawList[drawCount][0] = 4;
                    } else if (i == 47) {
                        drawList[drawCount][0] = 5;
                    } else if (i == 48) {
                        drawList[drawCount][0] = 6;
                    } else if (i == 49) {
                        drawList[drawCount][0] = 7;
                    } else if (i < 54) {
                        drawList[drawCount][0] = i - 50 + 8;
                    } else if (i == 54) {
                        if (Engine.extraPlayer != null && Engine.extraPlayer[28] != 0) {
                            drawList[drawCount][0] = 13;
                            drawList[drawCount][1] = Engine.extraPlayer[12];
                            drawList[drawCount][2] = Engine.extraPlayer[9];
                        }
                    } else if (i < 59) {
                        drawList[drawCount][0] = i - 55 + 14;
                    } else if (i < 75) {
                        drawList[drawCount][0] = 18;
                        drawList[drawCount][1] = i - 59;
                    } else if (i == 75) {
                        drawList[drawCount][0] = 19;
                    } else if (i >= 76 && i < 128) {
                        drawList[drawCount][0] = 20;
                        drawList[drawCount][1] = i - 76;
                    }
                    drawList[drawCount][3] = i;
                    drawCount++;
                }
            }
            // Clears every bucket before this tick's entries are placed.
            for (int i = 0; i < bucketCount; i++) {
                drawOrder[i] = -1;
            }
            // bucket sort of the visible entries by screen depth
            for (byte entry = 0; entry < drawCount; entry++) {
                int depth;
                // Depths past the screen bottom collapse to screenHeight, bucket 120, while marker
                // kinds are forced to depths 279 to 276, buckets 139 and 138, so markers come
                // last.
                if ((depth = screenYs[drawList[entry][3]]) > screenHeight) {
                    depth = screenHeight;
                }
                if (drawList[entry][0] == 4) {
                    depth = screenHeight + 39;
                } else if (drawList[entry][0] == 5) {
                    depth = screenHeight + 38;
                } else if (drawList[entry][0] == 6) {
                    depth = screenHeight + 37;
                } else if (drawList[entry][0] == 7) {
                    depth = screenHeight + 36;
                }
                int bucket;
                if ((bucket = depth >> 1) < 0) {
                    bucket = 0;
                }
                if (bucket < bucketCount) {
                    // On a collision, entries at depth 60 or more move to the previous bucket and
                    // shallower ones to the next, keeping colliding entries near their depth.
                    while (drawOrder[bucket] >= 0) {
                        if (depth >= screenHeight >> 2) {
                            bucket--;
                            continue;
                        }
                        bucket++;
                    }
                    drawOrder[bucket] = entry;
                }
            }
            if (eventPending) {
                // Event type 9 is never shown this way; other types show once, and eventTextIndex
                // is cleared so the next tick passes -1 and skips.
                int messageIndex = -1;
                if (eventType != 9) {
                    messageIndex = eventTextIndex;
                }
                if (GameCanvas.scene != 7 && messageIndex >= 0) {
                    showMessage(0, eventDelay, 1, eventTextId, eventTextIndex, 1, 1);
                    eventTextIndex = -1;
                }
            }
            // When the timer runs out a new event message is picked with show false, which fills
            // the text parameters and clears the pending flag.
            if (eventPending && --eventTimer == 0) {
                selectEventMessage(false, -1);
            }
            // Each pose shows two frames of managerFrameDurations[pose] ticks each; for pose 0
            // with duration 12, ticks 1..11 use step 0, 12..23 step 1, and tick 24 resets to 0.
            if (++managerTick / managerFrameDurations[managerPose] >= 2) {
                managerTick = 0;
            }
            // Every refDelay ticks the card scene advances one frame; reaching cardsBase marks it
            // done and steps back to the last valid index, and a -1 entry is skipped and sets
            // cardFlags to 1.
            if (!cardsDone && --cardsTimer == 0) {
                cardsTimer = refDelay;
                if (++cardsCounter == cardsBase) {
                    cardsDone = true;
                    cardsCounter--;
                }
                if (cardsOrder[cardsCounter] == -1) {
                    cardsCounter++;
                    cardFlags = 1;
                }
            }
            if (bannerState != 5) {
                switch (bannerState) {
                    case 0:
                        // Slides left by textStep per tick until the icon centre reaches 18
                        // pixels, then starts the icon flip.
                        if ((bannerX -= textStep) < halfIconWidth) {
                            bannerX = halfIconWidth;
                            bannerState = 1;
                        }
                        break;
                    case 1:
                        // showMessage starts with progress 100 and direction -1, so the icon first
                        // shrinks to 0, switches to iconStart, then grows back to 100 and the hold
                        // begins.
                        if ((bannerProgress += bannerSpeed * bannerDir) >= 100) {
                            bannerDir = -1;
                            bannerState = 2;
                            break;
                        }
                        if (bannerProgress <= 0) {
                            iconIndex = iconStart;
                            bannerDir = 1;
                        }
                        break;
                    case 2:
                        // The hold ends once bannerHold is negative and the style is 0 or 2, or
                        // the wrapped text layout reports [7] as 1.
                        if (--bannerHold < 0 && (bannerCounts[7] == 1 && bannerStyle != 2 || bannerStyle == 2 || bannerStyle == 0)) {
                            bannerState = 3;
                        }
                        break;
                    case 3:
                        // Entered with direction -1 from state 1, so the icon shrinks again,
                        // switches to icon 0, grows to 100, and the banner then slides out.
                        if ((bannerProgress += bannerSpeed * bannerDir) >= 100) {
                            bannerState = 4;
                            break;
                        }
                        if (bannerProgress <= 0) {
                            iconIndex = 0;
                            bannerDir = 1;
                        }
                        break;
                    case 4:
                        // Moves right until the icon centre is past the right edge, then hides the
                        // banner.
                        if ((bannerX += textStep) > screenWidth + iconWidth / 2) {
                            bannerState = 5;
                        }
                        break;
                    default:
                        break;
                }
            }
            updateFade();
            int direction = 1;
            if (windDir < 0) {
                direction = -1;
            }
            if (crowdCount > 0) {
                // Runs |windDir| passes per tick. Each pass moves a particle left and down by
                // twice its size, adds parallax for camera movement since the last paint (a camera
                // move of 8 right shifts layer 0 by -2 and layer 2 by -6), and respawns it above
                // the screen when it falls below.
                for (int pass = 0; pass < MathUtil.abs(windDir); pass++) {
                    for (int p = 0; p < 48; p++) {
                        particleX[p] -= (particleW[particleLayer[p]] << 1) * direction;
                        particleX[p] += (lastCameraX - cameraX) * (particleLayer[p] + 1) >> 2;
                        particleY[p] += (particleH[particleLayer[p]] << 1) * direction;
                        if (direction == 1 && particleY[p] > screenHeight) {
                            particleY[p] = -MathUtil.abs(MathUtil.random() % screenHeight) - (particleH[particleLayer[p]] << 1);
                            // Respawn x spans screenWidth + screenHeight plus twice the width, so
                            // particles drifting left as they fall also reach the right side of
                            // the view.
                            particleX[p] = MathUtil.abs(MathUtil.random() % (screenWidth + screenHeight + (particleW[particleLayer[p]] << 1)));
                        } else if (direction == -1 && particleY[p] < 0) {
                            particleY[p] = MathUtil.abs(MathUtil.random() % screenHeight) - (particleH[particleLayer[p]] << 1);
                            particleX[p] = MathUtil.abs(MathUtil.random() % (screenWidth + screenHeight + (particleW[particleLayer[p]] << 1)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Renders one frame from the state update left. Sprites are drawn in two passes around the
     * manager, aim dots are drawn before and after the second pass, and the HUD goes on top. The
     * full-screen fade is drawn last, except in phases 16 and 7 where it goes before the HUD.
     */
    public static void paint(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setClip(0, 0, 320, viewHeight);
        graphics.setColor(5609762);
        graphics.fillRect(0, 0, 320, 240);
        graphics.setClip(0, 0, 320, viewHeight);
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(12249238);
        // Each line array is passed a count of ints; count 14 joins 7 points with 6 segments,
        // count 8 joins 4 points with 3.
        drawLines(graphics, pitchOutline, 0, 14);
        graphics.setColor(12249238);
        drawLines(graphics, centreCircle, 0, 14);
        drawLines(graphics, penaltyAreaLeft, 0, 8);
        drawLines(graphics, penaltyAreaRight, 0, 8);
        drawLines(graphics, goalAreaLeft, 0, 8);
        drawLines(graphics, goalAreaRight, 0, 8);
        graphics.setColor(12249238);
        for (int board = 0; board < 10; board++) {
            // A board's x,y come from its centre minus half its size; it is drawn only when its
            // rectangle overlaps the view.
            int x = boardCentres[board << 1] - (boardSizes[board << 1] >> 1);
            int y = boardCentres[(board << 1) + 1] - (boardSizes[(board << 1) + 1] >> 1);
            int width = boardSizes[board << 1];
            int height = boardSizes[(board << 1) + 1];
            int srcX = boardSources[board << 1];
            int srcY = boardSources[(board << 1) + 1];
            if (x + width >= cameraX && x <= cameraX + screenWidth && y + height >= cameraY && y <= cameraY + viewHeight) {
                // Boards 5 and 6 are nudged 13 pixels and their source x by 2; boards 7 and up are
                // drawn mirrored.
                if (board == 5) {
                    x += 13;
                    srcX -= 2;
                }
                if (board == 6) {
                    srcX += 2;
                    x -= 13;
                }
                if (board < 7) {
                    Misc.drawBoard(graphics, x - cameraX, y - cameraY, width, height, srcX, srcY);
                } else {
                    Misc.drawBoardMirrored(graphics, x - cameraX, y - cameraY, width, height, srcX, srcY);
                }
            }
        }
        // Only one of the two drawSprites calls draws in a given frame: this one in phase 1 step
        // 1, the later one otherwise.
        drawSprites(graphics, true);
        // The manager is placed at projected origin 0,0 and drawn when a 32 by 48 box there
        // overlaps the screen.
        int managerX = -cameraX;
        int managerY = -cameraY;
        if (managerX + 32 >= 0 && managerX <= screenWidth && managerY + 48 >= 0 && managerY <= screenHeight) {
            int step = managerTick / managerFrameDurations[managerPose];
            managerSprite.draw(graphics, managerX, managerY, managerFrames[(managerPose << 1) + step], 0, 20, 0);
        }
        // The shadow dots go under the sprites and the raised dots over them.
        drawTrajectory(graphics, true);
        drawSprites(graphics, false);
        drawTrajectory(graphics, false);
        if (crowdCount > 0) {
            graphics.setClip(0, 0, 320, viewHeight);
            for (int p = 0; p < 48; p++) {
                int shade;
                // Shade row depends on the particle's world y: above 0, up to 64, or lower; each
                // particle is four short segments, each a quarter of its size, one colour per
                // segment.
                if (cameraY + particleY[p] < 0) {
                    shade = 0;
                } else if (cameraY + particleY[p] < 64) {
                    shade = 1;
                } else {
                    shade = 2;
                }
                for (int segment = 0; segment < 4; segment++) {
                    int x1 = particleX[p] - (particleW[particleLayer[p]] * segment >> 2);
                    int x2 = x1 - (particleW[particleLayer[p]] >> 2);
                    int y1 = particleY[p] + (particleH[particleLayer[p]] * segment >> 2);
                    int y2 = y1 + (particleH[particleLayer[p]] >> 2) - 1;
                    graphics.setColor(particleColors[shade][segment]);
                    graphics.drawLine(x1, y1, x2, y2);
                }
            }
            // Stored here so update's parallax uses the camera movement since this frame.
            lastCameraX = cameraX;
        }
        drawFade(graphics, false);
        graphics.setClip(0, 0, 320, 240);
        // The aiming cursor appears in scene 6 during open play, and during the user's own
        // set-piece aiming steps.
        if (GameCanvas.scene == 6 && (Units.matchPhase == 2 || Units.attackingTeam == Units.userTeam() && (Units.matchPhase == 9 && (Units.phaseStep == 26 || Units.phaseStep == 27)
                || Units.matchPhase == 6 && Units.phaseStep == 17 || Units.matchPhase == 5 && Units.phaseStep == 45 || Units.matchPhase == 8 && Units.phaseStep == 13))
                && (Units.matchPhase != 2 || Units.matchPhase != 18)) {
            int cursorX = TouchControls.cursorX;
            int cursorY = TouchControls.cursorY;
            if (TouchControls.pressedButton == 1 || TouchControls.layout == 2 || TouchControls.layout == 3) {
                graphics.setColor(13056);
                graphics.fillArc(cursorX - 10, cursorY - 10, 20, 20, 0, 360);
                // 32 dots of 4 pixels on a ring of radius 58 around the cursor, the angle
                // advancing by 8 per dot.
                for (int dot = 0; dot < 32; dot++) {
                    int angle = (dot << 8) / 32;
                    graphics.fillArc(cursorX + (58 * MathUtil.cos(angle) >> 16) - 2, cursorY + (58 * MathUtil.sin(angle) >> 16) - 2, 4, 4, 0, 360);
                }
                if (TouchControls.pressedButton == 1) {
                    graphics.drawLine(cursorX - 29, cursorY, cursorX + 29, cursorY);
                    graphics.drawLine(cursorX, cursorY - 29, cursorX, cursorY + 29);
                } else {
                    graphics.drawLine(cursorX - 29, cursorY - 29, cursorX + 29, cursorY + 29);
                    graphics.drawLine(cursorX + 29, cursorY - 29, cursorX - 29, cursorY + 29);
                    if (TouchControls.pressedButton == 6) {
                        // Pressed frames 1, 2, 4 and 8 fill the left, right, top and bottom
                        // quarter of the radius-58 circle, following the MIDP arc angles.
                        switch (TouchControls.pressedFrame) {
                            case 1:
                                graphics.fillArc(cursorX - 58, cursorY - 58, 116, 116, 135, 90);
                                break;
                            case 2:
                                graphics.fillArc(cursorX - 58, cursorY - 58, 116, 116, 315, 90);
                                break;
                            case 4:
                                graphics.fillArc(cursorX - 58, cursorY - 58, 116, 116, 45, 90);
                                break;
                            case 8:
                                graphics.fillArc(cursorX - 58, cursorY - 58, 116, 116, 225, 90);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        if (GameCanvas.scene != 7 && GameCanvas.scene != 10 && Units.matchPhase != 7) {
            int offset = 0;
            // In shootouts the top buttons sit a quarter of a button lower to clear the penalty
            // tally row.
            if (Units.gameMode == 3 || Units.period == 4) {
                offset = buttonSize >> 2;
            }
            if (TouchControls.leftButton() != -1 && Units.gameMode != 3) {
                // Frame = button * 3 + state: the pressed frame if this button is held, 2 if
                // another button is held, else 0.
                touchControlsSprite.draw(graphics, 20, buttonTop + 10 + offset, TouchControls.leftButton() * 3 + (TouchControls.pressedButton == 2 ? TouchControls.pressedFrame : TouchControls.pressedButton != 0 ? 2 : 0), 0, 20, 0);
            }
            if (TouchControls.rightButton() != -1 && (Units.gameMode != 3 || TouchControls.rightButton() != 3) && (Units.gameMode != 3 || Units.matchPhase == 8)) {
                touchControlsSprite.draw(graphics, getRightButtonX() + 10, buttonTop + 10 + offset, TouchControls.rightButton() * 3 + (TouchControls.pressedButton == 3 ? TouchControls.pressedFrame : TouchControls.pressedButton != 0 ? 2 : 0), 0, 20, 0);
            }
            if (TouchControls.bottomRightButton() != -1) {
                touchControlsSprite.draw(graphics, getBottomRightX(), getBottomButtonY(), TouchControls.bottomRightButton() * 3 + (TouchControls.pressedButton == 4 ? TouchControls.pressedFrame : TouchControls.pressedButton != 0 ? 2 : 0), 0, 20, 0);
            }
            touchControlsSprite.draw(graphics, 0, getBottomHudY(), TouchControls.bottomLeftButton() * 3 + (TouchControls.pressedButton == 5 ? TouchControls.pressedFrame : TouchControls.pressedButton != 0 ? 2 : 0), 0, 20, 0);
            if (TouchControls.layout == 4) {
                touchControlsSprite.draw(graphics, getFarLeftButtonX() + 10, getButtonRowY() + 10, TouchControls.rowFarLeftButton() * 3 + (TouchControls.pressedButton == 9 ? TouchControls.pressedFrame : TouchControls.pressedButton != 0 ? 2 : 0), 0, 20, 0);
                // The row-left button shows frame 1 when not pressed instead of following the
                // other buttons.
                touchControlsSprite.draw(graphics, getLeftButtonX() + 10, getButtonRowY() + 10, TouchControls.rowLeftButton() * 3 + (TouchControls.pressedButton == 7 ? TouchControls.pressedFrame : 1), 0, 20, 0);
                touchControlsSprite.draw(graphics, getCenterButtonX() + 10, getButtonRowY() + 10, TouchControls.rowCenterButton() * 3 + (TouchControls.pressedButton == 8 ? TouchControls.pressedFrame : TouchControls.pressedButton != 0 ? 2 : 0), 0, 20, 0);
            }
        }
        int barY = -1;
        int barX = -1;
        // The meter bar is drawn 20 pixels left of and 45 above the controlled player, or the
        // set-piece taker's ground point during steps 14, meter and run-up.
        if (Units.teams[Units.userTeam()].meter.isActive() && Units.teams[Units.userTeam()].meter.state != 4) {
            if (Units.teams[Units.userTeam()].controlledPlayer != null) {
                projectToScreen(Units.teams[Units.userTeam()].controlledPlayer[0], Units.teams[Units.userTeam()].controlledPlayer[1], Units.teams[Units.userTeam()].controlledPlayer[2]);
                projectedPos[0] -= cameraX + 20;
                projectedPos[1] -= cameraY;
                barX = projectedPos[0];
                barY = projectedPos[1];
            } else if (Units.phaseStep == 14 || Units.phaseStep == Units.METER || Units.phaseStep == Units.RUN_UP) {
                projectToScreen(Units.setPieceTaker[0], Units.setPieceTaker[1], 0);
                projectedPos[0] -= cameraX + 20;
                projectedPos[1] -= cameraY;
                barX = projectedPos[0];
                barY = projectedPos[1];
            }
            // The bar frame is end caps 0 and 3 and a middle tile 1 every 4 pixels across its
            // 40-pixel width.
            int innerLeft = barX + 4;
            int innerRight = barX + 40 - 4;
            graphics.setClip(0, 0, 320, viewHeight);
            skillBar.draw(graphics, barX, barY - 45, 0, 0, 0, 0);
            skillBar.draw(graphics, barX + 40 - 4, barY - 45, 3, 0, 0, 0);
            for (int x = innerLeft; x <= innerRight - 4; x += 4) {
                skillBar.draw(graphics, x, barY - 45, 1, 0, 0, 0);
            }
            if (Units.teams[Units.userTeam()].meter.mode == 1) {
                for (int seg = 0; seg < Units.teams[Units.userTeam()].meter.rangeCount; seg++) {
                    // Range starts and ends are scaled by 320 / 1000, so a value of 50 lands 16
                    // pixels in; each range is a triple of start, end and kind, and kind 2 uses
                    // frame 5.
                    int segStart = innerLeft + Units.teams[Units.userTeam()].meter.ranges[seg * 3] * 320 / 1000;
                    int segEnd;
                    if ((segEnd = innerLeft + 1 + Units.teams[Units.userTeam()].meter.ranges[seg * 3 + 1] * 320 / 1000) - innerLeft > 32) {
                        segEnd = innerLeft + 32;
                    }
                    int segFrame;
                    if (Units.teams[Units.userTeam()].meter.ranges[seg * 3 + 2] == 2) {
                        segFrame = 5;
                    } else {
                        segFrame = 2;
                    }
                    for (int x = segStart; x <= segEnd; x += 4) {
                        int width;
                        // The last tile of a range is clipped to what remains, so the fill stops
                        // exactly at the range end.
                        if (x + 4 > segEnd) {
                            width = segEnd - x;
                        } else {
                            width = skillBar.getFrameWidth(segFrame);
                        }
                        Misc.clip(graphics, x + 1, barY - 45, width, skillBar.getFrameHeight(0));
                        skillBar.draw(graphics, x + 1, barY - 45, segFrame, 0, 0, 0);
                    }
                }
            } else {
                // The buffer is cleared each frame so pixels outside the ranges stay transparent.
                for (int i = 0; i < 320; i++) {
                    barPixels[i] = 0;
                }
                for (int seg = 0; seg < Units.teams[Units.userTeam()].meter.rangeCount; seg++) {
                    int segStart = Units.teams[Units.userTeam()].meter.ranges[seg * 3] * 320 / 1000;
                    int segEnd = MathUtil.min(1 + Units.teams[Units.userTeam()].meter.ranges[seg * 3 + 1] * 320 / 1000, 40);
                    int column = 0;
                    int segLength = segEnd - segStart;
                    // A 10-pixel range gives alpha steps of 25; highlighted ranges fade in across
                    // the first range and fade out across later ones.
                    int alphaStep = 255 / segLength;
                    int x = segStart;
                    while (x < segEnd) {
                        boolean highlight = Units.teams[Units.userTeam()].meter.ranges[seg * 3 + 2] == 2;
                        int alpha;
                        if (highlight) {
                            if (seg > 0) {
                                alpha = 255 - MathUtil.min(MathUtil.max(column - 1, 0) * alphaStep, 255);
                            } else {
                                alpha = MathUtil.min(MathUtil.min(column + 3, segLength) * alphaStep, 255);
                            }
                        } else {
                            alpha = 255;
                        }
                        for (int row = 0; row < 8; row++) {
                            int color;
                            // Rows use four colour bands mirrored about the centre, 0 and 7
                            // outermost and 3 and 4 innermost, with brighter values for
                            // highlighted ranges.
                            if (row != 0 && row != 7) {
                                if (row != 1 && row != 6) {
                                    if (row != 2 && row != 5) {
                                        color = highlight ? 16755969 : 10353664;
                                    } else {
                                        color = highlight ? 16092928 : 8704256;
                                    }
                                } else {
                                    color = highlight ? 13593088 : 6992128;
                                }
                            } else {
                                color = highlight ? 7940096 : 3231744;
                            }
                            barPixels[x + row * 40] = alpha << 24 | color;
                        }
                        x++;
                        column++;
                    }
                }
                Misc.drawRgb(graphics, barPixels, innerLeft, barY - 45, 40, 8, true);
            }
            graphics.setClip(0, 0, 320, viewHeight);
            // The position marker uses the same 320 / 1000 scale and sits 4 pixels in from the
            // bar's left edge.
            int progress = Units.teams[Units.userTeam()].meter.position * 320 / 1000;
            skillBar.draw(graphics, barX + progress + 4, barY - 45, 4, 0, 0, 0);
        }
        // Pointer markers are skipped during kick-off steps 1 to 4 and 11 of phase 1.
        if (Units.matchPhase != 1 || Units.phaseStep != 11 && Units.phaseStep != 1 && Units.phaseStep != 2 && Units.phaseStep != 4 && Units.phaseStep != 3) {
            graphics.setClip(0, 0, 320, viewHeight);
            int markerCount;
            if (Screen.gameType == 1 && Screen.subType == 2) {
                markerCount = 4;
            } else {
                markerCount = 3;
            }
            for (int slot = 0; slot < markerCount; slot++) {
                // A marker is drawn only if drawSprites stored an anchor for it this frame.
                if ((markerPos[slot << 1] != -999 || markerPos[(slot << 1) + 1] != -999) && GameCanvas.scene != 7) {
                    int marker = slot;
                    markerScreenPos[0] = markerPos[marker << 1];
                    markerScreenPos[1] = markerPos[(marker << 1) + 1];
                    int frame = 0;
                    switch (marker) {
                        case 0:
                            // Marker 0 is the controlled player, hidden while the meter is active;
                            // it becomes the selection marker when that player is the selected
                            // one, and uses frame 6 when its team attacks.
                            if (!Units.teams[Units.userTeam()].meter.isActive() && (Units.matchPhase != 17 || Units.phaseStep != 40)) {
                                if (Units.teams[Units.userTeam()].controlledPlayer != null) {
                                    if (Screen.gameType == 1 && Screen.subType == 2 && Units.teams[Units.userTeam()].controlledPlayer[9] == Screen.selectedPlayer) {
                                        marker = 3;
                                        break;
                                    }
                                    if (Units.attackingTeam == Units.teams[Units.userTeam()].controlledPlayer[12]) {
                                        frame = 6;
                                    }
                                }
                                break;
                            }
                            continue;
                        case 1:
                            // Marker 1 marks the pass target and appears only while the user's
                            // team attacks and some pass target exists.
                            if (Engine.getTeamState(Units.attackingTeam) != 0 && Units.attackingTeam == Units.userTeam()
                                    && (Engine.getPassTarget(Units.teams[Units.attackingTeam].controlledPlayer) != null || Engine.getPassTarget(Units.setPieceTaker) != null)) {
                                if (Screen.gameType == 1 && Screen.subType == 2 && Units.teams[Units.userTeam()].controlledPlayer != null && Units.teams[Units.userTeam()].controlledPlayer[32] == Screen.selectedPlayer) {
                                    marker = 3;
                                }
                                frame = 3;
                                break;
                            }
                            continue;
                        case 2:
                            if (Screen.gameType == 1 && Screen.subType == 2 && Units.teams[Units.userTeam()].controlledPlayer != null && Units.teams[Units.userTeam()].controlledPlayer[33] == Screen.selectedPlayer) {
                                marker = 3;
                            }
                            frame = 2;
                            break;
                        case 3:
                            if (!Units.teams[Units.userTeam()].meter.isActive()) {
                                frame = selectedMarkerFrame;
                                break;
                            }
                            continue;
                        default:
                            break;
                    }
                    boolean blink = false;
                    if (Units.gameMode != 3 && (Units.gameMode != 1 || Units.period != 4) && (Units.matchPhase != 1
                            || Units.phaseStep != 10 && Units.phaseStep != 12 && Units.phaseStep != 13 && Units.phaseStep != 14 && Units.phaseStep != 15 && Units.phaseStep != 8)) {
                        // Blinking applies only when the user's team attacks in state 2, and
                        // markers vanish once the ball is kicked.
                        if (Engine.getTeamState(Units.attackingTeam) == 2 && Units.attackingTeam == Units.userTeam()) {
                            if ((Engine.ball[6] & Engine.KICKED) != 0) {
                                continue;
                            }
                            if (Units.isShootingSide(Engine.getAttackDirection(Units.attackingTeam)) && (marker == 1 || marker == 2)) {
                                blink = true;
                            }
                            if (Units.matchPhase != 17) {
                                if (Units.teams[Units.attackingTeam].passReceiver != null && Units.teams[Units.attackingTeam].passReceiver == Engine.getPassTarget(Units.teams[Units.attackingTeam].controlledPlayer) && marker == 1) {
                                    blink = true;
                                }
                                if (Units.teams[Units.attackingTeam].throughReceiver != null && Units.teams[Units.attackingTeam].throughReceiver == Engine.getSecondTarget(Units.teams[Units.attackingTeam].controlledPlayer) && marker == 2) {
                                    blink = true;
                                }
                            }
                        }
                        if (blink && (frameCounter & 1) != 0) {
                            if (toggledFlags[marker]) {
                                frame = 1;
                                toggledFlags[marker] = false;
                            } else {
                                frame = 4;
                                toggledFlags[marker] = true;
                            }
                        }
                        if ((marker == 1 || marker == 2 || marker == 3) && Units.attackingTeam == Units.userTeam()) {
                            int[] target;
                            if (marker == 3) {
                                target = Engine.players[Units.userTeam()][Screen.selectedPlayer];
                            } else if (marker == 1) {
                                // When the controlled player has no pass target outside open play,
                                // the taker's target is marked at its projected position instead,
                                // with frame 3 or 2 depending on Units.isMarked.
                                if ((target = Engine.getPassTarget(Units.teams[Units.userTeam()].controlledPlayer)) == null && Units.matchPhase != 2 && Units.setPieceTaker != null
                                        && (target = Engine.getPassTarget(Units.setPieceTaker)) != null) {
                                    frame = Units.isMarked(Units.getAimTarget()) ? 3 : 2;
                                    projectToScreen(target[0], target[1], target[2]);
                                    markerScreenPos[0] = projectedPos[0] - cameraX;
                                    markerScreenPos[1] = projectedPos[1] - cameraY;
                                }
                            } else {
                                target = Engine.getSecondTarget(Units.teams[Units.attackingTeam].controlledPlayer);
                            }
                            if (target == null) {
                                continue;
                            }
                            // A target beyond the opponents' offside line in the attack direction,
                            // and not onside, switches to frame 7, which draws the offside image.
                            if ((Engine.getAttackDirection(Units.userTeam()) == 1 && target[1] < Units.offsideLine[Units.opponentTeam()] || Engine.getAttackDirection(Units.userTeam()) == 0 && target[1] > Units.offsideLine[Units.opponentTeam()])
                                    && !Units.isOnside(target[12], target) && Units.gameMode != 2 && Units.matchPhase != 5) {
                                frame = 7;
                            }
                        }
                        // Anchors are moved 10 left and 43 up so the pointer sits above the
                        // player.
                        markerScreenPos[0] -= 10;
                        markerScreenPos[1] -= 43;
                        int limitY = screenHeight;
                        int markerW = marker == 3 ? pointersSprite.getFrameWidth(marker) : pointersSprite.getFrameWidth(0);
                        int markerH = marker == 3 ? pointersSprite.getFrameHeight(marker) : pointersSprite.getFrameHeight(0);
                        int arrow;
                        // Off-screen markers are held at the edge and change frame to match the
                        // edge; marker 3 uses frame 5 and its own limits.
                        if (marker != 3) {
                            if (markerScreenPos[0] < 0) {
                                markerScreenPos[0] = 0;
                                if (markerScreenPos[1] < 0) {
                                    markerScreenPos[1] = 0;
                                    arrow = 0;
                                } else if (markerScreenPos[1] > limitY - markerW) {
                                    markerScreenPos[1] = limitY - markerW;
                                    arrow = 2;
                                } else {
                                    arrow = 1;
                                }
                            } else if (markerScreenPos[0] > screenWidth - markerH) {
                                markerScreenPos[0] = screenWidth - markerH - markerH;
                                if (markerScreenPos[1] < 0) {
                                    markerScreenPos[1] = 0;
                                    arrow = 0;
                                } else if (markerScreenPos[1] > limitY - markerW) {
                                    markerScreenPos[1] = limitY - markerW;
                                    arrow = 2;
                                } else {
                                    arrow = 3;
                                }
                            } else if (markerScreenPos[1] < 0) {
                                arrow = 2;
                                markerScreenPos[1] = 0;
                            } else if (markerScreenPos[1] > limitY - markerH) {
                                arrow = 0;
                                markerScreenPos[1] = limitY - markerH - markerH;
                            } else {
                                arrow = 0;
                            }
                        } else {
                            arrow = 5;
                            if (markerScreenPos[0] < 0) {
                                markerScreenPos[0] = -5;
                            } else if (markerScreenPos[0] > screenWidth - 5) {
                                markerScreenPos[0] = screenWidth - markerW - 5;
                            }
                            if (markerScreenPos[1] < 0) {
                                markerScreenPos[1] = 0;
                            } else if (markerScreenPos[1] > screenHeight + markerH) {
                                markerScreenPos[1] = screenHeight - markerH;
                            }
                        }
                        int[] player = null;
                        switch (marker) {
                            case 0:
                                player = Units.teams[Units.userTeam()].controlledPlayer;
                                break;
                            case 1:
                                player = Engine.getPassTarget(Units.teams[Units.userTeam()].controlledPlayer);
                                break;
                            case 2:
                                player = Engine.getSecondTarget(Units.teams[Units.userTeam()].controlledPlayer);
                                break;
                            case 3:
                                player = Engine.players[Units.userTeam()][Screen.selectedPlayer];
                                break;
                            default:
                                break;
                        }
                        // In phase 9 with aim type 1, a marker without a player falls back to the
                        // aim target.
                        if (player != null || Units.matchPhase == 9 && (Units.aimType == 1 && (player = Units.getAimTarget()) != null)) {
                            if ((player[6] & 0x80000) != 0 && Screen.gameType == 1 && Screen.subType == 1) {
                                arrow = 4;
                            }
                            if (frame == 7) {
                                offsideImage.draw(graphics, markerScreenPos[0], markerScreenPos[1], 0, 0, 0, 0);
                            } else {
                                if (arrow == 5) {
                                    markerScreenPos[1] -= pointersSprite.getFrameHeight(5);
                                }
                                pointersSprite.draw(graphics, markerScreenPos[0], markerScreenPos[1], arrow, frame, 0, 0);
                            }
                        }
                    }
                }
            }
        }
        if (GameCanvas.scene != 7 && Units.matchPhase != 7 && Units.matchPhase != 16 && Units.matchPhase != 15 && Units.matchPhase != 4) {
            if (Units.gameMode != 2 && (Units.matchPhase != 1 || Units.phaseStep != 8 || Units.userTeam() != (Engine.ball[10] & 1))) {
                if (Units.matchPhase != 1 || Units.phaseStep != 11 && Units.phaseStep != 1 && Units.phaseStep != 2) {
                    graphics.setClip(0, 0, 320, 240);
                    scoreImage.draw(graphics, 9, scoreTop, 0, 0, 0, 0);
                    Screen.drawText(graphics, 16, scoreTextY, 1, Screen.teamShortNames[0], 0, Screen.teamShortNames[0].length(), 1, 0, 20);
                    Screen.drawText(graphics, 98, scoreTextY, 1, Screen.teamShortNames[1], 0, Screen.teamShortNames[1].length(), 1, 0, 20);
                    short homeGoals;
                    // Goals are two characters, '0' being 48: 12 shows as "12", 3 as " 3".
                    if ((homeGoals = Engine.teamStats[0][6]) >= 10) {
                        digitText.setCharAt(0, (char) (homeGoals / 10 + 48));
                        digitText.setCharAt(1, (char) (homeGoals % 10 + 48));
                    } else {
                        digitText.setCharAt(0, ' ');
                        digitText.setCharAt(1, (char) (homeGoals + 48));
                    }
                    Screen.drawText(graphics, 37, scoreTextY, 1, digitText, 0, 2, 1, 0, 20);
                    short awayGoals;
                    if ((awayGoals = Engine.teamStats[1][6]) >= 10) {
                        digitText.setCharAt(0, (char) (awayGoals / 10 + 48));
                        digitText.setCharAt(1, (char) (awayGoals % 10 + 48));
                    } else {
                        digitText.setCharAt(0, ' ');
                        digitText.setCharAt(1, (char) (awayGoals + 48));
                    }
                    Screen.drawText(graphics, 119, scoreTextY, 1, digitText, 0, 2, 1, 0, 20);
                }
                if ((Units.matchPhase != 1 || Units.phaseStep != 11 && Units.phaseStep != 1 && Units.phaseStep != 2) && Units.gameMode != 3 && Units.period != 4) {
                    // Minutes above 99 write the hundreds into character 0, so 105 shows as
                    // "105:ss"; past the period length the clock shows "  +N  " with the added
                    // minutes.
                    int minute = Units.periodStartMinute[Units.period] + Units.minute;
                    if (Units.minute - Units.periodLengthMinute[Units.period] <= 0) {
                        if (minute >= 100) {
                            scoreText.setCharAt(0, (char) (minute / 100 + 48));
                            scoreText.setCharAt(1, (char) ((minute - 100) / 10 + 48));
                        } else {
                            scoreText.setCharAt(1, (char) (minute / 10 + 48));
                        }
                        scoreText.setCharAt(2, (char) (minute % 10 + 48));
                        scoreText.setCharAt(3, ':');
                        scoreText.setCharAt(4, (char) (Units.second / 10 + 48));
                        scoreText.setCharAt(5, (char) (Units.second % 10 + 48));
                    } else {
                        scoreText.setCharAt(0, ' ');
                        scoreText.setCharAt(1, ' ');
                        scoreText.setCharAt(2, '+');
                        scoreText.setCharAt(3, (char) (Units.addedMinutes + 48));
                        scoreText.setCharAt(4, ' ');
                        scoreText.setCharAt(5, ' ');
                    }
                    Screen.drawText(graphics, 55, scoreTextY, 1, scoreText, 0, 6, 1, 0, 20);
                }
            }
            if (bannerState == 5 && Units.matchPhase != 4 && Units.matchPhase != 15
                    && (Units.matchPhase != 1 || Units.phaseStep != 11 && Units.phaseStep != 1 && Units.phaseStep != 2 && Units.phaseStep != 3 && Units.phaseStep != 4)) {
                graphics.setClip(0, 0, 320, 240);
                nameBar.draw(graphics, 9, nameRowY, 0, 0, 0, 0);
                int[] player = null;
                int team = Units.userTeam();
                // The name bar shows the controlled player, or the set-piece taker while the
                // user's side attacks; several aiming steps show the pass target, bookings the
                // booked player, and goals the scorer or holder.
                if (Units.gameMode != 3 && Units.matchPhase != 8) {
                    if (Units.teams[team].controlledPlayer != null) {
                        player = Units.teams[team].controlledPlayer;
                    } else if (Units.setPieceTaker != null && Units.attackingTeam == Units.userTeam()) {
                        player = Units.setPieceTaker;
                    }
                } else {
                    player = Units.setPieceTaker;
                }
                if ((Units.matchPhase == 5 && Units.phaseStep == 45 || Units.matchPhase == 6 && Units.phaseStep == 17 || Units.matchPhase == 9 && Units.phaseStep == 26) && Units.attackingTeam == Units.userTeam()) {
                    player = Engine.getPassTarget(Units.setPieceTaker);
                }
                boolean noName = false;
                if (player == null) {
                    if (Units.matchPhase != 10 && Units.matchPhase != 11 && Units.matchPhase != 14 && Units.matchPhase != 17 && (Units.matchPhase != 1 || Units.phaseStep != 6)
                            || Engine.getTeamState(Units.attackingTeam) != 2) {
                        noName = true;
                    } else {
                        player = Engine.players[Units.userTeam()][0];
                    }
                }
                if (Units.matchPhase == 12 || Units.matchPhase == 1 && Units.phaseStep == 5) {
                    player = Units.bookedPlayer;
                    noName = false;
                }
                if (Engine.isGoalScored() || Units.matchPhase == 1 && (Units.phaseStep == 20 || Units.phaseStep == 8 || Units.phaseStep == 9)) {
                    if (Units.goalScorer != null && Units.userTeam() == Units.goalScorer[12]) {
                        player = Units.goalScorer;
                    } else {
                        player = Engine.getBallHolder();
                    }
                    noName = false;
                }
                if (Units.matchPhase != 4 && Units.matchPhase != 15 && (player != null || Engine.getTeamState(Units.attackingTeam) == 2 && Units.phaseStep == 17 || Units.gameMode == 3 || Units.matchPhase == 8)
                        && (Units.matchPhase != 1 || Units.phaseStep != 11 && Units.phaseStep != 1 && Units.phaseStep != 2) && !noName) {
                    TextBuffer name = Screen.getPlayerName(player);
                    Screen.drawText(graphics, 32, nameTextY, 1, name, 0, name.length(), 1, 0, 20);
                    TextBuffer number = Screen.getNumberText(Squad.shirtNumbers[Engine.teamStats[player[12]][4]][player[9]]);
                    Screen.drawText(graphics, 19, nameTextY, 1, number, 0, number.length(), 1, 0, 1);
                    graphics.setClip(0, 0, 320, 240);
                    // Card icons are placed from the right end of the name bar leftward, each
                    // shifting cardOffset by its width plus 2.
                    cardOffset = 3;
                    int barWidth = nameBar.getFrameWidth(0);
                    if (player[52] == 1) {
                        cardsSprite.draw(graphics, barWidth + 9 - cardOffset, nameTextY + 3, 1, 0, 24, 0);
                        cardOffset += cardsSprite.getFrameWidth(1) + 2;
                    }
                    if (Units.matchPhase == 1 && Units.phaseStep == 5 && frameCounter % 12 < 6) {
                        cardsSprite.draw(graphics, barWidth + 9 - cardOffset, nameTextY + 3, 1, 0, 24, 0);
                        cardOffset += cardsSprite.getFrameWidth(1) + 2;
                    }
                    if (Units.phaseStep != 3 && Units.phaseStep != 4 && (player[6] & 0x80000) != 0 && (Screen.gameType != 1 || Screen.subType != 2)) {
                        cardsSprite.draw(graphics, barWidth + 9 - cardOffset, nameTextY + 3, 6, 0, 24, 0);
                    }
                }
                int staminaWidth;
                if (noName) {
                    staminaWidth = 0;
                } else {
                    // Stamina bar width is (player[79] << 6) / 25600 + 1, so 25600 gives a
                    // 65-pixel bar; the clip cuts plrBar to that width.
                    staminaWidth = (player[79] << 6) / 25600 + 1;
                }
                Misc.clip(graphics, 10, cardRowY, staminaWidth, 2);
                plrBar.draw(graphics, 10, cardRowY, 0, 0, 20, 0);
            }
        }
        if (GameCanvas.scene != 7 && (Units.gameMode == 2 && Screen.trainingMode == 6 || Units.gameMode == 2 && Screen.trainingMode != 6 && Units.matchPhase == 3 && Units.messageStep == 31 || Units.gameMode != 2)) {
            int messageId = -1;
            int offsetY = 0;
            // Chooses a centre message id from the phase: training and phase-3 messages, kick-off
            // messages raised a quarter screen, period-end, and the result by goal comparison
            // after phase 15.
            if (Units.matchPhase == 3) {
                switch (Units.messagePhase) {
                    case 1:
                        if (Units.gameMode == 2 && Units.messageStep == 31) {
                            messageId = 21;
                        }
                        break;
                    case 5:
                        messageId = 0;
                        break;
                    case 6:
                        messageId = 1;
                        break;
                    case 9:
                        if (Units.messageKind == 6) {
                            messageId = 19;
                            break;
                        }
                        messageId = 3;
                        break;
                    case 17:
                        messageId = 2;
                        break;
                    default:
                        break;
                }
            } else if (Units.matchPhase == 1) {
                if (Units.phaseStep == 4) {
                    offsetY = -screenHeight / 4;
                    switch (Units.period) {
                        case 0:
                            if (Units.minute < 1) {
                                messageId = 4;
                            }
                            break;
                        case 1:
                            if (Units.minute < 1) {
                                messageId = 5;
                            }
                            break;
                        case 2:
                        case 3:
                            if (Units.minute < 1) {
                                messageId = 6;
                            }
                            break;
                        default:
                            break;
                    }
                } else if (Units.phaseStep == 8) {
                    messageId = 16;
                } else if (Units.phaseStep == 9) {
                    messageId = 15;
                }
            } else if (Units.matchPhase == 4) {
                switch (Units.period) {
                    case 0:
                        messageId = 8;
                        break;
                    case 1:
                    case 3:
                        messageId = 20;
                        break;
                    case 2:
                        messageId = 18;
                        break;
                    default:
                        break;
                }
            } else if (Units.matchPhase == 15) {
                short ownGoals = Engine.teamStats[Units.userTeam()][6];
                short otherGoals = Engine.teamStats[Units.opponentTeam()][6];
                if (ownGoals > otherGoals) {
                    messageId = 9;
                } else if (ownGoals == otherGoals) {
                    messageId = 10;
                } else {
                    messageId = 11;
                }
            } else if (Units.phaseStep == 12 && Units.period != 4) {
                messageId = 17;
            }
            if (messageId >= 0) {
                graphics.setClip(0, 0, 320, 240);
                int length = Screen.loadMessageText(Screen.messageText, 453, messageId);
                Screen.drawText(graphics, screenWidth >> 1, (screenHeight >> 1) + offsetY - 10, 0, Screen.messageText, 0, length, 1, 0, 1);
            }
        }
        Screen.drawOverlay(graphics);
        if (GameCanvas.scene != 7 && Units.matchPhase != 7 && Units.matchPhase != 16 && Units.gameMode != 2) {
            if (Units.gameMode == 3 || Units.period == 4) {
                graphics.setClip(0, 0, 320, viewHeight);
                for (int team = 0; team < 2; team++) {
                    int left = team == 0 ? 9 : 91;
                    for (int kick = 0; kick < 5; kick++) {
                        // + binds before >> and < last, so kick < ((kickIndex % 10 + 1 - team) >>
                        // 1): with kickIndex 3, the home side shows 2 kicks and the away side 1.
                        boolean taken = kick < Units.kickIndex % 10 + (1 - team) >> 1;
                        if (Units.matchPhase == 15 && Units.kickIndex == 10) {
                            taken = true;
                        }
                        if (taken) {
                            if (Units.penaltyResults[team][kick]) {
                                penaltiesSprite.draw(graphics, left + penaltiesSprite.getFrameWidth(0) * kick, 21, 2, 0, 20, 0);
                            } else {
                                penaltiesSprite.draw(graphics, left + penaltiesSprite.getFrameWidth(0) * kick, 21, 1, 0, 20, 0);
                            }
                        } else {
                            penaltiesSprite.draw(graphics, left + penaltiesSprite.getFrameWidth(0) * kick, 21, 0, 0, 20, 0);
                        }
                    }
                }
                if (Units.gameMode != 3) {
                    // Game modes other than 3 show the shootout score from teamStats[..][15].
                    scoreText.setLength(0);
                    scoreText.append(Engine.teamStats[0][15]);
                    scoreText.append(" : ");
                    scoreText.append(Engine.teamStats[1][15]);
                    Screen.drawText(graphics, 61, scoreTextY, 1, scoreText, 0, scoreText.length(), 1, 0, 20);
                }
            }
        }
        if (GameCanvas.scene != 7 && bannerState != 5) {
            // The banner spans from bannerX to the right edge, 50 pixels tall; styles 0 and 2
            // centre their text, others wrap it using the counts layoutText produced.
            Screen.drawBannerBackground(graphics, bannerX, bannerY, screenWidth - bannerX, 50);
            Misc.clip(graphics, bannerX, bannerY, screenWidth - bannerX, 50);
            if (bannerStyle != 2 && bannerStyle != 0) {
                Screen.drawWrappedText(graphics, bannerX, bannerY + 2, screenWidth - bannerX, 46, bannerText, bannerStyle, bannerMode, bannerCounts, 2, 48);
            } else {
                Screen.drawCenteredText(graphics, 0, (screenWidth + halfIconWidth) / 2, bannerY + 25, bannerStyle, bannerText, bannerMode, 3);
            }
            if (bannerProgress >= 100) {
                graphics.setClip(0, 0, 320, 240);
                Misc.drawImage(graphics, boxIcons[iconIndex], bannerX - iconWidth / 2, bannerY);
            } else {
                // the icon is drawn column by column to scale it horizontally
                Image icon = boxIcons[iconIndex];
                int left = bannerX - iconWidth / 2;
                int scale = MathUtil.max(bannerProgress, 1);
                // For a 36-pixel icon at progress 50: scaledWidth 18, inset 9, sourceStep 2000, so
                // column n samples source column 2n.
                int scaledWidth = MathUtil.max(icon.getWidth() * 1000 * scale / 100000, 1);
                int inset = (icon.getWidth() >> 1) - (scaledWidth >> 1);
                int sourceStep = icon.getWidth() * 1000 / scaledWidth;
                graphics.setClip(0, 0, 320, 240);
                for (int column = 0; column < scaledWidth; column++) {
                    int sourceX = sourceStep * column / 1000;
                    Misc.drawRegion(graphics, icon, left + column + inset, bannerY, 1, icon.getHeight(), sourceX, 0, 0);
                }
            }
        }
        drawFade(graphics, true);
        frameCounter++;
    }

    private static void initTeamColors() {
        // Copies four kit colours; when a team's two colours are equal the second becomes one of
        // two fixed colours chosen by brightness. A channel sum above 384 picks the first, so
        // 128,128,128 (sum 384) picks the second.
        teamColors = new int[4];
        for (int i = 0; i < 4; i++) {
            teamColors[i] = Screen.kitColors[i];
        }
        for (int team = 0; team < 2; team++) {
            if (teamColors[team << 1] == teamColors[(team << 1) + 1]) {
                int brightness;
                if ((brightness = (teamColors[team << 1] & 0xff) + (teamColors[team << 1] >> 8 & 0xff) + (teamColors[team << 1] >> 16 & 0xff)) > 384) {
                    teamColors[(team << 1) + 1] = 4473924;
                } else {
                    teamColors[(team << 1) + 1] = 16250871;
                }
            }
        }
    }

    /**
     * Draws one footballer from its layered sprites, with the ball when withBall is set.
     */
    public static void drawPlayer(Graphics graphics, int x, int y, int frame, int flags, boolean withBall) {
        // Only the mirror bit 8 and group bits 6 and 7 of the packed flags are used, and only
        // layer 0 and leg layer 0 are mirrored.
        int mirror = flags >> 8 & 1;
        int group = flags >> 6 & 3;
        playerSprites[group][0].draw(graphics, x, y, frame, mirror, 0, 0);
        playerSprites[group][1].draw(graphics, x, y, frame, 0, 0, 0);
        playerSprites[group][2].draw(graphics, x, y, frame, 0, 0, 0);
        playerSprites[group][3].draw(graphics, x, y, frame, 0, 0, 0);
        playerSprites[group][4].draw(graphics, x, y, frame, 0, 0, 0);
        // Legs are drawn 17 pixels left and 40 up when the lookup gives an index below the table
        // length.
        if (animLookups[group][frame] < animLookups[group].length) {
            legSprites[0].draw(graphics, x - 17, y - 40, animLookups[group][frame], mirror, 0, 0);
            legSprites[1].draw(graphics, x - 17, y - 40, animLookups[group][frame], 0, 0, 0);
            legSprites[2].draw(graphics, x - 17, y - 40, animLookups[group][frame], 0, 0, 0);
        }
        if (withBall) {
            ballSprites[group].draw(graphics, x, y, frame, 0, 0, 0);
        }
    }

    private static void drawLines(Graphics graphics, int[] linesData, int offset, int count) {
        // Segment i joins point i/2 to the next one; it is drawn unless both ends lie beyond the
        // same edge of a 320-wide, viewHeight-tall view.
        for (int i = 0; i < count - 2; i += 2) {
            int x1 = linesData[i] - cameraX;
            int y1 = linesData[i + 1] - cameraY;
            int x2 = linesData[i + 2] - cameraX;
            int y2 = linesData[i + 2 + 1] - cameraY;
            if ((x1 >= 0 || x2 >= 0) && (x1 <= 320 || x2 <= 320) && (y1 >= 0 || y2 >= 0) && (y1 <= viewHeight || y2 <= viewHeight)) {
                graphics.drawLine(x1, y1, x2, y2);
            }
        }
    }

    private static byte[] buildManagerPalette(int[] colors, int n, int unusedCount, boolean unusedFlag) {
        int colorIndex = 0;
        int pos = 3;
        // Leaves the first three bytes zero, then writes four shades for each of two colours; with
        // n 9 that fills all 27 bytes.
        byte[] data = new byte[n * 3];
        for (int color = 0; color < 2; color++) {
            for (int shade = 0; shade < 4; shade++) {
                for (int channel = 0; channel < 3; channel++) {
                    // (2 - channel) << 3 picks red, green then blue; shades darken by 0, 35, 65
                    // and 90, floored at 0.
                    int tone = (colors[colorIndex] >> (2 - channel << 3) & 0xff) - (45 - shade * 3) * shade * 1000 / 1200;
                    if (tone < 0) {
                        tone = 0;
                    }
                    data[pos + channel] = (byte) tone;
                }
                pos += 3;
            }
            colorIndex++;
        }
        return data;
    }

    private static void updateSpeedRamp(int speedMode) {
        // Kind 6 is full speed at once; any other kind counts up each tick and restarts at 0
        // whenever the kind changes.
        if (speedMode == 6) {
            rampValue = rampMax;
            lastRampKind = speedMode;
            return;
        }
        if (rampValue < rampMax) {
            rampValue++;
        }
        if (speedMode != lastRampKind) {
            rampValue = 0;
            lastRampKind = speedMode;
        }
    }

    /**
     * Projects pitch coordinates (x across, y along the pitch, z height)
     * to screen coordinates stored in projectedPos.
     */
    public static void projectToScreen(int x, int y, int z) {
        // The perspective keeps screen y a function of x and z alone, while screen x also depends
        // on y. When flippedY equals 16007 the y term vanishes and x = 0 lands at 790, scaled to
        // 888 by 1125/1000, with y at 18.
        int flippedY = Engine.LENGTH - y;
        int scaledX = x * projH >> 8;
        // (projC - scaledX << 10) groups as (projC - scaledX) << 10; depth grows with x and is the
        // screen y before offset and scale.
        int depth = (1024 - (projC - scaledX << 10) / projG) * scaledX >> 10;
        int screenX = ((16007 - flippedY) * (projW / 2 - ((projC - depth) * projF >> 8) >> 4) / 16007 << 4) + projW / 2;
        projectedPos[0] = (screenX >> 8) + offX;
        projectedPos[1] = (depth >> 8) + offY;
        // Both axes are scaled by 1125/1000 after the offsets, then height moves y by z *
        // tiltScale >> 16.
        projectedPos[0] = projectedPos[0] * 1125 / 1000;
        projectedPos[1] = projectedPos[1] * 1125 / 1000;
        projectedPos[1] += z * tiltScale >> 16;
    }

    /**
     * Sets up the falling particle layers when crowdCount is positive.
     */
    private static void initParticles() {
        // Layers give sizes 2 by 4, 4 by 8 and 8 by 16 and three colour rows of four shades, used
        // by paint's four segments.
        particleW = new int[]{2, 4, 8};
        particleH = new int[]{4, 8, 16};
        particleColors = new int[][]{{6710886, 8947848, 11184810, 13421772}, {7900732, 9017944, 10398588, 11910050},
                {9678409, 11058539, 12767896, 14608071}};
        if (crowdCount > 0) {
            windDir = 1;
            particleX = new int[48];
            particleY = new int[48];
            particleLayer = new int[48];
            // 4 particles use layer 2, 20 layer 1 and 24 layer 0; each starts at y 480, below the
            // screen, so the first update respawns it at random above.
            for (int i = 0; i < 48; i++) {
                if (i < 4) {
                    particleLayer[i] = 2;
                } else if (i < 24) {
                    particleLayer[i] = 1;
                } else {
                    particleLayer[i] = 0;
                }
                particleY[i] = screenHeight << 1;
            }
            lastCameraX = 0;
        }
    }

    /**
     * Loads the player animation tables from the animation file.
     */
    public static void loadAnimationData() {
        String path;
        if (GameCanvas.scene == 3) {
            path = "/menuplayer.anim";
        } else {
            path = "/fifa10_large.anim";
        }
        int frameCount = 0;
        int extraCount = 0;
        int pos = 0;
        byte[] data = Resources.readFile(path, Resources.fileSize(path));
        // Header is four bytes with a version in byte 3; version 2 or more adds a flags byte: bit
        // 0 one-byte frame numbers, bit 1 extra blocks present, bit 2 a frame count stored once
        // per animation.
        pos += 4;
        int version = data[3] & 0xff;
        boolean omitHighByte = false;
        boolean hasExtra = true;
        boolean sharedFrameCount = false;
        if (version >= 2) {
            pos++;
            int flags = data[4] & 0xff;
            if ((flags & 1) != 0) {
                omitHighByte = true;
            }
            if ((flags & 2) == 0) {
                hasExtra = false;
            }
            if ((flags & 4) != 0) {
                sharedFrameCount = true;
            }
        }
        int low = data[pos++] & 0xff;
        // Counts are little-endian 16-bit; the bytes after the count, two per animation and two
        // more, are skipped.
        int animCount = (data[pos++] & 0xff) << 8 | low;
        frameData = new byte[animCount][7];
        frameLists = new short[animCount][8][];
        pos += 2;
        for (int i = 0; i < animCount; i++) {
            pos += 2;
        }
        pos += 2;
        int anim = 0;
        while (anim < animCount) {
            // Six bytes fill fields 0 to 5; field 6 is the frame count, filled from the shared
            // count or from the first direction block.
            for (int field = 0; field < 7; field++) {
                if (field != 6) {
                    frameData[anim][field] = data[pos++];
                }
            }
            if (sharedFrameCount) {
                int countLow = data[pos++] & 0xff;
                frameCount = (data[pos++] & 0xff) << 8 | countLow;
                frameData[anim][6] = (byte) frameCount;
            }
            int dirIndex = 0;
            while (true) {
                // Counts set bits of field 0 by clearing the lowest each time; that count is the
                // number of direction blocks this animation has.
                int bits = frameData[anim][0] & 0xff;
                int dirCount = 0;
                while (bits != 0) {
                    bits &= bits - 1;
                    dirCount++;
                }
                if (dirIndex >= dirCount) {
                    anim++;
                    break;
                }
                // Each block gives a direction 0..7, its count, optional extra data that is
                // skipped, and frame numbers of one or two bytes.
                int direction = data[pos++] & 0xff;
                if (!sharedFrameCount) {
                    int countLow = data[pos++] & 0xff;
                    frameCount = (data[pos++] & 0xff) << 8 | countLow;
                    if (dirIndex == 0) {
                        frameData[anim][6] = (byte) frameCount;
                    }
                }
                if (hasExtra) {
                    int extraLow = data[pos++] & 0xff;
                    extraCount = (data[pos++] & 0xff) << 8 | extraLow;
                }
                frameLists[anim][direction] = new short[frameCount];
                for (int frame = 0; frame < frameCount; frame++) {
                    int frameLow = data[pos++] & 0xff;
                    int frameHigh;
                    if (omitHighByte) {
                        frameHigh = 0;
                    } else {
                        frameHigh = data[pos++] & 0xff;
                    }
                    frameLists[anim][direction][frame] = (short) (frameHigh << 8 | frameLow);
                }
                if (hasExtra) {
                    for (int i = 0; i < extraCount; i++) {
                        pos++;
                    }
                }
                dirIndex++;
            }
        }
        // Turns each positive field 3 into field 4 minus field 3 once all animations are read.
        for (int i = 0; i < animCount; i++) {
            if (frameData[i][3] > 0) {
                frameData[i][3] = (byte) (frameData[i][4] - frameData[i][3]);
            }
        }
    }

    private static int getFrameIndex(int[] player) {
        int anim = player[63];
        // Facing is split into eight 32-unit sectors centred on each direction: 250 becomes 266 &
        // 255 = 10, sector 0, and 48 becomes sector 2.
        int direction = (player[22] + 16 & 0xff) >> 5;
        if (player[62] < 0) {
            player[62] = 0;
        }
        // A negative time is reset to 0 first; the frame is the time divided by the animation's
        // ticks per frame.
        int frame = player[62] / getFrameDuration(player[63]);
        short result = -1;
        int spread = 0;
        // searches the nearest direction that has frames
        do {
            try {
                if (frameLists[anim][direction + spread & 7] != null) {
                    result = frameLists[anim][direction + spread & 7][frame];
                } else if (frameLists[anim][direction - spread & 7] != null) {
                    result = frameLists[anim][direction - spread & 7][frame];
                } else {
                    spread++;
                }
            } catch (Exception e) {
            }
        } while (result == -1);
        return result;
    }

    public static void advanceAnimation(int[] player) {
        int anim = player[63];
        // At the end a looping animation restarts at 0 and others hold on their last tick: with
        // duration 2 and 5 frames, tick 10 reaches frame 5 and a non-looping one is set to 9.
        if (++player[62] / getFrameDuration(anim) >= getFrameCount(anim)) {
            if (frameData[anim][2] == 1) {
                player[62] = 0;
                return;
            }
            player[62] = getFrameCount(anim) * getFrameDuration(anim) - 1;
        }
    }

    public static int getFrameOffsetY(int anim) {
        // Timings are stored in 12-fps ticks and multiplied by frameRate / 12, so at 24 fps a
        // stored 3 means 6 ticks.
        return getFrameSpan(anim) - getFrameOffsetX(anim);
    }

    public static int getFrameOffsetX(int anim) {
        return frameData[anim][3] * (GameCanvas.frameRate / 12);
    }

    public static int getFrameDuration(int anim) {
        return frameData[anim][5] * (GameCanvas.frameRate / 12);
    }

    public static int getFrameCount(int anim) {
        return frameData[anim][6];
    }

    public static int getFrameSpan(int anim) {
        return frameData[anim][4] * (GameCanvas.frameRate / 12);
    }

    public static byte[] buildPalette(int[] colors) {
        int colorIndex = 0;
        int pos = 3;
        // 93 bytes: one zero entry, then nine layers of three shades except layer 6 with six,
        // giving 30 colours.
        byte[] palette = new byte[93];
        for (int layer = 0; layer < 9; layer++) {
            int shades = 3;
            if (layer == 6) {
                shades = 6;
            }
            for (int shade = 0; shade < shades; shade++) {
                for (int channel = 0; channel < 3; channel++) {
                    int tone;
                    // Layer 7 copies presetShades bytes; layer 6 darkens by 25 per shade, or 15 if
                    // the channel is 80 or less; others darken by 0, 40 and 60, floored at 0.
                    if (layer != 7) {
                        int base = colors[colorIndex] >> (2 - channel << 3) & 0xff;
                        if (layer == 6) {
                            if (base > 80) {
                                tone = base - shade * 25;
                            } else {
                                tone = base - shade * 15;
                            }
                        } else {
                            tone = base - (50 - shade * 10) * shade;
                        }
                        if (tone < 0) {
                            tone = 0;
                        }
                    } else {
                        tone = presetShades[colors[colorIndex] * 9 + shade * 3 + channel];
                    }
                    if (pos < 93) {
                        palette[pos + channel] = (byte) tone;
                    }
                }
                pos += 3;
            }
            colorIndex++;
        }
        return palette;
    }

    public static void resetMessageKeys() {
        // Clears the duplicate check so the next showMessage proceeds even for the text last
        // shown.
        lastTextId = -1;
        lastTextIndex = -1;
    }

    public static void showMessage(int startState, int holdTime, int icon, int textId, int index, int style, int mode) {
        // A repeated id and index is ignored entirely, hold time included.
        if (lastTextId == textId && lastTextIndex == index) {
            return;
        }
        lastTextId = textId;
        lastTextIndex = index;
        // The slide-in restarts only when the banner is hidden (or in game type 4) and startState
        // is 0; otherwise the text and hold are replaced on the banner already showing.
        if ((bannerState == 5 || Screen.gameType == 4) && startState == 0) {
            bannerState = startState;
            bannerX = screenWidth + iconWidth / 2;
            // The banner sits 50 pixels above the bottom-left button and starts just off the right
            // edge.
            bannerY = getBottomHudY() - 50;
            iconStart = icon;
            iconIndex = 0;
            bannerProgress = 100;
            bannerDir = -1;
        }
        // Text ids of 0 or less keep the previous text; style 0 forces mode 1 before the text is
        // laid out into bannerCounts.
        if (textId > 0) {
            bannerStyle = style;
            if (style == 0) {
                mode = 1;
            }
            bannerMode = mode;
            textLength = (bannerText = Screen.loadMessage(bannerText, textId, index)).length();
            for (int i = 0; i < 8; i++) {
                bannerCounts[i] = 0;
            }
            Screen.layoutText(bannerCounts, 2, (halfIconWidth << 1) + 2, bannerY + 2, screenWidth - (halfIconWidth << 1) - 4, 46, bannerText, bannerStyle, 2, 48);
        }
        bannerHold = holdTime;
    }

    public static void hideBanner() {
        bannerState = 5;
    }

    public static void selectEventMessage(boolean show, int type) {
        // Picks a commentary line for an event type and stores its id and index for update. Goal
        // types 10 and 11 become 12 and 13 when this is the match's first goal before minute 10 or
        // after 80, otherwise a pending Units.goalType selects a detailed type.
        short homeGoals = Engine.teamStats[0][6];
        short awayGoals = Engine.teamStats[1][6];
        int goalDiff = 0;
        if (Units.gameMode != 3) {
            goalDiff = Engine.teamStats[Units.userTeam()][6] - Engine.teamStats[Units.opponentTeam()][6];
        }
        int positionDiff = 0;
        int pointsDiff = 0;
        if (Screen.gameType == 1) {
            pointsDiff = Screen.targetPoints - Screen.currentPoints;
            positionDiff = Screen.targetPosition - Screen.currentPosition;
        }
        int base = -1;
        int range = -1;
        eventTimer = eventDelay;
        eventType = type;
        boolean earlyGoal = false;
        if (eventType == 11 || eventType == 10) {
            int minute = Units.periodStartMinute[Units.period] + Units.minute;
            if (homeGoals + awayGoals == 1 && (minute < 10 || minute > 80)) {
                if (eventType == 10) {
                    eventType = 12;
                } else {
                    eventType = 13;
                }
                if (minute < 10) {
                    earlyGoal = true;
                }
            } else if (Units.goalType > 0) {
                switch (Units.goalType) {
                    case 1:
                        eventType = 19;
                        break;
                    case 2:
                        eventType = 20;
                        break;
                    case 3:
                        eventType = 18;
                        break;
                    case 4:
                        eventType = 23;
                        break;
                    case 5:
                        eventType = 21;
                        break;
                    case 6:
                        eventType = 28;
                        break;
                    case 7:
                        eventType = 24;
                        break;
                    case 8:
                        eventType = 22;
                        break;
                    case 9:
                        eventType = 26;
                        break;
                    case 10:
                        eventType = 27;
                        break;
                    default:
                        break;
                }
                Units.goalType = 0;
            }
        }
        eventTextId = -1;
        // Game modes 4 and 2 get no event messages; pending is cleared.
        if (Units.gameMode != 4 && Units.gameMode != 2) {
            eventPending = show;
            // Text parameters are filled before the pending test, so they are set even when show
            // is false.
            switch (eventType) {
                case 0:
                    if (Screen.gameType == 5) {
                        Screen.textParams[0][0] = Screen.teamNames[Units.userTeam()].copy();
                        Screen.textParams[0][1] = Screen.opponentName.copy();
                        break;
                    }
                    Screen.textParams[0][0] = Screen.teamNames[Units.userTeam()].copy();
                    Screen.textParams[0][2] = Screen.teamNames[Units.opponentTeam()].copy();
                    Screen.setTextParam(0, 1, MathUtil.abs(pointsDiff));
                    break;
                case 1:
                    Screen.textParams[0][0] = Screen.teamNames[Units.userTeam()].copy();
                    Screen.textParams[0][1] = Screen.teamNames[Units.opponentTeam()].copy();
                    Screen.textParams[0][2] = new TextBuffer(String.valueOf(Engine.teamStats[Units.userTeam()][6]));
                    Screen.textParams[0][3] = new TextBuffer(String.valueOf(Engine.teamStats[Units.opponentTeam()][6]));
                    break;
                case 2:
                    Screen.textParams[0][0] = Screen.teamNames[Units.userTeam()].copy();
                    Screen.textParams[0][1] = Screen.teamNames[Units.opponentTeam()].copy();
                    Screen.textParams[0][5] = new TextBuffer(String.valueOf(MathUtil.abs(goalDiff)));
                    break;
                case 3:
                    if (Screen.gameType == 5) {
                        Screen.scratchText.setLength(0);
                        Screen.scratchText.append(homeGoals);
                        Screen.scratchText.append("-");
                        Screen.scratchText.append(awayGoals);
                        Screen.textParams[0][0] = Screen.teamNames[Units.userTeam()].copy();
                        Screen.textParams[0][1] = Screen.opponentName.copy();
                        Screen.textParams[0][2] = Screen.scratchText.copy();
                        break;
                    }
                    Screen.textParams[0][0] = Screen.teamNames[Units.userTeam()].copy();
                    Screen.textParams[0][1] = Screen.teamNames[Units.opponentTeam()].copy();
                    Screen.textParams[0][5] = new TextBuffer(String.valueOf(MathUtil.abs(goalDiff)));
                    break;
                case 5:
                    Screen.textParams[0][0] = Screen.getPlayerName(Units.eventPlayer);
                    break;
                case 8:
                    Screen.textParams[0][0] = Screen.teamNames[Units.userTeam()].copy();
                    Screen.textParams[0][1] = Screen.teamNames[Units.opponentTeam()].copy();
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29: {
                    int[] scorer;
                    // Types 11 and 13 name the ball holder; others name Engine.lastScorer when
                    // set.
                    if ((scorer = Engine.lastScorer) == null || eventType == 11 || eventType == 13) {
                        scorer = Engine.getBallHolder();
                    }
                    Screen.textParams[0][0] = Screen.getPlayerName(scorer);
                    Screen.textParams[0][1] = new TextBuffer(String.valueOf(Engine.teamStats[Units.userTeam()][6]) + "-"
                            + String.valueOf(Engine.teamStats[Units.opponentTeam()][6]));
                    Screen.textParams[0][2] = Screen.teamNames[scorer[12]].copy();
                    Screen.textParams[0][3] = Screen.teamNames[scorer[12] ^ 1].copy();
                    Screen.textParams[0][4] = new TextBuffer(String.valueOf(MathUtil.abs(goalDiff)));
                    break;
                }
                default:
                    break;
            }
            // With show false the index is cleared and no text is chosen.
            if (!eventPending) {
                eventTextIndex = -1;
                return;
            }
            eventTextIndex = -1;
            if (eventType >= 0) {
                switch (eventType) {
                    case 0:
                        eventTextId = 508;
                        switch (Screen.gameType) {
                            case 1:
                                if (positionDiff >= 15) {
                                    base = 2;
                                    range = 2;
                                    break;
                                }
                                if (positionDiff <= -15) {
                                    base = 4;
                                    range = 1;
                                    break;
                                }
                                if (positionDiff >= 8) {
                                    base = 9;
                                    range = 1;
                                    break;
                                }
                                if (positionDiff <= -8) {
                                    base = 8;
                                    range = 1;
                                    break;
                                }
                                if (positionDiff >= -2 && positionDiff <= 2) {
                                    base = 5;
                                    range = 2;
                                    break;
                                }
                                if (positionDiff >= -7 && positionDiff <= 7) {
                                    base = 7;
                                    range = 1;
                                }
                                break;
                            case 2:
                            case 4:
                                base = 0;
                                range = 2;
                                break;
                            case 5:
                                if (Screen.tournamentStage == 2) {
                                    eventTextId = 669;
                                    base = 7;
                                    range = 2;
                                    break;
                                }
                                if (Screen.tournamentStage == 4) {
                                    eventTextId = 669;
                                    base = 6;
                                    range = 1;
                                    break;
                                }
                                eventTextId = 669;
                                base = 0;
                                range = 6;
                                break;
                            default:
                                break;
                        }
                        // Index = base + random byte % range; if no game type matches, base and
                        // range stay -1, any value % -1 is 0, so the index is -1 and update does
                        // not show it.
                        eventTextIndex = base + (MathUtil.random() & 0xff) % range;
                        base = -1;
                        break;
                    case 1:
                        eventTextId = 521;
                        range = 1;
                        MathUtil.random();
                        eventTextIndex = 0;
                        base = -1;
                        break;
                    case 2:
                        eventTextId = 522;
                        // Chosen by goal difference: for example a lead of 1 gives base 14, range
                        // 6, indexes 14 to 19.
                        if (goalDiff <= -2) {
                            base = 5;
                            range = 4;
                            break;
                        }
                        if (goalDiff == -1) {
                            base = 0;
                            range = 5;
                            break;
                        }
                        if (goalDiff == 1) {
                            base = 14;
                            range = 6;
                            break;
                        }
                        if (goalDiff >= 2) {
                            base = 9;
                            range = 5;
                            break;
                        }
                        if (goalDiff == 0) {
                            if (Engine.teamStats[0][6] <= 1) {
                                base = 20;
                                range = 5;
                            } else {
                                base = 25;
                                range = 4;
                            }
                        }
                        break;
                    case 3:
                        if (Screen.gameType == 5) {
                            eventTextId = 669;
                            if (goalDiff < 0) {
                                if (Screen.tournamentStage == 2) {
                                    base = 21;
                                    range = 3;
                                    break;
                                }
                                base = 9;
                                range = 3;
                                break;
                            }
                            if (goalDiff > 0) {
                                if (Screen.tournamentStage == 4) {
                                    base = 15;
                                    range = 2;
                                } else if (Screen.tournamentStage == 2) {
                                    base = 17;
                                    range = 4;
                                } else {
                                    base = 12;
                                    range = 3;
                                }
                            }
                            break;
                        }
                        eventTextId = 553;
                        if (goalDiff < -2) {
                            base = 21;
                            range = 2;
                            break;
                        }
                        if (goalDiff == -2) {
                            base = 20;
                            range = 1;
                            break;
                        }
                        if (goalDiff == -1) {
                            base = 19;
                            range = 1;
                            break;
                        }
                        if (goalDiff == 1) {
                            base = 0;
                            range = 4;
                            break;
                        }
                        if (goalDiff == 2) {
                            base = 4;
                            range = 3;
                            break;
                        }
                        if (goalDiff > 2) {
                            base = 7;
                            range = 3;
                            break;
                        }
                        if (goalDiff == 0) {
                            if (Engine.teamStats[0][6] == 0) {
                                base = 10;
                                range = 4;
                            } else if (Engine.teamStats[0][6] == 1) {
                                base = 14;
                                range = 3;
                            } else {
                                base = 17;
                                range = 2;
                            }
                        }
                        break;
                    case 4:
                        eventTextId = 576;
                        base = 0;
                        range = 1;
                        break;
                    case 5:
                        eventTextId = 582;
                        range = 2;
                        eventTextIndex = (MathUtil.random() & 0xff) % 2;
                        base = -1;
                        break;
                    case 6:
                        eventTextId = 577;
                        base = 0;
                        range = 1;
                        break;
                    case 7:
                        eventTextId = 580;
                        base = 0;
                        range = 2;
                        break;
                    case 8:
                        eventTextId = 578;
                        if (Engine.teamStats[Units.userTeam()][15] < Engine.teamStats[Units.opponentTeam()][15]) {
                            base = 1;
                            range = 1;
                            break;
                        }
                        base = 0;
                        range = 1;
                        break;
                    case 10:
                        eventTextId = 636;
                        // Goal events also set the manager pose from goal difference: 5 when
                        // trailing by two or more, 4 by one, 3 level, 2 ahead.
                        if (goalDiff < -2) {
                            managerPose = 5;
                            base = 20;
                            range = 2;
                            break;
                        }
                        if (goalDiff == -2) {
                            managerPose = 5;
                            base = 20;
                            range = 2;
                            break;
                        }
                        if (goalDiff == -1) {
                            managerPose = 4;
                            base = 10;
                            range = 1;
                            break;
                        }
                        if (goalDiff == 0) {
                            managerPose = 3;
                            base = 0;
                            range = 4;
                            break;
                        }
                        if (goalDiff == 1) {
                            managerPose = 2;
                            base = 6;
                            range = 2;
                            break;
                        }
                        if (goalDiff == 2) {
                            managerPose = 2;
                            base = 15;
                            range = 1;
                            break;
                        }
                        if (goalDiff > 2) {
                            managerPose = 2;
                            base = 2;
                            range = 17;
                        }
                        break;
                    case 11:
                        eventTextId = 636;
                        if (goalDiff < -2) {
                            managerPose = 5;
                            base = 14;
                            range = 1;
                            break;
                        }
                        if (goalDiff == -2) {
                            managerPose = 5;
                            base = 14;
                            range = 1;
                            break;
                        }
                        if (goalDiff == -1) {
                            managerPose = 4;
                            base = 11;
                            range = 1;
                            break;
                        }
                        if (goalDiff == 0) {
                            managerPose = 3;
                            base = 4;
                            range = 2;
                            break;
                        }
                        if (goalDiff == 1) {
                            managerPose = 2;
                            base = 8;
                            range = 2;
                            break;
                        }
                        if (goalDiff == 2) {
                            managerPose = 2;
                            base = 16;
                            range = 1;
                            break;
                        }
                        if (goalDiff > 2) {
                            managerPose = 2;
                            base = 1;
                            range = 19;
                        }
                        break;
                    case 12:
                        eventTextId = 659;
                        managerPose = 2;
                        if (!earlyGoal) {
                            if (goalDiff < 0) {
                                base = 5;
                                range = 2;
                                break;
                            }
                            if (goalDiff == 0) {
                                base = 7;
                                range = 2;
                                break;
                            }
                            base = 3;
                            range = 2;
                            break;
                        }
                        base = 0;
                        range = 1;
                        break;
                    case 13:
                        eventTextId = 659;
                        managerPose = 3;
                        if (earlyGoal) {
                            base = 1;
                            range = 2;
                            break;
                        }
                        base = 9;
                        range = 1;
                        break;
                    case 16:
                        eventTextId = 584;
                        base = 8;
                        range = 3;
                        break;
                    case 17:
                        eventTextId = 584;
                        base = 19;
                        range = 5;
                        break;
                    case 18:
                        eventTextId = 584;
                        base = 12;
                        range = 3;
                        break;
                    case 19:
                        eventTextId = 584;
                        base = 41;
                        range = 3;
                        break;
                    case 20:
                        eventTextId = 584;
                        base = 44;
                        range = 2;
                        break;
                    case 24:
                        eventTextId = 584;
                        base = 32;
                        range = 3;
                        break;
                    case 25:
                        eventTextId = 584;
                        base = 46;
                        range = 2;
                        break;
                    case 26:
                        eventTextId = 584;
                        base = 35;
                        range = 6;
                        break;
                    case 27:
                        eventTextId = 584;
                        base = 0;
                        range = 5;
                        break;
                    case 28:
                        eventTextId = 584;
                        base = 15;
                        range = 4;
                        break;
                    case 29:
                        eventTextId = 584;
                        base = 11;
                        range = 1;
                        break;
                    default:
                        break;
                }
                // Cases that set eventTextIndex themselves reset base to -1 so this draw is
                // skipped.
                if (base >= 0) {
                    eventTextIndex = base + (MathUtil.random() & 0xff) % range;
                }
            }
            return;
        }
        eventPending = false;
    }

    /**
     * Loads HUD stages; any exception is swallowed here, unlike loadStage, which sets the error
     * flag.
     */
    private static void loadHudStage(int stage) {
        try {
            switch (stage) {
                case 0: {
                    byte[] pointerPalette = Resources.readBytes("/pointers_newpal.bin");
                    // Bytes 4 and 5 hold the byte size of one palette; the count of palettes is
                    // the rest of the file after 8 bytes divided by it, with size / 3 colours
                    // each.
                    int colorCount = pointerPalette[4] & 0xff | (pointerPalette[5] & 0xff) << 8;
                    int paletteCount = (pointerPalette.length - 8) / colorCount;
                    pointersSprite = Misc.loadWithPalette("/pointers_new.spr", pointerPalette, 8, colorCount / 3, paletteCount, true);
                    offsideImage = Misc.load("/offside.png");
                    markerPos = new short[8];
                    toggledFlags = new boolean[4];
                    scoreTop = 9;
                    scoreTextY = scoreTop - 1;
                    scoreText = new TextBuffer(6, 1);
                    scoreText.append(" 00:00");
                    digitText = new TextBuffer(2, 1);
                    cardsSprite = Misc.load("/mcards.spr");
                    plrBar = Misc.load("/plr_bar.png");
                    if (Screen.gameType != 4) {
                        scoreImage = Misc.load("/score.png");
                        nameBar = Misc.load("/plrname.png");
                    } else {
                        scoreImage = Misc.load("/score_bt.png");
                        nameBar = Misc.load("/plrname_bt.png");
                    }
                    // Provisional row, 14 pixels above the bottom; loadStage 0 moves it after this
                    // returns.
                    nameTextY = nameRowY = screenHeight - nameBar.getFrameHeight(0) - 14;
                    cardRowY = nameRowY + 12;
                    // 120 ticks, halved at 12 frames per second.
                    eventDelay = 120;
                    if (GameCanvas.frameRate == 12) {
                        eventDelay /= 2;
                    }
                    bannerSpan = 48;
                    if (GameCanvas.frameRate == 12) {
                        bannerSpan /= 2;
                    }
                    break;
                }
                case 1:
                    penaltiesSprite = Misc.load("/penalties.spr");
                    boxIcons = new Image[4];
                    for (int i = 0; i < 4; i++) {
                        boxIcons[i] = Resources.loadImage("/box_icon" + i + ".png");
                    }
                    bannerText = new TextBuffer();
                    bannerCounts = new int[8];
                    // At 24 fps charCount 10 and a 32-pixel step; at 12 fps 5 and 64 pixels.
                    charCount = 10 * GameCanvas.frameRate / 24;
                    textStep = screenWidth / charCount;
                    bannerState = 5;
                    lastTextId = -1;
                    break;
                case 2:
                    skillBar = Misc.load("/skill_bar.spr");
                    return;
                default:
                    return;
            }
        } catch (Exception ex) {
        }
    }

    public static void showSetPieceMessage(int stage) {
        int index = -1;
        Screen.textParams[0][0] = Screen.teamNames[Units.userTeam()];
        // ball[10] packs the team in bit 0 and the index above it: 7 means team 1, player 3.
        int ownerCode = Engine.ball[10];
        int[] player = Engine.players[ownerCode & 1][ownerCode >> 1];
        if (stage != 5) {
            Screen.textParams[0][1] = Screen.getPlayerName(player);
        }
        int hold = 120;
        // Every stage sets a manager pose, but only 8 and 9 show a comment, using commentIndex, a
        // 120- or 30-tick hold halved at 12 fps.
        switch (stage) {
            case 5:
                managerPose = 2;
                break;
            case 6:
                managerPose = 0;
                break;
            case 7:
                managerPose = 1;
                break;
            case 8:
                managerPose = 0;
                index = commentIndex;
                break;
            case 9:
                managerPose = 2;
                index = commentIndex;
                hold = 30;
                break;
            default:
                break;
        }
        if (index >= 0) {
            if (stage == 8) {
                commentTextId = 695;
            } else {
                commentTextId = 720;
            }
            commentKey = index;
            if (GameCanvas.frameRate == 12) {
                hold /= 2;
            }
            showMessage(0, hold, 3, commentTextId, commentKey, 1, 1);
        }
    }

    private static void drawSprites(Graphics graphics, boolean underManager) {
        // Markers are cleared on both calls; in phase 1 step 1 the second call clears what the
        // first stored, and paint skips markers in that step.
        for (int i = 0; i < 8; i++) {
            markerPos[i] = -999;
        }
        if (posTable == null) {
            return;
        }
        // The true pass draws only in phase 1 step 1 and the false pass in every other case.
        if (underManager && (Units.matchPhase == 1 && Units.phaseStep != 1 || Units.matchPhase != 1) || !underManager && Units.matchPhase == 1 && Units.phaseStep == 1) {
            return;
        }
        // Ascending buckets are drawn back to front, lowest screen depth first.
        for (int bucket = 0; bucket < bucketCount; bucket++) {
            byte entry;
            if ((entry = drawOrder[bucket]) >= 0) {
                if (drawList[entry][0] != 0 && drawList[entry][0] != 13) {
                    if (drawList[entry][0] == 2) {
                        graphics.setClip(0, 0, 320, viewHeight);
                        // The bounce spot shows when the ball is free, above height 192, outside
                        // phase 5, with the bounce point inside the bounds.
                        if (!Engine.isBallHeld() && Units.matchPhase != 5 && Engine.ball[2] > 192 && Units.bounceX > -768 && Units.bounceX < 25390 && Units.bounceY > -768
                                && Units.bounceY < 32783) {
                            projectToScreen(Units.bounceX, Units.bounceY, 0);
                            projectedPos[0] -= cameraX;
                            projectedPos[1] -= cameraY;
                            projectedPos[0] -= bounceSpotImage.getWidth() >> 1;
                            projectedPos[1] -= bounceSpotImage.getHeight() >> 1;
                            Misc.drawRegion(graphics, bounceSpotImage, projectedPos[0], projectedPos[1], bounceSpotImage.getWidth(), bounceSpotImage.getHeight(), 0, 0, 0);
                        }
                        // Kind 2 draws the shadow at slot 44 and the 5 by 5 ball image at its
                        // projected height; kind 3 draws nothing.
                        if ((Engine.ball[6] & Engine.HIDDEN) == 0) {
                            graphics.setColor(2774289);
                            graphics.fillArc(posTable[drawList[entry][3]][0] - 2, posTable[drawList[entry][3]][1] - 2, 3, 2, 0, 360);
                            projectToScreen(Engine.ball[0], Engine.ball[1], Engine.ball[2]);
                            projectedPos[0] -= cameraX;
                            projectedPos[1] -= cameraY;
                            projectedPos[0] -= 2;
                            projectedPos[1] -= 2;
                            Misc.drawRegion(graphics, ballImage, projectedPos[0], projectedPos[1], 5, 5, 0, 0, 0);
                        }
                    } else if (drawList[entry][0] != 4 && drawList[entry][0] != 5 && drawList[entry][0] != 6 && drawList[entry][0] != 7) {
                        if (drawList[entry][0] >= 8 && drawList[entry][0] <= 11) {
                            int net = drawList[entry][0] - 8;
                            netSprite.draw(graphics, netPositions[net << 1] - cameraX, netPositions[(net << 1) + 1] - cameraY, net, 0, 20, 0);
                        } else if (drawList[entry][0] >= 14 && drawList[entry][0] <= 17) {
                            int corner = drawList[entry][0] - 14;
                            graphics.setClip(0, 0, 320, viewHeight);
                            cornerSprite.draw(graphics, cornerPositions[corner][0] - cameraX, cornerPositions[corner][1] - cameraY, corner, 0, 20, 0);
                        } else if (drawList[entry][0] == 19) {
                            int x = posTable[drawList[entry][3]][0];
                            int y = posTable[drawList[entry][3]][1];
                            // The referee and card frames come from the current step of the card
                            // sequence; the card is drawn 1 left and 2 up.
                            int frame = cardsOrder[cardsCounter];
                            int refereeX = x - (refereeSprite.getFrameWidth(0) >> 1);
                            int refereeY = y - refereeSprite.getFrameHeight(0);
                            refereeSprite.draw(graphics, refereeX, refereeY, frame, refereeFlags, 20, 0);
                            refereeX--;
                            refereeY -= 2;
                            refereeCardSprite.draw(graphics, refereeX, refereeY, frame, cardFlags, 20, 0);
                        }
                    } else {
                        // Marker kinds record their screen anchor in markerPos at index (kind - 4)
                        // << 1 for paint.
                        markerPos[drawList[entry][0] - 4 << 1] = (short) posTable[drawList[entry][3]][0];
                        markerPos[(drawList[entry][0] - 4 << 1) + 1] = (short) posTable[drawList[entry][3]][1];
                    }
                } else {
                    int[] player;
                    if (drawList[entry][0] == 0) {
                        player = Engine.players[drawList[entry][1]][drawList[entry][2]];
                    } else {
                        player = Engine.extraPlayer;
                    }
                    int frame = getFrameIndex(player);
                    // Packs player[53] bits with the team parity as bit 8 (mirror) and the
                    // animation group as bits 6 and 7.
                    int flags = (player[53] >> 5 & 3) << 9 | (drawList[entry][1] & 1) << 8 | (frameData[player[63]][1] & 3) << 6
                            | (player[53] >> 3 & 3) << 3 | (player[53] >> 1 & 3) << 1 | player[53] & 1;
                    graphics.setClip(0, 0, 320, viewHeight);
                    boolean withBall = (player[6] & Engine.HAS_BALL) != 0;
                    drawPlayer(graphics, posTable[drawList[entry][3]][0], posTable[drawList[entry][3]][1], frame, flags, withBall);
                }
            }
        }
    }

    public static void showTimedMessage(int textId, int index) {
        // Uses icon 3, style 1, mode 1 and messageDuration as hold.
        showMessage(0, messageDuration, 3, textId, index, 1, 1);
    }

    private static int getBottomHudY() {
        return screenHeight - touchControlsSprite.getFrameHeight(TouchControls.bottomLeftButton() * 3);
    }

    public static boolean isLeftButtonHit(int x, int y) {
        int top = buttonTop;
        // The hit box starts 10 pixels before where paint draws the sprite and spans buttonSize,
        // giving 10 pixels of slack around it.
        if (TouchControls.leftButton() != -1 && MathUtil.inRect(x, y, 10, top, buttonSize, buttonSize)) {
            return true;
        }
        return false;
    }

    private static int getRightButtonX() {
        return screenWidth - buttonSize - 10;
    }

    private static int getBottomButtonY() {
        return screenHeight - touchControlsSprite.getFrameHeight(TouchControls.bottomRightButton() * 3);
    }

    public static boolean isRightButtonHit(int x, int y) {
        int left = getRightButtonX();
        int top = buttonTop;
        if (TouchControls.rightButton() != -1 && MathUtil.inRect(x, y, left, top, buttonSize, buttonSize)) {
            return true;
        }
        return false;
    }

    private static int getBottomRightX() {
        return screenWidth - touchControlsSprite.getFrameWidth(TouchControls.bottomRightButton() * 3);
    }

    public static boolean isBottomRightHit(int x, int y) {
        int left = getBottomRightX();
        int top = getBottomButtonY();
        // Corner buttons are tested against a buttonSmallSize square at their drawn position.
        if (TouchControls.bottomRightButton() != -1 && MathUtil.inRect(x, y, left, top, buttonSmallSize, buttonSmallSize)) {
            return true;
        }
        return false;
    }

    public static boolean isBottomLeftHit(int x, int y) {
        int top = getBottomHudY();
        if (TouchControls.bottomLeftButton() != -1 && MathUtil.inRect(x, y, 0, top, buttonSmallSize, buttonSmallSize)) {
            return true;
        }
        return false;
    }

    private static int getLeftButtonX() {
        return (screenWidth - buttonSize) / 2;
    }

    private static int getButtonRowY() {
        // The row sits 14 + 2 + 39 pixels plus one button above the bottom.
        return screenHeight - 14 - 2 - 39 - buttonSize;
    }

    public static boolean isRowLeftHit(int x, int y) {
        int left = getLeftButtonX();
        int top = getButtonRowY();
        if (TouchControls.rowLeftButton() != -1 && MathUtil.inRect(x, y, left, top, buttonSize, buttonSize)) {
            return true;
        }
        return false;
    }

    private static int getCenterButtonX() {
        // The centre button starts where the left button ends, and the far-left one a button width
        // further left.
        return (screenWidth + buttonSize) / 2;
    }

    public static boolean isRowCenterHit(int x, int y) {
        int left = getCenterButtonX();
        int top = getButtonRowY();
        if (TouchControls.rowCenterButton() != -1 && MathUtil.inRect(x, y, left, top, buttonSize, buttonSize)) {
            return true;
        }
        return false;
    }

    private static int getFarLeftButtonX() {
        return (screenWidth - buttonSize * 3) / 2;
    }

    public static boolean isRowFarLeftHit(int x, int y) {
        int left = getFarLeftButtonX();
        int top = getButtonRowY();
        if (TouchControls.rowFarLeftButton() != -1 && MathUtil.inRect(x, y, left, top, buttonSize, buttonSize)) {
            return true;
        }
        return false;
    }

    public static final void moveCursor(int touchX, int touchY) {
        // x stays 68..252 so the radius-58 ring fits with a 10-pixel margin; y is kept so the ring
        // stays on screen and clear of the top buttons.
        TouchControls.cursorX = MathUtil.clamp(touchX, 68, screenWidth - 10 - 58);
        TouchControls.cursorY = MathUtil.clamp(touchY, buttonTop + 58, getCursorMaxY());
        int top = TouchControls.cursorY - 58;
        if (TouchControls.cursorY + 58 > screenHeight) {
            TouchControls.cursorY = screenHeight - 58;
        }
        if (top < buttonTop + buttonSize) {
            TouchControls.cursorY = buttonTop + buttonSize + 58;
        }
    }

    public static int getCursorMaxY() {
        // Once stage 0 sets topHud, the limit is 240 - 58 - 4 = 178.
        if (topHud) {
            return screenHeight - 58 - 4;
        }
        return buttonTop - 58;
    }

    private static void drawTrajectory(Graphics graphics, boolean shadow) {
        // Aim dots appear only in the user's set-piece aiming steps; the whole body is in a try
        // block, so a failure just stops drawing.
        if ((Units.matchPhase == 9 || Units.matchPhase == 8 || Units.matchPhase == 6) && Units.attackingTeam == Units.userTeam()
                && (Units.phaseStep == 26 || Units.phaseStep == 27 || Units.phaseStep == 13 || Units.phaseStep == 17)) {
            try {
                if (Units.aimType == 1) {
                    int[] ball = Engine.ball;
                    int[] target = Units.getAimTarget();
                    if (ball != null && target != null) {
                        int angle = MathUtil.angle(ball, target);
                        int distance = MathUtil.distance(ball, target);
                        int x = ball[0];
                        int y = ball[1];
                        int z = 0;
                        int step = 1;
                        // The simulation runs on a copy of the first nine ball values, reading
                        // curve values Engine sets in prepareShot or preparePass.
                        for (int i = 0; i < 9; i++) {
                            flightBuf[i] = Engine.ball[i];
                        }
                        if (shadow) {
                            graphics.setColor(4233540);
                        } else {
                            graphics.setColor(24830);
                        }
                        graphics.setClip(0, 0, 320, 240);
                        switch (Units.kickType) {
                            case 0:
                            case 1:
                            case 2: {
                                int length = MathUtil.sqrt(distance);
                                int power = Engine.scaleDistance(length, 4);
                                // At least 10 flight steps; the shadow pass draws each at ground
                                // level with frame 3.
                                int steps = MathUtil.max(10, length / power);
                                Engine.prepareShot(ball, target, Units.kickType);
                                Config.initFlight(flightBuf, 0, steps, flightBuf[0], flightBuf[1], flightBuf[2], target[0], target[1], Engine.BAR, Engine.curveX, Engine.curveY);
                                int dotFrame = Units.isMarked(Units.getAimTarget()) ? 0 : 2;
                                for (int i = 1; i < steps; i++) {
                                    Config.stepFlight(flightBuf, 0, i);
                                    int px = flightBuf[0];
                                    int py = flightBuf[1];
                                    int pz = flightBuf[2];
                                    int frame = dotFrame;
                                    if (shadow) {
                                        pz = 0;
                                        frame = 3;
                                    }
                                    projectToScreen(px, py, pz);
                                    setPieceSprite.draw(graphics, projectedPos[0] - cameraX, projectedPos[1] - cameraY, frame, 0, 3, 0);
                                }
                                return;
                            }
                            case 3:
                                // Kick type 3 draws a straight dotted line, one dot per 640 units,
                                // until the target distance is reached.
                                do {
                                    if (shadow) {
                                        z = 0;
                                    }
                                    projectToScreen(x, y, z);
                                    setPieceSprite.draw(graphics, projectedPos[0] - cameraX, projectedPos[1] - cameraY, 0, 0, 3, 0);
                                    step += 640;
                                    x = ball[0] + (MathUtil.cos(angle) * step >> 16);
                                    y = ball[1] + (MathUtil.sin(angle) * step >> 16);
                                    z = 0;
                                } while (MathUtil.distanceTo(ball, x, y) < distance);
                                break;
                            default:
                                return;
                        }
                    }
                } else if (Units.aimType == 0) {
                    int[] taker = Units.setPieceTaker;
                    int length = MathUtil.flatDistance(Units.passTarget, Engine.ball);
                    int steps = MathUtil.max(10, length / Engine.getPassSpeed(taker, length, false));
                    Engine.preparePass(Engine.ball, Units.passTarget, Units.kickType);
                    Config.initFlight(flightBuf, 0, steps, Engine.ball[0], Engine.ball[1], Engine.ball[2], Units.passTarget[0], Units.passTarget[1], Units.passTarget[2], Engine.curveX, Engine.curveY);
                    if (shadow) {
                        graphics.setColor(4233540);
                    } else {
                        graphics.setColor(24830);
                    }
                    // Pass trajectories include the last step, unlike shots, which stop one short.
                    for (int i = 1; i <= steps; i++) {
                        Config.stepFlight(flightBuf, 0, i);
                        int px = flightBuf[0];
                        int py = flightBuf[1];
                        int pz = flightBuf[2];
                        int frame = 1;
                        if (shadow) {
                            pz = 0;
                            frame = 3;
                        }
                        projectToScreen(px, py, pz);
                        setPieceSprite.draw(graphics, projectedPos[0] - cameraX, projectedPos[1] - cameraY, frame, 0, 3, 0);
                    }
                }
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    public static void setFading(boolean fading) {
        // Sets the fade direction and takes one step at once.
        fadeIn = fading;
        updateFade();
    }

    private static void updateFade() {
        if (fadeIn) {
            // 16 per step, so a full fade takes 16 steps: 255 falls to 15 after 15, then clamps to
            // 0.
            fadeLevel = MathUtil.max(fadeLevel - 16, 0);
        } else {
            fadeLevel = MathUtil.min(fadeLevel + 16, 255);
        }
        if (fadeLevel == 0) {
            fadeState = 2;
            return;
        }
        if (fadeLevel == 255) {
            fadeState = 1;
            return;
        }
        fadeState = 0;
    }

    private static void drawFade(Graphics graphics, boolean afterHud) {
        // Phases 16 and 7 draw the fade before the HUD, others after it; phase 13 and scene 7 skip
        // it.
        if ((!afterHud && (Units.matchPhase == 16 || Units.matchPhase == 7) || afterHud && Units.matchPhase != 16 && Units.matchPhase != 7) && Units.matchPhase != 13 && GameCanvas.scene != 7) {
            if (fadeLevel == 0) {
                fadeState = 2;
                return;
            }
            // Squares grow with the level in 20-pixel cells: level 128 gives 10-pixel squares
            // centred in each cell, level 255 the full 20.
            int width = (fadeLevel << 8) / 255 * 20 >> 8;
            int height = (fadeLevel << 8) / 255 * 20 >> 8;
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0);
            for (int y = 0; y < 240; y += 20) {
                for (int x = 0; x < 320; x += 20) {
                    graphics.fillRect(x + (20 - width >> 1), y + (20 - height >> 1), width, height);
                }
            }
            if (fadeLevel == 255) {
                fadeState = 1;
                return;
            }
            fadeState = 0;
        }
    }

    public static void startRefereeCards(int playerIndex, int booking, int[] frames) {
        // The referee stands 1280 units off the booked player in x; the sequence starts at index 0
        // and first advances after refDelay ticks.
        refereePitchX = Units.bookedPlayer[0] - 1280;
        refereePitchY = Units.bookedPlayer[1];
        cardsBase = frames.length;
        cardsCounter = 0;
        cardsTimer = refDelay;
        cardsDone = false;
        refereeFlags = 0;
        cardFlags = 0;
        cardsOrder = frames;
    }
}
