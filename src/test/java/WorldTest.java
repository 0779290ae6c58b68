/*
 * Checks the world scene, 7, after a fresh start and a new game: where the leader stands, walking
 * by steps, what blocks it, the world's keys and pausing. Its static helpers serve the other test
 * classes too: freshGame empties the record store, starts the program and goes through the title
 * into the town, leader() finds the leader among the Npcs by leaderId, and walk holds a key and
 * then gives 8 more frames for the step to end.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The world (scene 7): loading a stage, walking, the in-world keys and pausing. */
public class WorldTest {
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static int scene() throws Exception { return StartTest.scene(); }

    /** Title menu item 1 (new game), then frames until the world shows. */
    static void newGame() throws Exception {
        StartTest.toTitle();
        enterWorld();
    }

    static void enterWorld() throws Exception {
        // From title item 0, RIGHT picks item 1; the loading scene (1) must reach the world within
        // 100 frames.
        Harness.tap(RIGHT);
        Harness.tap(FIRE);
        assertEquals(1, scene());
        for (int i = 0; i < 100 && scene() != 7; i++) Harness.frames(1);
        assertEquals(7, scene());
    }

    static Object leader() throws Exception {
        Object[] npcs = (Object[]) Harness.get("GameData", "npcs");
        // The leader is an entry of npcs, so it is moved and read like any Npc.
        return npcs[((Number) Harness.get("GameData", "leaderId")).intValue()];
    }

    static int at(String field) throws Exception { return ((Number) Harness.get(leader(), field)).intValue(); }

    static void place(int x, int y) throws Exception { Harness.call(leader(), "setPosition", x, y, 2); }

    /** Holds a key for some frames, lets it go and lets the step finish. */
    static void walk(int key, int frames) throws Exception {
        Harness.press(key);
        Harness.frames(frames);
        Harness.release(key);
        Harness.frames(8);
    }

    /** A first run of the program, through a new game into the town. */
    static void freshGame() throws Exception {
        Harness.freshRms();
        Harness.start();
        newGame();
    }

    @Before
    public void start() throws Exception { freshGame(); }

    @Test
    public void newGameShowsTheLeaderOnTheTown() throws Exception {
        // A new game places the leader at 160, 208, with Npcs 1 and 2 hidden.
        assertEquals(160, at("posX"));
        assertEquals(208, at("posY"));
        assertEquals(true, Harness.get(leader(), "visible"));
        Object[] npcs = (Object[]) Harness.get("GameData", "npcs");
        assertEquals(false, Harness.get(npcs[1], "visible"));
        assertEquals(false, Harness.get(npcs[2], "visible"));
    }

    @Test
    public void walkingMovesByStepsAndStopsWhenTheKeyIsLet() throws Exception {
        // Eight held frames and the finishing frames take the leader from 160 to 208; frames with
        // the key up add nothing.
        walk(RIGHT, 8);
        assertEquals(208, at("posX"));
        Harness.frames(8);
        assertEquals(208, at("posX"));
        walk(56, 3); // '8' walks down; a short press walks one tile
        assertEquals(224, at("posY"));
        // The camera follows: with the leader at y 224, originY is 224 - 8 - 160 = 56.
        assertEquals(224 - 8 - 160, ((Number) Harness.get("ScreenOffset", "originY")).intValue());
    }

    @Test
    public void wallsObstaclesNpcsAndTheEdgeStopTheLeader() throws Exception {
        // At 16, 32 both UP and LEFT are blocked, so the leader stays put.
        place(16, 32);
        walk(UP, 8);
        walk(LEFT, 8);
        assertEquals(16, at("posX"));
        assertEquals(32, at("posY"));
        place(32, 224); // the obstacle stands on tile 4, 13
        walk(RIGHT, 8);
        // One tile from 32 to 48, then the obstacle at tile 4 (x 64) blocks; the Npc below stops
        // the leader at the same x.
        assertEquals(48, at("posX"));
        place(16, 96); // Npc 3 stands on tile 4, 5
        walk(RIGHT, 12);
        assertEquals(48, at("posX"));
        place(16, 208); // row 12 is open to the map's left edge
        walk(LEFT, 8);
        // Walking left from 16 reaches x 0, the edge.
        assertEquals(0, at("posX"));
    }

    @Test
    public void worldKeysOpenTheMenuPausePagesAndHeroPage() throws Exception {
        // The left soft key opens the menu (3), and fire returns to the world.
        Harness.tap(SOFT_LEFT);
        assertEquals(3, scene());
        Harness.frames(1);
        Harness.tap(FIRE);
        assertEquals(7, scene());
        Harness.tap(SOFT_LEFT);
        // UP and fire open page 100, which fire closes back to the menu; UP, fire and the right
        // soft key then reach the title, so the world is entered again.
        Harness.tap(UP);
        Harness.tap(FIRE);
        assertEquals(100, scene());
        Harness.tap(FIRE);
        assertEquals(3, scene());
        Harness.tap(UP);
        Harness.tap(FIRE);
        Harness.tap(SOFT_RIGHT);
        assertEquals(2, scene());

        enterWorld();
        // The right soft key pauses (9) and resumes; key code 57 ('9') opens page 56 and key code
        // 48 ('0') page 25.
        Harness.tap(SOFT_RIGHT);
        assertEquals(9, scene());
        Harness.frames(2);
        Harness.tap(SOFT_RIGHT);
        assertEquals(7, scene());
        Harness.tap(57);
        assertEquals(56, scene());
        Harness.frames(1);
        Harness.tap(SOFT_RIGHT);
        Harness.tap(48);
        assertEquals(25, scene());
        Harness.frames(1);
    }

    @Test
    public void hidingOrPausingLeadsToThePauseSceneAndBack() throws Exception {
        // A short step right ends at 176; pauseApp and hideNotify both lead to pause scene 9, and
        // resuming leaves the leader at 176.
        walk(RIGHT, 3);
        Harness.call(Harness.midlet, "pauseApp");
        Harness.frames(1);
        assertEquals(9, scene());
        Harness.frames(1);
        Harness.tap(SOFT_RIGHT);
        Harness.frames(1);
        assertEquals(7, scene());
        Harness.call(Harness.canvas(), "hideNotify");
        assertEquals(9, scene());
        Harness.frames(1);
        Harness.tap(SOFT_RIGHT);
        assertEquals(7, scene());
        assertEquals(176, at("posX"));
    }
}
