/*
 * Starts the program from an emptied record store and checks the start flow and the title menu by
 * scene id and by sceneStep, the title cursor. toTitle is also used by the other test classes:
 * fire on the start menu shows the logo (-2), 20 frames reach the sound prompt (12), the left soft
 * key turns sound on and shows the splash (20), and 15 frames reach the title (2). Several tests
 * set sceneStep directly to pick a title item before pressing fire.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The start, the title menu and its pages, and the draw queue, driven as GameMIDlet runs them. */
public class StartTest {
    static final int FIRE = -5, LEFT = -3, RIGHT = -4, DOWN = -2, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static int scene() throws Exception { return ((Number) Harness.get("GameCanvas", "sceneId")).intValue(); }
    static int step() throws Exception { return ((Number) Harness.get("GameCanvas", "sceneStep")).intValue(); }

    /** From the start menu (-3) through the logo, the sound prompt and the loading splash to the title menu. */
    static void toTitle() throws Exception {
        // A frame first, so the start menu has painted before fire.
        Harness.frames(1);
        Harness.tap(FIRE);
        assertEquals(-2, scene());
        Harness.frames(20);
        assertEquals(12, scene());
        Harness.tap(SOFT_LEFT);
        assertEquals(20, scene());
        Harness.frames(15);
        assertEquals(2, scene());
    }

    @Before
    public void start() throws Exception {
        Harness.freshRms();
        Harness.start();
    }

    @Test
    public void opensOnTheStartMenuAndReachesTheTitle() throws Exception {
        assertEquals(-3, scene());
        toTitle();
        assertEquals(true, Harness.get("GameCanvas", "soundOn"));
    }

    @Test
    public void soundPromptRightSoftKeyLeavesSoundOff() throws Exception {
        Harness.tap(FIRE);
        Harness.frames(20);
        Harness.tap(SOFT_RIGHT);
        assertEquals(false, Harness.get("GameCanvas", "soundOn"));
        assertEquals(20, scene());
    }

    @Test
    public void titleMenuCyclesAndOpensItsPages() throws Exception {
        toTitle();
        // The cursor wraps both ways, LEFT from 0 to 6 and RIGHT from 6 to 0: seven items.
        Harness.tap(LEFT);
        assertEquals(6, step());
        Harness.tap(RIGHT);
        assertEquals(0, step());
        // Three RIGHTs reach item 3, which opens page 4; DOWN there turns sound off, and a frame
        // later no track plays (-1).
        for (int i = 0; i < 3; i++) Harness.tap(RIGHT);
        Harness.tap(FIRE);
        assertEquals(4, scene());
        Harness.tap(DOWN);
        assertEquals(false, Harness.get("GameCanvas", "soundOn"));
        Harness.frames(1);
        assertEquals(-1, Harness.get("SoundPlayer", "playing"));
        Harness.tap(SOFT_RIGHT);
        assertEquals(2, scene());

        // Item 4 opens page 5; four RIGHTs leave its step at 3, and LEFT lowers it to 2.
        Harness.set("GameCanvas", "sceneStep", 4);
        Harness.tap(FIRE);
        assertEquals(5, scene());
        Harness.frames(1);
        Harness.tap(RIGHT);
        Harness.tap(RIGHT);
        Harness.tap(RIGHT);
        Harness.tap(RIGHT);
        assertEquals(3, step());
        Harness.tap(LEFT);
        assertEquals(2, step());
        Harness.tap(SOFT_RIGHT);

        // Item 5 opens page 6, which the right soft key leaves for the title.
        Harness.set("GameCanvas", "sceneStep", 5);
        Harness.tap(FIRE);
        assertEquals(6, scene());
        Harness.frames(1);
        Harness.tap(SOFT_RIGHT);
        assertEquals(2, scene());
    }

    @Test
    public void titleMenuMusicItemStopsTheMusic() throws Exception {
        toTitle();
        // Track 0 is started by hand, so item 2 has music to stop.
        Harness.call("SoundPlayer", "play", 0);
        Harness.set("GameCanvas", "sceneStep", 2);
        Harness.tap(FIRE);
        assertEquals(-1, Harness.get("SoundPlayer", "playing"));
    }

    @Test
    public void exitPromptGoesBackOrEndsTheProgram() throws Exception {
        toTitle();
        // LEFT wraps to item 6, whose exit prompt (-50) goes back to the title on fire.
        Harness.tap(LEFT);
        Harness.tap(FIRE);
        assertEquals(-50, scene());
        Harness.frames(1);
        Harness.tap(FIRE);
        assertEquals(2, scene());
        // Item 6 again; the right soft key leads to the second prompt (-51), and pressing it there
        // ends the program, leaving no canvas.
        Harness.set("GameCanvas", "sceneStep", 6);
        Harness.tap(FIRE);
        Harness.tap(SOFT_RIGHT);
        assertEquals(-51, scene());
        Harness.frames(1);
        Harness.press(SOFT_RIGHT);
        assertNull(Harness.canvas());
    }

    @Test
    public void welcomePageIsReachedFromTheStartMenuAndLeadsToTheTitle() throws Exception {
        // With a save on record, the restarted start menu has a second entry: DOWN and fire open
        // the welcome page (-52), whose right soft key leads through the splash to the title with
        // hasSave set.
        WorldTest.newGame();
        PartyTest.save();
        Harness.restart();
        Harness.tap(DOWN);
        Harness.tap(FIRE);
        assertEquals(-52, scene());
        Harness.frames(1);
        Harness.tap(SOFT_RIGHT);
        Harness.frames(15);
        assertEquals(2, scene());
        assertEquals(true, Harness.get(Harness.canvas(), "hasSave"));
    }

    @Test
    public void aFrameDrawsTheQueueByLayerWithAnchors() throws Exception {
        toTitle();
        // queued later but on a lower layer: the green square must end up under the red one
        Harness.call("Painter", "draw", (byte) 1, 20, 40, 20, 20, true, 40, 0xff0000, 5);
        // The last argument is the layer. Anchor 40 is BOTTOM|RIGHT: the red square ends at (20,
        // 40) and covers x 0..19, y 20..39. Anchor 20 is TOP|LEFT: green covers 0..39 from (0, 0).
        Harness.call("Painter", "draw", (byte) 1, 0, 0, 40, 40, true, 20, 0x00ff00, 4);
        Harness.frames(1);
        assertEquals(0xff0000, Harness.rgb(10, 30)); // bottom-right anchor: the red square spans 0..19, 20..39
        assertEquals(0x00ff00, Harness.rgb(30, 10));
        // (25, 35) lies past red's x range, so green shows there.
        assertEquals(0x00ff00, Harness.rgb(25, 35));
        // the title background (image 57) is drawn over the whole screen at layer 0 ...
        int background = Harness.rgb(200, 100);
        // The drawn squares are gone the next frame, so the background shows where green was.
        Harness.frames(1);
        assertEquals(background, Harness.rgb(30, 10));
        // ... and shifted by the camera origin
        Harness.call("Painter", "draw", (byte) 1, 100, 100, 10, 10, true, 20, 0x0000ff, 50);
        Harness.call("ScreenOffset", "setOrigin", 50, 50);
        // Blue at (100, 100) less the origin (50, 50) covers 50..59, so (55, 55) is blue;
        // flushSprites is called directly with the screen's graphics.
        Harness.call(Harness.canvas(), "flushSprites", Harness.screen.getGraphics());
        assertEquals(0x0000ff, Harness.rgb(55, 55));
    }
}
