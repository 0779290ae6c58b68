/**
 * One of the three heroes; job 0..2 is also the hero's id. equipped rows are {flag, item id,
 * count} by slot (the item's category), skills rows {flag, skill id, 0, 0}.
 */
public final class Hero {
	static final String[] names = { "许仙", "白素贞", "小青" };
	/**
	 * Per job, pairs of {at level 0, per level} for life, spirit, attack, defense and speed, the
	 * way ItemTable.computeStat reads them.
	 */
	static final short[][] growth = {
		{ 150, 45, 60, 12, 30, 9, 15, 5, 10, 1 },
		{ 120, 36, 90, 18, 25, 8, 12, 4, 12, 1 },
		{ 130, 40, 75, 15, 35, 10, 13, 4, 14, 1 }
	};
	String name;
	byte job;
	short level, exp, expNext, hp, maxHp, mp, maxMp, attack, defense, speed;
	byte[][] equipped = new byte[4][3];
	byte[][] skills = new byte[5][4];

	/** A level 1 hero with full life and spirit, nothing equipped and the first of its skills. */
	Hero(int job) {
		this.job = (byte)job;
		name = names[job];
		level = 1;
		ItemTable.addSkill(new byte[] { 1, (byte)(job * 5), 0, 0 }, skills);
		recalcStats();
		hp = maxHp;
		mp = maxMp;
	}

	/** Stats grow with the level and add the equipment's columns 1..5 of ItemTable.itemStats. */
	void recalcStats() {
		short[] stats = growth[job];
		byte n = (byte)level;
		maxHp = (short)(ItemTable.computeStat((byte)0, (byte)1, n, stats) + equipment(4));
		maxMp = (short)(ItemTable.computeStat((byte)2, (byte)3, n, stats) + equipment(5));
		attack = (short)(ItemTable.computeStat((byte)4, (byte)5, n, stats) + equipment(1));
		defense = (short)(ItemTable.computeStat((byte)6, (byte)7, n, stats) + equipment(2));
		speed = (short)(ItemTable.computeStat((byte)8, (byte)9, n, stats) + equipment(3));
		expNext = (short)(level * level * 8 + 20);
		hp = (short)Math.min(hp, maxHp);
		mp = (short)Math.min(mp, maxMp);
	}

	private int equipment(int column) {
		int sum = 0;
		for (int slot = 0; slot < equipped.length; ++slot) {
			sum += ItemTable.getStat(equipped[slot], column);
		}
		return sum;
	}
}
