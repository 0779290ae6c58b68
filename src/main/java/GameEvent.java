import java.util.Vector;

/**
 * A scene script event: a header (type, its trigger and its flag conditions) and commands run
 * one at a time. A common event starts when its trigger holds: "talk N" when fire is pressed
 * facing Npc N, "place X Y" when the leader's middle is on tile X, Y, "auto" the first time its
 * conditions hold after the stage is loaded; a battle event starts when SceneLoader restarts it after a won battle.
 * "if N" and "unless N" make it start only while story flag N (SceneLoader.storyFlags) is set or
 * unset. While an event runs it holds the player (SceneLoader.ready is false); a command that
 * shows another scene goes on when the world is back, and one that moves an Npc or waits goes
 * on when Npc.unbind calls notifyFinished. The commands are listed in the README.
 */
public final class GameEvent {
	boolean battle, auto;
	int talkId = -1, placeX = -1, placeY;
	int[][] conditions;
	String[] commands;
	/** The next command, or -1 while the event is not running. */
	int next = -1;
	String awaited;

	public GameEvent(String[] lines) {
		Vector found = new Vector(), kept = new Vector();
		for (int i = 0; i < lines.length; ++i) {
			String[] words = splitWords(lines[i], " ");
			String key = words[0];
			if (key.length() == 0 || key.equals("event")) continue;
			if (key.equals("type")) battle = words[1].equalsIgnoreCase("battleEvent");
			else if (key.equals("auto")) auto = true;
			else if (key.equals("talk")) talkId = parseInt(words[1]);
			else if (key.equals("place")) {
				placeX = parseInt(words[1]);
				placeY = parseInt(words[2]);
			} else if (key.equals("if") || key.equals("unless")) {
				found.addElement(new int[] { parseInt(words[1]), key.equals("if") ? 1 : 0 });
			} else kept.addElement(lines[i].trim());
		}
		conditions = new int[found.size()][];
		found.copyInto(conditions);
		commands = new String[kept.size()];
		kept.copyInto(commands);
	}

	/** Splits s at every occurrence of the literal delim; empty pieces are kept. */
	public static String[] split(String s, String delim) {
		Vector parts = new Vector();
		int start = 0, end;
		while ((end = s.indexOf(delim, start)) != -1) {
			parts.addElement(s.substring(start, end));
			start = end + delim.length();
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * The words of s: s trimmed, then split at runs of delim, so "" gives one empty word and
	 * "  a  b" gives a and b.
	 */
	public static String[] splitWords(String s, String delim) {
		String[] parts = split(s.trim(), delim);
		Vector words = new Vector();
		for (int i = 0; i < parts.length; ++i) {
			if (parts[i].length() > 0 || parts.length == 1) words.addElement(parts[i].trim());
		}
		String[] result = new String[words.size()];
		words.copyInto(result);
		return result;
	}

	public static int parseInt(String s) {
		return Integer.parseInt(s.trim());
	}

	public static int parseId(String s) {
		return parseInt(s);
	}

	public static boolean parseBoolean(String s) {
		return s.trim().equalsIgnoreCase("true");
	}

	/** A world frame: a common event whose trigger holds starts; a running event goes on. */
	void step() {
		if (next == -1) {
			Npc leader = GameData.npcs[GameData.leaderId];
			boolean placed = placeX == (leader.posX + 8) / 16 && placeY == (leader.posY - 8) / 16;
			if (battle || !(auto || placed) || !canStart()) return;
			start();
		}
		while (next != -1 && awaited == null) {
			if (next == commands.length) {
				next = -1;
				// An auto event runs once a stage load.
				auto = false;
				SceneLoader.ready = true;
				return;
			}
			String line = commands[next++];
			if (run(splitWords(line, " "), line)) return;
		}
	}

	/** Starts the event if it belongs to Npc npcId and may start now. */
	boolean talk(int npcId) {
		if (battle || talkId != npcId || next != -1 || !canStart()) return false;
		start();
		return true;
	}

	private boolean canStart() {
		if (!SceneLoader.ready) return false;
		for (int i = 0; i < conditions.length; ++i) {
			if ((SceneLoader.storyFlags[conditions[i][0]] != 0 ? 1 : 0) != conditions[i][1]) return false;
		}
		return true;
	}

	private void start() {
		next = 0;
		awaited = null;
		SceneLoader.ready = false;
		GameData.npcs[GameData.leaderId].setState(Npc.MODE_IDLE);
	}

	/** A battle event restarts from its first command. */
	void restart() {
		start();
	}

	void notifyFinished(String key) {
		if (key.equals(awaited)) awaited = null;
	}

	/** Runs one command; true when it showed another scene, so the event goes on when the world is back. */
	private boolean run(String[] words, String line) {
		String command = words[0];
		if (command.equals("choice")) {
			if (GameCanvas.noticeIndex != parseInt(words[1])) return false;
			String rest = line.substring(line.indexOf(words[1], 6) + words[1].length()).trim();
			return run(splitWords(rest, " "), rest);
		}
		Npc npc = command.equals("move") || command.equals("wait") || command.equals("face") || command.equals("show") || command.equals("hide") || command.equals("keep") ? GameData.npcs[parseInt(words[1])] : null;
		if (command.equals("text")) {
			GameCanvas.titleText = words[1];
			GameCanvas.displayText = line.substring(line.indexOf(words[1], 4) + words[1].length()).trim();
			GameCanvas.setScene((byte)10);
			return true;
		} else if (command.equals("choose")) {
			GameCanvas.noticeLines = split(words[1], ",");
			GameCanvas.hasNoticeList = true;
			GameCanvas.noticeIndex = 0;
			GameCanvas.setScene((byte)53);
			return true;
		} else if (command.equals("scene")) {
			GameCanvas.tabIndex = 0;
			GameCanvas.setScene((byte)parseInt(words[1]));
			return true;
		} else if (command.equals("flag")) {
			SceneLoader.storyFlags[parseInt(words[1])] = parseInt(words[2]);
		} else if (command.equals("gold")) {
			GameData.gold += parseInt(words[1]);
		} else if (command.equals("equip") || command.equals("herb")) {
			ItemTable.addOrStack(new byte[] { 1, (byte)parseInt(words[1]), (byte)parseInt(words[2]) }, command.equals("equip") ? ItemTable.equipped : ItemTable.storage);
		} else if (command.equals("join")) {
			int[] ids = new int[GameData.partyIds.length + 1];
			System.arraycopy(GameData.partyIds, 0, ids, 0, GameData.partyIds.length);
			ids[ids.length - 1] = parseInt(words[1]);
			GameData.partyIds = ids;
			GameData.partySize = (byte)ids.length;
			GameCanvas.setScene((byte)54);
			return true;
		} else if (command.equals("move") || command.equals("wait")) {
			awaited = words[1];
			npc.bind(this, words[1]);
			if (command.equals("move")) npc.setTarget(parseInt(words[2]), parseInt(words[3]));
			else npc.startTimer(parseInt(words[2]));
		} else if (command.equals("face")) {
			npc.setFacing(Npc.indexOfDirection(words[2]));
		} else if (command.equals("show")) {
			npc.setPosition(parseInt(words[2]), parseInt(words[3]), Npc.indexOfDirection(words[4]));
		} else if (command.equals("hide")) {
			npc.hide();
		} else if (command.equals("keep")) {
			SceneLoader.slots[npc.scriptVar] = new int[] { npc.posX, npc.posY, npc.facing };
		} else if (command.equals("goto")) {
			GameData.placeLeader(parseInt(words[2]), parseInt(words[3]), Npc.indexOfDirection(words[4]), true);
			GameData.stage = (byte)parseInt(words[1]);
			GameCanvas.setScene((byte)15);
			return true;
		} else if (command.equals("battle")) {
			GameData.startBattle(split(words[1], ","), words.length > 2 ? split(words[2], ",") : null);
			return true;
		} else if (command.equals("end")) {
			GameData.exitPending = true;
			GameCanvas.setScene((byte)15);
			return true;
		}
		return false;
	}
}
