/*
 * Runs the game screen as a state machine keyed on sceneId. paint draws the current scene once per
 * frame, keyPressed reads keys for that same scene, and setScene moves between scenes while
 * resetting sceneStep, which each scene reuses as a frame counter, cursor or page number. Most
 * drawing goes through Painter.draw. paint ends with flushSprites, which sorts Painter's pending
 * entries by sortKey, keeping insertion order for equal keys, and draws them. The shop, inventory,
 * equipment and skill screens edit ItemTable and GameData in place. One record in the record store
 * holds the save, which saveGame writes and loadGame reads back in the same field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 核心游戏画布，状态机。
 */
public final class GameCanvas extends Canvas {
    public static byte soundEnabled;
    /**
     * Layouts in this class are written for a 240 by 320 screen. Widths, the centre point 120, 160
     * and bottom offsets such as 320 - 30 appear as literals.
     */
    public static final int screenWidth = 240;
    public static final int screenHeight = 320;
    /**
     * Three system fonts. paint selects smallFont at the start of every frame. fontHeight is taken
     * from smallFont in the static block and centres text vertically, as in y + fontHeight / 2.
     */
    protected static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    protected static final Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    protected static final Font bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    public static int fontHeight;
    /**
     * Ids of the welcome, farewell and exit-prompt pages. The switches in paint and keyPressed
     * compare sceneId with -52, -51 and -50 directly.
     */
    protected static final byte SCENE_M50 = -50;
    protected static final byte SCENE_M51 = -51;
    protected static final byte SCENE_M52 = -52;
    /**
     * Key codes for the arrows, soft keys, fire and clear. The scene handlers match the literal
     * values, and most also accept the digit keys 2, 4, 6, 8 and 5 as up, left, right, down and
     * fire.
     */
    public static final int keyUp = -1;
    public static final int keyDown = -2;
    public static final int keyLeft = -3;
    public static final int keyRight = -4;
    public static final int keySoftLeft = -6;
    public static final int keySoftRight = -7;
    public static final int keyFire = -5;
    public static final int keyClear = -11;
    /**
     * Codes of the number-pad keys, equal to the ASCII digits, '*' and '#'. keyPressed uses 48
     * ('0') to open the hero page from the world, 57 ('9') for the task page and 42 ('*') on the
     * cheat path.
     */
    public static final byte KEY_0 = 48;
    public static final byte KEY_1 = 49;
    public static final byte KEY_2 = 50;
    public static final byte KEY_3 = 51;
    public static final byte KEY_4 = 52;
    public static final byte KEY_5 = 53;
    public static final byte KEY_6 = 54;
    public static final byte KEY_7 = 55;
    public static final byte KEY_8 = 56;
    public static final byte KEY_9 = 57;
    public static final byte KEY_STAR = 42;
    public static final byte KEY_POUND = 35;
    /**
     * Scene ids, each matched as a literal case label in paint and keyPressed. A new scene needs a
     * case in paint to be drawn and a case in keyPressed to react to keys; an id with neither case
     * draws nothing and ignores keys.
     */
    protected static final byte SCENE_M3 = -3;
    protected static final byte SCENE_M2 = -2;
    protected static final byte SCENE_M1 = -1;
    protected static final byte SCENE_0 = 0;
    protected static final byte SCENE_1 = 1;
    protected static final byte SCENE_2 = 2;
    protected static final byte SCENE_3 = 3;
    protected static final byte SCENE_4 = 4;
    protected static final byte SCENE_5 = 5;
    protected static final byte SCENE_6 = 6;
    protected static final byte SCENE_7 = 7;
    protected static final byte SCENE_8 = 8;
    protected static final byte SCENE_9 = 9;
    protected static final byte SCENE_10 = 10;
    protected static final byte SCENE_11 = 11;
    protected static final byte SCENE_12 = 12;
    protected static final byte SCENE_13 = 13;
    protected static final byte SCENE_14 = 14;
    protected static final byte SCENE_15 = 15;
    protected static final byte SCENE_16 = 16;
    protected static final byte SCENE_18 = 18;
    protected static final byte SCENE_19 = 19;
    protected static final byte SCENE_20 = 20;
    protected static final byte SCENE_21 = 21;
    protected static final byte SCENE_53 = 53;
    protected static final byte SCENE_22 = 22;
    protected static final byte SCENE_23 = 23;
    protected static final byte SCENE_24 = 24;
    protected static final byte SCENE_25 = 25;
    protected static final byte SCENE_51 = 51;
    protected static final byte SCENE_52 = 52;
    protected static final byte SCENE_26 = 26;
    protected static final byte SCENE_29 = 29;
    protected static final byte SCENE_30 = 30;
    protected static final byte SCENE_31 = 31;
    protected static final byte SCENE_34 = 34;
    protected static final byte SCENE_35 = 35;
    protected static final byte SCENE_36 = 36;
    protected static final byte SCENE_37 = 37;
    protected static final byte SCENE_38 = 38;
    protected static final byte SCENE_39 = 39;
    protected static final byte SCENE_40 = 40;
    protected static final byte SCENE_41 = 41;
    protected static final byte SCENE_42 = 42;
    protected static final byte SCENE_43 = 43;
    protected static final byte SCENE_44 = 44;
    protected static final byte SCENE_46 = 46;
    protected static final byte SCENE_47 = 47;
    protected static final byte SCENE_48 = 48;
    protected static final byte SCENE_49 = 49;
    protected static final byte SCENE_50 = 50;
    protected static final byte SCENE_54 = 54;
    protected static final byte SCENE_55 = 55;
    protected static final byte SCENE_100 = 100;
    /**
     * Current scene. setScene changes it, except on the pause paths in paint, keyPressed and
     * hideNotify, which assign it directly so sceneStep and previousScene survive the pause. It
     * starts at -3, the start menu drawn by SceneDrawer.
     */
    static byte sceneId;
    /**
     * Scene that was current before the last setScene. The exit prompt (-50), sound settings (4),
     * help (5), about (6) and exit confirmation (100) return to it.
     */
    static byte previousScene;
    /**
     * Per-scene counter that setScene resets to 0. Timed scenes such as 11, 18, 19, 21, 23, 49 and
     * 54 count frames in it. Scenes 2, 3 and 55 use it as the highlighted entry, and 5, 6 and 56
     * use it as the page number.
     */
    static int sceneStep;
    static int sceneCounter;
    /**
     * Incremented at the start of every paint and never reset. Blinking text and arrows test it
     * modulo 2, 3 or 4, and drawCornerBox cycles colours modulo 5. typewriterStep advances only on
     * frames where it divides evenly by the speed.
     */
    public static int frameCounter;
    /**
     * Whether music should play. The sound prompt (12) and sound settings (4) toggle it.
     * drawSoundSettings starts or stops SoundPlayer on every frame to match it. Resuming from
     * pause and finishing a stage replay ScreenOffset.musicId only when it is set.
     */
    public static boolean soundOn;
    GameData gameData;
    static GameCanvas instance;
    static SoundPlayer soundPlayer;
    int unusedX;
    int unusedW;
    /**
     * Picks the highlighted button in drawYesNoButtons: 1 lights the left button and 0 the right
     * one. It starts at 1.
     */
    byte menuIndex;
    /**
     * Rows of x, y, width and height for 16 by 16 cells: eight per row across two rows, then a
     * column of two at x 128.
     */
    short[][] stageCells;
    /**
     * Same x, y, width, height layout as stageCells, for fifteen 16 by 16 cells laid out five per
     * row over three rows. The values are bytes, so no coordinate may exceed 127.
     */
    byte[][] tileFrames;
    /**
     * Row of ItemTable.equipped under the cursor in the equipment and sell lists (26, 29, 37, 38).
     * equipItem, sellItem and the drop confirmation step it back one when they remove the row it
     * pointed at, stopping at 0.
     */
    byte equipCursor;
    /**
     * Number of rows in ItemTable.equipped as reported by ItemTable.findFreeSlot. drawEquipPanel
     * and drawBagPanel refresh it on every frame. Key handlers use equipCount - 1 as the last row
     * and treat 0 as an empty list.
     */
    byte equipCount;
    /**
     * Set by checkUseItem while the item panel (30) is drawn, and read by useItem to decide
     * whether anything happens. drawEquipPanel sets it whenever its list has rows, and setScene
     * clears it on every scene change.
     */
    static boolean actionAvailable;
    /**
     * Row of ItemTable.storage under the cursor in the item panel (30) and the sell lists (42,
     * 43). In the herb shop (40, 41) the same field indexes herbStock instead.
     */
    byte herbCursor;
    byte herbCount;
    /**
     * Shown above the item list. It is empty when the selected item can be used now, and otherwise
     * holds the reason checkUseItem chose.
     */
    String itemNotice;
    boolean cheatsUnlocked;
    /**
     * Cursor and length of the skill list (31). The cursor moves within 0 to skillCount - 1, and
     * the list is drawn only while skillCount is not 0.
     */
    byte skillCursor;
    byte skillCount;
    public static final byte MENU_CLOSE_KEYS = 9;
    /**
     * Highlighted entry of the buy, sell, leave prompt that the equipment shop (34) and the herb
     * shop (39) share. It stops at 0 and 2 rather than wrapping. Leaving the sell lists (37, 42)
     * or the herb stock list (40) puts it back to 0.
     */
    static byte tabIndex;
    /**
     * Row of shopItems under the cursor in the equipment shop (35, 36). It is reset to 0 each time
     * the shop is entered from the prompt.
     */
    byte shopCursor;
    /**
     * Equipment shop stock as rows {1, item id, 1}, the same shape as ItemTable.equipped rows, so
     * ItemTable.getStat can read price and icon from them. drawShopPanel reassigns it on every
     * frame it draws.
     */
    byte[][] shopItems;
    /**
     * Herb shop stock as rows {1, herb id, 1}. buildHerbStock rebuilds it each time
     * drawHerbShopPanel runs.
     */
    byte[][] herbStock;
    /**
     * Amount chosen in the buy and sell dialogs (36, 38, 41, 43). Each dialog resets it to 0 on
     * entry. Left lowers it, not below 0, and right raises it up to maxQuantity.
     */
    byte quantity;
    /**
     * Upper bound for quantity, recomputed on every frame by the dialog being drawn. When buying
     * it is what the gold covers, and when selling it is the stack size; both are capped at 99 so
     * the value fits in a byte.
     */
    byte maxQuantity;
    /**
     * Choice in the equip/unequip list (52). 0 opens the equipment list to pick an item, and 1
     * takes the item out of the selected slot. It wraps between 0 and 1.
     */
    byte actionCursor;
    /**
     * Equipment slot 0 to 3 selected on the hero page (51). It wraps at both ends and indexes the
     * hero's equipped array when an item is removed.
     */
    byte slotCursor;
    /**
     * Hero page tab 0 to 2. keyPressed opens the equipment slots, the item list or the skill list
     * for these values. It wraps, and opening the page from the world resets it to 0.
     */
    byte menuCursor;
    /**
     * Call count of drawMarquee. It goes back to 0 after as many steps as the text needs to cross
     * the screen.
     */
    short scrollX;
    /**
     * Six colours. drawCornerBox indexes them with frameCounter % 5, so it cycles through the
     * first five.
     */
    int[] palette;
    byte saveSlot;
    /**
     * First of the two lines drawTextPage shows. The up and down keys in scenes 10 and 24 move it
     * between 0 and textPageCount - 2.
     */
    static byte textPage;
    /**
     * Number of charsPerLine-wide lines in displayText. drawTextPage recomputes it on every frame.
     */
    static byte textPageCount;
    /**
     * Heading drawn above the text by drawTextPage. The string "null" suppresses it.
     */
    static String titleText;
    /**
     * Set by the fire key in scenes 10 and 24. On the next frame drawTextPage sees it, leaves the
     * scene and clears it.
     */
    static boolean textDone;
    /**
     * Characters per line for drawTextPage; the static block sets it to 11.
     */
    static int charsPerLine;
    static int textColor;
    /**
     * Body text for scenes 10 and 24, which drawTextPage cuts into lines of charsPerLine
     * characters.
     */
    public static String displayText;
    /**
     * Highlighted row of the notice list (53). Up and down keep it between 0 and
     * noticeLines.length - 1. Leaving with the right soft key sets it to -1.
     */
    static int noticeIndex;
    static String spareText;
    static String[] noticeLines;
    /**
     * While false, the right soft key does nothing in scene 53, so only fire or the left soft key
     * leaves the list.
     */
    static boolean hasNoticeList;
    /**
     * Cell size of the fade grids. 240 / 16 + 1 = 16 columns and 320 / 16 + 1 = 21 rows cover the
     * screen with one cell to spare.
     */
    byte tileSize;
    private static final String[] storyIntro;
    /**
     * Pixels the intro lines have scrolled in drawCredits. It goes back to 0 once every line has
     * passed.
     */
    short scrollTick;
    /**
     * Lines of the about page (6), shown 13 per page.
     */
    private static final String[] creditsText;
    /**
     * Lines of the help page (5). There are 42 entries, so drawHelpPage shows them on 4 pages of
     * 13.
     */
    private static final String[] storyHelp;
    /**
     * Page count of the paged text drawn last: about, help or task page. keyPressed reads it in
     * scenes 5, 6 and 56 to stop the right key at the last page, so the page must have been drawn
     * at least once before such keys count.
     */
    private int scrollPages;
    final int screenTop;
    /**
     * True from any key press that gets past the message check until the next key release.
     */
    static boolean keyHeld;
    static int noticeCount;
    boolean keyUpFlag;
    boolean keyDownFlag;
    /**
     * Cleared by setScene and by any key release, so it reports only a press still held in the
     * scene where it started.
     */
    public static boolean firePressed;
    /**
     * While true, paint draws the message box each frame and keyPressed ignores every key apart
     * from raising firePressed.
     */
    public static boolean messageShowing;
    /**
     * Frames the current message has been shown. drawMessage hides the message when this reaches
     * messageDuration.
     */
    public static byte messageTimer;
    public static String statusText;
    /**
     * Frames a message stays up, 12. drawMessage sets it back to 12 each time a message closes.
     */
    byte messageDuration;
    /**
     * Where the message box sits: 0 near the top of the screen, any other value lower down. Every
     * call in this class passes 1.
     */
    public static byte messageKind;
    /**
     * When set while the world scene (7) is drawn, paint switches to the pause screen (9). Scene 9
     * clears it again.
     */
    boolean pauseRequested;
    /**
     * Scene to return to from the pause screen. It is set just before sceneId becomes 9, and the
     * right soft key restores it as is, without setScene.
     */
    byte pausedScene;
    /**
     * Typewriter position shared by every list that shows a description: items, equipment and shop
     * stock. Moving a cursor resets it to 0 so the new description starts from its first
     * character. The right key moves it back three positions, not below 0.
     */
    int scrollOffset;
    /**
     * Opened by openRecordStore for each save or load, and closed at the end of both.
     */
    RecordStore recordStore;
    private Object lock;
    /**
     * Whether a save exists. loadGame reads it from the record, and the loading splash (20) calls
     * loadGame early to learn it. The title menu uses it to allow continuing and to ask before a
     * new game replaces the save.
     */
    boolean hasSave;
    boolean saveDone;
    protected static final byte SCENE_56 = 56;
    /**
     * Text of the task page, chosen by buildTaskText. It starts empty, so the page stays blank
     * until one of the story flags checked there is set.
     */
    String taskText = "";

    /**
     * Sets per-instance defaults, switches to full-screen mode so the 240 by 320 layouts get the
     * whole display, stores itself in instance, then creates GameData and initialises SceneDrawer.
     */
    public GameCanvas() {
        this.unusedX = 0;
        this.unusedW = 0;
        this.menuIndex = (byte)1;
        this.stageCells = new short[][] { { 0, 0, 16, 16 }, { 16, 0, 16, 16 }, { 32, 0, 16, 16 }, { 48, 0, 16, 16 }, { 64, 0, 16, 16 }, { 80, 0, 16, 16 }, { 96, 0, 16, 16 }, { 112, 0, 16, 16 }, { 0, 16, 16, 16 }, { 16, 16, 16, 16 }, { 32, 16, 16, 16 }, { 48, 16, 16, 16 }, { 64, 16, 16, 16 }, { 80, 16, 16, 16 }, { 96, 16, 16, 16 }, { 112, 16, 16, 16 }, { 128, 0, 16, 16 }, { 128, 16, 16, 16 } };
        this.tileFrames = new byte[][] { { 0, 0, 16, 16 }, { 16, 0, 16, 16 }, { 32, 0, 16, 16 }, { 48, 0, 16, 16 }, { 64, 0, 16, 16 }, { 0, 16, 16, 16 }, { 16, 16, 16, 16 }, { 32, 16, 16, 16 }, { 48, 16, 16, 16 }, { 64, 16, 16, 16 }, { 0, 32, 16, 16 }, { 16, 32, 16, 16 }, { 32, 32, 16, 16 }, { 48, 32, 16, 16 }, { 64, 32, 16, 16 } };
        this.palette = new int[] { 2484435, 1684387, 1349513, 1013098, 1349513, 1684387 };
        this.saveSlot = (byte)0;
        this.tileSize = (byte)16;
        this.scrollTick = 0;
        this.screenTop = 13;
        this.keyUpFlag = false;
        this.keyDownFlag = false;
        this.messageDuration = (byte)12;
        this.pauseRequested = false;
        this.scrollOffset = 0;
        this.hasSave = false;
        this.saveDone = false;
        this.setFullScreenMode(true);
        instance = this;
        this.gameData = new GameData();
        SceneDrawer.init();
    }
    
    /**
     * Every scene change goes through here except the pause paths, which assign sceneId directly.
     * previousScene must be read before sceneId is overwritten; scenes -50, 4, 5, 6 and 100 return
     * to it. sceneStep restarts at 0, so frame counters, menu cursors and page numbers kept in it
     * reset on entry. firePressed is cleared so the press that caused the change is not seen again by
     * the new scene.
     */
    public static void setScene(final byte scene) {
        sceneStep = 0;
        previousScene = sceneId;
        sceneId = scene;
        actionAvailable = false;
        firePressed = false;
    }
    
    /**
     * First thing drawn by the menu and list pages. It is placed at ScreenOffset's origin, so it
     * follows the view when the world has scrolled.
     */
    public void showMessageBox() {
        Painter.draw(2, ScreenOffset.originX, ScreenOffset.originY, 20, (byte)0, 0);
    }
    
    /**
     * Exit confirmation (100), drawn straight onto Graphics rather than through Painter, so it
     * lies under anything flushSprites draws later in the same paint. Anchor 17 is TOP|HCENTER and
     * 36 is BOTTOM|LEFT. The labels sit over the soft keys: in keyPressed the left one returns to
     * previousScene and the right one goes to the title menu.
     */
    public static void drawExitConfirm(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        graphics.drawString("是否返回主菜单", 120, 160, 17);
        graphics.setColor(65280);
        graphics.drawString("否", 5, 315, 36);
        graphics.setColor(16711680);
        graphics.drawString("是", 215, 315, 36);
    }
    
    /**
     * Sound question (12). The left soft key turns sound on and starts track 0, and the right soft
     * key turns it off. Both go on to the loading splash (20).
     */
    private void drawSoundPrompt(final Graphics graphics) {
        this.fillScreen(graphics, 0);
        Painter.draw((byte)4, "要打开声音吗？", ScreenOffset.originX + 120, ScreenOffset.originY + 160, 0x20 | 0x1, 16777215, 50);
        this.drawSoftKeys(0, 1);
    }
    
    /**
     * Warning (13) shown when a new game is chosen while a save exists. Its three lines sit at y
     * 130, 150 and 170.
     */
    private void drawNewGameConfirm(final Graphics graphics) {
        this.fillScreen(graphics, 0);
        final String[] lines = { "开始新游戏会删除", "以前保留的存档", "你确定要重新开始吗" };
        for (int i = 0; i < lines.length; ++i) {
            Painter.draw((byte)4, lines[i], ScreenOffset.originX + 120, ScreenOffset.originY + 160 - 30 + i * 20, 33, 16777215, 50);
        }
        this.drawSoftKeys(0, 1);
    }
    
    /**
     * Title menu (2), with sceneStep 0 to 6 as the highlighted entry. Every frame it forces the
     * view origin to 0, 0 and the music id to 0, so the menu draws in screen coordinates whatever
     * offset the world left behind.
     */
    private void drawSaveMenu(final Graphics graphics) {
        ScreenOffset.musicId = 0;
        ScreenOffset.setOrigin(0, 0);
        Painter.draw(57, 0, 0, 20, (byte)0, 0);
        Painter.draw(33, 49, 261, 20, (byte)0, 0);
        this.gameData.drawMenuArrow(68, 280, false);
        this.gameData.drawMenuArrow(172, 280, true);
        // The table maps the entry to a 12-pixel-high row of image 34. For example, step 2 picks
        // row 6 at offset 72, and step 6 picks row 5 at 60.
        Painter.draw(34, 96, 286, 0, new byte[] { 0, 1, 6, 2, 3, 4, 5 }[sceneStep] * 12, 48, 12, 36, (byte)0, 10);
    }
    
    /**
     * Exit wait (19). sceneStep passes 10 on the 11th frame, and GameMIDlet.exitGame then ends the
     * program.
     */
    private void drawQuitWait(final Graphics graphics) {
        final String[] lines = { "正在退出游戏" };
        for (int i = 0; i < lines.length; ++i) {
            Painter.draw((byte)4, lines[i], 120, 60 + i * 20, 0x10 | 0x1, 16777215, 1);
        }
        if (++sceneStep > 10) {
            GameMIDlet.exitGame();
        }
    }
    
    private void updateLoading() {
        if (sceneStep == 0) {
            // On the first frame the foe table is rebuilt with randomTo(2) + 1 entries, capped
            // at the party size, and each entry is loaded at once. Scene 44 follows at frame 8.
            GameData.battleFoes = new short[Math.min(GameData.partyIds.length, GameData.randomTo(2) + 1)][];
            for (int i = 0; i < GameData.battleFoes.length; ++i) {
                this.gameData.rollFoe(i);
            }
        }
        if (++sceneStep >= 8) {
            setScene((byte)44);
        }
    }
    
    private void idle() {
    }
    
    /**
     * Draws a yes/no pair centred on x + 120, y + 160. Each button is three nested rectangles of
     * 32 by 20, 30 by 18 and 28 by 16, one pixel apart, so the inner fill gets a two-tone border.
     * menuIndex decides which inner fill and label use the highlight colours.
     */
    public void drawYesNoButtons(final int x, final int y) {
        Painter.draw((byte)1, x + 120 - 32, y + 160 + 10, 32, 20, true, 36, 0, 10);
        Painter.draw((byte)1, x + 120, y + 160 + 10, 32, 20, true, 36, 0, 10);
        Painter.draw((byte)1, x + 120 - 31, y + 160 + 9, 30, 18, true, 36, 14736056, 10);
        Painter.draw((byte)1, x + 120 + 1, y + 160 + 9, 30, 18, true, 36, 14736056, 10);
        Painter.draw((byte)1, x + 120 - 30, y + 160 + 8, 28, 16, true, 36, (this.menuIndex == 1) ? 11249292 : 9600355, 10);
        Painter.draw((byte)1, x + 120 + 2, y + 160 + 8, 28, 16, true, 36, (this.menuIndex == 0) ? 11249292 : 9600355, 10);
        Painter.draw((byte)4, "是", x + 120 - 18, y + 160, 33, 5775377, (this.menuIndex == 1) ? 16709341 : 13220003, 10);
        Painter.draw((byte)4, "否", x + 120 + 18, y + 160, 33, 5775377, (this.menuIndex == 0) ? 16709341 : 13220003, 10);
    }
    
    /**
     * In-game menu (3) over the world. The panel height is count * 20 rounded down to a multiple
     * of 16, plus 16. For five entries, 100 becomes 96 + 16 = 112, so top = (320 - 112) / 2 = 104
     * and the first row sits (112 - 100) / 2 + 10 = 16 pixels below it.
     */
    private void drawMainMenu(final Graphics graphics, final int x, final int y) {
        final String[] items = { "继续游戏", "保存游戏", "游戏帮助", "游戏设置", "回主菜单" };
        final byte count = (byte)items.length;
        final int left = 72;
        final short top = (short)((320 - (count * 20 / 16 * 16 + 16)) / 2);
        this.drawPanel((short)39, this.gameData.panelFrames, x + left, y + top, 96, count * 20 / 16 * 16 + 16, 6238470, 9000);
        this.drawBar(x + left + 3, y + top + (count * 20 / 16 * 16 + 16 - count * 20) / 2 + 10 + sceneStep * 20, 90, 20, 9500);
        for (int i = 0; i < items.length; ++i) {
            Painter.draw((byte)4, items[i], x + left + 48, y + top + (count * 20 / 16 * 16 + 16 - count * 20) / 2 + 10 + i * 20, 33, 0, (sceneStep == i) ? 16775337 : 12233108, 9600);
        }
        Painter.draw(32, ScreenOffset.originX + 1, ScreenOffset.originY + 320 - 1, 0, 0, 13, 10, 36, (byte)0, 9999);
    }
    
    /**
     * Draws a 4-pixel track and a thumb offset by position * (height - 10) / maxPosition, capped
     * at height - 10. With height 110, position 3 and maxPosition 6, the thumb sits 50 pixels
     * down. Math.max(1, ...) stops a one-row list, where maxPosition is 0, from dividing by zero.
     */
    void drawScrollBar(final int x, final int y, final int height, final int position, final int maxPosition, final int layer) {
        Painter.draw((byte)1, x, y, 4, height, true, 20, 3084033, layer);
        Painter.draw((byte)1, x, y, 4, height, false, 20, 0, layer);
        Painter.draw(25, x, y + Math.min(height - 10, position * (height - 10) / Math.max(1, maxPosition)), 20, (byte)0, layer);
    }
    
    /**
     * A filled shadow rectangle, then three outlines each stepping one pixel in and up.
     */
    private void drawShadowButton(final int x, final int y, final int layer) {
        Painter.draw((byte)1, x + 1, y - 2, 43, 50, true, 36, 0, layer);
        Painter.draw((byte)1, x + 1, y - 3, 43, 49, false, 36, 5709583, layer);
        Painter.draw((byte)1, x + 2, y - 4, 41, 47, false, 36, 14736056, layer);
        Painter.draw((byte)1, x + 3, y - 5, 39, 45, false, 36, 5709583, layer);
    }
    
    /**
     * Optional fill, then a two-pixel border made of two outlines, the inner one inset by one
     * pixel.
     */
    void drawFrame(final int x, final int y, final int width, final int height, final boolean filled, final int color, final int layer) {
        if (filled) {
            Painter.draw((byte)1, x, y, width, height, true, 20, color, layer);
        }
        Painter.draw((byte)1, x, y, width, height, false, 20, 14736056, layer);
        Painter.draw((byte)1, x + 1, y + 1, width - 2, height - 2, false, 20, 0, layer);
    }
    
    /**
     * Maps an item to an equipment slot for the hero's job. Kinds 13 and 14 go to slots 4 and 5
     * (kind - 9) for any job. Otherwise jobs 0, 1 and 2 each accept four kinds, one per slot 0 to
     * 3: job 1 with kind 7 gives slot 2. A kind outside the job's four, or a job other than 0 to
     * 2, gives -1.
     */
    byte findSlotKind(final Hero hero, final byte[] item) {
        final byte kind = (byte)ItemTable.equipStats[item[1]][1];
        if (kind != 13 && kind != 14) {
            switch (hero.job) {
                case 0: {
                    if (kind == 1) {
                        return 0;
                    }
                    if (kind == 5) {
                        return 1;
                    }
                    if (kind == 8) {
                        return 2;
                    }
                    if (kind == 11) {
                        return 3;
                    }
                    break;
                }
                case 1: {
                    if (kind == 0) {
                        return 0;
                    }
                    if (kind == 4) {
                        return 1;
                    }
                    if (kind == 7) {
                        return 2;
                    }
                    if (kind == 10) {
                        return 3;
                    }
                    break;
                }
                case 2: {
                    if (kind == 2) {
                        return 0;
                    }
                    if (kind == 6) {
                        return 1;
                    }
                    if (kind == 9) {
                        return 2;
                    }
                    if (kind == 12) {
                        return 3;
                    }
                    break;
                }
                default:
                    break;
            }
            return -1;
        }
        return (byte)(kind - 9);
    }
    
    /**
     * Equips the item under equipCursor on the current hero. The slot comes from stat 0 of the bag
     * row. The slot's current row is copied out first, because it is overwritten with {1, item id,
     * 1} and its item goes back into the bag afterwards.
     */
    void equipItem() {
        final byte slot = (byte)ItemTable.getStat(ItemTable.equipped[this.equipCursor], 0);
        final byte[] previous = new byte[3];
        for (int i = 0; i < 3; ++i) {
            previous[i] = GameData.heroes[GameData.partyIds[GameData.heroIndex]].equipped[slot][i];
        }
        GameData.heroes[GameData.partyIds[GameData.heroIndex]].equipped[slot][0] = 1;
        GameData.heroes[GameData.partyIds[GameData.heroIndex]].equipped[slot][1] = ItemTable.equipped[this.equipCursor][1];
        GameData.heroes[GameData.partyIds[GameData.heroIndex]].equipped[slot][2] = 1;
        // One item leaves the bag stack, and a stack that reaches 0 is removed before the old slot
        // row is stacked back.
        ItemTable.equipped[this.equipCursor][2]--;
        if (ItemTable.equipped[this.equipCursor][2] == 0) {
            ItemTable.removeAt(this.equipCursor, ItemTable.equipped);
        }
        // 换下的装备放回装备栏
        ItemTable.addOrStack(previous, ItemTable.equipped);
        // The old slot row is stacked back even when its flag (entry 0) was 0. If a row with flag
        // 0 now sits under the cursor, it is removed and the cursor steps back one, stopping at 0.
        if (ItemTable.equipped[this.equipCursor][0] == 0) {
            ItemTable.removeAt(this.equipCursor, ItemTable.equipped);
            this.equipCursor = (byte)((this.equipCursor == 0) ? 0 : (this.equipCursor - 1));
        }
        // Stats are recomputed from the new equipment before the list (26) is shown again. The
        // notice names the hero and the item now in the slot.
        GameData.heroes[GameData.partyIds[GameData.heroIndex]].recalcStats();
        setScene((byte)26);
        showMessage(new StringBuffer().append(GameData.heroes[GameData.partyIds[GameData.heroIndex]].name).append("装备上").append(ItemTable.equipNames[GameData.heroes[GameData.partyIds[GameData.heroIndex]].equipped[slot][1]]).toString(), 1);
    }
    
    /**
     * Equipment list (26) for equipping, five rows per page starting at equipCursor / 5 * 5.
     * Cursor 7 therefore shows rows 5 to 9 and highlights the third. Row icons come from stats 7
     * and 8 of the item (image and 18-pixel column). The selected item's description scrolls
     * underneath using the shared scrollOffset.
     */
    void drawEquipPanel(final Graphics graphics, final int x, final int y, final Hero hero) {
        this.showMessageBox();
        final int left = 32;
        final int top = 72;
        Painter.draw(20, x + left, y + top, 20, (byte)0, 0);
        // Recounted on every frame, so a change made by equipping or dropping shows on the next
        // frame without further bookkeeping.
        this.equipCount = ItemTable.findFreeSlot(ItemTable.equipped);
        if (this.equipCount != 0) {
            for (int i = this.equipCursor / 5 * 5; i < Math.min(this.equipCursor / 5 * 5 + 5, this.equipCount); ++i) {
                Painter.draw(ItemTable.getStat(ItemTable.equipped[i], 7), x + left + 15, y + top + 14 + 11 - 8 + i % 5 * 22, ItemTable.getStat(ItemTable.equipped[i], 8) * 18, 0, 18, 18, 20, (byte)0, 2);
                Painter.draw((byte)4, new StringBuffer().append(ItemTable.equipNames[ItemTable.equipped[i][1]]).append("×").append(ItemTable.equipped[i][2]).toString(), x + left + 45, y + top + 14 + 11 + fontHeight / 2 + i % 5 * 22, 36, 0, (this.equipCursor == i) ? 16775337 : 12233108, 2);
            }
            this.drawBar(x + left + 6, y + top + 14 + 11 + this.equipCursor % 5 * 22, 155, 22, 1);
            this.drawScrollBar(x + left + 176 - 10, y + top + 14, 110, this.equipCursor, this.equipCount - 1, 2);
            actionAvailable = true;
            // Shows eight characters of the description at a time, moving on one character every
            // third frame.
            this.drawTypewriter(x + left + 10, y + top + 160, 8, 3, ItemTable.equipDescriptions[ItemTable.equipped[this.equipCursor][1]]);
        }
        else {
            Painter.draw((byte)4, "装备栏空", x + left + 88, y + top + 16, 33, 0, 12301493, 2);
        }
        this.drawSoftKeys(0, 1);
    }
    
    /**
     * Item list (30), four rows per page. checkUseItem runs every frame for the selected item, so
     * itemNotice and actionAvailable describe the row under the cursor by the time fire reaches
     * useItem.
     */
    void drawItemPanel(final int x, final int y, final Hero hero) {
        this.showMessageBox();
        final int left = 32;
        final int top = 72;
        Painter.draw(26, x + left, y + top, 20, (byte)0, 0);
        this.herbCount = ItemTable.findFreeSlot(ItemTable.storage);
        if (this.herbCount != 0) {
            for (int i = this.herbCursor / 4 * 4; i < Math.min(this.herbCursor / 4 * 4 + 4, this.herbCount); ++i) {
                Painter.draw(102, x + left + 15, y + top + 32 + 12 + 11 - 9 + i % 4 * 22, ItemTable.storage[i][1] * 18, 0, 18, 18, 20, (byte)0, 2);
                Painter.draw((byte)4, new StringBuffer().append(ItemTable.herbNames[ItemTable.storage[i][1]]).append("×").append(ItemTable.storage[i][2]).toString(), x + left + 84, y + top + 32 + 12 + 11 + i % 4 * 22, 33, 0, (this.herbCursor == i) ? 16775337 : 12233108, 2);
            }
            this.checkUseItem(hero, ItemTable.storage[this.herbCursor][1]);
            Painter.draw((byte)4, this.itemNotice, x + left + 88, y + top + 16, 33, 0, 16711680, 2);
            this.drawBar(x + left + 6, y + top + 32 + 12 + 11 + this.herbCursor % 4 * 22, 155, 22, 1);
            this.drawScrollBar(x + left + 176 - 10, y + top + 32 + 12 - 1, 90, this.herbCursor, this.herbCount - 1, 2);
            this.drawTypewriter(x + left + 10, y + top + 160, 8, 3, ItemTable.herbDescriptions[ItemTable.storage[this.herbCursor][1]]);
        }
        else {
            Painter.draw((byte)4, "道具栏空", x + left + 88, y + top + 16, 33, 0, 12301493, 2);
        }
        this.drawSoftKeys(0, 1);
    }
    
    /**
     * Uses one of the selected item on the current hero. Only items whose pillStats entry 0 is 0
     * restore anything: hp and mp rise by entries 1 and 2, capped at the maxima, so 80 of 100 hp
     * plus 50 ends at 100. The count drops by one whenever actionAvailable is set. An emptied row
     * is removed and the cursor steps back.
     */
    void useItem() {
        final Hero hero = GameData.heroes[GameData.partyIds[GameData.heroIndex]];
        final short[] stats = ItemTable.pillStats[ItemTable.storage[this.herbCursor][1]];
        if (actionAvailable) {
            if (stats[0] == 0) {
                hero.hp = (short)Math.min(stats[1] + hero.hp, hero.maxHp);
                hero.mp = (short)Math.min(stats[2] + hero.mp, hero.maxMp);
                showMessage(new StringBuffer().append("使用了").append(ItemTable.herbNames[ItemTable.storage[this.herbCursor][1]]).toString(), 1);
            }
            ItemTable.storage[this.herbCursor][2]--;
            if (ItemTable.storage[this.herbCursor][2] == 0) {
                ItemTable.removeAt(this.herbCursor, ItemTable.storage);
                this.herbCursor = (byte)((this.herbCursor == 0) ? 0 : (this.herbCursor - 1));
            }
            hero.recalcStats();
        }
    }
    
    /**
     * Decides whether the selected item can be used outside battle, and why not if it cannot. Ids
     * 0 to 3 need hp below maximum, and 4 to 6 need mp below maximum. Id 7 needs either one below
     * maximum. Any higher id is refused with the battle-only notice.
     */
    void checkUseItem(final Hero hero, final byte itemId) {
        this.itemNotice = "";
        actionAvailable = false;
        if (itemId <= 3) {
            if (hero.hp < hero.maxHp) {
                actionAvailable = true;
            }
            else {
                this.itemNotice = "生命值已满";
            }
        }
        else if (itemId <= 6) {
            if (hero.mp < hero.maxMp) {
                actionAvailable = true;
            }
            else {
                this.itemNotice = "心力值已满";
            }
        }
        else if (itemId == 7) {
            if (hero.mp >= hero.maxMp && hero.hp >= hero.maxHp) {
                this.itemNotice = "状态值已满";
            }
            else {
                actionAvailable = true;
            }
        }
        else {
            this.itemNotice = "只能在战斗中使用";
            actionAvailable = false;
        }
    }
    
    /**
     * Cheat menu (55): six entries 20 pixels apart, with sceneStep as the highlighted row.
     * keyPressed applies the chosen entry.
     */
    private void drawCheatMenu(final int x, final int y) {
        this.showMessageBox();
        final int left = 56;
        final int top = 96;
        this.drawPanel((short)39, this.gameData.panelFrames, x + left, y + top, 128, 128, 6238470, 0);
        final String[] items = { "提升等级", "野外遇敌", "金钱", "全恢复", "游戏速度", "开启全部技能" };
        for (int i = 0; i < items.length; ++i) {
            Painter.draw((byte)4, items[i], x + 120, y + top + 4 + 10 + i * 20, 33, 0, 16777215, 20);
        }
        this.drawBar(x + left + 3, y + top + 4 + 10 + sceneStep * 20, 122, 20, 1);
    }
    
    /**
     * Skill list (31) from gameData.roster, five rows per page. The selected skill's description
     * is cut into 9-character lines drawn 19 pixels apart below the list.
     */
    void drawSkillPanel(final Hero hero, final int x, final int y, final int layer) {
        this.showMessageBox();
        final int left = 32;
        final int top = 72;
        Painter.draw(88, x + left, y + top, 20, (byte)0, 0);
        if (this.skillCount != 0) {
            for (int i = this.skillCursor / 5 * 5; i < Math.min(this.skillCursor / 5 * 5 + 5, this.gameData.roster.length); ++i) {
                Painter.draw((byte)4, this.gameData.roster[i].title, x + left + 10, y + top + 6 + 10 + i % 5 * 20 + fontHeight / 2, 36, 0, (this.skillCursor == i) ? 16775337 : 12233108, 2);
            }
            for (int j = 0; j < splitText(this.gameData.roster[this.skillCursor].description).length; ++j) {
                Painter.draw((byte)4, splitText(this.gameData.roster[this.skillCursor].description)[j], x + left + 10, y + top + 112 + 4 + 10 + j * 19 + fontHeight / 2, 36, 0, 16775337, 2);
            }
            this.drawScrollBar(x + left + 176 - 10, y + top + 6, 100, this.skillCursor, this.skillCount - 1, 2);
            this.drawBar(x + left + 6, y + top + 6 + 10 + this.skillCursor % 5 * 20, 155, 20, 1);
        }
        else {
            Painter.draw((byte)4, "空技能栏", x + left + 10, y + top + 6 + 10 + fontHeight / 2, 36, 0, 12301493, 2);
        }
        this.drawSoftKeys(0, 1);
    }
    
    /** 按每行 9 个字符切分文本。 */
    public static String[] splitText(final String text) {
        // The line count rounds up: 20 characters give 2 + 1 = 3 lines covering 0-8, 9-17 and
        // 18-19, and an empty text gives an empty array. The count is a byte, so a text may have
        // at most 1143 characters (127 lines).
        final byte count = (byte)(text.length() / 9 + (text.length() % 9 == 0 ? 0 : 1));
        final String[] lines = new String[count];
        for (int i = 0; i < count; ++i) {
            lines[i] = text.substring(i * 9, Math.min(i * 9 + 9, text.length()));
        }
        return lines;
    }
    
    /**
     * Centred vertical list in a 64-pixel-wide panel, sized by the drawMainMenu rule with 22-pixel
     * rows. Three options give 66 / 16 * 16 + 16 = 80, so top = 120. With firstEnabled false,
     * option 0 keeps one fixed colour whether or not it is selected.
     */
    void drawOptionList(final int x, final int y, final String[] options, final boolean firstEnabled, final int selected, final int layer) {
        final byte count = (byte)options.length;
        final int left = 88;
        final short top = (short)((320 - (count * 22 / 16 * 16 + 16)) / 2);
        this.drawPanel((short)39, this.gameData.panelFrames, x + left, y + top, 64, count * 22 / 16 * 16 + 16, 6238470, layer);
        this.drawBar(x + left + 3, y + top + (count * 22 / 16 * 16 + 16 - count * 22) / 2 + 10 + selected * 22, 58, 20, layer);
        for (int i = 0; i < options.length; ++i) {
            Painter.draw((byte)4, options[i], x + left + 32, y + top + (count * 22 / 16 * 16 + 16 - count * 22) / 2 + 11 + i * 22, 33, 0, (!firstEnabled && i == 0) ? 16711680 : ((selected == i) ? 16775337 : 12233108), layer + 1);
        }
    }
    
    /**
     * Inn question (48). A night costs 30 gold. keyPressed takes the gold and starts the rest
     * scene (49), or shows a notice and returns to the world if the gold is short.
     */
    void drawInnPrompt(final int x, final int y) {
        final int left = 48;
        final int top = 128;
        this.drawPanel((short)39, this.gameData.panelFrames, x + left, y + top, 144, 64, 6238470, 1);
        Painter.draw((byte)4, "住宿一晚30金", x + left + 72, y + top + 12, 33, 0, 16777215, 2);
        Painter.draw((byte)4, "您确定要住吗？", x + left + 72, y + top + 32, 33, 0, 16777215, 2);
        Painter.draw(32, x + left + 2, y + top + 60, 0, 0, 13, 10, 36, (byte)0, 9999);
        Painter.draw(32, x + left + 140 - 12, y + top + 60, 13, 0, 10, 10, 36, (byte)0, 9999);
    }
    
    /**
     * Inn rest (49). Steps 1 to 11 draw four shapes whose fifth argument is 0, 90, 180 and 270 and
     * whose sixth grows as (step - 1) * 9, from 0 to 90. From step 12 the screen is black with the
     * rest text. The heal happens at step 15, behind that black screen, and at 25 the world scene
     * (7) resumes.
     */
    void updateRest() {
        if (sceneStep >= 1 && sceneStep <= 11) {
            for (int i = 0; i < 4; ++i) {
                Painter.draw((byte)2, ScreenOffset.originX - 200 + 120, ScreenOffset.originY - 200 + 160, 400, 400, 90 * i, (sceneStep - 1) * 9, true, 20, 0, 9997);
            }
        }
        if (sceneStep >= 12) {
            Painter.draw((byte)1, ScreenOffset.originX, ScreenOffset.originY, 240, 320, true, 20, 0, 9998);
            Painter.draw((byte)4, "休息了一夜", ScreenOffset.originX + 120, ScreenOffset.originY + 160, 33, 0, 16777215, 9999);
            if (sceneStep == 15) {
                this.resetStats();
            }
        }
        if (++sceneStep >= 25) {
            setScene((byte)7);
        }
    }
    
    /**
     * Refills hp and mp of every hero in GameData.heroes, whether in the party or not.
     */
    void resetStats() {
        for (int i = 0; i < GameData.heroes.length; ++i) {
            GameData.heroes[i].hp = GameData.heroes[i].maxHp;
            GameData.heroes[i].mp = GameData.heroes[i].maxMp;
        }
    }
    
    /**
     * Drop confirmation (29). Fire removes the whole row under equipCursor, however many items it
     * holds.
     */
    void drawDropPrompt(final int x, final int y) {
        final int left = 66;
        final int top = 136;
        this.drawPanel((short)39, this.gameData.panelFrames, x + left, y + top, 112, 48, 6238470, 1);
        Painter.draw((byte)4, "是否要丢弃", x + left + 56, y + top + 14, 33, 0, 16775337, 2);
    }
    
    /**
     * Shop prompt shared by the equipment shop (34) and the herb shop (39), with tabIndex
     * selecting buy, sell or leave.
     */
    void drawHelpPrompt(final int x, final int y, final int layer) {
        this.drawPanel((short)39, this.gameData.panelFrames, x + 32, y, 176, 32, 6238470, layer);
        Painter.draw((byte)4, "需要帮助吗？", x + 120, y + 16, 33, 0, 16777215, layer);
        this.drawOptionList(x, y, new String[] { "买进", "卖出", "离开" }, true, tabIndex, layer);
    }
    
    /**
     * Buy dialog (36). maxQuantity is the count the gold covers, at most 99: 250 gold at a price
     * of 60 allows 4. The price line shows price * quantity.
     */
    void drawBuyPanel(final int x, final int y, final int layer) {
        final int left = 32;
        final int top = 128;
        this.drawPanel((short)39, this.gameData.panelFrames, x + left, y + top, 176, 64, 6238470, 12);
        this.maxQuantity = (byte)Math.min(GameData.gold / ItemTable.getStat(this.shopItems[this.shopCursor], 6), 99);
        Painter.draw((byte)4, "请选择购买的数量", x + left + 88, y + top + 12, 33, 0, 16775337, 12);
        Painter.draw((byte)4, new StringBuffer().append("价格").append(ItemTable.getStat(this.shopItems[this.shopCursor], 6) * this.quantity).toString(), x + left + 88, y + top + 32, 33, 0, 16775337, 12);
        Painter.draw((byte)4, new StringBuffer().append("<").append(this.quantity).append(">").toString(), x + left + 88, y + top + 52, 33, 0, 16775337, 12);
    }
    
    /**
     * Buys quantity copies of the selected stock item. Quantity 0 does nothing and leaves the
     * dialog open. Otherwise it returns to the list (35) whether or not the purchase happened: it
     * refuses when findFreeSlot reports the bag full or the total cost exceeds gold.
     */
    void buyItem() {
        if (this.quantity > 0) {
            if (ItemTable.findFreeSlot(ItemTable.equipped) == ItemTable.equipped.length) {
                showMessage("装备栏已满", 1);
                setScene((byte)35);
            }
            else if (GameData.gold < ItemTable.getStat(this.shopItems[this.shopCursor], 6) * this.quantity) {
                showMessage("您的金钱不够！", 1);
                setScene((byte)35);
            }
            else {
                ItemTable.addOrStack(new byte[] { 1, this.shopItems[this.shopCursor][1], this.quantity }, ItemTable.equipped);
                showMessage(new StringBuffer().append("买入").append(this.quantity).append("个").append(ItemTable.equipNames[this.shopItems[this.shopCursor][1]]).toString(), 1);
                GameData.gold -= ItemTable.getStat(this.shopItems[this.shopCursor], 6) * this.quantity;
                setScene((byte)35);
            }
        }
    }
    
    /**
     * Sell dialog (38) for the equipment bag. Each item pays a quarter of stat 6, rounded down
     * before multiplying. A price of 60 sells 3 for 15 * 3 = 45, and a price below 4 sells for
     * nothing.
     */
    void drawSellPanel(final int x, final int y, final int layer) {
        final int left = 32;
        final int top = 128;
        this.drawPanel((short)39, this.gameData.panelFrames, x + left, y + top, 176, 64, 6238470, 12);
        this.maxQuantity = (byte)Math.min(ItemTable.equipped[this.equipCursor][2], 99);
        Painter.draw((byte)4, "请选择卖出的数量", x + left + 88, y + top + 12, 33, 0, 16775337, 12);
        Painter.draw((byte)4, new StringBuffer().append("价格").append(ItemTable.getStat(ItemTable.equipped[this.equipCursor], 6) / 4 * this.quantity).toString(), x + left + 88, y + top + 32, 33, 0, 16775337, 12);
        Painter.draw((byte)4, new StringBuffer().append("<").append(this.quantity).append(">").toString(), x + left + 88, y + top + 52, 33, 0, 16775337, 12);
    }
    
    /**
     * Unlike sellHerb, quantity 0 still shows the notice, adds 0 gold and leaves the count
     * unchanged. A count that reaches 0 or below removes the row and steps the cursor back before
     * the bag list (37) is shown again.
     */
    void sellItem() {
        GameData.gold += ItemTable.getStat(ItemTable.equipped[this.equipCursor], 6) / 4 * this.quantity;
        showMessage(new StringBuffer().append("卖出").append(this.quantity).append("个").append(ItemTable.equipNames[ItemTable.equipped[this.equipCursor][1]]).toString(), 1);
        ItemTable.equipped[this.equipCursor][2] -= this.quantity;
        if (ItemTable.equipped[this.equipCursor][2] <= 0) {
            ItemTable.removeAt(this.equipCursor, ItemTable.equipped);
            this.equipCursor = (byte)((this.equipCursor == 0) ? 0 : (this.equipCursor - 1));
        }
        setScene((byte)37);
    }
    
    /**
     * Equipment bag for selling (37, 38): the same five-row list as drawEquipPanel, plus the
     * current gold.
     */
    void drawBagPanel(final int x, final int y, final int layer) {
        this.showMessageBox();
        final int left = 32;
        final int top = 72;
        Painter.draw(20, x + left, y + top, 20, (byte)0, layer);
        this.equipCount = ItemTable.findFreeSlot(ItemTable.equipped);
        if (this.equipCount != 0) {
            for (int i = this.equipCursor / 5 * 5; i < Math.min(this.equipCursor / 5 * 5 + 5, this.equipCount); ++i) {
                Painter.draw(ItemTable.getStat(ItemTable.equipped[i], 7), x + left + 15, y + top + 14 + 11 - 8 + i % 5 * 22, ItemTable.getStat(ItemTable.equipped[i], 8) * 18, 0, 18, 18, 20, (byte)0, layer + 2);
                Painter.draw((byte)4, new StringBuffer().append(ItemTable.equipNames[ItemTable.equipped[i][1]]).append("×").append(ItemTable.equipped[i][2]).toString(), x + left + 45, y + top + 14 + 11 + fontHeight / 2 + i % 5 * 22, 36, 0, (this.equipCursor == i) ? 16775337 : 12233108, layer + 2);
            }
            this.drawBar(x + left + 6, y + top + 14 + 11 + this.equipCursor % 5 * 22, 155, 22, layer);
            this.drawScrollBar(x + left + 176 - 10, y + top + 14, 110, this.equipCursor, this.equipCount - 1, layer + 2);
            this.drawTypewriter(x + left + 10, y + top + 160, 8, 3, ItemTable.equipDescriptions[ItemTable.equipped[this.equipCursor][1]]);
        }
        else {
            Painter.draw((byte)4, "装备栏空", x + left + 88, y + top + 16, 33, 0, 12301493, layer);
        }
        Painter.draw((byte)4, new StringBuffer().append("金钱：").append(GameData.gold).toString(), x + 120, y + top + 176 + 10, 33, 0, 16775337, layer);
        this.drawSoftKeys(0, 1);
    }
    
    /**
     * Equipment shop (35, 36). The stock grows with the party's average level in tiers ending at
     * 9, 19, 29, 49 and 60. Above 60 no branch runs and the last list assigned stays. The list is
     * rebuilt on every frame, so shopCursor is an index into whichever list is current.
     */
    void drawShopPanel(final int x, final int y, final int layer) {
        if (this.gameData.averageLevel() <= 9) {
            this.shopItems = new byte[][] { { 1, 0, 1 }, { 1, 1, 1 }, { 1, 6, 1 }, { 1, 9, 1 }, { 1, 12, 1 }, { 1, 13, 1 } };
        }
        else if (this.gameData.averageLevel() <= 19) {
            this.shopItems = new byte[][] { { 1, 0, 1 }, { 1, 1, 1 }, { 1, 2, 1 }, { 1, 6, 1 }, { 1, 9, 1 }, { 1, 12, 1 }, { 1, 13, 1 } };
        }
        else if (this.gameData.averageLevel() <= 29) {
            this.shopItems = new byte[][] { { 1, 0, 1 }, { 1, 1, 1 }, { 1, 2, 1 }, { 1, 3, 1 }, { 1, 6, 1 }, { 1, 7, 1 }, { 1, 9, 1 }, { 1, 10, 1 }, { 1, 12, 1 }, { 1, 13, 1 } };
        }
        else if (this.gameData.averageLevel() <= 49) {
            this.shopItems = new byte[][] { { 1, 0, 1 }, { 1, 1, 1 }, { 1, 2, 1 }, { 1, 3, 1 }, { 1, 6, 1 }, { 1, 7, 1 }, { 1, 9, 1 }, { 1, 10, 1 }, { 1, 12, 1 }, { 1, 13, 1 }, { 1, 14, 1 }, { 1, 15, 1 } };
        }
        else if (this.gameData.averageLevel() <= 60) {
            this.shopItems = new byte[][] { { 1, 0, 1 }, { 1, 1, 1 }, { 1, 2, 1 }, { 1, 3, 1 }, { 1, 4, 1 }, { 1, 6, 1 }, { 1, 7, 1 }, { 1, 8, 1 }, { 1, 9, 1 }, { 1, 10, 1 }, { 1, 11, 1 }, { 1, 12, 1 }, { 1, 13, 1 }, { 1, 14, 1 }, { 1, 15, 1 } };
        }
        this.showMessageBox();
        final int left = 32;
        final int top = 72;
        Painter.draw(20, x + left, y + top, 20, (byte)0, layer);
        for (int i = this.shopCursor / 5 * 5; i < Math.min(this.shopCursor / 5 * 5 + 5, this.shopItems.length); ++i) {
            Painter.draw(ItemTable.getStat(this.shopItems[i], 7), x + left + 15, y + top + 14 + 11 - 8 + i % 5 * 22, ItemTable.getStat(this.shopItems[i], 8) * 18, 0, 18, 18, 20, (byte)0, layer + 2);
            Painter.draw((byte)4, ItemTable.equipNames[this.shopItems[i][1]], x + left + 45, y + top + 14 + 11 + fontHeight / 2 + i % 5 * 22, 36, 0, (this.shopCursor == i) ? 16775337 : 12233108, layer + 2);
            // Price (stat 6) is drawn as digit images near the right edge of the row.
            Painter.draw(ItemTable.getStat(this.shopItems[i], 6), x + left + 176 - 10 - 2 - 10, y + top + 14 + 11 + i % 5 * 22 + 4, Resources.digits, 94, 1, layer + 2);
        }
        this.drawBar(x + left + 6, y + top + 14 + 11 + this.shopCursor % 5 * 22, 155, 22, layer + 1);
        this.drawScrollBar(x + left + 176 - 10, y + top + 14, 110, this.shopCursor, this.shopItems.length - 1, layer + 2);
        this.drawTypewriter(x + left + 10, y + top + 160, 8, 3, ItemTable.equipDescriptions[this.shopItems[this.shopCursor][1]]);
        Painter.draw((byte)4, new StringBuffer().append("金钱：").append(GameData.gold).toString(), x + 120, y + top + 176 + 10, 33, 0, 16775337, layer);
        this.drawSoftKeys(0, 1);
    }
    
    /**
     * Fills herbStock with rows {1, id, 1} for the party's average level: four herbs up to 19, six
     * up to 39 and eight up to 60. Above 60 the previous stock stays.
     */
    void buildHerbStock() {
        if (this.gameData.averageLevel() <= 19) {
            this.herbStock = new byte[4][3];
            final byte[] ids = { 0, 4, 9, 10 };
            for (int i = 0; i < this.herbStock.length; ++i) {
                this.herbStock[i][0] = 1;
                this.herbStock[i][1] = ids[i];
                this.herbStock[i][2] = 1;
            }
        }
        else if (this.gameData.averageLevel() <= 39) {
            this.herbStock = new byte[6][3];
            final byte[] ids = { 0, 1, 4, 5, 9, 10 };
            for (int i = 0; i < this.herbStock.length; ++i) {
                this.herbStock[i][0] = 1;
                this.herbStock[i][1] = ids[i];
                this.herbStock[i][2] = 1;
            }
        }
        else if (this.gameData.averageLevel() <= 60) {
            this.herbStock = new byte[8][3];
            final byte[] ids = { 0, 1, 2, 4, 5, 6, 9, 10 };
            for (int i = 0; i < this.herbStock.length; ++i) {
                this.herbStock[i][0] = 1;
                this.herbStock[i][1] = ids[i];
                this.herbStock[i][2] = 1;
            }
        }
    }
    
    /**
     * Pays a quarter of pillStats[id][3] per item, rounded down. Quantity 0 pays nothing and skips
     * the notice.
     */
    void sellHerb() {
        GameData.gold += ItemTable.pillStats[ItemTable.storage[this.herbCursor][1]][3] / 4 * this.quantity;
        if (this.quantity != 0) {
            showMessage(new StringBuffer().append("卖出").append(this.quantity).append("个").append(ItemTable.herbNames[ItemTable.storage[this.herbCursor][1]]).toString(), 1);
            ItemTable.storage[this.herbCursor][2] -= this.quantity;
            if (ItemTable.storage[this.herbCursor][2] == 0) {
                ItemTable.removeAt(this.herbCursor, ItemTable.storage);
                this.herbCursor = (byte)((this.herbCursor == 0) ? 0 : (this.herbCursor - 1));
            }
        }
        setScene((byte)42);
    }
    
    /**
     * Sell dialog (43) for the item bag. maxQuantity is the stack size capped at 99. Each item
     * pays a quarter of pillStats entry 3, rounded down, times quantity.
     */
    void drawSellQuantity(final int x, final int y) {
        final int left = 32;
        final int top = 128;
        this.drawPanel((short)39, this.gameData.panelFrames, x + left, y + top, 176, 64, 6238470, 12);
        this.maxQuantity = (byte)Math.min(ItemTable.storage[this.herbCursor][2], 99);
        Painter.draw((byte)4, "请选择卖出的数量", x + left + 88, y + top + 12, 33, 0, 16775337, 12);
        Painter.draw((byte)4, new StringBuffer().append("卖出价格:").append(ItemTable.pillStats[ItemTable.storage[this.herbCursor][1]][3] / 4 * this.quantity).toString(), x + left + 88, y + top + 32, 33, 0, 16775337, 12);
        Painter.draw((byte)4, new StringBuffer().append("<").append(this.quantity).append(">").toString(), x + left + 88, y + top + 52, 33, 0, 16775337, 12);
    }
    
    /**
     * Item bag for selling (42, 43): four rows per page, the quarter-price sell value of the
     * selected item, and the current gold.
     */
    void drawHerbBagPanel(final int x, final int y, final int layer) {
        this.showMessageBox();
        final int left = 32;
        final int top = 72;
        Painter.draw(26, x + left, y + top, 20, (byte)0, 0);
        this.herbCount = ItemTable.findFreeSlot(ItemTable.storage);
        if (this.herbCount != 0) {
            for (int i = this.herbCursor / 4 * 4; i < Math.min(this.herbCursor / 4 * 4 + 4, this.herbCount); ++i) {
                Painter.draw(102, x + left + 15, y + top + 32 + 12 + 11 - 9 + i % 4 * 22, ItemTable.storage[i][1] * 18, 0, 18, 18, 20, (byte)0, layer + 2);
                Painter.draw((byte)4, new StringBuffer().append(ItemTable.herbNames[ItemTable.storage[i][1]]).append("×").append(ItemTable.storage[i][2]).toString(), x + left + 84, y + top + 32 + 12 + 11 + i % 4 * 22, 33, 0, (this.herbCursor == i) ? 16775337 : 12233108, layer + 2);
            }
            Painter.draw((byte)4, new StringBuffer().append("卖出价格：").append(ItemTable.pillStats[ItemTable.storage[this.herbCursor][1]][3] / 4).toString(), x + left + 88, y + top + 16, 33, 0, 16775337, layer);
            this.drawBar(x + left + 6, y + top + 32 + 12 + 11 + this.herbCursor % 4 * 22, 155, 22, layer);
            this.drawScrollBar(x + left + 176 - 10, y + top + 32 + 12 - 1, 90, this.herbCursor, this.herbCount - 1, layer + 2);
            this.drawTypewriter(x + left + 10, y + top + 160, 8, 3, ItemTable.herbDescriptions[ItemTable.storage[this.herbCursor][1]]);
        }
        else {
            Painter.draw((byte)4, "道具栏空", x + left + 88, y + top + 16, 33, 0, 12301493, layer);
        }
        Painter.draw((byte)4, new StringBuffer().append("金钱：").append(GameData.gold).toString(), x + 120, y + top + 176 + 10, 33, 0, 16775337, layer);
        this.drawSoftKeys(0, 1);
    }
    
    /**
     * Herb shop (40, 41): four rows per page from herbStock, priced at the full pillStats entry 3.
     */
    void drawHerbShopPanel(final int x, final int y, final int layer) {
        this.showMessageBox();
        // The list is rebuilt on every draw, so herbCursor must stay below its new length.
        this.buildHerbStock();
        final int left = 32;
        final int top = 72;
        Painter.draw(26, x + left, y + top, 20, (byte)0, layer);
        for (int i = this.herbCursor / 4 * 4; i < Math.min(this.herbCursor / 4 * 4 + 4, this.herbStock.length); ++i) {
            Painter.draw(102, x + left + 15, y + top + 32 + 12 + 11 - 9 + i % 4 * 22, this.herbStock[i][1] * 18, 0, 18, 18, 20, (byte)0, layer + 2);
            Painter.draw((byte)4, ItemTable.herbNames[this.herbStock[i][1]], x + left + 84, y + top + 32 + 12 + 11 + i % 4 * 22, 33, 0, (this.herbCursor == i) ? 16775337 : 12233108, layer + 2);
        }
        Painter.draw((byte)4, new StringBuffer().append("价格：").append(ItemTable.pillStats[this.herbStock[this.herbCursor][1]][3]).toString(), x + left + 88, y + top + 16, 33, 0, 16775337, layer);
        this.drawBar(x + left + 6, y + top + 32 + 12 + 11 + this.herbCursor % 4 * 22, 155, 22, layer);
        this.drawScrollBar(x + left + 176 - 10, y + top + 32 + 12 - 1, 90, this.herbCursor, this.herbStock.length - 1, layer + 2);
        this.drawTypewriter(x + left + 10, y + top + 160, 8, 3, ItemTable.herbDescriptions[this.herbStock[this.herbCursor][1]]);
        Painter.draw((byte)4, new StringBuffer().append("金钱：").append(GameData.gold).toString(), x + 120, y + top + 176 + 10, 33, 0, 16775337, layer);
        this.drawSoftKeys(0, 1);
    }
    
    void drawBuyQuantity(final int x, final int y) {
        final int left = 32;
        final int top = 128;
        this.drawPanel((short)39, this.gameData.panelFrames, x + left, y + top, 176, 64, 6238470, 12);
        // Affordable count at the full pillStats[id][3] price, capped at 99.
        this.maxQuantity = (byte)Math.min(GameData.gold / ItemTable.pillStats[this.herbStock[this.herbCursor][1]][3], 99);
        Painter.draw((byte)4, "请选择购买的数量", x + left + 88, y + top + 12, 33, 0, 16775337, 12);
        Painter.draw((byte)4, new StringBuffer().append("价格").append(ItemTable.pillStats[this.herbStock[this.herbCursor][1]][3] * this.quantity).toString(), x + left + 88, y + top + 32, 33, 0, 16775337, 12);
        Painter.draw((byte)4, new StringBuffer().append("<").append(this.quantity).append(">").toString(), x + left + 88, y + top + 52, 33, 0, 16775337, 12);
    }
    
    /**
     * Pays for and adds quantity herbs. There is no separate gold check here. quantity cannot
     * exceed maxQuantity, which drawBuyQuantity keeps at gold / price, so 100 gold at 30 allows 3
     * for 90. It returns to the stock list (40) even when quantity is 0.
     */
    void buyHerb() {
        if (this.quantity > 0) {
            GameData.gold -= ItemTable.pillStats[this.herbStock[this.herbCursor][1]][3] * this.quantity;
            ItemTable.addOrStack(new byte[] { 1, this.herbStock[this.herbCursor][1], this.quantity }, ItemTable.storage);
            showMessage(new StringBuffer().append("买入").append(this.quantity).append("个").append(ItemTable.herbNames[this.herbStock[this.herbCursor][1]]).toString(), 1);
        }
        setScene((byte)40);
    }
    
    /**
     * Two 44-pixel bars with numbers. Each fill is value * 44 / maximum wide and starts 44 - width
     * pixels in, so it is anchored to the right end: 30 of 120 hp gives 11 pixels starting at x +
     * 33.
     */
    void drawHeroStats(final Hero hero, final int x, final int y, final int layer) {
        final short hp = hero.hp;
        final short maxHp = hero.maxHp;
        final short mp = hero.mp;
        final short maxMp = hero.maxMp;
        Painter.draw((byte)1, x, y, 44, 2, true, 20, 0, layer);
        Painter.draw((byte)1, x + (44 - hp * 44 / maxHp), y, hp * 44 / maxHp, 2, true, 20, 16725269, layer + 1);
        Painter.draw(24, x + 20, y - 1, 40, 0, 4, 6, 36, (byte)0, layer);
        Painter.draw((byte)1, x, y + 10, 44, 2, true, 20, 0, layer);
        Painter.draw((byte)1, x + (44 - mp * 44 / maxMp), y + 10, mp * 44 / maxMp, 2, true, 20, 35524, layer + 1);
        Painter.draw(24, x + 20, y + 9, 40, 6, 4, 6, 36, (byte)0, layer);
        Painter.draw(hp, x + 15, y - 1, Resources.barDigits[0], 24, 1, layer);
        Painter.draw(maxHp, x + 40, y - 1, Resources.barDigits[0], 24, 1, layer);
        Painter.draw(mp, x + 15, y + 9, Resources.barDigits[1], 24, 1, layer);
        Painter.draw(maxMp, x + 40, y + 9, Resources.barDigits[1], 24, 1, layer);
    }
    
    /**
     * Level, experience still needed, attack, defense and speed, each next to a label frame from
     * Resources.labelFrames. At level 60 the remaining experience is replaced by "--".
     */
    void drawHeroAttrs(final Hero hero, final int x, final int y) {
        Painter.draw(67, x + 71, y + 17, Resources.labelFrames[0], 36, (byte)0, 1);
        Painter.draw(hero.level, x + 110, y + 15, Resources.digits, 94, 1, 1);
        Painter.draw(67, x + 120, y + 17, Resources.labelFrames[1], 36, (byte)0, 1);
        if (hero.level != 60) {
            Painter.draw(hero.expNext - hero.exp, x + 164, y + 15, Resources.digits, 94, 1, 1);
        }
        else {
            Painter.draw((byte)4, "--", x + 152, y + 10, 33, 0, 16777215, 1);
        }
        Painter.draw(67, x + 71, y + 31, Resources.labelFrames[2], 36, (byte)0, 1);
        Painter.draw(hero.attack, x + 110, y + 29, Resources.digits, 94, 1, 1);
        Painter.draw(67, x + 71, y + 45, Resources.labelFrames[3], 36, (byte)0, 1);
        Painter.draw(hero.defense, x + 110, y + 43, Resources.digits, 94, 1, 1);
        Painter.draw(67, x + 71, y + 59, Resources.labelFrames[4], 36, (byte)0, 1);
        Painter.draw(hero.speed, x + 110, y + 57, Resources.digits, 94, 1, 1);
    }
    
    /**
     * Three 25-pixel tab labels from image 30, 22 pixels apart, with the bar on menuCursor.
     */
    void drawHeroTabs(final int x, final int y) {
        for (int i = 0; i < 3; ++i) {
            Painter.draw(30, x + 11, y + 20 + 11 - 7 + i * 22, i * 25, 0, 25, 13, 20, (byte)0, 2);
        }
        this.drawBar(x + 3, y + 20 + 11 + this.menuCursor * 22, 42, 18, 1);
    }
    
    /**
     * Four equipment slots 24 pixels apart, labelled with labelFrames 5 to 8. A slot whose entry 0
     * is 0 shows the no-equipment text.
     */
    void drawHeroEquipment(final Hero hero, final int x, final int y) {
        for (int i = 0; i < 4; ++i) {
            Painter.draw(67, x + 5, y + 10 + 12 + 6 + i * 24, Resources.labelFrames[i + 5], 36, (byte)0, 3);
            if (hero.equipped[i][0] != 0) {
                Painter.draw(ItemTable.getStat(hero.equipped[i], 7), x + 20, y + 10 + 12 + 9 + i * 24, ItemTable.getStat(hero.equipped[i], 8) * 18, 0, 18, 18, 36, (byte)0, 3);
                Painter.draw((byte)4, ItemTable.equipNames[hero.equipped[i][1]], x + 84, y + 10 + 12 + i * 24, 33, 0, 16775337, 3);
            }
            else {
                Painter.draw((byte)4, "没有装备", x + 84, y + 10 + 12 + i * 24, 33, 0, 12301493, 3);
            }
        }
    }
    
    /**
     * Equip/unequip choice (52), drawn on layer 12 over the hero page with actionCursor
     * highlighted.
     */
    void drawEquipChoice(final int x, final int y) {
        this.drawOptionList(x, y, new String[] { "装备", "卸下" }, true, this.actionCursor, 12);
    }
    
    /**
     * Highlights the slotCursor row on the hero page (51). The offsets 32 + 48 and 72 + 64 + 10 +
     * 12 match where drawHeroPage places drawHeroEquipment's rows.
     */
    private void drawSlotCursor(final int x, final int y) {
        this.drawBar(x + 32 + 48 + 3, y + 72 + 64 + 10 + 12 + this.slotCursor * 24, 122, 24, 2);
    }
    
    /**
     * Hero page shared by scenes 25, 51 and 52: header bars and sprite, attributes, tabs,
     * equipment and gold. paint draws the scene's own cursor on top.
     */
    private void drawHeroPage(final Hero hero, final int x, final int y) {
        this.showMessageBox();
        final int left = 32;
        final int top = 72;
        Painter.draw(29, x + left, y + top, 20, (byte)0, 0);
        this.drawHeroHeader(hero, x + left + 10, y + top + 48, 1);
        this.drawHeroAttrs(hero, x + left, y + top);
        this.drawHeroTabs(x + left, y + top + 64);
        this.drawHeroEquipment(hero, x + left + 48, y + top + 64);
        Painter.draw((byte)4, new StringBuffer().append("金钱：").append(GameData.gold).toString(), x + 120, y + top + 176 + 10, 33, 0, 16775337, 2);
        this.drawSoftKeys(0, 1);
    }
    
    /**
     * Horizontal ticker. The text starts at x 240 and moves step pixels left per call. After
     * (length * 20 + padding + 10) / step calls it starts over: 5 characters, padding 0 and step 2
     * give 55 frames.
     */
    public void drawMarquee(final Graphics graphics, final String text, final int step, final int x, final int y, final int padding, final int height, final int layer) {
        final short steps = (short)((text.length() * 20 + padding + 10) / step);
        graphics.drawString(text, 240 - this.scrollX * step, height / 2 + fontHeight / 2, 36);
        if (++this.scrollX >= steps) {
            this.scrollX = 0;
        }
        this.scrollX = (short)Math.min(this.scrollX, steps);
        this.scrollX = (short)Math.max(this.scrollX, 0);
    }
    
    /**
     * Filled bar with an outline in colour 0. Callers pass the row's top edge, and the bar is
     * placed at y + height / 2.
     */
    public void drawBar(final int x, final int y, final int width, final int height, final int layer) {
        Painter.draw((byte)1, x, y + height / 2, width, height, true, 36, 4985856, layer);
        Painter.draw((byte)1, x, y + height / 2, width, height, false, 36, 0, layer);
    }
    
    /**
     * Outlined box with solid 2 by 2 corners. Every part uses one palette colour, which changes
     * each frame and repeats every five frames.
     */
    public void drawCornerBox(final int x, final int y, final int width, final int height, final int layer) {
        Painter.draw((byte)1, x, y, width, height, false, 20, this.palette[frameCounter % 5], layer);
        Painter.draw((byte)1, x, y, 2, 2, true, 20, this.palette[frameCounter % 5], layer);
        Painter.draw((byte)1, x + width - 2, y, 2, 2, true, 20, this.palette[frameCounter % 5], layer);
        Painter.draw((byte)1, x, y + height - 2, 2, 2, true, 20, this.palette[frameCounter % 5], layer);
        Painter.draw((byte)1, x + width - 2, y + height - 2, 2, 2, true, 20, this.palette[frameCounter % 5], layer);
    }
    
    /**
     * Hp and mp bars, then the hero's 16 by 28 sprite from image 66 at column 16 * job.
     */
    public void drawHeroHeader(final Hero hero, final int x, final int y, final int layer) {
        this.drawHeroStats(hero, x, y, layer);
        Painter.draw(66, x + 12, y - 13, 16 * hero.job, 0, 16, 28, 36, (byte)0, layer);
    }
    
    /**
     * Paints straight onto Graphics, so it lies under everything flushSprites draws later in the
     * same paint.
     */
    public void fillScreen(final Graphics graphics, final int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }
    
    /**
     * Saving (11). The save runs on step 2, after the panel has already shown for two frames. Any
     * exception is dropped, and at step 10 the in-game menu (3) returns.
     */
    public void drawSaveScreen(final int x, final int y) {
        this.drawPanel((short)39, this.gameData.panelFrames, x + 32, y + 144, 176, 32, 6238470, 9000);
        Painter.draw((byte)4, "正在保存游戏", ScreenOffset.originX + 120, ScreenOffset.originY + 160, 33, 0, 16777215, 9000);
        if (sceneStep == 2) {
            try {
                this.saveGame();
            }
            catch (Exception ex) {}
        }
        if (++sceneStep >= 10) {
            setScene((byte)3);
        }
    }
    
    /**
     * Ending (18): three lines for 20 frames, then the return-to-menu scene (21).
     */
    private void drawEndingScreen() {
        ScreenOffset.setOrigin(0, 0);
        this.showMessageBox();
        final String[] lines = { "全剧终", "辛苦了", "感谢使用！" };
        for (int i = 0; i < lines.length; ++i) {
            Painter.draw((byte)4, lines[i], 120, 130 + i * 20, 33, 0, 16777215, 20);
        }
        if (++sceneStep >= 20) {
            setScene((byte)21);
        }
    }
    
    /**
     * Press-any-key page (0). The prompt shows while frameCounter % 4 is 2 or 3, so it blinks two
     * frames on and two frames off.
     */
    private void drawPressAnyKey(final Graphics graphics, final int step) {
        this.fillScreen(graphics, 0);
        Painter.draw(57, 0, 0, 20, (byte)0, 0);
        if (frameCounter % 4 >= 2) {
            Painter.draw((byte)4, "按任意键继续", 120, 280, 33, 0, 16777215, 20);
        }
    }
    
    /**
     * Black squares on a 16-pixel grid that shrink by 2 pixels per step: 16 at step 0, 8 at step 4
     * and none from step 8 on.
     */
    public void drawFadeBlocks(final int step, final int layer) {
        final int size = 16;
        final int columns = 240 / size + 1;
        final int rows = 320 / size + 1;
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < columns; ++col) {
                Painter.draw((byte)1, size / 2 + col * size - Math.max(size / 2 - step, 0), size / 2 + row * size + Math.max(size / 2 - step, 0), Math.max(size - step * 2, 0), Math.max(size - step * 2, 0), true, 36, 0, layer);
            }
        }
    }
    
    /**
     * Timed splash pages. Once its time is up, each one calls keyPressed(48) on every frame, so
     * the scene's normal key handler makes the move. While a message blocks keys the call is
     * dropped and retried on the next frame.
     */
    private void drawSplash(final Graphics graphics, final int kind) {
        switch (kind) {
            case -2: {
                if (++sceneStep < 20) {
                    this.fillScreen(graphics, 16777215);
                    Painter.draw(37, 57, 75, 20, (byte)0, 20);
                    Painter.draw(89, 37, 164, 20, (byte)0, 20);
                    // Image 9 slides left 15 pixels per step, from 83 + 75 + 32 = 190 on step 1 to
                    // 115 at step 6, then stays.
                    Painter.draw(9, (sceneStep >= 6) ? 115 : (83 + (6 - sceneStep) * 15 + 32), 165, 20, (byte)0, 20);
                    break;
                }
                // Key 48 is not '*', so the automatic exit never sets cheatsUnlocked.
                this.keyPressed(48);
                break;
            }
            case -1: {
                if (++sceneStep < 20) {
                    this.fillScreen(graphics, 16777215);
                    graphics.drawImage(Painter.loadImage(9), 120, 160, 0x1 | 0x2);
                    break;
                }
                this.keyPressed(48);
                break;
            }
            // Loading splash (20). Step 1 resets the stage, and step 2 preloads image 34 and calls
            // loadGame so hasSave is known before the title menu. At step 15 the handler for scene
            // 20 opens the title menu (2), since sceneStep is past 5 by then.
            case 20: {
                if (sceneStep == 1) {
                    GameData.stage = 0;
                }
                if (sceneStep == 2) {
                    Painter.loadImage(34);
                    this.loadGame();
                }
                if (++sceneStep < 15) {
                    this.fillScreen(graphics, 0);
                    Painter.draw((byte)4, "加载中", 120, 160, 0x20 | 0x1, 16777215, 10);
                    break;
                }
                this.keyPressed(48);
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Called once per frame. drawMessage runs before the scene's own drawing, and flushSprites
     * draws Painter's sorted entries last.
     */
    protected void paint(final Graphics graphics) {
        graphics.setFont(smallFont);
        ++frameCounter;
        if (messageShowing) {
            this.drawMessage(graphics);
        }
        switch (sceneId) {
            case -52: {
                SceneDrawer.drawWelcomePage(graphics);
                break;
            }
            case -51: {
                SceneDrawer.drawFarewellPage(graphics);
                break;
            }
            case -50: {
                SceneDrawer.drawExitPrompt(graphics);
                break;
            }
            case -3: {
                SceneDrawer.drawStartMenu(graphics);
                break;
            }
            case -2: {
                this.drawSplash(graphics, -2);
                break;
            }
            case -1: {
                this.drawSplash(graphics, -1);
                break;
            }
            case 0: {
                this.fillScreen(graphics, 0);
                this.drawPressAnyKey(graphics, sceneStep);
                // The counter stops at 158 instead of growing without limit on this page.
                if (++sceneStep >= 158) {
                    sceneStep = 158;
                }
                break;
            }
            case 1: {
                this.fillScreen(graphics, 0);
                this.drawLoadProgress(graphics);
                break;
            }
            case 2: {
                this.fillScreen(graphics, 0);
                this.drawSaveMenu(graphics);
                break;
            }
            case 3: {
                this.gameData.drawWorld(graphics);
                this.drawMainMenu(graphics, ScreenOffset.originX, ScreenOffset.originY);
                break;
            }
            case 4: {
                this.fillScreen(graphics, 0);
                this.drawSoundSettings(graphics);
                break;
            }
            case 5: {
                this.fillScreen(graphics, 0);
                this.drawHelpPage(graphics);
                break;
            }
            case 6: {
                this.fillScreen(graphics, 0);
                this.drawAboutPage(graphics);
                break;
            }
            case 7: {
                this.gameData.updateWorld();
                this.gameData.drawWorld(graphics);
                // A pause request takes effect only after the frame's world update and draw, and
                // without setScene, so pausedScene and sceneStep are kept for the resume.
                if (this.pauseRequested) {
                    this.pausedScene = sceneId;
                    sceneId = 9;
                }
                break;
            }
            case 8: {
                this.fillScreen(graphics, 0);
                this.drawGameOver(ScreenOffset.originX, ScreenOffset.originY);
                break;
            }
            case 9: {
                this.fillScreen(graphics, 0);
                // The pause page is drawn straight onto Graphics. Its colour changes on frames
                // where frameCounter % 3 is 0.
                graphics.setColor((frameCounter % 3 == 0) ? 16711680 : 16777215);
                graphics.drawString("暂 停", 120, 140, 0x10 | 0x1);
                graphics.drawString("右软键继续", 120, 180, 0x10 | 0x1);
                Painter.draw(32, ScreenOffset.originX + 240 - 11, ScreenOffset.originY + 320 - 1, 13, 0, 10, 10, 36, (byte)0, 9999);
                this.pauseRequested = false;
                break;
            }
            case 10: {
                this.gameData.drawWorld(graphics);
                this.drawTextPage(graphics, ScreenOffset.originX, ScreenOffset.originY + 320);
                break;
            }
            case 11: {
                this.drawSaveScreen(ScreenOffset.originX, ScreenOffset.originY);
                break;
            }
            case 12: {
                this.drawSoundPrompt(graphics);
                break;
            }
            case 13: {
                this.drawNewGameConfirm(graphics);
                break;
            }
            case 14: {
                this.gameData.drawWorld(graphics);
                this.gameData.followLeader();
                this.drawFadeFromBlack(graphics);
                break;
            }
            case 15: {
                this.drawFadeToBlack(graphics);
                break;
            }
            case 16: {
                // finishStage switches to the world scene (7) first, so the world is drawn in this
                // same frame.
                this.finishStage(graphics);
                this.gameData.drawWorld(graphics);
                break;
            }
            case 18: {
                this.fillScreen(graphics, 0);
                this.drawEndingScreen();
                break;
            }
            case 19: {
                this.fillScreen(graphics, 0);
                this.drawQuitWait(graphics);
                break;
            }
            case 20: {
                this.drawSplash(graphics, 20);
                break;
            }
            case 21: {
                this.fillScreen(graphics, 0);
                this.drawReturnToMenu(ScreenOffset.originX, ScreenOffset.originY);
                break;
            }
            case 22: {
                // The battle updates before it draws, in the same order as the world scene.
                this.gameData.updateBattle();
                this.gameData.drawBattle(graphics);
                break;
            }
            case 23: {
                this.gameData.drawWorld(graphics);
                this.drawFadeOutScene(graphics);
                break;
            }
            case 24: {
                this.gameData.drawBattle(graphics);
                this.drawTextPage(graphics, ScreenOffset.originX, ScreenOffset.originY + 320);
                break;
            }
            case 25: {
                this.drawHeroPage(GameData.heroes[GameData.partyIds[GameData.heroIndex]], ScreenOffset.originX, ScreenOffset.originY);
                break;
            }
            case 26: {
                this.drawEquipPanel(graphics, ScreenOffset.originX, ScreenOffset.originY, GameData.heroes[GameData.partyIds[GameData.heroIndex]]);
                break;
            }
            case 29: {
                this.drawDropPrompt(ScreenOffset.originX, ScreenOffset.originY);
                break;
            }
            case 30: {
                this.drawItemPanel(ScreenOffset.originX, ScreenOffset.originY, GameData.heroes[GameData.partyIds[GameData.heroIndex]]);
                break;
            }
            case 31: {
                this.showMessageBox();
                this.drawSkillPanel(GameData.heroes[GameData.partyIds[GameData.heroIndex]], ScreenOffset.originX, ScreenOffset.originY, 1);
                break;
            }
            // Both shops draw the same prompt. keyPressed sends 34 and 39 to different lists.
            case 34:
            case 39: {
                this.gameData.drawWorld(graphics);
                this.drawHelpPrompt(ScreenOffset.originX, ScreenOffset.originY, 5000);
                break;
            }
            case 35: {
                this.drawShopPanel(ScreenOffset.originX, ScreenOffset.originY, 2);
                break;
            }
            case 36: {
                this.drawShopPanel(ScreenOffset.originX, ScreenOffset.originY, 2);
                this.drawBuyPanel(ScreenOffset.originX, ScreenOffset.originY, 10);
                break;
            }
            case 37: {
                this.drawBagPanel(ScreenOffset.originX, ScreenOffset.originY, 2);
                break;
            }
            case 38: {
                this.drawBagPanel(ScreenOffset.originX, ScreenOffset.originY, 2);
                this.drawSellPanel(ScreenOffset.originX, ScreenOffset.originY, 10);
                break;
            }
            case 40: {
                this.drawHerbShopPanel(ScreenOffset.originX, ScreenOffset.originY, 2);
                break;
            }
            case 41: {
                this.drawHerbShopPanel(ScreenOffset.originX, ScreenOffset.originY, 2);
                this.drawBuyQuantity(ScreenOffset.originX, ScreenOffset.originY);
                break;
            }
            case 42: {
                this.drawHerbBagPanel(ScreenOffset.originX, ScreenOffset.originY, 2);
                break;
            }
            case 43: {
                this.drawHerbBagPanel(ScreenOffset.originX, ScreenOffset.originY, 2);
                this.drawSellQuantity(ScreenOffset.originX, ScreenOffset.originY);
                break;
            }
            case 44: {
                this.gameData.drawWorld(graphics);
                break;
            }
            case 48: {
                this.drawInnPrompt(ScreenOffset.originX, ScreenOffset.originY);
                break;
            }
            case 49: {
                this.updateRest();
                break;
            }
            case 50: {
                this.updateLoading();
                break;
            }
            case 51: {
                this.drawHeroPage(GameData.heroes[GameData.partyIds[GameData.heroIndex]], ScreenOffset.originX, ScreenOffset.originY);
                this.drawSlotCursor(ScreenOffset.originX, ScreenOffset.originY);
                break;
            }
            case 52: {
                this.drawHeroPage(GameData.heroes[GameData.partyIds[GameData.heroIndex]], ScreenOffset.originX, ScreenOffset.originY);
                this.drawEquipChoice(ScreenOffset.originX, ScreenOffset.originY);
                break;
            }
            case 53: {
                this.drawNoticeList(ScreenOffset.originX, ScreenOffset.originY + 320);
                break;
            }
            case 54: {
                this.gameData.drawWorld(graphics);
                this.drawPartySwap();
                break;
            }
            case 55: {
                this.drawCheatMenu(ScreenOffset.originX, ScreenOffset.originY);
                break;
            }
            case 56: {
                this.drawTaskPage(ScreenOffset.originX, ScreenOffset.originY);
                break;
            }
            case 100: {
                drawExitConfirm(graphics);
                break;
            }
            default:
                break;
        }
        this.flushSprites(graphics);
    }
    
    /**
     * Ends the load-and-fade sequence. The world scene (7) takes over with battleStep reset. Music
     * restarts for ScreenOffset.musicId if sound is on, and stageStarted is raised.
     */
    private void finishStage(final Graphics graphics) {
        setScene((byte)7);
        this.gameData.battleStep = 0;
        if (soundOn) {
            SoundPlayer.play(ScreenOffset.musicId);
        }
        this.gameData.stageStarted = true;
    }
    
    /**
     * Game over (8). Any key goes to the return-to-menu scene (21).
     */
    private void drawGameOver(final int x, final int y) {
        this.showMessageBox();
        final int left = 80;
        final int top = 148;
        this.drawFrame(x + left, y + top, 80, 24, true, 7955016, 1);
        Painter.draw((byte)4, "游戏失败", x + 120, y + top + 12, 33, 0, 16777215, 2);
        Painter.draw((byte)4, "按任意键回主菜单", x + 120, y + 320 - 30, 33, 0, (frameCounter % 3 == 0) ? 16777215 : 12301493, 2);
    }
    
    private void drawLoadProgress(final Graphics graphics) {
        // Once GameData reports loaded, the view is centred near the leader and the fade from black (14)
        // starts. Until then a progress bar is drawn, full at 126 pixels when loadProgress is 40,
        // so 20 gives 63.
        if (this.gameData.isLoaded()) {
            setScene((byte)14);
            // The view is centred on a point 8 pixels right of and 8 pixels above the leader's
            // position.
            ScreenOffset.originX = GameData.screenOffset.centredOriginX(GameData.npcs[GameData.leaderId].posX + 8);
            ScreenOffset.originY = GameData.screenOffset.centredOriginY(GameData.npcs[GameData.leaderId].posY - 8);
        }
        else {
            ScreenOffset.setOrigin(0, 0);
            Painter.draw(28, 50, 250, 0, 6, 140, 24, 20, (byte)0, 3);
            Painter.draw(28, 57, 259, 7, 0, this.gameData.loadProgress * 126 / 40, 6, 20, (byte)0, 3);
        }
    }
    
    public void noop() {
    }
    
    public void drawNoticeList(final int x, final int y) {
        this.drawPanelBackground(x, y);
        Painter.draw((byte)1, x + 1, y - 18 + noticeIndex * 18, 120, 20, true, 36, 255, 5001);
        for (int i = 0; i < noticeLines.length; ++i) {
            Painter.draw((byte)4, noticeLines[i], x + 10, y - 18 + i * 18, 36, 16777215, 5002);
        }
    }
    
    /**
     * 64-pixel-high full-width panel whose bottom edge is at y. Callers pass the bottom of the
     * screen.
     */
    void drawPanelBackground(final int x, final int y) {
        this.drawPanel((short)38, this.gameData.panelFrames, x, y - 64, 240, 64, 8405270, 5000);
    }
    
    /**
     * Dialogue text for scenes 10 and 24, two lines at a time. With 30 characters at 11 per line,
     * textPageCount is 3, so textPage runs from 0 to 1. The lower marker shows until the last pair
     * is reached, and the upper marker shows whenever textPage is past 0.
     */
    private void drawTextPage(final Graphics graphics, final int x, final int y) {
        textColor = 16777215;
        if (!textDone) {
            this.drawPanelBackground(x, y);
            if (!titleText.equals("null")) {
                Painter.draw((byte)4, titleText, x + 12, y - 53 + fontHeight / 2, 36, 0, 16307739, 5001);
            }
            final int length = displayText.length();
            // Recomputed on every frame, so switching to a new displayText needs only textPage
            // reset to 0.
            textPageCount = (byte)(length / charsPerLine + (length % charsPerLine == 0 ? 0 : 1));
            for (int line = textPage; line < Math.min(textPageCount, textPage + 2); ++line) {
                Painter.draw((byte)4, displayText.substring(line * charsPerLine, Math.min(length, line * charsPerLine + charsPerLine)), x + 12, y - 33 + (line - textPage) * 20 + fontHeight / 2, 36, 0, textColor, 5001);
            }
            if (textPage != Math.max(0, textPageCount - 2)) {
                Painter.draw(35, x + ScreenOffset.screenWidth - 12, y - ((frameCounter % 2 == 0) ? 5 : 4), 0, 0, 8, 6, 36, (byte)2, 5001);
            }
            if (textPage != 0) {
                Painter.draw(35, x + ScreenOffset.screenWidth - 12, y - ((frameCounter % 2 == 0) ? 41 : 42), 0, 0, 8, 6, 36, (byte)0, 5001);
            }
        }
        else {
            // Runs once fire has set textDone. A pending exit goes to the title menu (2).
            // Otherwise text over the world (10) returns to the world (7), and text over a battle
            // (24) returns to the battle (22).
            if (GameData.exitPending) {
                setScene((byte)2);
                GameData.exitPending = false;
            }
            else {
                setScene((sceneId == 10) ? ((byte)7) : ((byte)22));
            }
            textDone = false;
        }
        // This also runs after the setScene above, so the next scene starts with sceneStep 1, and
        // a title menu reached here highlights entry 1. While text stays up, the counter cycles
        // from 5 to 11.
        sceneStep = ((sceneStep > 10) ? 5 : (sceneStep + 1));
    }
    
    /**
     * Fade to black (15). Steps 0 to 8 grow a black square from the centre of each 16-pixel cell,
     * step * 2 pixels wide, so step 8 covers the cell. Step 9 stops the music, blacks out the
     * screen and picks the next scene.
     */
    private void drawFadeToBlack(final Graphics graphics) {
        if (sceneStep <= 8) {
            for (int row = 0; row < 320 / this.tileSize + 1; ++row) {
                for (int col = 0; col < 240 / this.tileSize + 1; ++col) {
                    Painter.draw((byte)1, ScreenOffset.originX + col * this.tileSize + this.tileSize / 2 - sceneStep, ScreenOffset.originY + row * this.tileSize + this.tileSize / 2 - sceneStep, sceneStep * 2, sceneStep * 2, true, 20, 0, 9999);
                }
            }
        }
        else {
            SoundPlayer.stop();
            Painter.draw((byte)1, ScreenOffset.originX, ScreenOffset.originY, 240, 320, true, 20, 0, 9999);
            // A pending exit leads to the ending (18). Otherwise, when partyBeaten() is true
            // and needsRestore is false, scene 8 follows. In every other case the party is
            // restored and play resumes through scene 1.
            if (!GameData.exitPending) {
                if (this.gameData.partyBeaten() && !GameData.needsRestore) {
                    setScene((byte)8);
                    // Each branch still increments sceneStep, so the next scene starts counting
                    // from 1.
                    ++sceneStep;
                    return;
                }
                if (GameData.needsRestore) {
                    this.resetStats();
                }
                // 阵亡的角色以 1 点生命和心力复活
                for (int i = 0; i < GameData.heroes.length; ++i) {
                    if (GameData.heroes[i].hp <= 0) {
                        GameData.heroes[i].hp = 1;
                        GameData.heroes[i].mp = 1;
                    }
                }
                setScene((byte)1);
                ++sceneStep;
                return;
            }
            setScene((byte)18);
        }
        ++sceneStep;
    }
    
    /**
     * World-to-battle transition (23). Steps 0 to 8 move GameData's fade blocks toward a point
     * near the leader. Steps 9 to 19 draw the four shapes used by updateRest, with the sixth
     * argument (step - 9) * 9. From step 19 the screen is black with a wait message, and step 20
     * prepares the battle and starts scene 22 with music id 3.
     */
    private void drawFadeOutScene(final Graphics graphics) {
        if (sceneStep <= 8) {
            this.gameData.moveFadeBlocks(GameData.npcs[GameData.leaderId].posX + 8, GameData.npcs[GameData.leaderId].posY - 45);
        }
        if (sceneStep >= 9 && sceneStep <= 19) {
            for (int i = 0; i < 4; ++i) {
                Painter.draw((byte)2, ScreenOffset.originX - 200 + 120, ScreenOffset.originY - 200 + 160, 400, 400, 90 * i, (sceneStep - 9) * 9, true, 20, 0, 9999);
            }
        }
        if (sceneStep >= 19) {
            Painter.draw((byte)1, ScreenOffset.originX, ScreenOffset.originY, 240, 320, true, 20, 0, 9999);
            Painter.draw((byte)4, "请稍侯", ScreenOffset.originX + 120, ScreenOffset.originY + 320 - 30, 0x20 | 0x1, 0, 16777215, 9999);
            if (sceneStep == 20) {
                // Resources are loaded only the first time; initBattle runs on every entry.
                if (GameData.battleImages == null) {
                    this.gameData.loadBattleImages();
                }
                this.gameData.initBattle();
                setScene((byte)22);
                SoundPlayer.stop();
                ScreenOffset.musicId = 3;
                return;
            }
        }
        ++sceneStep;
    }
    
    /**
     * Mirror of drawFadeToBlack: each tile's square shrinks by 2 pixels per step, from 16 at step 0 to
     * 0 at step 8. Step 9 moves to scene 16 and resets loadProgress for the next load.
     */
    private void drawFadeFromBlack(final Graphics graphics) {
        if (sceneStep <= 8) {
            for (int row = 0; row < 320 / this.tileSize + 1; ++row) {
                for (int col = 0; col < 240 / this.tileSize + 1; ++col) {
                    Painter.draw((byte)1, ScreenOffset.originX + col * this.tileSize + sceneStep, ScreenOffset.originY + row * this.tileSize + sceneStep, this.tileSize - sceneStep * 2, this.tileSize - sceneStep * 2, true, 20, 0, 9999);
                }
            }
        }
        else {
            setScene((byte)16);
            this.gameData.loadProgress = 0;
        }
        ++sceneStep;
    }
    
    /**
     * Scrolls storyIntro up one pixel per frame. A line at 200 + i * 17 - scrollTick is drawn only
     * between y 31 and 185. With two lines the cycle restarts after 2 * 17 + 200 = 234 frames.
     */
    private void drawCredits(final Graphics graphics) {
        this.fillScreen(graphics, 0);
        for (int i = 0; i < storyIntro.length; ++i) {
            if (200 + i * 17 - this.scrollTick > 30 && 200 + i * 17 - this.scrollTick <= 185) {
                Painter.draw((byte)4, storyIntro[i], 120, 200 + i * 17 - this.scrollTick, 0x10 | 0x1, 16777215, 16711680, 50);
            }
        }
        this.fillScreen(graphics, 0);
        if (++this.scrollTick >= storyIntro.length * 17 + 200) {
            this.scrollTick = 0;
        }
    }
    
    /**
     * About page (6), 13 lines per page, with scrollPages = (lines - 1) / 13 + 1. An out-of-range
     * sceneStep is wrapped into range: -1 with 2 pages becomes 1. The << and >> markers show only
     * when an earlier or later page exists.
     */
    private void drawAboutPage(final Graphics graphics) {
        this.fillScreen(graphics, 0);
        this.scrollPages = (creditsText.length - 1) / 13 + 1;
        if (sceneStep >= this.scrollPages || sceneStep < 0) {
            sceneStep = (sceneStep + this.scrollPages) % this.scrollPages;
        }
        final int first = sceneStep * 13;
        Painter.draw((byte)4, "关于", ScreenOffset.originX + 120, ScreenOffset.originY + 10, 33, 0, 16777215, 50);
        Painter.draw((byte)1, ScreenOffset.originX, ScreenOffset.originY + 25, 240, 1, true, 20, 16711680, 10);
        for (int i = 0; i < 13 && first + i < creditsText.length; ++i) {
            Painter.draw((byte)4, creditsText[first + i], ScreenOffset.originX + 120, ScreenOffset.originY + 30 + i * 19, 17, 16777215, 10);
        }
        if (sceneStep != 0) {
            Painter.draw((byte)4, "<<", 119, 318, 40, (frameCounter % 3 == 0) ? 16777215 : 16711680, 9100);
        }
        if (sceneStep != this.scrollPages - 1) {
            Painter.draw((byte)4, ">>", 121, 318, 36, (frameCounter % 3 == 0) ? 16777215 : 16711680, 9100);
        }
        this.drawSoftKeys(-1, 1);
    }
    
    /**
     * Draws soft-key icons from image 32 in the bottom corners. 0 picks the 13 by 10 cell at x 0,
     * 1 picks the 10 by 10 cell at x 13, and -1 leaves that corner empty.
     */
    public void drawSoftKeys(final int left, final int right) {
        final byte[][] frames = { { 0, 0, 13, 10 }, { 13, 0, 10, 10 } };
        if (left != -1) {
            Painter.draw(32, ScreenOffset.originX + 1, ScreenOffset.originY + 320 - 1, frames[left], 36, (byte)0, 9999);
        }
        if (right != -1) {
            Painter.draw(32, ScreenOffset.originX + 240 - 11, ScreenOffset.originY + 320 - 1, frames[right], 36, (byte)0, 9999);
        }
    }
    
    private void drawHelpPage(final Graphics graphics) {
        this.scrollPages = (storyHelp.length - 1) / 13 + 1;
        if (sceneStep >= this.scrollPages || sceneStep < 0) {
            sceneStep = (sceneStep + this.scrollPages) % this.scrollPages;
        }
        final int first = sceneStep * 13;
        Painter.draw((byte)4, "帮助", ScreenOffset.originX + 120, ScreenOffset.originY + 10, 33, 0, 16777215, 50);
        Painter.draw((byte)1, ScreenOffset.originX, ScreenOffset.originY + 25, 240, 1, true, 20, 16711680, 10);
        for (int i = 0; i < 13 && first + i < storyHelp.length; ++i) {
            Painter.draw((byte)4, storyHelp[first + i], ScreenOffset.originX + 120, ScreenOffset.originY + 30 + i * 19, 17, 16777215, 10);
        }
        if (sceneStep != 0) {
            Painter.draw((byte)4, "<<", ScreenOffset.originX + 120 - 1, ScreenOffset.originY + 320 - 2, 40, (frameCounter % 3 == 0) ? 16777215 : 16711680, 9100);
        }
        if (sceneStep != this.scrollPages - 1) {
            Painter.draw((byte)4, ">>", ScreenOffset.originX + 120 + 1, ScreenOffset.originY + 320 - 2, 36, (frameCounter % 3 == 0) ? 16777215 : 16711680, 9100);
        }
        this.drawSoftKeys(-1, 1);
    }
    
    /**
     * Sound settings (4). The single row shows on or off from soundOn, and music is started or
     * stopped on every frame to follow it, so a toggle in keyPressed takes effect on the next
     * paint.
     */
    private void drawSoundSettings(final Graphics graphics) {
        Painter.draw((byte)4, "声音设置", ScreenOffset.originX + 120, ScreenOffset.originY + 10, 33, 0, 16777215, 50);
        Painter.draw((byte)1, ScreenOffset.originX, ScreenOffset.originY + 25, 240, 1, true, 20, 16711680, 10);
        final String[] labels = { "声音" };
        final String[] values = { "<  开  >", "<  关  >" };
        for (int i = 0; i < labels.length; ++i) {
            Painter.draw((byte)4, labels[i], ScreenOffset.originX + 120 - 25 - fontHeight, 90 + 30 * i + ScreenOffset.originY + fontHeight / 2, 36, 16777215, 50);
            Painter.draw((byte)4, values[soundOn ? 0 : 1], ScreenOffset.originX + 120 + 25 - fontHeight / 2, 90 + 30 * i + ScreenOffset.originY + fontHeight / 2, 36, 16777215, 50);
        }
        this.drawSoftKeys(-1, 1);
        if (soundOn) {
            SoundPlayer.play(ScreenOffset.musicId);
        }
        else {
            SoundPlayer.stop();
        }
    }
    
    /**
     * Sends a key press to the handler for the current scene. setScene resets sceneStep, so a
     * cursor assigned right after setScene belongs to the new scene.
     */
    public void keyPressed(final int keyCode) {
        // Fire and '5' set firePressed before the message check, so the flag is raised even while a
        // message blocks all other input.
        if (keyCode == -5 || keyCode == 53) {
            firePressed = true;
        }
        if (messageShowing) {
            return;
        }
        // Stays true until keyReleased clears it.
        keyHeld = true;
        switch (sceneId) {
            case -52: {
                // Welcome page. The right soft key goes to the loading splash (20). The left soft
                // key and fire only stop the sound.
                switch (keyCode) {
                    case -7:
                        setScene((byte)20);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        GameMIDlet.soundPlayer.stopSound();
                        break;
                    default:
                        break;
                }
                break;
            }
            case -51: {
                // Farewell page. Each listed key ends the program; fire and the left soft key stop
                // the sound first.
                switch (keyCode) {
                    case -7:
                        GameMIDlet.exitGame();
                        break;
                    case -6:
                    case -5:
                    case 53:
                        GameMIDlet.soundPlayer.stopSound();
                        GameMIDlet.exitGame();
                        break;
                    default:
                        break;
                }
                break;
            }
            case -50: {
                // Exit prompt. The right soft key goes on to the farewell page, and the left soft
                // key or fire returns to the scene the prompt came from.
                switch (keyCode) {
                    case -7:
                        setScene((byte)-51);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        setScene(previousScene);
                        break;
                    default:
                        break;
                }
                break;
            }
            case -3: {
                SceneDrawer.handleKey(keyCode);
                break;
            }
            case -2: {
                // '*' on this splash arms cheatsUnlocked. Only after that does '*' on the hero
                // page (scene 25) open scene 55.
                if (keyCode == 42) {
                    this.cheatsUnlocked = true;
                }
                setScene((byte)12);
                break;
            }
            case -1: {
                // A key press, or the automatic call from drawSplash, releases image 89 and moves
                // on to the sound question.
                Painter.unloadImage(89);
                setScene((byte)12);
                break;
            }
            case 0: {
                // Any key on the press-any-key page opens the title menu.
                setScene((byte)2);
                break;
            }
            case 2: {
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        // Title menu entries by sceneStep: 0 continue from the save, 1 new game, 2
                        // stop the sound, 3 sound settings, 4 help, 5 about, 6 exit prompt.
                        switch (sceneStep) {
                            case 0:
                                // Continuing reads the record again, raises saveDone and
                                // heroesToRestore, and starts the loading scene (1). Without a
                                // save, a notice appears and the menu stays.
                                if (this.hasSave) {
                                    this.loadGame();
                                    this.saveDone = true;
                                    GameData.heroesToRestore = true;
                                    setScene((byte)1);
                                    break;
                                }
                                showMessage("没有存档", 1);
                                break;
                            case 1:
                                // A new game over a save asks first (13), since it deletes the save.
                                if (this.hasSave) {
                                    setScene((byte)13);
                                    break;
                                }
                                this.gameData.newGame();
                                setScene((byte)1);
                                GameData.heroesToRestore = true;
                                break;
                            case 2:
                                GameMIDlet.soundPlayer.stopSound();
                                break;
                            case 3:
                                setScene((byte)4);
                                break;
                            case 4:
                                setScene((byte)5);
                                break;
                            case 5:
                                setScene((byte)6);
                                break;
                            case 6:
                                setScene((byte)-50);
                                break;
                            default:
                                break;
                        }
                        break;
                    case -4:
                    case 54:
                        // Right and left wrap through the seven entries: right from 6 goes to 0,
                        // and left from 0 goes to 6.
                        sceneStep = ((sceneStep == 6) ? 0 : (sceneStep + 1));
                        break;
                    case -3:
                    case 52:
                        sceneStep = ((sceneStep == 0) ? 6 : (sceneStep - 1));
                        break;
                    default:
                        break;
                }
                break;
            }
            case 3: {
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        // In-game menu entries: 0 back to the world, 1 save (11), 2 help, 3 sound
                        // settings, 4 exit confirmation (100). Up and down wrap over 0 to 4.
                        switch (sceneStep) {
                            case 0:
                                setScene((byte)7);
                                break;
                            case 1:
                                setScene((byte)11);
                                break;
                            case 2:
                                setScene((byte)5);
                                break;
                            case 3:
                                setScene((byte)4);
                                break;
                            case 4:
                                setScene((byte)100);
                                break;
                            default:
                                break;
                        }
                        break;
                    case -2:
                    case 56:
                        sceneStep = ((sceneStep == 4) ? 0 : (sceneStep + 1));
                        break;
                    case -1:
                    case 50:
                        sceneStep = ((sceneStep == 0) ? 4 : (sceneStep - 1));
                        break;
                    default:
                        break;
                }
                break;
            }
            case 4: {
                // Clear or the right soft key returns to the scene that opened the settings. The
                // left soft key and every arrow, with its digit key, toggle the sound.
                switch (keyCode) {
                    case -11:
                    case -7:
                        setScene(previousScene);
                        break;
                    case -6:
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                    case 50:
                    case 52:
                    case 54:
                    case 56:
                        soundOn = !soundOn;
                        break;
                    default:
                        break;
                }
                break;
            }
            case 5:
            case 6: {
                // Help and about pages. Left and right turn pages without wrapping, bounded by
                // scrollPages from the last draw. The right soft key goes back.
                switch (keyCode) {
                    case -7:
                        setScene(previousScene);
                        break;
                    case -4:
                    case 54:
                        if (sceneStep < this.scrollPages - 1) {
                            ++sceneStep;
                        }
                        break;
                    case -3:
                    case 52:
                        if (sceneStep > 0) {
                            --sceneStep;
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 7: {
                // The world sees every key first. The shortcuts below work only while
                // SceneLoader.ready is true.
                this.gameData.handleWorldKey(keyCode);
                if (SceneLoader.ready) {
                    switch (keyCode) {
                        case -7:
                            // Pause is entered directly, without setScene, so sceneStep and
                            // previousScene are kept.
                            this.pausedScene = sceneId;
                            sceneId = 9;
                            break;
                        case -6:
                            setScene((byte)3);
                            break;
                        // '0' opens the hero page on its first tab. '9' builds the task text
                        // before showing it.
                        case 48:
                            setScene((byte)25);
                            this.menuCursor = 0;
                            break;
                        case 57:
                            this.buildTaskText();
                            setScene((byte)56);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 8: {
                // Any key on the game-over page goes to the return-to-menu scene.
                setScene((byte)21);
                break;
            }
            case 9: {
                switch (keyCode) {
                    case -7:
                        // Resuming restores the paused scene as it was and restarts the current
                        // music if sound is on.
                        sceneId = this.pausedScene;
                        if (soundOn) {
                            SoundPlayer.play(ScreenOffset.musicId);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 10:
            case 24: {
                switch (keyCode) {
                    // Fire ends the text. drawTextPage reads textDone on the next frame, and
                    // paging restarts at 0 for the next text.
                    case -5:
                    case 53:
                        textDone = true;
                        sceneStep = 0;
                        textPage = 0;
                        break;
                    case -2:
                    case 56:
                        // Down stops at the last pair of lines, textPageCount - 2, or at 0 when
                        // the text has two lines or fewer.
                        textPage = (byte)((textPage == Math.max(textPageCount - 2, 0)) ? Math.max(textPageCount - 2, 0) : (textPage + 1));
                        break;
                    case -1:
                    case 50:
                        textPage = (byte)((textPage == 0) ? 0 : (textPage - 1));
                        break;
                    default:
                        break;
                }
                break;
            }
            case 12: {
                switch (keyCode) {
                    case -7:
                        soundOn = false;
                        setScene((byte)20);
                        break;
                    case -6:
                        soundOn = true;
                        SoundPlayer.play(0);
                        setScene((byte)20);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 13: {
                switch (keyCode) {
                    case -7:
                        setScene((byte)2);
                        break;
                    case -6:
                        // As the page says, the new game deletes the old save.
                        this.deleteRecordStore();
                        this.hasSave = false;
                        this.gameData.newGame();
                        setScene((byte)1);
                        GameData.heroesToRestore = true;
                        break;
                    default:
                        break;
                }
                break;
            }
            case 20: {
                // Keys are ignored for the first five frames of the loading splash, so loadGame
                // has already run on step 2 when the title menu opens.
                if (sceneStep >= 5) {
                    setScene((byte)2);
                }
                break;
            }
            case 22: {
                this.gameData.handleKey(keyCode);
                break;
            }
            case 25: {
                // Hero page. Clear or the right soft key returns to the world. Left and right step
                // through the party with wrap-around, and up and down move between the three tabs,
                // also wrapping.
                switch (keyCode) {
                    case -11:
                    case -7:
                        setScene((byte)7);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // Each tab opens its screen with the cursor at 0. The skill tab first
                        // passes the hero to gameData.setActiveHero.
                        switch (this.menuCursor) {
                            case 0:
                                setScene((byte)51);
                                this.slotCursor = 0;
                                break;
                            case 1:
                                setScene((byte)30);
                                this.herbCursor = 0;
                                this.scrollOffset = 0;
                                break;
                            case 2:
                                this.gameData.setActiveHero(GameData.heroes[GameData.partyIds[GameData.heroIndex]]);
                                setScene((byte)31);
                                this.skillCursor = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case -4:
                    case 54:
                        GameData.heroIndex = (byte)((GameData.heroIndex == GameData.partyIds.length - 1) ? 0 : (GameData.heroIndex + 1));
                        break;
                    case -3:
                    case 52:
                        GameData.heroIndex = (byte)((GameData.heroIndex == 0) ? (GameData.partyIds.length - 1) : (GameData.heroIndex - 1));
                        break;
                    case -2:
                    case 56:
                        this.menuCursor = (byte)((this.menuCursor == 2) ? 0 : (this.menuCursor + 1));
                        break;
                    case -1:
                    case 50:
                        this.menuCursor = (byte)((this.menuCursor == 0) ? 2 : (this.menuCursor - 1));
                        break;
                    case 42:
                        if (this.cheatsUnlocked) {
                            setScene((byte)55);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 26: {
                // Equipment list for equipping. Fire equips, left asks to drop, and up and down
                // move within the rows and restart the description. Right moves the description
                // back three positions.
                switch (keyCode) {
                    case -11:
                    case -7:
                        setScene((byte)25);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        if (this.equipCount != 0) {
                            this.equipItem();
                        }
                        break;
                    case -3:
                    case 52:
                        // Left asks whether to drop the row under the cursor (29).
                        if (this.equipCount != 0) {
                            setScene((byte)29);
                        }
                        break;
                    case -4:
                    case 54:
                        this.scrollOffset = ((this.scrollOffset - 3 < 0) ? 0 : (this.scrollOffset - 3));
                        break;
                    case -2:
                    case 56:
                        this.equipCursor = (byte)((this.equipCursor == this.equipCount - 1) ? (this.equipCount - 1) : (this.equipCursor + 1));
                        this.scrollOffset = 0;
                        break;
                    case -1:
                    case 50:
                        this.equipCursor = (byte)((this.equipCursor == 0) ? 0 : (this.equipCursor - 1));
                        this.scrollOffset = 0;
                        break;
                    default:
                        break;
                }
                break;
            }
            case 29: {
                switch (keyCode) {
                    case -11:
                    case -7:
                        setScene((byte)26);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // The whole row is removed. The cursor steps back one, stopping at 0, and
                        // the list (26) is shown again.
                        ItemTable.removeAt(this.equipCursor, ItemTable.equipped);
                        setScene((byte)26);
                        this.equipCursor = (byte)((this.equipCursor == 0) ? 0 : (this.equipCursor - 1));
                        break;
                    default:
                        break;
                }
                break;
            }
            case 30: {
                switch (keyCode) {
                    case -11:
                    case -7:
                        setScene((byte)25);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        if (this.herbCount != 0) {
                            this.useItem();
                        }
                        break;
                    case -4:
                    case 54:
                        this.scrollOffset = ((this.scrollOffset - 3 < 0) ? 0 : (this.scrollOffset - 3));
                        break;
                    case -2:
                    case 56:
                        this.herbCursor = (byte)((this.herbCursor == this.herbCount - 1) ? (this.herbCount - 1) : (this.herbCursor + 1));
                        this.scrollOffset = 0;
                        break;
                    case -1:
                    case 50:
                        this.herbCursor = (byte)((this.herbCursor == 0) ? 0 : (this.herbCursor - 1));
                        this.scrollOffset = 0;
                        break;
                    default:
                        break;
                }
                break;
            }
            case 31: {
                switch (keyCode) {
                    case -11:
                    case -7:
                        setScene((byte)25);
                        break;
                    case -2:
                    case 56:
                        this.skillCursor = (byte)((this.skillCursor == this.skillCount - 1) ? (this.skillCount - 1) : (this.skillCursor + 1));
                        break;
                    case -1:
                    case 50:
                        this.skillCursor = (byte)((this.skillCursor == 0) ? 0 : (this.skillCursor - 1));
                        break;
                    default:
                        break;
                }
                break;
            }
            case 34: {
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        // Equipment shop prompt. Buy opens the stock at row 0, sell opens the bag
                        // at row 0, and leave returns to the world. Up and down stop at the ends
                        // rather than wrapping.
                        switch (tabIndex) {
                            case 0:
                                setScene((byte)35);
                                this.shopCursor = 0;
                                break;
                            case 1:
                                setScene((byte)37);
                                this.equipCursor = 0;
                                break;
                            case 2:
                                setScene((byte)7);
                                break;
                            default:
                                break;
                        }
                        break;
                    case -2:
                    case 56:
                        tabIndex = (byte)((tabIndex == 2) ? 2 : (tabIndex + 1));
                        break;
                    case -1:
                    case 50:
                        tabIndex = (byte)((tabIndex == 0) ? 0 : (tabIndex - 1));
                        break;
                    default:
                        break;
                }
                break;
            }
            case 35: {
                switch (keyCode) {
                    case -11:
                    case -7:
                        setScene((byte)34);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // The quantity dialog always starts from 0. drawBuyPanel sets maxQuantity
                        // on the next frame.
                        setScene((byte)36);
                        this.quantity = 0;
                        break;
                    case -2:
                    case 56:
                        this.shopCursor = (byte)((this.shopCursor == this.shopItems.length - 1) ? (this.shopItems.length - 1) : (this.shopCursor + 1));
                        this.scrollOffset = 0;
                        break;
                    case -1:
                    case 50:
                        this.shopCursor = (byte)((this.shopCursor == 0) ? 0 : (this.shopCursor - 1));
                        this.scrollOffset = 0;
                        break;
                    default:
                        break;
                }
                break;
            }
            case 36: {
                switch (keyCode) {
                    case -11:
                    case -7:
                        setScene((byte)35);
                        this.quantity = 0;
                        break;
                    case -6:
                    case -5:
                    case 53:
                        this.buyItem();
                        break;
                    case -4:
                    case 54:
                        // Right raises quantity by one, up to maxQuantity, which the dialog
                        // recomputes each frame from gold and price.
                        this.quantity = (byte)((this.quantity == this.maxQuantity) ? this.maxQuantity : (this.quantity + 1));
                        break;
                    case -3:
                    case 52:
                        this.quantity = (byte)((this.quantity == 0) ? 0 : (this.quantity - 1));
                        break;
                    default:
                        break;
                }
                break;
            }
            case 37: {
                switch (keyCode) {
                    case -11:
                    case -7:
                        setScene((byte)34);
                        // Leaving the sell list puts the prompt back on its first entry.
                        tabIndex = 0;
                        break;
                    case -6:
                    case -5:
                    case 53:
                        if (this.equipCount != 0) {
                            setScene((byte)38);
                            this.quantity = 0;
                        }
                        break;
                    case -2:
                    case 56:
                        this.equipCursor = (byte)((this.equipCursor == this.equipCount - 1) ? (this.equipCount - 1) : (this.equipCursor + 1));
                        this.scrollOffset = 0;
                        break;
                    case -1:
                    case 50:
                        this.equipCursor = (byte)((this.equipCursor == 0) ? 0 : (this.equipCursor - 1));
                        this.scrollOffset = 0;
                        break;
                    default:
                        break;
                }
                break;
            }
            case 38: {
                switch (keyCode) {
                    case -11:
                    case -7:
                        setScene((byte)37);
                        this.quantity = 0;
                        break;
                    case -6:
                    case -5:
                    case 53:
                        this.sellItem();
                        break;
                    case -4:
                    case 54:
                        this.quantity = (byte)((this.quantity == this.maxQuantity) ? this.maxQuantity : (this.quantity + 1));
                        break;
                    case -3:
                    case 52:
                        this.quantity = (byte)((this.quantity == 0) ? 0 : (this.quantity - 1));
                        break;
                    default:
                        break;
                }
                break;
            }
            case 39: {
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        // Herb shop prompt. Buy opens herbStock at row 0, sell opens the item bag
                        // at row 0, and leave returns to the world.
                        switch (tabIndex) {
                            case 0:
                                setScene((byte)40);
                                this.shopCursor = 0;
                                this.herbCursor = 0;
                                break;
                            case 1:
                                setScene((byte)42);
                                this.herbCursor = 0;
                                break;
                            case 2:
                                setScene((byte)7);
                                break;
                            default:
                                break;
                        }
                        break;
                    case -2:
                    case 56:
                        tabIndex = (byte)((tabIndex == 2) ? 2 : (tabIndex + 1));
                        break;
                    case -1:
                    case 50:
                        tabIndex = (byte)((tabIndex == 0) ? 0 : (tabIndex - 1));
                        break;
                    default:
                        break;
                }
                break;
            }
            case 40: {
                switch (keyCode) {
                    case -11:
                    case -7:
                        setScene((byte)39);
                        tabIndex = 0;
                        break;
                    case -6:
                    case -5:
                    case 53:
                        setScene((byte)41);
                        this.quantity = 0;
                        break;
                    case -4:
                    case 54:
                        this.scrollOffset = ((this.scrollOffset - 3 < 0) ? 0 : (this.scrollOffset - 3));
                        break;
                    case -2:
                    case 56:
                        // Down stops at the last stock row. The stock size depends on the level
                        // tier buildHerbStock picked.
                        this.herbCursor = (byte)((this.herbCursor == this.herbStock.length - 1) ? (this.herbStock.length - 1) : (this.herbCursor + 1));
                        this.scrollOffset = 0;
                        break;
                    case -1:
                    case 50:
                        this.herbCursor = (byte)((this.herbCursor == 0) ? 0 : (this.herbCursor - 1));
                        this.scrollOffset = 0;
                        break;
                    default:
                        break;
                }
                break;
            }
            case 41: {
                switch (keyCode) {
                    case -11:
                    case -7:
                        setScene((byte)40);
                        this.scrollOffset = 0;
                        break;
                    case -6:
                    case -5:
                    case 53:
                        this.buyHerb();
                        break;
                    case -4:
                    case 54:
                        this.quantity = (byte)((this.quantity == this.maxQuantity) ? this.maxQuantity : (this.quantity + 1));
                        break;
                    case -3:
                    case 52:
                        this.quantity = (byte)((this.quantity == 0) ? 0 : (this.quantity - 1));
                        break;
                    default:
                        break;
                }
                break;
            }
            case 42: {
                switch (keyCode) {
                    case -11:
                    case -7:
                        setScene((byte)39);
                        tabIndex = 0;
                        break;
                    case -6:
                    case -5:
                    case 53:
                        if (this.herbCount != 0) {
                            setScene((byte)43);
                            this.quantity = 0;
                        }
                        break;
                    case -4:
                    case 54:
                        this.scrollOffset = ((this.scrollOffset - 3 < 0) ? 0 : (this.scrollOffset - 3));
                        break;
                    case -2:
                    case 56:
                        this.herbCursor = (byte)((this.herbCursor == this.herbCount - 1) ? (this.herbCount - 1) : (this.herbCursor + 1));
                        this.scrollOffset = 0;
                        break;
                    case -1:
                    case 50:
                        this.herbCursor = (byte)((this.herbCursor == 0) ? 0 : (this.herbCursor - 1));
                        this.scrollOffset = 0;
                        break;
                    default:
                        break;
                }
                break;
            }
            case 43: {
                switch (keyCode) {
                    case -11:
                    case -7:
                        setScene((byte)42);
                        this.scrollOffset = 0;
                        this.quantity = 0;
                        break;
                    case -6:
                    case -5:
                    case 53:
                        this.sellHerb();
                        break;
                    case -4:
                    case 54:
                        this.quantity = (byte)((this.quantity == this.maxQuantity) ? this.maxQuantity : (this.quantity + 1));
                        break;
                    case -3:
                    case 52:
                        this.quantity = (byte)((this.quantity == 0) ? 0 : (this.quantity - 1));
                        break;
                    default:
                        break;
                }
                break;
            }
            case 48: {
                switch (keyCode) {
                    case -11:
                    case -7:
                        setScene((byte)7);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // The 30 gold is taken at the moment the rest scene begins.
                        if (GameData.gold >= 30) {
                            setScene((byte)49);
                            GameData.gold -= 30;
                            break;
                        }
                        setScene((byte)7);
                        showMessage("您的钱不够", 1);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 51: {
                switch (keyCode) {
                    case -7:
                        setScene((byte)25);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        setScene((byte)52);
                        this.actionCursor = 0;
                        break;
                    case -2:
                    case 56:
                        // The slot cursor wraps over the four equipment slots.
                        this.slotCursor = (byte)((this.slotCursor == 3) ? 0 : (this.slotCursor + 1));
                        break;
                    case -1:
                    case 50:
                        this.slotCursor = (byte)((this.slotCursor == 0) ? 3 : (this.slotCursor - 1));
                        break;
                    default:
                        break;
                }
                break;
            }
            case 52: {
                switch (keyCode) {
                    case -11:
                    case -7:
                        setScene((byte)51);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        switch (this.actionCursor) {
                            case 0:
                                // Equipping opens the equipment list at row 0. equipItem puts the
                                // chosen item in the slot given by its stat 0, which need not be
                                // the slot highlighted here.
                                setScene((byte)26);
                                this.equipCursor = 0;
                                break;
                            case 1:
                                // An empty slot does nothing and the scene stays. Otherwise the
                                // slot's row is stacked back into equipped before its in-use flag
                                // is cleared, so the item goes back to the bag and the stats lose it.
                                if (GameData.heroes[GameData.partyIds[GameData.heroIndex]].equipped[this.slotCursor][0] != 0) {
                                    ItemTable.addOrStack(GameData.heroes[GameData.partyIds[GameData.heroIndex]].equipped[this.slotCursor], ItemTable.equipped);
                                    GameData.heroes[GameData.partyIds[GameData.heroIndex]].equipped[this.slotCursor][0] = 0;
                                    GameData.heroes[GameData.partyIds[GameData.heroIndex]].recalcStats();
                                    setScene((byte)51);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case -2:
                    case 56:
                        this.actionCursor = (byte)((this.actionCursor == 1) ? 0 : (this.actionCursor + 1));
                        break;
                    case -1:
                    case 50:
                        this.actionCursor = (byte)((this.actionCursor == 0) ? 1 : (this.actionCursor - 1));
                        break;
                    default:
                        break;
                }
                break;
            }
            case 53: {
                switch (keyCode) {
                    case -7:
                        if (hasNoticeList) {
                            setScene((byte)7);
                            noticeIndex = -1;
                        }
                        break;
                    case -6:
                    case -5:
                    case 53:
                        setScene((byte)7);
                        break;
                    case -2:
                    case 56:
                        noticeIndex = Math.min(noticeIndex + 1, noticeLines.length - 1);
                        break;
                    case -1:
                    case 50:
                        noticeIndex = Math.max(noticeIndex - 1, 0);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 55: {
                switch (keyCode) {
                    case -7:
                        setScene((byte)25);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // Cheat entries by sceneStep: 0 level up, 1 toggle encounters, 2 add gold,
                        // 3 full heal, 4 switch speed, 5 add skills.
                        switch (sceneStep) {
                            case 0:
                                for (int i = 0; i < GameData.partyIds.length; ++i) {
                                    // Raises each party member below level 60 by one level and
                                    // recomputes their stats. Members already at 60 are left
                                    // alone.
                                    if (GameData.heroes[GameData.partyIds[i]].level < 60) {
                                        GameData.heroes[GameData.partyIds[i]].level++;
                                        GameData.heroes[GameData.partyIds[i]].recalcStats();
                                    }
                                }
                                break;
                            case 1:
                                this.gameData.encountersDisabled = !this.gameData.encountersDisabled;
                                if (this.gameData.encountersDisabled) {
                                    showMessage("关闭野外遇敌人", 1);
                                    break;
                                }
                                showMessage("开启野外遇敌人", 1);
                                break;
                            case 2:
                                GameData.gold += 1000;
                                showMessage("获得1000金", 1);
                                break;
                            case 3:
                                this.resetStats();
                                showMessage("状态值全满", 1);
                                break;
                            case 4:
                                // Switches GameMIDlet.frameDelay between 70 and 30.
                                if (GameMIDlet.frameDelay == 70) {
                                    GameMIDlet.frameDelay = 30;
                                    showMessage("3倍游戏速度", 1);
                                    break;
                                }
                                GameMIDlet.frameDelay = 70;
                                showMessage("正常游戏速度", 1);
                                break;
                            case 5:
                                // Runs only while hero 0's second skill row has entry 0 equal to
                                // 0, so a repeat press adds nothing. The skills go to heroes 0, 1
                                // and 2 by index, whether or not they are in the party.
                                if (GameData.heroes[0].skills[1][0] == 0) {
                                    ItemTable.addSkill(new byte[] { 1, 2, 0, 0 }, GameData.heroes[0].skills);
                                    ItemTable.addSkill(new byte[] { 1, 3, 0, 0 }, GameData.heroes[0].skills);
                                    ItemTable.addSkill(new byte[] { 1, 4, 0, 0 }, GameData.heroes[0].skills);
                                    ItemTable.addSkill(new byte[] { 1, 6, 0, 0 }, GameData.heroes[1].skills);
                                    ItemTable.addSkill(new byte[] { 1, 7, 0, 0 }, GameData.heroes[1].skills);
                                    ItemTable.addSkill(new byte[] { 1, 8, 0, 0 }, GameData.heroes[1].skills);
                                    ItemTable.addSkill(new byte[] { 1, 9, 0, 0 }, GameData.heroes[1].skills);
                                    ItemTable.addSkill(new byte[] { 1, 11, 0, 0 }, GameData.heroes[2].skills);
                                    ItemTable.addSkill(new byte[] { 1, 12, 0, 0 }, GameData.heroes[2].skills);
                                    ItemTable.addSkill(new byte[] { 1, 13, 0, 0 }, GameData.heroes[2].skills);
                                    ItemTable.addSkill(new byte[] { 1, 14, 0, 0 }, GameData.heroes[2].skills);
                                    showMessage("全技能开启", 1);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case -2:
                    case 56:
                        // Up and down wrap over the six cheat entries.
                        sceneStep = ((sceneStep == 5) ? 0 : (sceneStep + 1));
                        break;
                    case -1:
                    case 50:
                        sceneStep = ((sceneStep == 0) ? 5 : (sceneStep - 1));
                        break;
                    default:
                        break;
                }
                break;
            }
            case 56: {
                switch (keyCode) {
                    case -7:
                        setScene((byte)7);
                        break;
                    case -4:
                    case 54:
                        // Task page paging uses the scrollPages value that drawTaskPage set.
                        if (sceneStep < this.scrollPages - 1) {
                            ++sceneStep;
                        }
                        break;
                    case -3:
                    case 52:
                        if (sceneStep > 0) {
                            --sceneStep;
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 100: {
                // Exit confirmation. The right soft key goes to the title menu (2) without calling
                // saveGame. The left soft key or fire returns to the previous scene.
                switch (keyCode) {
                    case -7:
                        setScene((byte)2);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        setScene(previousScene);
                        break;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Any release clears the held and direction flags and firePressed, even if another key is still
     * down. Only the world scene (7) is told about the release.
     */
    public void keyReleased(final int keyCode) {
        keyHeld = false;
        this.keyUpFlag = false;
        this.keyDownFlag = false;
        firePressed = false;
        switch (sceneId) {
            case 7: {
                this.gameData.handleKeyRelease(keyCode);
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Return to title (21). On step 1, Painter's sprite and tile lists are replaced by empty ones.
     * After step 10 the title music starts if sound is on, and the title menu (2) opens.
     */
    private void drawReturnToMenu(final int x, final int y) {
        this.showMessageBox();
        final int left = 50;
        final int top = 148;
        this.drawFrame(x + left, y + top, 140, 24, true, 7955016, 1);
        Painter.draw((byte)4, "正在返回主界面", x + left + 70, y + top + 12, 33, 0, 16777215, 2);
        if (sceneStep == 1) {
            Painter.loadSprites(new int[0]);
            Painter.loadTiles(new int[0]);
        }
        if (++sceneStep > 10) {
            if (soundOn) {
                SoundPlayer.play(0);
            }
            setScene((byte)2);
        }
    }
    
    /**
     * Full-width box behind messages: a filled rectangle, an outline in colour 0 and an inner
     * outline one pixel in.
     */
    public void drawFrameBox(final int x, final int y, final int height) {
        Painter.draw((byte)1, x, y, 240, height, true, 36, 11091, 5000);
        Painter.draw((byte)1, x, y, 240, height, false, 36, 0, 5000);
        Painter.draw((byte)1, x + 1, y - 1, 238, height - 2, false, 36, 850412, 5000);
    }
    
    /**
     * Shows text for messageDuration frames. A call while another message is up replaces its text
     * and restarts the timer. kind 0 puts the box near the top of the screen; other values put it
     * lower.
     */
    public static void showMessage(final String text, final int kind) {
        messageTimer = 0;
        messageShowing = true;
        statusText = text;
        messageKind = (byte)kind;
    }
    
    /**
     * paint calls this before the scene on each frame. For kind 0 the box is at originY + 27 and
     * the text at originY + 12; for other kinds they are at 172 and 160. With the default duration
     * the message closes after its 12th frame, and keys are accepted again.
     */
    public void drawMessage(final Graphics graphics) {
        this.drawFrameBox(ScreenOffset.originX, ScreenOffset.originY - 3 + ((messageKind == 0) ? 30 : 175), 30);
        Painter.draw((byte)4, statusText, ScreenOffset.originX + 120, ScreenOffset.originY + ((messageKind == 0) ? 12 : 160), 33, 0, 16777215, 5000);
        if (++messageTimer >= this.messageDuration) {
            messageShowing = false;
            messageTimer = 0;
            this.messageDuration = 12;
        }
    }
    
    /**
     * Draws Painter's entries in sorted order, then sets spriteCount to 0 so the next frame starts
     * with none.
     */
    private void flushSprites(final Graphics graphics) {
        this.sortSprites();
        for (int i = 0; i < Painter.spriteCount; ++i) {
            Painter.drawSprite(graphics, Painter.drawOrder[i]);
        }
        Painter.spriteCount = 0;
    }
    
    /** 按绘制层对待绘制的精灵做插入排序。 */
    private void sortSprites() {
        for (int i = 1; i < Painter.spriteCount; ++i) {
            // Only an entry with a strictly smaller key moves back, so entries with equal keys
            // keep the order in which they were added.
            if (Painter.sortKey[Painter.drawOrder[i]] < Painter.sortKey[Painter.drawOrder[i - 1]]) {
                final int current = Painter.drawOrder[i];
                int j = i - 1;
                do {
                    Painter.drawOrder[j + 1] = Painter.drawOrder[j];
                } while (--j >= 0 && Painter.sortKey[current] < Painter.sortKey[Painter.drawOrder[j]]);
                Painter.drawOrder[j + 1] = current;
            }
        }
    }
    
    /**
     * The music is stopped when the canvas is shown again. It plays again only when something else
     * starts it, such as resuming from the pause scene.
     */
    public void showNotify() {
        SoundPlayer.stop();
        this.repaint();
    }

    /**
     * Going to the background stops the music and pauses the game. When the game is already
     * paused, pausedScene is left alone so it never becomes the pause scene itself.
     */
    public void hideNotify() {
        SoundPlayer.stop();
        if (sceneId != 9) {
            this.pausedScene = sceneId;
            sceneId = 9;
        }
        this.repaint();
    }
    
    /**
     * Runs one typewriter frame on the shared scrollOffset and stores the next position back into
     * it.
     */
    void drawTypewriter(final int x, final int y, final int visibleChars, final int speed, final String text) {
        this.scrollOffset = typewriterStep(x, y, visibleChars, speed, text, this.scrollOffset);
    }
    
    /** 逐字滚动显示文本，返回下一帧的位置。 */
    static int typewriterStep(final int x, final int y, final int visibleChars, final int speed, final String text, int currentIndex) {
        // A position past the end, left over from a longer text that used the same scrollOffset,
        // starts again at 0.
        final int length = text.length();
        if (currentIndex >= length + visibleChars) {
            currentIndex = 0;
        }
        final char[] chars = text.toCharArray();
        // Draws the visibleChars characters before currentIndex, 18 pixels apart, so the text
        // enters from the right. With 8 visible and index 3, characters 0 to 2 land in slots 5 to
        // 7.
        for (int i = currentIndex - visibleChars; i < currentIndex; ++i) {
            if (i >= 0 && i < length) {
                Painter.draw((byte)4, new String(new char[] { chars[i] }), x + (i - currentIndex + visibleChars) * 18, y + fontHeight / 2, 36, 16777215, 9550);
            }
        }
        // The position moves on once every speed frames. It wraps after length + visibleChars
        // positions, when the last character has left the window, so a 10-character text at speed
        // 3 cycles in 18 * 3 = 54 frames.
        if (frameCounter % speed == 0) {
            ++currentIndex;
            if (currentIndex >= length + visibleChars) {
                currentIndex = 0;
            }
        }
        return currentIndex;
    }
    
    /**
     * Builds a bordered panel. It fills the area inset 10 pixels, draws the corner frame frames[0]
     * four times with the byte argument 0 to 3, then tiles frames[2] along the top and bottom and
     * frames[1] along the sides. The number of edge pieces is size / corner size - 2, so 16-pixel
     * corners and a width of 176 give 9.
     */
    public void drawPanel(final short frameId, final byte[][] frames, final int x, final int y, final int width, final int height, final int color, final int layer) {
        Painter.draw((byte)1, x + 10, y + 10, width - 20, height - 20, true, 20, color, layer);
        final byte columns = (byte)(width / frames[0][2] - 2);
        final byte rows = (byte)(height / frames[0][3] - 2);
        Painter.draw(frameId, x, y, frames[0], 20, (byte)0, layer);
        Painter.draw(frameId, x + width - frames[0][2], y, frames[0], 20, (byte)1, layer);
        Painter.draw(frameId, x, y + height - frames[0][3], frames[0], 20, (byte)2, layer);
        Painter.draw(frameId, x + width - frames[0][2], y + height - frames[0][3], frames[0], 20, (byte)3, layer);
        for (int i = 0; i < columns; ++i) {
            Painter.draw(frameId, x + frames[0][2] + i * frames[0][2], y, frames[2], 20, (byte)0, layer);
            Painter.draw(frameId, x + frames[0][2] + i * frames[0][2], y + height - frames[0][3], frames[2], 20, (byte)2, layer);
        }
        for (int i = 0; i < rows; ++i) {
            Painter.draw(frameId, x, y + frames[0][3] + i * frames[0][3], frames[1], 20, (byte)0, layer);
            Painter.draw(frameId, x + width - frames[0][2], y + frames[0][3] + i * frames[0][3], frames[1], 20, (byte)1, layer);
        }
    }
    
    /**
     * Party reorder transition (54). Steps 0 to 18 draw a shape whose sixth argument grows by 20
     * per step. From 18 to 29 the screen is black, with a message from step 20, when resetWorld
     * runs. From 30 the shape is drawn with the argument shrinking again, and the world scene
     * returns when the counter reaches 48.
     */
    void drawPartySwap() {
        if (sceneStep >= 0 && sceneStep <= 18) {
            Painter.draw((byte)2, ScreenOffset.originX - 200 + ScreenOffset.screenWidth / 2, ScreenOffset.originY - 200 + ScreenOffset.screenHeight / 2, 400, 400, 0, sceneStep * 20, true, 20, 0, 4000);
        }
        if (sceneStep >= 18 && sceneStep < 30) {
            Painter.draw((byte)1, ScreenOffset.originX, ScreenOffset.originY, ScreenOffset.screenWidth, ScreenOffset.screenHeight, true, 20, 0, 4000);
            if (sceneStep >= 20) {
                if (sceneStep == 20) {
                    this.gameData.resetWorld();
                }
                this.drawPanel((short)39, this.gameData.panelFrames, ScreenOffset.originX + 32, ScreenOffset.originY + 144, 176, 32, 6238470, 4000);
                Painter.draw((byte)4, "更变队行中...", ScreenOffset.originX + 120, ScreenOffset.originY + 160, 33, 16775337, 5000);
            }
        }
        if (sceneStep >= 30 && sceneStep <= 48) {
            Painter.draw((byte)2, ScreenOffset.originX - 200 + ScreenOffset.screenWidth / 2, ScreenOffset.originY - 200 + ScreenOffset.screenHeight / 2, 400, 400, 0, (48 - sceneStep) * 20, true, 20, 0, 4000);
        }
        if (++sceneStep >= 48) {
            setScene((byte)7);
        }
    }
    
    /**
     * Deleting a store that does not exist throws. The exception is printed and ignored, so the
     * first save continues normally.
     */
    public void deleteRecordStore() {
        try {
            RecordStore.deleteRecordStore("shuihu");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Opens the store, creating it if it is missing. On failure recordStore keeps whatever it held
     * before.
     */
    private void openRecordStore() {
        try {
            this.recordStore = RecordStore.openRecordStore("shuihu", true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Writes the whole game as one record. The store is deleted and recreated first, so this is
     * the first record added and gets record id 1, the id loadGame reads. The order and types
     * written here are the record format, and loadGame must read the same sequence. Exceptions
     * reach the caller, and by then hasSave is already true.
     */
    public void saveGame() throws Exception {
        this.hasSave = true;
        // Runs before any field is written, so the saved leader and party values are the ones left
        // after resetWorld and placeLeader.
        this.gameData.resetWorld();
        GameData.placeLeader(GameData.npcs[GameData.leaderId].posX, GameData.npcs[GameData.leaderId].posY, GameData.npcs[GameData.leaderId].facing, GameData.npcs[GameData.leaderId].visible);
        this.deleteRecordStore();
        this.openRecordStore();
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(byteStream);
        out.writeBoolean(this.hasSave);
        out.writeByte(GameData.stage);
        out.writeShort(GameData.leaderX);
        out.writeShort(GameData.leaderY);
        out.writeShort(GameData.leaderFacing);
        out.writeBoolean(GameData.leaderVisible);
        out.writeInt(GameData.gold);
        out.writeByte(GameData.leaderId);
        // The loader reads partySize ints, so this count must equal partyIds.length, which bounds
        // the loop below.
        out.writeByte(GameData.partySize);
        for (int i = 0; i < GameData.partyIds.length; ++i) {
            out.writeInt(GameData.partyIds[i]);
        }
        // heroStats, storage and equipped are written with the sizes of the arrays as they stand.
        // loadGame reads into the existing arrays, so their shapes must match between save and
        // load.
        for (int i = 0; i < GameData.heroStats.length; ++i) {
            for (int j = 0; j < GameData.heroStats[i].length; ++j) {
                out.writeShort(GameData.heroStats[i][j]);
            }
        }
        for (int i = 0; i < ItemTable.storage.length; ++i) {
            for (int j = 0; j < ItemTable.storage[i].length; ++j) {
                out.writeByte(ItemTable.storage[i][j]);
            }
        }
        for (int i = 0; i < ItemTable.equipped.length; ++i) {
            for (int j = 0; j < ItemTable.equipped[i].length; ++j) {
                out.writeByte(ItemTable.equipped[i][j]);
            }
        }
        // Fixed sizes: 3 heroes by 4 slots by 3 bytes of equipment, then 3 by 5 by 4 bytes of
        // skills, 100 story flags and 10 by 3 slot values.
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 4; ++j) {
                for (int k = 0; k < 3; ++k) {
                    out.writeByte(this.gameData.heroEquipment[i][j][k]);
                }
            }
        }
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 5; ++j) {
                for (int k = 0; k < 4; ++k) {
                    out.writeByte(this.gameData.heroSkills[i][j][k]);
                }
            }
        }
        for (int i = 0; i < 100; ++i) {
            out.writeInt(SceneLoader.storyFlags[i]);
        }
        for (int i = 0; i < 10; ++i) {
            for (int j = 0; j < 3; ++j) {
                out.writeInt(SceneLoader.slots[i][j]);
            }
        }
        final byte[] data = byteStream.toByteArray();
        byteStream.close();
        out.close();
        // The store is empty after the delete above, so this record is the only one.
        this.recordStore.addRecord(data, 0, data.length);
        this.recordStore.closeRecordStore();
    }
    
    /**
     * Reads the record saveGame wrote, in the same order. The loading splash calls it to learn
     * hasSave, and the title menu's continue entry calls it too. On any failure, such as a missing
     * record, it prints the error, closes the store and returns false, keeping whatever fields
     * were already read.
     */
    public boolean loadGame() {
        this.openRecordStore();
        try {
            final ByteArrayInputStream byteStream = new ByteArrayInputStream(this.recordStore.getRecord(1));
            final DataInputStream in = new DataInputStream(byteStream);
            this.hasSave = in.readBoolean();
            GameData.stage = in.readByte();
            GameData.leaderX = in.readShort();
            GameData.leaderY = in.readShort();
            GameData.leaderFacing = in.readShort();
            GameData.leaderVisible = in.readBoolean();
            GameData.gold = in.readInt();
            GameData.leaderId = in.readByte();
            GameData.partySize = in.readByte();
            // The party array is sized from the stored count, so a save can hold a party of a
            // different size from the current one.
            GameData.partyIds = new int[GameData.partySize];
            for (int i = 0; i < GameData.partyIds.length; ++i) {
                GameData.partyIds[i] = in.readInt();
            }
            // The saved leaderId is replaced: after a load the leader is always the first party
            // member, and the hero pages start at it.
            GameData.leaderId = (byte)GameData.partyIds[0];
            GameData.heroIndex = 0;
            for (int i = 0; i < GameData.heroStats.length; ++i) {
                for (int j = 0; j < GameData.heroStats[i].length; ++j) {
                    GameData.heroStats[i][j] = in.readShort();
                }
            }
            for (int i = 0; i < ItemTable.storage.length; ++i) {
                for (int j = 0; j < ItemTable.storage[i].length; ++j) {
                    ItemTable.storage[i][j] = in.readByte();
                }
            }
            for (int i = 0; i < ItemTable.equipped.length; ++i) {
                for (int j = 0; j < ItemTable.equipped[i].length; ++j) {
                    ItemTable.equipped[i][j] = in.readByte();
                }
            }
            // heroEquipment, heroSkills, storyFlags and slots get fresh arrays. heroStats, storage and
            // equipped are overwritten in place.
            this.gameData.heroEquipment = new byte[3][4][3];
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < 4; ++j) {
                    for (int k = 0; k < 3; ++k) {
                        this.gameData.heroEquipment[i][j][k] = in.readByte();
                    }
                }
            }
            this.gameData.heroSkills = new byte[3][5][4];
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < 5; ++j) {
                    for (int k = 0; k < 4; ++k) {
                        this.gameData.heroSkills[i][j][k] = in.readByte();
                    }
                }
            }
            SceneLoader.storyFlags = new int[100];
            for (int i = 0; i < 100; ++i) {
                SceneLoader.storyFlags[i] = in.readInt();
            }
            SceneLoader.slots = new int[10][3];
            for (int i = 0; i < 10; ++i) {
                for (int j = 0; j < 3; ++j) {
                    SceneLoader.slots[i][j] = in.readInt();
                }
            }
            byteStream.close();
            in.close();
            this.recordStore.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            try {
                this.recordStore.closeRecordStore();
            }
            catch (RecordStoreException ex2) {}
            ex.printStackTrace();
            System.out.println("READ ERROR!");
            return false;
        }
    }
    
    /**
     * Picks the task hint from story flags in a fixed order, 58 first and 0 last; the first flag
     * equal to 1 decides. With flags 0 and 50 both set, the flag 50 text is chosen. With none of
     * these flags set, taskText keeps its previous value.
     */
    void buildTaskText() {
        if (SceneLoader.storyFlags[58] == 1) {
            this.taskText = "取得北面荒郊的凝神晶剑、东海的玄水龙珠和南面碧幽洞的麒麟甲这三件神器后，前往雷峰塔(西湖东边)救出许仙";
        }
        else if (SceneLoader.storyFlags[54] == 1) {
            this.taskText = "前往城南东郊采集山参。";
        }
        else if (SceneLoader.storyFlags[11] == 1) {
            this.taskText = "回家去了";
        }
        else if (SceneLoader.storyFlags[8] == 1) {
            this.taskText = "雨停了，继续前往双茶巷白府，双茶巷白府在这以北。";
        }
        else if (SceneLoader.storyFlags[7] == 1) {
            this.taskText = "进破庙避雨";
        }
        else if (SceneLoader.storyFlags[53] == 1) {
            this.taskText = "从城西的郊外一直往北就可以找到双茶巷白府了";
        }
        else if (SceneLoader.storyFlags[5] == 1) {
            this.taskText = "向城南南门的守卫询问双茶巷白府的位置";
        }
        else if (SceneLoader.storyFlags[56] == 1) {
            this.taskText = "去西湖（出了城南南郊）散散心";
        }
        else if (SceneLoader.storyFlags[51] == 1) {
            this.taskText = "将止血草带回给城南庆余堂（药店）的王员外";
        }
        else if (SceneLoader.storyFlags[50] == 1) {
            this.taskText = "帮王员外去城外南郊采些止血草回来。";
        }
        else if (SceneLoader.storyFlags[0] == 1) {
            this.taskText = "去城南的庆余堂（药店）找王员外。";
        }
    }
    
    /**
     * Task page (56): the hint cut into 9-character lines, 13 per page, paged like the help page.
     */
    void drawTaskPage(final int x, final int y) {
        this.showMessageBox();
        final String[] lines = splitText(this.taskText);
        this.scrollPages = (lines.length - 1) / 13 + 1;
        if (sceneStep >= this.scrollPages || sceneStep < 0) {
            sceneStep = (sceneStep + this.scrollPages) % this.scrollPages;
        }
        final int first = sceneStep * 13;
        Painter.draw((byte)4, "任务提示", x + 120, y + 15, 33, 0, 16711680, 2);
        for (int i = 0; i < 13 && first + i < lines.length; ++i) {
            Painter.draw((byte)4, lines[first + i], x + 120, y + 30 + i * 19, 17, 16775337, 10);
        }
        if (sceneStep != 0) {
            Painter.draw((byte)4, "<<", x + 120 - 1, y + 320 - 2, 40, (frameCounter % 3 == 0) ? 16777215 : 16711680, 10);
        }
        if (sceneStep != this.scrollPages - 1) {
            Painter.draw((byte)4, ">>", x + 120 + 1, y + 320 - 2, 36, (frameCounter % 3 == 0) ? 16777215 : 16711680, 10);
        }
        this.drawSoftKeys(-1, 1);
    }
    
    static {
        soundEnabled = 0;
        fontHeight = smallFont.getHeight();
        // The game starts at the start menu (-3) with previousScene also -3, so any return to
        // previousScene before another scene change lands on the start menu.
        sceneId = -3;
        previousScene = -3;
        sceneStep = 0;
        sceneCounter = 0;
        frameCounter = 0;
        soundOn = false;
        soundPlayer = new SoundPlayer();
        textDone = false;
        charsPerLine = 11;
        storyIntro = new String[] { "助下，走出了光之村的结", "界，开始了漫长的历险征程。" };
        creditsText = new String[] { "(新)白蛇传-", "决战雷峰塔", "星河工作室版权所有", "客服电话:", "000-00000000", "邮箱:support@", "studio.example", "版本号：V1.0.0" };
        storyHelp = new String[] { "=故事背景=", "白娘子的故事家喻", "户晓，原是在山野", "中修炼的一条小白", "蛇，一日小白蛇被", "捕蛇老人所捕获，", "险遭杀身之祸，幸", "亏被一位小牧童所", "救，小白蛇化为人", "形的白素贞暗自起", "誓，此救命之恩永", "志铭心。素贞经过", "一千七百年的修炼", "终于蜕尽蛇身，得", "以化做人形，本欲", "往峨嵋山继续修炼，", "但经观音大士指点，", "方忆起人间还有一", "段情缘未了，素贞", "依照观音大士的指", "引，来到杭州西湖", "寻找前世救命恩人", "--许仙…", "=操作介绍=", "方向上键（数字2键）：", "-控制角色或光标上移", "方向下键（数字8键）：", "-控制角色或光标下移", "方向左键（数字4键）：", "-控制角色或光标左移", "方向右键（数字6键）：", "-控制角色或光标右移", "确定键（数字5键）：", "-角色对话或确定选择", "左软键：", "-中途菜单", "右软键", "取消/暂停", "游戏中0号键", "-打开属性菜单", "游戏中9号键", "-任务提示" };
        noticeCount = 0;
        firePressed = false;
        messageShowing = false;
        statusText = "";
    }
}
