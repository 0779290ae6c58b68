/*
 * Plays battles through the emulator by keys and reflection. Each test starts a fresh game. toWild
 * takes the leader into stage 1 with a battle on every tile, battle() walks until scene 22 and
 * lets the hero act first, and told() dismisses the scene-24 page that reports a turn. Foes are
 * the rows of GameData.battleFoes, and index 1 is a foe's life; writing it straight into the row
 * ends or stretches a battle.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The battle: encounters, attacks, skills, herbs, winning, levels, losing and the last foe. */
public class BattleTest {
    static final int FIRE = -5, DOWN = -2, RIGHT = -4;

    static int scene() throws Exception { return StartTest.scene(); }
    static Object data() throws Exception { return Harness.get(Harness.canvas(), "gameData"); }
    static short[] foe(int i) throws Exception { return ((short[][]) Harness.get("GameData", "battleFoes"))[i]; }

    /** Through the town's gate into the wild (stage 1), with every tile walked starting a battle. */
    static void toWild() throws Exception {
        Harness.call(WorldTest.leader(), "setPosition", 144, 368, 2);
        WorldTest.walk(DOWN, 3);
        ScriptTest.until(1);
        ScriptTest.until(7);
        // These two values make every tile walked start a battle.
        Harness.set(data(), "encounterRate", 1000);
        Harness.set(data(), "battleStep", 8);
    }

    /** Walks one tile, then frames until the battle screen; the hero acts first. */
    static void battle() throws Exception {
        WorldTest.walk(RIGHT, 3);
        ScriptTest.until(22);
        // Set after the battle screen is up, so initBattle runs again to order the turns with the
        // new speed.
        Harness.set(PartyTest.hero(0), "speed", 999);
        Harness.call(data(), "initBattle");
    }

    /** Fire on the text page that tells a turn, then back to the battle. */
    static void told() throws Exception {
        assertEquals(24, scene());
        Harness.frames(1);
        Harness.tap(FIRE);
        Harness.frames(1);
    }

    static void beatFoes() throws Exception {
        // Zeroes index 1, the life, of every foe, so the next painted frame reports the win.
        for (short[] f : (short[][]) Harness.get("GameData", "battleFoes")) f[1] = 0;
    }

    @Before
    public void start() throws Exception { WorldTest.freshGame(); }

    @Test
    public void walkingInTheWildStartsABattleThatPaysAndReturnsToThePlace() throws Exception {
        toWild();
        battle();
        assertTrue(foe(0)[1] > 0);
        int life = foe(0)[1];
        // Two fires from the first command make the hero strike, lowering the foe's life.
        Harness.tap(FIRE);
        Harness.tap(FIRE);
        told();
        assertTrue(foe(0)[1] < life);
        beatFoes();
        Harness.frames(1);
        told();
        // A new game starts with 500 gold (PartyTest checks it), so more than that means the win
        // paid.
        assertTrue((Integer) Harness.get("GameData", "gold") > 500);
        assertTrue(PartyTest.stat(0, "exp") > 0);
        ScriptTest.until(7);
        assertEquals(128, WorldTest.at("posX"));
        assertEquals(32, WorldTest.at("posY"));
    }

    @Test
    public void aSkillTakesItsManaAndAHerbRestoresItsHero() throws Exception {
        toWild();
        battle();
        int mp = PartyTest.stat(0, "mp"), life = foe(0)[1];
        // Down to the second command, then three fires choose skill 0, which costs 10, and a foe.
        Harness.tap(DOWN);
        Harness.tap(FIRE);
        Harness.tap(FIRE);
        Harness.tap(FIRE);
        told();
        assertEquals(mp - 10, PartyTest.stat(0, "mp"));
        assertTrue(foe(0)[1] < life);
        // One herb goes in the bag. Level 10 leaves maxHp at 310 or more, so the herb's 300 is not
        // cut, and 999 life keeps the foe standing.
        PartyTest.give("storage", 0, 1);
        Harness.set(PartyTest.hero(0), "level", 10);
        Harness.call(PartyTest.hero(0), "recalcStats");
        Harness.set(PartyTest.hero(0), "hp", 10);
        foe(0)[1] = 999;
        Harness.call(data(), "initBattle");
        Harness.tap(DOWN);
        Harness.tap(DOWN);
        Harness.tap(FIRE);
        Harness.tap(FIRE);
        told();
        assertEquals(310, PartyTest.stat(0, "hp"));
        assertEquals(0, ((byte[][]) Harness.get("ItemTable", "storage"))[0][0]);
    }

    @Test
    public void enoughExpRaisesTheLevelAndTheStats() throws Exception {
        toWild();
        battle();
        int attack = PartyTest.stat(0, "attack");
        // The hero is one exp short of the next level, so any pay from the win lifts the hero to
        // level 2.
        Harness.set(PartyTest.hero(0), "exp", PartyTest.stat(0, "expNext") - 1);
        beatFoes();
        Harness.frames(1);
        told();
        assertEquals(2, PartyTest.stat(0, "level"));
        assertTrue(PartyTest.stat(0, "attack") > attack);
    }

    @Test
    public void defeatEndsInGameOverAndTheTitleMenu() throws Exception {
        toWild();
        battle();
        // With 1 life and speed 0, the foe acts first and the hero falls.
        Harness.set(PartyTest.hero(0), "hp", 1);
        Harness.set(PartyTest.hero(0), "speed", 0);
        Harness.call(data(), "initBattle");
        Harness.frames(1);
        told();
        assertEquals(0, PartyTest.stat(0, "hp"));
        ScriptTest.until(8);
        Harness.frames(1);
        Harness.tap(FIRE);
        assertEquals(21, scene());
        ScriptTest.until(2);
    }

    @Test
    public void theLastFoesBattleEventsRunAndTheEndingFollows() throws Exception {
        toWild();
        Harness.set(data(), "encounterRate", 0);
        ScriptTest.talk(112, 272, 0);
        ScriptTest.read();
        ScriptTest.until(22);
        assertEquals(5, foe(0)[0]);
        // With one life, the first strike wins and the battle events after it run.
        foe(0)[1] = 1;
        Harness.set(PartyTest.hero(0), "speed", 999);
        Harness.call(data(), "initBattle");
        Harness.tap(FIRE);
        Harness.tap(FIRE);
        told();
        Harness.frames(1);
        told();
        ScriptTest.until(10);
        ScriptTest.read();
        ScriptTest.until(18);
        ScriptTest.until(21);
        ScriptTest.until(2);
    }

    @Test
    public void theCheatPagesEncounterSwitchStopsAndRestartsBattles() throws Exception {
        toWild();
        // With the switch on, twelve steps stay in scene 7; off again, three steps meet a battle.
        Harness.set(data(), "encountersDisabled", true);
        WorldTest.walk(DOWN, 12);
        assertEquals(7, scene());
        Harness.set(data(), "encountersDisabled", false);
        WorldTest.walk(DOWN, 3);
        ScriptTest.until(22);
    }
}
