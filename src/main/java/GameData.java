import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The party, the world and the battle. npcs 0..2 are the three heroes: the leader's Npc
 * (npcs[leaderId]) is shown, the other two are hidden. A save holds the heroes through
 * heroStats (level, exp, life, spirit), heroEquipment (equipped rows) and heroSkills (skill rows).
 */
public final class GameData {
	static Hero[] heroes = { new Hero(0), new Hero(1), new Hero(2) };
	static int[] partyIds = { 0 };
	static byte partySize = 1, heroIndex, leaderId, stage;
	static int gold;
	static Npc[] npcs;
	/** The leader's remembered place, facing and visibility (placeLeader); 0, 0 is none. */
	static short leaderX, leaderY, leaderFacing;
	static boolean leaderVisible;
	static boolean exitPending, needsRestore, heroesToRestore;
	static short[][] heroStats = new short[3][4];
	static short[][] battleFoes;
	static Image[] battleImages;
	static ScreenOffset screenOffset;
	static final Random random = new Random();
	byte[][] panelFrames = { { 0, 0, 16, 16 }, { 16, 0, 16, 16 }, { 32, 0, 16, 16 } };
	Skill[] roster = new Skill[0];
	int loadProgress, battleStep;
	boolean stageStarted, encountersDisabled;
	byte[][][] heroEquipment = new byte[3][4][3];
	byte[][][] heroSkills = new byte[3][5][4];
	map currentMap;
	/** From the scene block: the chance in 1000 per step of a battle. */
	int encounterRate;

	static int randomTo(int n) {
		return (random.nextInt() & 0x7fffffff) % n;
	}

	static void placeLeader(int x, int y, int facing, boolean visible) {
		leaderX = (short)x;
		leaderY = (short)y;
		leaderFacing = (short)facing;
		leaderVisible = visible;
	}

	/** The two marks beside the title menu's item: the left one, or the right one. */
	void drawMenuArrow(int x, int y, boolean right) {
		Painter.draw((byte)4, right ? ">" : "<", x, y, 33, 0, GameCanvas.frameCounter % 4 < 2 ? 16775337 : 12233108, 10);
	}

	/** The skills page shows the hero's skills. */
	void setActiveHero(Hero hero) {
		byte count = ItemTable.findFreeSlot(hero.skills);
		roster = new Skill[count];
		for (int i = 0; i < count; ++i) {
			roster[i] = Skill.table[hero.skills[i][1]];
		}
		GameCanvas.instance.skillCount = count;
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
		SceneLoader.storyFlags = new int[100];
		SceneLoader.slots = new int[10][3];
		placeLeader(0, 0, 0, true);
		storeHeroes();
	}

	/** Copies the heroes into the tables a save holds. */
	void storeHeroes() {
		for (int i = 0; i < 3; ++i) {
			Hero hero = heroes[i];
			heroStats[i] = new short[] { hero.level, hero.exp, hero.hp, hero.mp };
			copyRows(hero.equipped, heroEquipment[i]);
			copyRows(hero.skills, heroSkills[i]);
		}
	}

	/** Takes the heroes back out of the tables, as a new game or a load left them. */
	void restoreHeroes() {
		for (int i = 0; i < 3; ++i) {
			Hero hero = heroes[i];
			copyRows(heroEquipment[i], hero.equipped);
			copyRows(heroSkills[i], hero.skills);
			hero.level = heroStats[i][0];
			hero.exp = heroStats[i][1];
			hero.hp = heroStats[i][2];
			hero.mp = heroStats[i][3];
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
			if (heroesToRestore) {
				restoreHeroes();
				heroesToRestore = false;
			}
			leaderId = (byte)partyIds[0];
			exitPending = false;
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
		int[] start = new int[3];
		encounterRate = 0;
		for (int i = 0; i < SceneLoader.sceneLines.length; ++i) {
			String[] words = GameEvent.splitWords(SceneLoader.sceneLines[i], " ");
			if (words[0].equals("map")) {
				currentMap = new map(GameEvent.parseInt(words[1]));
			} else if (words[0].equals("music")) {
				ScreenOffset.musicId = GameEvent.parseInt(words[1]);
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
		if (leaderX != 0 || leaderY != 0) {
			leader.setPosition(leaderX, leaderY, leaderFacing);
			leader.visible = leaderVisible;
		} else {
			leader.setPosition(start[0], start[1], start[2]);
		}
		screenOffset = new ScreenOffset(currentMap.sizeInTiles[0] * currentMap.tileSize, currentMap.sizeInTiles[1] * currentMap.tileSize);
		// A won battle that a script started runs its battle events on the map it returns to.
		SceneLoader.runBattleEvents();
		SceneLoader.setActiveIds(null);
	}

	/** Keeps the camera on the leader. */
	void followLeader() {
		Npc leader = npcs[leaderId];
		ScreenOffset.setOrigin(screenOffset.centredOriginX(leader.posX + 8), screenOffset.centredOriginY(leader.posY - 8));
	}

	/** The map's cells around the camera and its obstacles, then every Npc (scenes 7 and 44 among others). */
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
		// Scene 44 shows the world a moment before the battle's fade (23).
		if (GameCanvas.sceneId == 44 && ++GameCanvas.sceneStep >= 10) {
			GameCanvas.setScene((byte)23);
		}
	}

	/**
	 * Every Npc moves, the common and started battle events step and the camera follows the
	 * leader. Each tile the leader walks onto, past the first 8 since the stage started
	 * (battleStep), starts a battle with the stage's chance in 1000.
	 */
	void updateWorld() {
		Npc leader = npcs[leaderId];
		int x = leader.posX, y = leader.posY;
		for (int i = 0; i < npcs.length; ++i) {
			npcs[i].update();
		}
		if ((x != leader.posX || y != leader.posY) && leader.posX % 16 == 0 && leader.posY % 16 == 0 && ++battleStep > 8
				&& !encountersDisabled && SceneLoader.ready && randomTo(1000) < encounterRate) {
			leader.setState(Npc.MODE_IDLE);
			placeLeader(leader.posX, leader.posY, leader.facing, leader.visible);
			SceneLoader.setActiveIds(null);
			GameCanvas.setScene((byte)50);
		}
		SceneLoader.runCommonEvents();
		for (int i = 0; SceneLoader.battleEvents != null && i < SceneLoader.battleEvents.length; ++i) {
			SceneLoader.battleEvents[i].step();
		}
		followLeader();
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
		npcs[leaderId].requestStop();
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

	/** Foes: name, then {life, attack, defense, speed, exp, gold, image} at level 1; the last one ends the game. */
	static final String[] foeNames = { "山贼", "野狼", "毒蛇", "蛤蟆精", "树妖", "法海" };
	static final short[][] foeTable = {
		{ 60, 18, 6, 8, 12, 20, 10 },
		{ 50, 22, 4, 14, 14, 15, 11 },
		{ 45, 20, 5, 16, 15, 18, 12 },
		{ 90, 24, 10, 6, 22, 30, 13 },
		{ 120, 28, 14, 5, 30, 40, 14 },
		{ 600, 45, 20, 12, 500, 1000, 15 }
	};
	/** Columns of a battleFoes row: {foe id, life, attack, defense, speed, exp, gold, image}. */
	static final int FOE_LIFE = 1, FOE_ATTACK = 2, FOE_DEFENSE = 3, FOE_SPEED = 4, FOE_EXP = 5, FOE_GOLD = 6, FOE_IMAGE = 7;
	/** The battle: phase 0 command, 1 skill, 2 herb, 3 target; won once the foes are down. */
	int[] turnOrder;
	int turn, phase, cursor, command;
	boolean won;

	/** Foe id with its stats grown to the party's average level. */
	short[] foe(int id) {
		short[] row = new short[8];
		row[0] = (short)id;
		for (int i = 0; i < 6; ++i) {
			row[1 + i] = (short)(foeTable[id][i] * (8 + 2 * averageLevel()) / 10);
		}
		row[FOE_IMAGE] = foeTable[id][6];
		return row;
	}

	/** Foe i of a battle from walking: one of the five that are not the last foe. */
	void rollFoe(int i) {
		battleFoes[i] = foe(randomTo(foeTable.length - 1));
	}

	/** A battle that a script starts: foes by id, and the battle events to run once it is won. */
	static void startBattle(String[] foes, String[] events) {
		GameData data = GameCanvas.instance.gameData;
		battleFoes = new short[foes.length][];
		for (int i = 0; i < foes.length; ++i) {
			battleFoes[i] = data.foe(GameEvent.parseInt(foes[i]));
		}
		SceneLoader.setActiveIds(events);
		Npc leader = npcs[leaderId];
		placeLeader(leader.posX, leader.posY, leader.facing, leader.visible);
		GameCanvas.setScene((byte)44);
	}

	/** Four black blocks close in from the screen's corners on the world point (scene 23). */
	void moveFadeBlocks(int x, int y) {
		int step = Math.min(GameCanvas.sceneStep, 8);
		for (int i = 0; i < 4; ++i) {
			int cornerX = ScreenOffset.originX + (i % 2) * ScreenOffset.screenWidth, cornerY = ScreenOffset.originY + (i / 2) * ScreenOffset.screenHeight;
			Painter.draw((byte)1, cornerX + (x - cornerX) * step / 8, cornerY + (y - cornerY) * step / 8, 48, 48, true, 3, 0, 9998);
		}
	}

	/** The battle's images: the background (4) and the foes' (10..15). */
	void loadBattleImages() {
		battleImages = new Image[foeTable.length + 1];
		battleImages[0] = Painter.loadImage(4);
		for (int i = 0; i < foeTable.length; ++i) {
			battleImages[i + 1] = Painter.loadImage(foeTable[i][6]);
		}
	}

	/** Sets up a battle: the party's heroes (0..) and the foes (10..) take turns by speed. */
	void initBattle() {
		ScreenOffset.setOrigin(0, 0);
		turnOrder = new int[partyIds.length + battleFoes.length];
		for (int i = 0; i < turnOrder.length; ++i) {
			turnOrder[i] = i < partyIds.length ? i : 10 + i - partyIds.length;
		}
		for (int i = 1; i < turnOrder.length; ++i) {
			for (int j = i; j > 0 && speedOf(turnOrder[j]) > speedOf(turnOrder[j - 1]); --j) {
				int swap = turnOrder[j];
				turnOrder[j] = turnOrder[j - 1];
				turnOrder[j - 1] = swap;
			}
		}
		turn = phase = cursor = 0;
		won = false;
	}

	private int speedOf(int fighter) {
		return fighter < 10 ? heroes[partyIds[fighter]].speed : battleFoes[fighter - 10][FOE_SPEED];
	}

	private boolean down(int fighter) {
		return fighter < 10 ? heroes[partyIds[fighter]].hp <= 0 : battleFoes[fighter - 10][FOE_LIFE] <= 0;
	}

	/** True when every hero of the party is down: scene 15 then ends the game. */
	boolean partyBeaten() {
		for (int i = 0; i < partyIds.length; ++i) {
			if (heroes[partyIds[i]].hp > 0) return false;
		}
		return true;
	}

	private boolean foesDown() {
		for (int i = 0; i < battleFoes.length; ++i) {
			if (battleFoes[i][FOE_LIFE] > 0) return false;
		}
		return true;
	}

	/** Tells what happened on scene 24's text page, which returns to the battle. */
	private static void tell(String title, String text) {
		GameCanvas.titleText = title;
		GameCanvas.displayText = text;
		GameCanvas.setScene((byte)24);
	}

	private int damage(int attack, int defense, int percent) {
		return Math.max(1, (attack - defense / 2 + randomTo(attack / 10 + 1)) * percent / 100);
	}

	/** A battle frame: a won or lost battle ends; a foe's turn is played; a hero's waits for handleKey. */
	void updateBattle() {
		if (GameCanvas.soundOn) {
			SoundPlayer.play(ScreenOffset.musicId);
		}
		if (won) {
			GameCanvas.setScene((byte)15);
		} else if (partyBeaten()) {
			SceneLoader.setActiveIds(null);
			GameCanvas.setScene((byte)15);
		} else if (foesDown()) {
			win();
		} else if (down(turnOrder[turn])) {
			nextTurn();
		} else if (turnOrder[turn] >= 10) {
			short[] foe = battleFoes[turnOrder[turn] - 10];
			int target;
			do {
				target = partyIds[randomTo(partyIds.length)];
			} while (heroes[target].hp <= 0);
			int hurt = damage(foe[FOE_ATTACK], heroes[target].defense, 100);
			heroes[target].hp = (short)Math.max(0, heroes[target].hp - hurt);
			nextTurn();
			tell(foeNames[foe[0]], foeNames[foe[0]] + "攻击" + heroes[target].name + "，造成" + hurt + "点伤害");
		}
	}

	private void nextTurn() {
		turn = (turn + 1) % turnOrder.length;
		phase = cursor = 0;
	}

	/** The party shares the foes' exp and gold; enough exp raises a hero's level. */
	private void win() {
		int exp = 0, money = 0;
		for (int i = 0; i < battleFoes.length; ++i) {
			exp += battleFoes[i][FOE_EXP];
			money += battleFoes[i][FOE_GOLD];
		}
		gold += money;
		StringBuffer text = new StringBuffer("战斗胜利，获得经验" + exp + "，金钱" + money);
		for (int i = 0; i < partyIds.length; ++i) {
			Hero hero = heroes[partyIds[i]];
			if (hero.hp <= 0) continue;
			int total = hero.exp + exp;
			while (total >= hero.expNext && hero.level < 60) {
				total -= hero.expNext;
				hero.level++;
				hero.recalcStats();
				text.append("，" + hero.name + "升到" + hero.level + "级");
			}
			hero.exp = (short)Math.min(total, hero.expNext);
		}
		won = true;
		tell("null", text.toString());
	}

	/** The acting hero's choices: up and down move, fire takes, the right soft key goes back. */
	void handleKey(int keyCode) {
		if (won || turnOrder[turn] >= 10) return;
		Hero hero = heroes[partyIds[turnOrder[turn]]];
		int count = phase == 0 ? 3 : phase == 1 ? ItemTable.findFreeSlot(hero.skills) : phase == 2 ? ItemTable.findFreeSlot(ItemTable.storage) : battleFoes.length;
		switch (keyCode) {
		case -1: case 50: case -3: case 52:
			cursor = (cursor + count - 1) % Math.max(1, count);
			break;
		case -2: case 56: case -4: case 54:
			cursor = (cursor + 1) % Math.max(1, count);
			break;
		case -7:
			phase = cursor = 0;
			break;
		case -6: case -5: case 53:
			if (phase == 0) {
				phase = cursor == 0 ? 3 : cursor;
				command = -1;
				cursor = 0;
			} else if (phase == 1 && count > 0) {
				Skill skill = Skill.table[hero.skills[cursor][1]];
				if (hero.mp < skill.cost) {
					GameCanvas.showMessage("心力不足", 1);
				} else if (skill.kind == Skill.ONE_FOE) {
					command = hero.skills[cursor][1];
					phase = 3;
					cursor = 0;
				} else {
					act(hero, hero.skills[cursor][1], -1);
				}
			} else if (phase == 2 && count > 0) {
				useHerb(hero);
			} else if (phase == 3 && battleFoes[cursor][FOE_LIFE] > 0) {
				act(hero, command, cursor);
			}
			break;
		default:
			break;
		}
	}

	/** An attack (skill -1) or a skill on foe target, or on every foe or hero. */
	private void act(Hero hero, int skillId, int target) {
		Skill skill = skillId == -1 ? null : Skill.table[skillId];
		StringBuffer text = new StringBuffer(skill == null ? hero.name + "攻击" : hero.name + "使用" + skill.title);
		if (skill != null) {
			hero.mp -= skill.cost;
		}
		if (skill != null && skill.kind == Skill.HEAL_PARTY) {
			for (int i = 0; i < partyIds.length; ++i) {
				Hero friend = heroes[partyIds[i]];
				if (friend.hp > 0) friend.hp = (short)Math.min(friend.maxHp, friend.hp + skill.power);
			}
			text.append("，全体恢复生命" + skill.power);
		} else {
			for (int i = 0; i < battleFoes.length; ++i) {
				short[] foe = battleFoes[i];
				if (foe[FOE_LIFE] <= 0 || i != target && (skill == null || skill.kind != Skill.EVERY_FOE)) continue;
				int hurt = damage(hero.attack, foe[FOE_DEFENSE], skill == null ? 100 : skill.power);
				foe[FOE_LIFE] = (short)Math.max(0, foe[FOE_LIFE] - hurt);
				text.append("，" + foeNames[foe[0]] + "受到" + hurt + "点伤害");
			}
		}
		nextTurn();
		tell(hero.name, text.toString());
	}

	/** The herb under the cursor restores the acting hero by its pillStats columns. */
	private void useHerb(Hero hero) {
		byte[] row = ItemTable.storage[cursor];
		hero.hp = (short)Math.min(hero.maxHp, hero.hp + ItemTable.getBaseStat(row, ItemTable.PILL_LIFE));
		hero.mp = (short)Math.min(hero.maxMp, hero.mp + ItemTable.getBaseStat(row, ItemTable.PILL_SPIRIT));
		String name = ItemTable.herbNames[row[1]];
		if (--row[2] == 0) {
			ItemTable.removeAt(cursor, ItemTable.storage);
		}
		nextTurn();
		tell(hero.name, hero.name + "使用了" + name);
	}

	/** The battle screen: the foes, the party's bars, and the acting hero's choices. */
	void drawBattle(Graphics g) {
		GameCanvas canvas = GameCanvas.instance;
		Painter.draw(4, 0, 0, 20, (byte)0, 0);
		for (int i = 0; i < battleFoes.length; ++i) {
			short[] foe = battleFoes[i];
			if (foe[FOE_LIFE] <= 0) continue;
			int x = 30 + i * 100;
			Painter.draw(foe[FOE_IMAGE], x, 160, 36, (byte)0, 10);
			Painter.draw((byte)4, foeNames[foe[0]] + " " + foe[FOE_LIFE], x, 175, 36, 0, 16777215, 11);
			if (phase == 3 && cursor == i) {
				canvas.drawCornerBox(x - 4, 96, 72, 84, 12);
			}
		}
		for (int i = 0; i < partyIds.length; ++i) {
			Hero hero = heroes[partyIds[i]];
			canvas.drawHeroHeader(hero, 12 + i * 78, 290, 20);
			Painter.draw((byte)4, hero.name, 12 + i * 78, 270, 36, 0, hero.hp > 0 ? 16777215 : 8421504, 20);
			if (!won && turnOrder[turn] == i) {
				canvas.drawCornerBox(8 + i * 78, 250, 60, 58, 21);
			}
		}
		if (won || turnOrder[turn] >= 10 || phase == 3) return;
		Hero hero = heroes[partyIds[turnOrder[turn]]];
		if (phase == 0) {
			canvas.drawOptionList(0, 40, new String[] { "攻击", "技能", "道具" }, true, cursor, 30);
			return;
		}
		canvas.drawPanel((short)39, panelFrames, 32, 40, 176, 128, 6238470, 30);
		byte[][] rows = phase == 1 ? hero.skills : ItemTable.storage;
		for (int i = 0; i < ItemTable.findFreeSlot(rows) && i < 5; ++i) {
			String label = phase == 1 ? Skill.table[rows[i][1]].title + " " + Skill.table[rows[i][1]].cost : ItemTable.herbNames[rows[i][1]] + "×" + rows[i][2];
			Painter.draw((byte)4, label, 48, 64 + i * 20, 36, 0, cursor == i ? 16775337 : 12233108, 32);
		}
		canvas.drawBar(38, 58 + cursor % 5 * 20, 164, 20, 31);
	}
}
