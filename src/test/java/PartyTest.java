/*
 * Checks the party screens through keys and reflection, each test starting from a fresh game in
 * scene 7. Key 48 opens the hero page (scene 25); from there fire, down-fire and up-fire lead to
 * equipment, herbs and skills. A bag is rows of {1, id, count} where a 0 first byte marks an empty
 * row, and give() stacks such a row through the game's own addOrStack. key() waits out the notice
 * that blocks keys, and save() goes through item 1 of the world menu.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The party: the hero page, equipment, herbs, skills, the cheat page, save and continue. */
public class PartyTest {
    /**
     * These are the game-action codes the game reads. 48 and 42, used bare below, are the MIDP
     * codes of the 0 and star keys.
     */
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static int scene() throws Exception { return StartTest.scene(); }
    static Object hero(int id) throws Exception { return ((Object[]) Harness.get("GameData", "heroes"))[id]; }
    static int stat(int id, String field) throws Exception { return ((Number) Harness.get(hero(id), field)).intValue(); }
    static byte[][] bag(String name) throws Exception { return (byte[][]) Harness.get("ItemTable", name); }
    static void give(String bag, int id, int count) throws Exception {
        Harness.call("ItemTable", "addOrStack", new byte[] { 1, (byte) id, (byte) count }, bag(bag));
    }
    /** Taps a key, then lets a notice that blocks the keys time out. */
    static void key(int code) throws Exception { Harness.tap(code); Harness.frames(13); }
    /** Saves through the world menu's item 1; the menu shows again. */
    static void save() throws Exception { Harness.tap(SOFT_LEFT); Harness.tap(DOWN); Harness.tap(FIRE); Harness.frames(10); }

    @Before
    public void start() throws Exception { WorldTest.freshGame(); }

    @Test
    public void heroPageShowsTheHeroAndChangesHeroOnceTwoAreInTheParty() throws Exception {
        save();
        Harness.tap(FIRE);
        assertEquals(7, scene());
        Harness.tap(48);
        assertEquals(25, scene());
        Harness.frames(1);
        assertEquals(1, stat(0, "level"));
        // Hero 0's level-1 attack is 39, written 30 + 9 throughout. Item 0 adds 50 and item 2 adds
        // 380 in the tests below.
        assertEquals(30 + 9, stat(0, "attack"));
        assertEquals(stat(0, "maxHp"), stat(0, "hp"));
        // With one hero, right keeps heroIndex at 0; once partyIds has two, it moves to 1.
        Harness.tap(RIGHT);
        assertEquals(0, ((Number) Harness.get("GameData", "heroIndex")).intValue());
        Harness.set("GameData", "partyIds", new int[] { 0, 2 });
        Harness.tap(RIGHT);
        assertEquals(1, ((Number) Harness.get("GameData", "heroIndex")).intValue());
        Harness.frames(1);
        // Back to the title and continuing the one-hero save: the hero page shows its leader.
        Harness.tap(SOFT_RIGHT);
        Harness.tap(SOFT_LEFT);
        Harness.tap(UP);
        Harness.tap(FIRE);
        Harness.tap(SOFT_RIGHT);
        assertEquals(2, scene());
        Harness.tap(FIRE);
        ScriptTest.until(7);
        Harness.tap(48);
        Harness.frames(1);
        assertEquals(0, ((Number) Harness.get("GameData", "heroIndex")).intValue());
    }

    @Test
    public void equippingChangesTheStatsAndRemovingPutsItBack() throws Exception {
        give("equipped", 0, 1);
        Harness.tap(48);
        Harness.tap(FIRE);
        assertEquals(51, scene());
        Harness.tap(FIRE);
        assertEquals(52, scene());
        Harness.tap(FIRE);
        assertEquals(26, scene());
        Harness.frames(1);
        // The fire on scene 26 equips item 0: attack gains 50 and the bag row is emptied.
        key(FIRE);
        assertEquals(30 + 9 + 50, stat(0, "attack"));
        assertEquals(0, bag("equipped")[0][0]);
        // This path reaches scene 51 again with item 0 taken off. The attack is back to 39 and the
        // row {1, 0, 1} is back in the bag.
        Harness.tap(SOFT_RIGHT);
        Harness.tap(FIRE);
        Harness.tap(FIRE);
        Harness.tap(DOWN);
        Harness.tap(FIRE);
        assertEquals(51, scene());
        assertEquals(30 + 9, stat(0, "attack"));
        assertArrayEquals(new byte[] { 1, 0, 1 }, bag("equipped")[0]);
    }

    @Test
    public void leftInTheBagAsksAndFireDropsTheRow() throws Exception {
        // There are two rows, item 3 twice and item 6 once. Left asks (scene 29), and fire drops
        // the whole first row, so item 6 moves up to row 0 and row 1 reads empty.
        give("equipped", 3, 2);
        give("equipped", 6, 1);
        Harness.tap(48);
        Harness.tap(FIRE);
        Harness.tap(FIRE);
        Harness.tap(FIRE);
        Harness.frames(1);
        Harness.tap(LEFT);
        assertEquals(29, scene());
        Harness.frames(1);
        Harness.tap(FIRE);
        assertEquals(26, scene());
        assertEquals(6, bag("equipped")[0][1]);
        assertEquals(0, bag("equipped")[1][0]);
    }

    @Test
    public void herbsRestoreLifeUpToTheMaximumAndNotAtFullLife() throws Exception {
        give("storage", 0, 2);
        int max = stat(0, "maxHp");
        // Life is 500 short. One herb restores 300, giving max - 200 with one herb left. The
        // second is capped at max and empties the row, and a third fire with no herb leaves life
        // alone.
        Harness.set(hero(0), "hp", max - 500);
        Harness.tap(48);
        Harness.tap(DOWN);
        Harness.tap(FIRE);
        assertEquals(30, scene());
        Harness.frames(1);
        key(FIRE);
        assertEquals(max - 200, stat(0, "hp"));
        assertEquals(1, bag("storage")[0][2]);
        key(FIRE);
        assertEquals(max, stat(0, "hp"));
        assertEquals(0, bag("storage")[0][0]);
        Harness.set(hero(0), "hp", max - 500);
        key(FIRE);
        assertEquals(max - 500, stat(0, "hp"));
        // At full life the page shows the notice and fire spends nothing, so the count stays 1.
        Harness.set(hero(0), "hp", max);
        give("storage", 0, 1);
        Harness.frames(1);
        assertEquals("生命值已满", Harness.get(Harness.canvas(), "itemNotice"));
        key(FIRE);
        assertEquals(1, bag("storage")[0][2]);
    }

    @Test
    public void skillsPageListsTheHerosSkills() throws Exception {
        Harness.tap(48);
        // Up then fire opens the skills page (31). At level 1, hero 0 knows only skill 0.
        Harness.tap(UP);
        Harness.tap(FIRE);
        assertEquals(31, scene());
        Harness.frames(1);
        Object[] roster = (Object[]) Harness.get(Harness.get(Harness.canvas(), "gameData"), "roster");
        assertEquals(1, roster.length);
        assertEquals("青锋斩", Harness.get(roster[0], "title"));
        assertEquals(1, ((Number) Harness.get(Harness.canvas(), "skillCount")).intValue());
    }

    @Test
    public void cheatPageOpensAfterStarOnTheLogoAndDoesItsSixThings() throws Exception {
        Harness.tap(48);
        Harness.tap(42);
        assertEquals(25, scene()); // not armed
        Harness.restart();
        // Arming takes fire, then star while the logo shows, then soft right; 15 frames carry the
        // start on.
        Harness.frames(1);
        Harness.tap(FIRE);
        Harness.tap(42);
        Harness.tap(SOFT_RIGHT);
        Harness.frames(15);
        WorldTest.enterWorld();
        Harness.tap(48);
        Harness.tap(42);
        assertEquals(55, scene());
        Harness.frames(1);
        int attack = stat(0, "attack");
        // The six entries in order are a level up, encounters off, 1500 gold, full life,
        // frameDelay 30, and the later skills. The last gives hero 0's slot 3 skill 4 and hero 2's
        // slot 4 skill 14, each inside its hero's range.
        key(FIRE);
        assertEquals(2, stat(0, "level"));
        assertTrue(stat(0, "attack") > attack);
        Harness.tap(DOWN);
        key(FIRE);
        assertEquals(true, Harness.get(Harness.get(Harness.canvas(), "gameData"), "encountersDisabled"));
        Harness.tap(DOWN);
        key(FIRE);
        assertEquals(1500, Harness.get("GameData", "gold"));
        Harness.set(hero(0), "hp", 1);
        Harness.tap(DOWN);
        key(FIRE);
        assertEquals(stat(0, "maxHp"), stat(0, "hp"));
        Harness.tap(DOWN);
        key(FIRE);
        assertEquals(30, Harness.get("GameMIDlet", "frameDelay"));
        Harness.tap(DOWN);
        key(FIRE);
        assertEquals(4, ((byte[][]) Harness.get(hero(0), "skills"))[3][1]);
        assertEquals(14, ((byte[][]) Harness.get(hero(2), "skills"))[4][1]);
    }

    @Test
    public void saveAndContinueBringEverythingBackAfterARestart() throws Exception {
        // State set by hand must all come back after a restart that keeps the record stores: a
        // story flag, an equipped row and a skill added to hero 1.
        give("equipped", 6, 1);
        give("storage", 4, 3);
        Harness.set("GameData", "gold", 777);
        Harness.set("GameData", "partyIds", new int[] { 0, 1 });
        Harness.set("GameData", "partySize", 2);
        Harness.call(hero(0), "recalcStats");
        ((int[]) Harness.get("SceneLoader", "storyFlags"))[50] = 1;
        ((byte[][]) Harness.get(hero(0), "equipped"))[0] = new byte[] { 1, 2, 1 };
        Harness.set(hero(1), "level", 5);
        Harness.call("ItemTable", "addSkill", new byte[] { 1, 6, 0, 0 }, Harness.get(hero(1), "skills"));
        WorldTest.walk(RIGHT, 3);
        Harness.tap(SOFT_LEFT);
        Harness.tap(DOWN);
        Harness.tap(FIRE);
        assertEquals(11, scene());
        Harness.frames(10);
        assertEquals(3, scene());

        Harness.restart();
        StartTest.toTitle();
        Harness.tap(FIRE);
        for (int i = 0; i < 100 && scene() != 7; i++) Harness.frames(1);
        assertEquals(7, scene());
        assertEquals(777, Harness.get("GameData", "gold"));
        assertArrayEquals(new int[] { 0, 1 }, (int[]) Harness.get("GameData", "partyIds"));
        assertArrayEquals(new byte[] { 1, 6, 1 }, bag("equipped")[0]);
        assertArrayEquals(new byte[] { 1, 4, 3 }, bag("storage")[0]);
        assertEquals(1, ((int[]) Harness.get("SceneLoader", "storyFlags"))[50]);
        assertEquals(2, ((byte[][]) Harness.get(hero(0), "equipped"))[0][1]);
        // 380 is item 2's attack bonus. recalcStats ran before that row was set, so this shows
        // that continuing recomputes the stats from the restored equipment.
        assertEquals(30 + 9 + 380, stat(0, "attack"));
        assertEquals(5, stat(1, "level"));
        assertEquals(6, ((byte[][]) Harness.get(hero(1), "skills"))[1][1]);
        assertEquals(176, WorldTest.at("posX"));
        assertEquals(208, WorldTest.at("posY"));
    }

    @Test
    public void newGameOverASaveAsksFirst() throws Exception {
        Harness.set("GameData", "gold", 777);
        save();
        Harness.restart();
        StartTest.toTitle();
        // With a save present, new game asks first (scene 13). Soft right declines back to the
        // title menu (2). Choosing again and pressing soft left confirms: scene 1, gold back to
        // 500 and hasSave cleared.
        Harness.tap(RIGHT);
        Harness.tap(FIRE);
        assertEquals(13, scene());
        Harness.frames(1);
        Harness.tap(SOFT_RIGHT);
        assertEquals(2, scene());
        Harness.tap(RIGHT);
        Harness.tap(FIRE);
        Harness.tap(SOFT_LEFT);
        assertEquals(1, scene());
        assertEquals(500, Harness.get("GameData", "gold"));
        assertEquals(false, Harness.get(Harness.canvas(), "hasSave"));
    }
}
