/**
 * A skill: its title and description for the skills page, and what a battle needs of it. Hero 0
 * owns skills 0..4, hero 1 5..9 and hero 2 10..14.
 */
final class Skill {
	/**
	 * The values of kind: a skill hits one foe, hits every foe, or heals the party.
	 */
	static final byte ONE_FOE = 0, EVERY_FOE = 1, HEAL_PARTY = 2;
	/**
	 * Indexed by skill id, five skills a hero. For single-foe skills, power is the description's
	 * damage multiplier in hundredths: 150 for 1.5 times.
	 */
	static final Skill[] table = {
		new Skill("青锋斩", "挥剑猛斩一名敌人，造成1.5倍伤害", 10, ONE_FOE, 150),
		new Skill("回春术", "以药理调和气血，全体恢复生命", 20, HEAL_PARTY, 300),
		new Skill("破风剑", "剑气破风，攻击全体敌人", 30, EVERY_FOE, 120),
		new Skill("百草诀", "百草精华，全体大幅恢复生命", 50, HEAL_PARTY, 1200),
		new Skill("惊鸿一剑", "凝聚全力一击，造成3倍伤害", 60, ONE_FOE, 300),
		new Skill("白蛇吐信", "法术攻击一名敌人，造成1.6倍伤害", 12, ONE_FOE, 160),
		new Skill("风雨术", "呼风唤雨，攻击全体敌人", 25, EVERY_FOE, 130),
		new Skill("灵泉术", "引灵泉之水，全体恢复生命", 30, HEAL_PARTY, 600),
		new Skill("水漫金山", "大水漫天，重创全体敌人", 70, EVERY_FOE, 220),
		new Skill("千年道行", "千年修为一击，造成3.5倍伤害", 80, ONE_FOE, 350),
		new Skill("青蛇剑", "双剑快攻一名敌人，造成1.5倍伤害", 10, ONE_FOE, 150),
		new Skill("碧水诀", "以碧水护体，全体恢复生命", 20, HEAL_PARTY, 400),
		new Skill("翠影舞", "身影翻飞，攻击全体敌人", 28, EVERY_FOE, 125),
		new Skill("青冥斩", "青冥剑气重创一名敌人，造成2.5倍伤害", 45, ONE_FOE, 250),
		new Skill("万蛇阵", "群蛇齐出，重创全体敌人", 75, EVERY_FOE, 230)
	};
	String title, description;
	/**
	 * cost is the mana a use takes (skill 0 costs 10, as BattleTest checks). The largest power,
	 * 1200, fits a short.
	 */
	short cost, power;
	byte kind;

	/**
	 * Takes ints so the table needs no casts.
	 */
	Skill(String title, String description, int cost, byte kind, int power) {
		this.title = title;
		this.description = description;
		this.cost = (short)cost;
		this.kind = kind;
		this.power = (short)power;
	}
}
