/*
 * Drives scene scripts end to end through Harness. Each test starts from a fresh game in the town
 * (scene 7), stands the leader by someone and presses fire, then taps keys and paints frames while
 * reading game fields by name. The helpers are shared: talk opens a script, read finishes a text
 * page (scene 10), and until waits for a scene id. Taps and frame counts are ordered so that each
 * scene has painted before its next key.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Scene scripts: talking, shops, the inn, a choice, a hero joining, a walking Npc, stage changes. */
public class ScriptTest {
    /**
     * Key codes as the canvas receives them; digit keys are tapped elsewhere by their character
     * codes, 48 and 57.
     */
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_RIGHT = -7;

    static int scene() throws Exception { return StartTest.scene(); }
    /**
     * The cast means gold must come back as an Integer.
     */
    static int gold() throws Exception { return (Integer) Harness.get("GameData", "gold"); }
    /**
     * aChoiceGoesOnByThePick writes into the returned array to set a flag before it talks.
     */
    static int[] flags() throws Exception { return (int[]) Harness.get("SceneLoader", "storyFlags"); }

    /** Stands the leader at x, y facing dir (0 up, 3 left) and presses fire. */
    static void talk(int x, int y, int dir) throws Exception {
        Harness.call(WorldTest.leader(), "setPosition", x, y, dir);
        Harness.tap(FIRE);
        // One frame lets the script start, so callers can check the new scene right away.
        Harness.frames(1);
    }

    /** Paints frames until the scene shows, at most 200. */
    static void until(int scene) throws Exception {
        // The bound makes a scene that never comes fail the assert below rather than hang the
        // test.
        for (int i = 0; i < 200 && scene() != scene; i++) Harness.frames(1);
        assertEquals(scene, scene());
    }

    /** Reads the text page to its end; the world comes back. */
    static void read() throws Exception {
        assertEquals(10, scene());
        // The first frame paints the page, fire ends it, and two frames let the script go on to
        // the world or its next scene.
        Harness.frames(1);
        Harness.tap(FIRE);
        Harness.frames(2);
    }

    @Before
    public void start() throws Exception { WorldTest.freshGame(); }

    @Test
    public void talkingShowsPagedTextSetsAFlagAndTheTaskPageTellsIt() throws Exception {
        talk(64, 112, 0);
        assertEquals(10, scene());
        assertEquals("王员外", Harness.get("GameCanvas", "titleText"));
        // ready is false while the script runs and true again once it has ended.
        assertEquals(false, Harness.get("SceneLoader", "ready"));
        Harness.frames(1);
        Harness.tap(DOWN);
        assertEquals(1, ((Number) Harness.get("GameCanvas", "textPage")).intValue());
        Harness.tap(FIRE);
        Harness.frames(2);
        assertEquals(7, scene());
        assertEquals(1, flags()[0]);
        assertEquals(true, Harness.get("SceneLoader", "ready"));
        // Key code 57 ('9') opens the task page; its text is read from the canvas instance.
        Harness.tap(57);
        Harness.frames(1);
        assertEquals("去城南的庆余堂（药店）找王员外。", Harness.get(Harness.canvas(), "taskText"));
    }

    @Test
    public void equipmentShopBuysAndSells() throws Exception {
        talk(256, 112, 0);
        read();
        // After the page, shop menu 34 shows; the two fires below lead on to the buy list, 36.
        assertEquals(34, scene());
        Harness.frames(1);
        Harness.tap(FIRE);
        Harness.tap(FIRE);
        assertEquals(36, scene());
        Harness.frames(1);
        // RIGHT picks the next item; it costs 100 of the starting 500 gold and puts {1, 0, 1} into
        // equipped slot 0.
        Harness.tap(RIGHT);
        Harness.tap(FIRE);
        assertEquals(400, gold());
        assertArrayEquals(new byte[] { 1, 0, 1 }, ((byte[][]) Harness.get("ItemTable", "equipped"))[0]);
        Harness.frames(13);
        Harness.tap(FIRE);
        Harness.frames(1);
        Harness.tap(RIGHT);
        // 50 gold is under the item's price of 100, so fire is refused with the status text and
        // gold stays at 50.
        Harness.set("GameData", "gold", 50);
        Harness.tap(FIRE);
        assertEquals("您的金钱不够！", Harness.get("GameCanvas", "statusText"));
        assertEquals(50, gold());
        Harness.frames(13);
        // The right soft key returns to menu 34; DOWN and fire open the sell list, 37.
        Harness.tap(SOFT_RIGHT);
        assertEquals(34, scene());
        Harness.tap(DOWN);
        Harness.tap(FIRE);
        assertEquals(37, scene());
        Harness.frames(1);
        Harness.tap(FIRE);
        Harness.frames(1);
        Harness.tap(RIGHT);
        Harness.tap(FIRE);
        // Selling the item adds 25 to the 50 gold, a quarter of its price, and clears slot 0.
        assertEquals(75, gold());
        assertEquals(0, ((byte[][]) Harness.get("ItemTable", "equipped"))[0][0]);
    }

    @Test
    public void herbShopBuysAndSells() throws Exception {
        talk(256, 192, 0);
        // This shopkeeper opens menu 39 without a text page first.
        assertEquals(39, scene());
        Harness.frames(1);
        Harness.tap(FIRE);
        Harness.frames(1);
        Harness.tap(FIRE);
        assertEquals(41, scene());
        Harness.frames(1);
        // Each RIGHT raises the amount: two buy a stack of 2 for 40 gold (500 to 460), 20 apiece.
        Harness.tap(RIGHT);
        Harness.tap(RIGHT);
        Harness.tap(FIRE);
        assertEquals(460, gold());
        assertArrayEquals(new byte[] { 1, 0, 2 }, ((byte[][]) Harness.get("ItemTable", "storage"))[0]);
        Harness.frames(13);
        Harness.tap(SOFT_RIGHT);
        Harness.tap(DOWN);
        Harness.tap(FIRE);
        assertEquals(42, scene());
        Harness.frames(1);
        Harness.tap(FIRE);
        Harness.frames(1);
        Harness.tap(RIGHT);
        Harness.tap(FIRE);
        // Selling one gives 5 back, 460 to 465, and leaves the stack at 1.
        assertEquals(465, gold());
        assertEquals(1, ((byte[][]) Harness.get("ItemTable", "storage"))[0][2]);
        // A stack is capped at 99, also when the sum passes a byte's 127.
        Harness.set("GameData", "gold", 5000);
        // 98 fills the stack of 1 to exactly 99; the 30 after it would make 129, past 127, and
        // must still leave 99. 5000 gold covers the 128 bought at 20.
        for (int count : new int[] { 98, 30 }) {
            Harness.frames(13);
            Harness.tap(SOFT_RIGHT);
            Harness.tap(FIRE);
            Harness.frames(1);
            Harness.tap(FIRE);
            Harness.frames(1);
            for (int i = 0; i < count; i++) Harness.tap(RIGHT);
            Harness.tap(FIRE);
        }
        assertEquals(99, ((byte[][]) Harness.get("ItemTable", "storage"))[0][2]);
    }

    @Test
    public void innRestsForThirtyGoldOrSendsAShortPurseAway() throws Exception {
        Object hero = PartyTest.hero(0);
        // HP 1 lets the rest be seen restoring it to maxHp.
        Harness.set(hero, "hp", 1);
        talk(64, 192, 0);
        assertEquals(48, scene());
        Harness.frames(1);
        Harness.tap(FIRE);
        // The 30 gold is taken at once, 500 to 470, before the scene returns to the world.
        assertEquals(470, gold());
        until(7);
        assertEquals(PartyTest.stat(0, "maxHp"), PartyTest.stat(0, "hp"));
        Harness.frames(2);
        // 20 gold is under the price of 30: the second talk stays in the world with a status
        // message and no charge.
        Harness.set("GameData", "gold", 20);
        talk(64, 192, 0);
        Harness.tap(FIRE);
        assertEquals(7, scene());
        assertEquals("您的钱不够", Harness.get("GameCanvas", "statusText"));
        assertEquals(20, gold());
    }

    @Test
    public void aChoiceGoesOnByThePick() throws Exception {
        // Flag 0 set as the first talk leaves it, so this Npc now leads to choice scene 53.
        flags()[0] = 1;
        talk(64, 112, 0);
        read();
        assertEquals(53, scene());
        Harness.frames(1);
        // (4, 290) shows the highlight colour 0x0000ff; some pixel on row 292 that differs from it
        // shows option 0's text drawn over the bar.
        assertEquals(255, Harness.rgb(4, 290));
        boolean lineOverBar = false;
        for (int x = 10; x < 120; x++) lineOverBar |= Harness.rgb(x, 292) != 255;
        assertTrue("option 0 is drawn over the highlight bar", lineOverBar);
        // DOWN then UP lands back on option 0 before fire; the script that follows ends with flag
        // 50 at 1.
        Harness.tap(DOWN);
        Harness.tap(UP);
        Harness.tap(FIRE);
        Harness.frames(1);
        read();
        assertEquals(1, flags()[50]);
    }

    @Test
    public void aHeroJoinsThroughTheFormationChange() throws Exception {
        // Scene 54 follows the page; afterwards the party holds hero ids 0 and 1 and Npc 7 is
        // hidden.
        talk(160, 320, 0);
        read();
        assertEquals(54, scene());
        until(7);
        Harness.frames(2);
        assertArrayEquals(new int[] { 0, 1 }, (int[]) Harness.get("GameData", "partyIds"));
        assertEquals(false, Harness.get(((Object[]) Harness.get("GameData", "npcs"))[7], "visible"));
        // Key code 48 ('0') opens the page where RIGHT moves heroIndex from the leader to the new
        // hero, 1.
        Harness.tap(48);
        Harness.tap(RIGHT);
        assertEquals(1, ((Number) Harness.get("GameData", "heroIndex")).intValue());
    }

    @Test
    public void anNpcWalksWhereTheScriptSendsItAndTheScriptWaits() throws Exception {
        // Facing left (3) starts a script that sends Npc 8 walking; the world (7) shows during the
        // walk and the next page (10) only once it is over.
        talk(112, 256, 3);
        read();
        Object walker = ((Object[]) Harness.get("GameData", "npcs"))[8];
        Harness.frames(4);
        assertEquals(7, scene());
        until(10);
        // The walker has reached y 304 before the next page shows.
        assertEquals(304, Harness.get(walker, "posY"));
        read();
        // Once the last page is read, slot 0 holds {96, 304, 0}.
        assertArrayEquals(new int[] { 96, 304, 0 }, ((int[][]) Harness.get("SceneLoader", "slots"))[0]);
    }

    @Test
    public void theGateLeadsToStageOneAndBack() throws Exception {
        // Facing down (2) at 144, 368, a short walk goes through the exit; scene 1 loads stage 1
        // with the leader at 112, 32.
        Harness.call(WorldTest.leader(), "setPosition", 144, 368, 2);
        WorldTest.walk(DOWN, 3);
        until(1);
        until(7);
        assertEquals(1, ((Number) Harness.get("GameData", "stage")).intValue());
        assertEquals(112, WorldTest.at("posX"));
        assertEquals(32, WorldTest.at("posY"));
        // Walking up through stage 1's exit brings the leader back to stage 0 at 144, 368.
        WorldTest.walk(UP, 3);
        until(1);
        until(7);
        assertEquals(0, ((Number) Harness.get("GameData", "stage")).intValue());
        assertEquals(144, WorldTest.at("posX"));
        assertEquals(368, WorldTest.at("posY"));
    }
}
