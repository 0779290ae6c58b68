import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The party, the world and the battle. npcs 0..2 are the three heroes: the leader's Npc
 * (npcs[leaderId]) is shown, the other two are hidden. A save holds the heroes through
 * skillTable (level, exp, life, spirit), eventFlags (equipped rows) and mapFlags (skill rows).
 */
public final class GameData {
	static Hero[] heroes = { new Hero(0), new Hero(1), new Hero(2) };
	static int[] partyIds = { 0 };
	static byte partySize = 1, heroIndex, leaderId, stage;
	static int gold;
	static Npc[] npcs;
	/** The leader's remembered place, facing and visibility (placeLeader); 0, 0 is none. */
	static short cameraX, cameraY, ambience;
	static boolean hadBattle;
	static boolean exitPending, needsRestore, sessionOpen;
	static short[][] skillTable = new short[3][4];
	static short[][] spriteTable;
	static Image[] loaded;
	static ScreenOffset screenOffset;
	static final Random random = new Random();
	byte[][] panelFrames = { { 0, 0, 16, 16 }, { 16, 0, 16, 16 }, { 32, 0, 16, 16 } };
	Skill[] roster = new Skill[0];
	int loadProgress, battleStep;
	boolean stageStarted, encountersDisabled;
	byte[][][] eventFlags = new byte[3][4][3];
	byte[][][] mapFlags = new byte[3][5][4];
	map currentMap;
	/** From the scene block: the leader's start {x, y, facing}, and the chance in 1000 per step of a battle. */
	int[] start = new int[3];
	int encounterRate;

	static int randomTo(int n) {
		return (random.nextInt() & 0x7fffffff) % n;
	}

	static void placeLeader(int x, int y, int facing, boolean visible) {
		cameraX = (short)x;
		cameraY = (short)y;
		ambience = (short)facing;
		hadBattle = visible;
	}

	/** The two marks beside the title menu's item: the left one, or the right one. */
	void drawSaveSlot(int x, int y, boolean right) {
		Painter.draw((byte)4, right ? ">" : "<", x, y, 33, 0, GameCanvas.frameCounter % 4 < 2 ? 16775337 : 12233108, 10);
	}

	/** The skills page shows the hero's skills. */
	void setActiveHero(Hero hero) {
		byte count = ItemTable.findFreeSlot(hero.skills);
		roster = new Skill[count];
		for (int i = 0; i < count; ++i) {
			roster[i] = Skill.table[hero.skills[i][1]];
		}
		GameCanvas.instance.slotCount = count;
	}

	int averageLevel() {
		int sum = 0;
		for (int i = 0; i < partyIds.length; ++i) {
			sum += heroes[partyIds[i]].level;
		}
		return sum / partyIds.length;
	}

	/** Hero 0 alone, 500 gold, empty bags, no story flags or Npc places, stage 0. */
	void newGame() {
		heroes = new Hero[] { new Hero(0), new Hero(1), new Hero(2) };
		partyIds = new int[] { 0 };
		partySize = 1;
		heroIndex = leaderId = stage = 0;
		gold = 500;
		ItemTable.equipped = new byte[ItemTable.MAX_SLOTS][3];
		ItemTable.storage = new byte[ItemTable.MAX_SLOTS][3];
		SceneLoader.tries = new int[100];
		SceneLoader.slots = new int[10][3];
		placeLeader(0, 0, 0, true);
		exitPending = needsRestore = false;
		storeHeroes();
	}

	/** Copies the heroes into the tables a save holds. */
	void storeHeroes() {
		for (int i = 0; i < 3; ++i) {
			Hero hero = heroes[i];
			skillTable[i] = new short[] { hero.level, hero.exp, hero.hp, hero.mp };
			copyRows(hero.equipped, eventFlags[i]);
			copyRows(hero.skills, mapFlags[i]);
		}
	}

	/** Takes the heroes back out of the tables, as a new game or a load left them. */
	void restoreHeroes() {
		for (int i = 0; i < 3; ++i) {
			Hero hero = heroes[i];
			copyRows(eventFlags[i], hero.equipped);
			copyRows(mapFlags[i], hero.skills);
			hero.level = skillTable[i][0];
			hero.exp = skillTable[i][1];
			hero.hp = skillTable[i][2];
			hero.mp = skillTable[i][3];
			hero.recalcStats();
		}
	}

	private static void copyRows(byte[][] from, byte[][] to) {
		for (int i = 0; i < from.length; ++i) {
			System.arraycopy(from[i], 0, to[i], 0, from[i].length);
		}
	}

	/**
	 * One step of loading stage: the scene script and the party at 0, the map and the Npcs at
	 * 20; true once loadProgress reaches 40.
	 */
	boolean isLoaded() {
		if (loadProgress == 0) {
			if (sessionOpen) {
				restoreHeroes();
				sessionOpen = false;
			}
			leaderId = (byte)partyIds[0];
			SceneLoader.loadScene(stage);
		}
		if (loadProgress == 20) {
			loadStage();
		}
		if (loadProgress < 40) {
			++loadProgress;
			return false;
		}
		return true;
	}

	private void loadStage() {
		encounterRate = 0;
		for (int i = 0; i < SceneLoader.sceneLines.length; ++i) {
			String[] words = GameEvent.splitWords(SceneLoader.sceneLines[i], " ");
			if (words[0].equals("map")) {
				currentMap = new map(GameEvent.parseInt(words[1]));
			} else if (words[0].equals("music")) {
				ScreenOffset.fontKind = GameEvent.parseInt(words[1]);
			} else if (words[0].equals("start")) {
				for (int j = 0; j < 3; ++j) start[j] = GameEvent.parseInt(words[1 + j]);
			} else if (words[0].equals("encounter")) {
				encounterRate = GameEvent.parseInt(words[1]);
			}
		}
		npcs = new Npc[SceneLoader.npcLines.length];
		int[] images = new int[npcs.length];
		for (int i = 0; i < npcs.length; ++i) {
			npcs[i] = new Npc(this, SceneLoader.npcLines[i]);
			images[i] = npcs[i].spriteId;
			if (i < 3) npcs[i].visible = false;
		}
		Painter.loadTiles(new int[] { 1, 3 });
		Painter.loadSprites(images);
		Npc leader = npcs[leaderId];
		if (cameraX != 0 || cameraY != 0) {
			leader.setPosition(cameraX, cameraY, ambience);
			leader.visible = hadBattle;
		} else {
			leader.setPosition(start[0], start[1], start[2]);
		}
		screenOffset = new ScreenOffset(currentMap.sizeInTiles[0] * currentMap.tileSize, currentMap.sizeInTiles[1] * currentMap.tileSize);
		// A won battle that a script started runs its battle events on the map it returns to.
		SceneLoader.runBattleEvents();
		SceneLoader.setActiveIds(null);
	}

	/** Keeps the camera on the leader. */
	void updateTransition() {
		Npc leader = npcs[leaderId];
		ScreenOffset.setOrigin(screenOffset.toScreenX(leader.posX + 8), screenOffset.toScreenY(leader.posY - 8));
	}

	/** The map's cells around the camera and its obstacles, then every Npc. */
	void drawWorld(Graphics g) {
		GameCanvas canvas = GameCanvas.instance;
		int size = currentMap.tileSize;
		int firstCol = ScreenOffset.originX / size, firstRow = ScreenOffset.originY / size;
		for (int row = firstRow; row <= firstRow + ScreenOffset.screenHeight / size && row < currentMap.sizeInTiles[1]; ++row) {
			for (int col = firstCol; col <= firstCol + ScreenOffset.screenWidth / size && col < currentMap.sizeInTiles[0]; ++col) {
				short[] cell = canvas.stageCells[currentMap.cellAt(col, row)];
				Painter.draw(1, col * size, row * size, cell[0], cell[1], cell[2], cell[3], 20, (byte)0, 0);
			}
		}
		for (int i = 0; i < currentMap.obstacles.length; ++i) {
			int[] obstacle = currentMap.obstacles[i];
			Painter.draw(3, obstacle[1] * size, (obstacle[2] + 1) * size, canvas.tileFrames[obstacle[0]], 36, (byte)0, (obstacle[2] + 1) * size + 30);
		}
		for (int i = 0; i < npcs.length; ++i) {
			npcs[i].render();
		}
	}

	/** Every Npc moves, the common events step and the camera follows the leader. */
	void updateWorld() {
		for (int i = 0; i < npcs.length; ++i) {
			npcs[i].update();
		}
		SceneLoader.runCommonEvents();
		for (int i = 0; SceneLoader.battleEvents != null && i < SceneLoader.battleEvents.length; ++i) {
			SceneLoader.battleEvents[i].stepAnim();
		}
		updateTransition();
	}

	/** The directions walk the leader; fire talks to the Npc in front of it. */
	void handleWorldKey(int keyCode) {
		Npc leader = npcs[leaderId];
		if (keyCode != -5 && keyCode != 53) {
			leader.onKey(keyCode);
			return;
		}
		if (!SceneLoader.ready) return;
		int x = leader.posX + 8 + (leader.facing == Npc.FACE_RIGHT ? 16 : leader.facing == Npc.FACE_LEFT ? -16 : 0);
		int y = leader.posY - 8 + (leader.facing == Npc.FACE_DOWN ? 16 : leader.facing == Npc.FACE_UP ? -16 : 0);
		int target = npcAt(x, y);
		if (target != -1) {
			talkTo(npcs[target]);
		}
	}

	/** Starts the first event tied to the Npc that may start. */
	void talkTo(Npc npc) {
		for (int i = 0; i < SceneLoader.commonEvents.length; ++i) {
			if (SceneLoader.commonEvents[i].talk(npc.npcId)) return;
		}
	}

	void handleKeyRelease(int keyCode) {
		npcs[leaderId].requestMove();
	}

	/**
	 * The party's formation: the first in partyIds leads, its Npc standing where the leader
	 * stood, and the heroes are copied into the tables a save holds.
	 */
	void resetWorld() {
		storeHeroes();
		Npc old = npcs[leaderId];
		leaderId = (byte)partyIds[0];
		for (int i = 0; i < 3; ++i) {
			npcs[i].visible = false;
		}
		npcs[leaderId].setPosition(old.posX, old.posY, old.facing);
	}

	/** The index of the shown Npc whose tile holds the world point, or -1. */
	int npcAt(int x, int y) {
		for (int i = 0; i < npcs.length; ++i) {
			Npc npc = npcs[i];
			if (npc.visible && x >= npc.posX && x < npc.posX + npc.tileWidth && y >= npc.posY - npc.tileHeight && y < npc.posY) return i;
		}
		return -1;
	}

	/** A dark ellipse, pad pixels larger on each side, its left edge at x and its middle at y. */
	void fillShadow(int x, int y, int width, int height, int pad, int layer) {
		Painter.draw((byte)2, x - pad, y, width + 2 * pad, height + 2 * pad, 0, 360, true, 6, 3158064, layer);
	}

	/** A battle that a script starts: foes by id, and the battle events to run once it is won. */
	static void startBattle(String[] foes, String[] events) {
	}

	void moveFadeBlocks(int x, int y) {
	}

	void loadResources() {
	}

	void initWorld() {
	}

	void updateBattle() {
	}

	void drawOverlay(Graphics g) {
	}

	void handleKey(int keyCode) {
	}

	boolean canStartBattle() {
		return false;
	}

	void loadSprite(int i) {
	}
}
