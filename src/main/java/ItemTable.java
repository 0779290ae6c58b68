/**
 * Holds static equipment and pill tables plus helpers for inventories stored as byte[][] rows of
 * {flag, table index, count}. A row whose first byte is 0 counts as empty. getStat reads itemStats
 * and getBaseStat reads pillStats through a row's index byte. addItem fills the first empty row
 * found by findFreeSlot. addOrStack first tries to merge into a matching row, and removeAt closes
 * gaps by shifting later rows up.
 */
public final class ItemTable {
	static GameData game;
	public ItemTable(GameData game) {
		// Stores into a static field, so every instance shares the most recently passed GameData.
		ItemTable.game= game;
	}
	static final byte MAX_SLOTS= 20;
	
	public static byte[][] equipped = new byte[MAX_SLOTS][3];
	public static final byte KIND_WEAPON= 0, KIND_ARMOR= 1, KIND_CONSUMABLE= 2;
	public static final byte
	SUBKIND_0= 0, 
	SUBKIND_1= 1, 
	SUBKIND_2= 2, 
	SUBKIND_3= 3;
	public static final byte 
	EFFECT_0= 0, 
	EFFECT_1= 1, 
	EFFECT_2= 2, 
	EFFECT_3= 3, 
	EFFECT_4= 4, 
	EFFECT_5= 5, 
	EFFECT_6= 6, 
	EFFECT_7= 7, 
	EFFECT_8= 8;
	/**
	 * Column 0 is a category, 0 to 3, covering rows 0-5, 6-8, 9-11 and 12-15; getStat case 8
	 * depends on these ranges, and row order matches equipNames and equipDescriptions.
	 */
	public static final short[][] itemStats= { 
		
		{ 0, 50, 0, 0, 0, 0, 100 }, 
		{ 0, 250, 0, 0, 0, 0, 560 }, 
		{ 0, 380, 20, 0, 0, 0, 1200 }, 
		{ 0, 430, 0, 0, 300, 0, 2300 }, 
		{ 0, 550, 0, 10, 375, 350, 4500 }, 
		{ 0, 700, 0, 0, 400, 400, 8000 }, 
		
		{ 1, 0, 20, 0, 0, 0, 60 }, 
		{ 1, 0, 48, 0, 0, 0, 630 }, 
		{ 1, 0, 60, 20, 500, 0, 5000 }, 
		
		{ 2, 0, 10, 8, 0, 0, 40 }, 
		{ 2, 0, 20, 12, 438, 0, 550 }, 
		{ 2, 0, 30, 30, 565, 600, 1800 }, 
		
		{ 3, 0, 0, 0, 0, 150, 300 }, 
		{ 3, 0, 0, 15, 0, 0, 300 }, 
		{ 3, 0, 0, 0, 900, 700, 2000 }, 
		{ 3, 0, 0, 0, 700, 900, 2000 } 
};
	public static final String[] 
			equipNames = {"铁剑", "青钢剑", "赤月剑", "惊雷剑", "弘法剑", "烈阳剑", "布衣", "掩心甲",
					"碧鳞锦衣", "布鞋", "长靴", "追月靴",
					"红绳护符", "苍狼飞石", "千机坠", "麒麟坠"
	};
	public static final String[] 
			equipDescriptions = { "攻击+50", "攻击+250",
					"攻击+380,防御+20",
					"攻击+430,命+300",
					"攻击+550,速度+10,命+375,心+350",
					"攻击+700,命+400,心+400", "防御+20",
					"防御+48",
					"防御+60,速度+20,命+500", "防御+10,速度+8", "防御+20,速度+12,命+438",
					"防御+30,速度+30,命+565,心+600", "心+150", "速度+15", "命+900,心+700",
					"命+700,心+900" 
	};
	static byte[][] storage = new byte[MAX_SLOTS][3];
	public static final byte PILL_RESTORE= 0, PILL_CURE_POISON= 1, PILL_CURE_ALL= 2;
	public static final byte 
	PILL_KIND= 0, 
	PILL_LIFE= 1, 
	PILL_SPIRIT= 2, 
	PILL_PRICE= 3;
	
	/**
	 * Columns follow PILL_KIND, PILL_LIFE, PILL_SPIRIT and PILL_PRICE; row i pairs with
	 * herbNames[i] and herbDescriptions[i].
	 */
	public static final short[][] pillStats= {
			{ 0, 300, 0, 20 }, 
			{ 0, 1000, 0, 100 }, 
			{ 0, 2800, 0, 300 }, 
			{ 0, 9999, 0, 2000 }, 
			{ 0, 0, 100, 25 }, 
			{ 0, 0, 300, 125 }, 
			{ 0, 0, 900, 400 }, 
			{ 0, 0, 9999, 2000 }, 
			{ 0, 450, 150, 200 }, 
			{ 1, 0, 0, 20 }, 
			{ 2, 0, 0, 50 } 
};
	static final String[] herbNames= {"甘草", "消淤散", "镇痛丹", "紫金丹",
			"灵草", "回灵粉", "续灵丹", "凝神丹",
			"甘草露", "神农丸", "天清神符"	
};
	static final String[] herbDescriptions= {
			"恢复生命300", "恢复生命1000", "恢复生命2800", "生命全恢复",
			"恢复心力100", "恢复心力300", "恢复心力900", "心力全恢复", 
			"恢复生命450,心力150", "解除中毒状态", "解除所有异常状态"
	};
	public static short computeStat(byte base, byte perLevel, byte level, short[] stats) {
		// Returns stats[base] plus stats[perLevel] times level. For example, stats {10,3}, base 0,
		// perLevel 1, level 4 gives 22.
		return (short)(stats[base] + stats[perLevel] * level);
	}
	/**
	 * Returns 0 for an empty row; offsets 0-6 read that itemStats column directly, and offsets
	 * outside 0-8 also yield 0.
	 */
	public static short getStat(byte[] item, int attributeOffset) {
		if (item[0] == 0)
			return 0;
		byte type= item[1];
		switch (attributeOffset) {
		case 0:
			return itemStats[type][0];
		case 1:
			return itemStats[type][1];
		case 2:
			return itemStats[type][2];
		case 3:
			return itemStats[type][3];
		case 4:
			return itemStats[type][4];
		case 5:
			return itemStats[type][5];
		case 6: 
			return itemStats[type][6];
		// Maps the category to a fixed character code, e.g. category 2 returns 'e', which is 101
		// as a short.
		case 7:
			switch (itemStats[type][0]) {
			case 0: return 'd';
			case 1: return 'h';
			case 2: return 'e';
			case 3: return 'F';
			default: return 0;
			}
		// Gives the row's position within its category by subtracting the category's first row:
		// type 7 is category 1, so 7 - 6 = 1.
		case 8:
			switch (itemStats[type][0]) {
			case 0: return type;
			case 1: return (short)(type - 6);
			case 2: return (short)(type - 9);
			case 3: return (short)(type - 12);
			default: return 0;
			}
		}
		return 0;
	}
	/**
	 * Returns the first index whose flag byte is 0, or items.length when every row is occupied.
	 */
	public static byte findFreeSlot(byte[][] items) {
		int slot;
		for (slot= 0; slot < items.length; ++slot)
			if (items[slot][0] == 0) break;
		return (byte)slot;
	}
	/**
	 * Removing the last row zeroes all its bytes; any other index copies each later row up one
	 * place, then clears only the flag byte of the final row, so rows A,B,C with index 0 become
	 * B,C and an empty-flagged copy of C.
	 */
	public static void removeAt(int index, byte[][] items) {
		if (index == items.length - 1) {
			for (int byteIndex= 0; byteIndex < items[0].length; ++byteIndex) 
				items[items.length - 1][byteIndex]= 0;
			return;
		}
		for (int slot= index; slot < items.length - 1; ++slot)  
			for (int byteIndex= 0; byteIndex < items[0].length; ++byteIndex)
				items[slot][byteIndex]= items[slot + 1][byteIndex];
		items[items.length - 1][0]= 0;
	}
	/**
	 * Exchanges row slot1 of the first array with row slot2 of the second, byte by byte, over the
	 * first row's length.
	 */
	public static void swapSlots(byte[][] equipped, byte[][] storage, int slot1, int slot2) {
		byte[] temp= new byte[equipped[slot1].length];
		for (int i= 0; i < temp.length; ++i) {
			temp[i]= equipped[slot1][i];
			equipped[slot1][i]= storage[slot2][i];
			storage[slot2][i]= temp[i];
		}
	}
	public static void addItem(byte[] item, byte[][] items) {
		if (item[0] == 0) return;
		byte slot= findFreeSlot(items);
		if (slot == items.length) return;
		for (int byteIndex= 0; byteIndex < items[0].length; ++byteIndex)
			items[slot][byteIndex]= item[byteIndex];
	}
	/** Copies the skill row into the first free row of skills, like addItem. */
	public static void addSkill(byte[] skill, byte[][] skills) {
		addItem(skill, skills);
	}
	/** Rows {category, kind}; only findSlotKind reads it, and nothing calls that. */
	public static final short[][] equipStats = new short[0][2];
	/**
	 * Merges into the first row with the same index byte whose flag is exactly 1, adding counts
	 * capped at 99 (95 plus 10 stores 99); without such a row it falls back to addItem, which
	 * drops the item when full.
	 */
	public static void addOrStack(byte[] item, byte[][] items) {
		if (item[0] == 0) return;
		int i;
		for (i= 0; i < items.length; ++i)
			if (item[1] == items[i][1] && items[i][0] == 1) {
				items[i][2]= (byte)Math.min(items[i][2] + item[2], 99); 
				return;
			}
		addItem(item, items);
	}
	public static short getBaseStat(byte[] item, int attributeIndex) {
		int type;
		if (item[0] == 0)
			return 0;
		type= item[1];
		switch (attributeIndex) {
		case 0: return pillStats[type][0];
		case 1: return pillStats[type][1];
		case 2: return pillStats[type][2];
		case 3: return pillStats[type][3];
		default: return 0;
		}
	}
}
