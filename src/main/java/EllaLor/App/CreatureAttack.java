package EllaLor.App;

import java.io.Serializable;

/**
 * Serializable description of one creature attack. Fields are public and mutable. Each factory
 * below sets only its own parameters, and every other field keeps the default from the no-argument
 * constructor, so a new field needs its default chosen there.
 */
class CreatureAttack implements Serializable
{
	/**
	 * Held fixed so serialized attacks keep loading. Changing it makes earlier serialized data
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * One of the ATTACK_* ids. The constructor never assigns it, so a bare instance has type 0,
	 * which is ATTACK_HIT.
	 */
	public int type;
	/**
	 * One of the TARGET_* ids. It reads as 0, TARGET_NONE, until a factory sets it.
	 */
	public int target;
	public float percent;	
	public int range;
	/**
	 * startDamage and endDamage are stored exactly as passed, with no check that start is not
	 * above end.
	 */
	public int startDamage;
	public int endDamage;
	
	// this will be for if the attack is a dot.
	public int dotTicks;
	public int dotDamage;
	/**
	 * The flag comments below take stun, paralysis and infection turn counts from dotFrequency.
	 * Only createDot, createStatusDot, createAOEDot and create assign it; every other factory
	 * leaves it at 0.
	 */
	public int dotFrequency;
	
	public int areaOfEffect;
	
	public int pushback;
	
	// used for attacks that drain health or mana.
	public float drainHealthPercent;
	public float drainManaPercent;
	
	// special effects of the attack.
	public boolean slows;		// slows the hero's move rate by the amount
	public boolean stuns;		// stuns the hero for a number of turns (dot frequency)
	public boolean paralyzes;		// paralyzes the hero for a number of turns (dot frequency)
	public boolean infects;		// infects the hero with the plagued status for a number of turns (dot frequency)
	public boolean steals;		// this attack will steal random loot from the hero!
	public boolean blinds;	// blind damage will reduce the max sight of the creature
	public boolean possesses;
	public boolean suicide;	// this means the attacker will die now!
	public boolean spawnsCreature;
	public int spawnCreature;
	public int spawnLevel;
		
	/**
	 * Values for target. TARGET_NONE is 0, so it is also what an unassigned target reads as.
	 */
	public static final int TARGET_NONE = 0;
	public static final int TARGET_PLAYER = 1;
	public static final int TARGET_CREATURE = 2;
	public static final int TARGET_SELF = 3;
	
	/**
	 * Attack ids stored in type, running without gaps from 0 to 67. They are plain ints, so a
	 * serialized attack keeps the number, not the name, and renumbering an existing id changes
	 * what stored attacks mean.
	 */
	public static final int ATTACK_HIT = 0;				// one handed strength only
	public static final int ATTACK_BITE = 1;			// one handed strength only
	public static final int ATTACK_PUNCH = 2;			// one handed strength only
	public static final int ATTACK_UPPERCUT = 3;		// one handed strength only
	public static final int ATTACK_KICK = 4;			// one handed strength only
	public static final int ATTACK_BASH = 5;			// strength/defense
	public static final int ATTACK_SLASH = 6;			// strength/defense
	public static final int ATTACK_CHOP = 7;			// strength/defense
	public static final int ATTACK_SUFFOCATE = 8;		// one handed strength only
	public static final int ATTACK_POISON = 9;			// one handed strength only
	public static final int ATTACK_EXPLODE = 10;		// fire + area of effect
	public static final int ATTACK_CAST_FIREBALL = 11;	// fire + area of effect
	public static final int ATTACK_CAST_FREEZE = 12;	// cold + paralysis
	public static final int ATTACK_CAST_LIGHTNING = 13;	// lightning
	public static final int ATTACK_CAST_MAGIC_BOLT = 14;// magic arcane
	public static final int ATTACK_CAST_DRAIN_LIFE = 15;// drains a percentage of the hit point damage - streaming
	public static final int ATTACK_CAST_SPARK = 16;		// low lightning
	public static final int ATTACK_CAST_FIREBOLT = 17;	// slow fire (dot)
	public static final int ATTACK_CAST_LIFE_DRAIN = 18;// drains a percentage of the hit point damage - immediate
	public static final int ATTACK_CAST_MANA_DRAIN = 19;// drains a percentage of the mana damage - immediate
	public static final int ATTACK_CAST_RAISE_DEAD = 20;// resurrect as skeleton or zombie amongst corpses around.
	public static final int ATTACK_CAST_TOUCH_OF_DEATH = 21;	// fast death
	public static final int ATTACK_CAST_SOUL_DRAIN = 22;		// based on soul energy
	public static final int ATTACK_CAST_ELEMENTAL_BLAST = 23;	// random elemental blast
	public static final int ATTACK_CAST_FRIGHT = 24;	// causes fright with stun
	public static final int ATTACK_CAST_DARKNESS = 25;	// covers screen for a heart beat or two
	public static final int ATTACK_WEB = 26;			// one handed strength only - sticky
	public static final int ATTACK_SPIDER_SPAWN = 27;	// baby spiders sent after player
	public static final int ATTACK_POISON_GAS = 28;		// dot
	public static final int ATTACK_SUFFOCATION_POLLEN = 29;	// dot
	public static final int ATTACK_PARALYZING_POLLEN = 30;	// paralyzes on touch.
	public static final int ATTACK_DISEASE = 31;		// dot area of effect
	public static final int ATTACK_CONSUME_CORPSE = 32;	// eats corpse to restore hp and mana.
	public static final int ATTACK_THROW_DIRT = 33; 	// throw dirt into the slats. this will reduce visual range.
	public static final int ATTACK_THROW_ROCK = 34;		// throw a rock will knock hero back
	public static final int ATTACK_LOOT = 35;			// steal some treasure
	public static final int ATTACK_THROW_WEAPON = 36;	// steal someone's weapon and throw it at your enemy!!
	public static final int ATTACK_BUM_RUSH = 37;		// just run into someone and push them back some.
	public static final int ATTACK_STEAL = 38;			// steal loot/weapon, etc.
	public static final int ATTACK_DISARM = 39;			// sword cut to fingers, arms and legs will reduce id.
	public static final int ATTACK_TIME_BOMB = 40;		// creature lights a fuse which explodes later
	public static final int ATTACK_SUICIDE_BOMB = 41;	// when this creature dies it explodes. dumb, huh?
	public static final int ATTACK_LEAP_SLASH = 42;		// leap up an he/she comes down with a big slash...
	public static final int ATTACK_REGENERATE = 43;		// sometimes creatures will just regenerate a little to themselves like a troul
	public static final int ATTACK_MOLD_SPORES = 44;		// sends mold spores at you. call them mold wraiths?
	public static final int ATTACK_SKIN_ROT = 45;		// disease that causes armor to drop off
	public static final int ATTACK_THROW_ARM = 46;		// self mutilation. get ready.... here it comes....
	public static final int ATTACK_SPORELING = 47;		// this will allow creature to send its children to follow and attack you too. they could explode too!
	public static final int ATTACK_EYE_GOUGE = 48;		// disables out of sight so that vision is limited...
	public static final int ATTACK_SKULL_SMASH = 49;	// an embodied skull smashes into your face
	public static final int ATTACK_CORPSE_THROW = 50;	// an embodied corpse is thrown like a raging missle
	public static final int ATTACK_POWER_SLASH = 51;	// a subset of slash - but more powerful - no defense.
	public static final int ATTACK_THROWING_AXE = 52;
	public static final int ATTACK_HEART_RIP = 53;		// a subset of slash for Arch Lith
	public static final int ATTACK_THROW_BONES = 54;
	public static final int ATTACK_THROW_SKULL = 55;
	public static final int ATTACK_THROW_SKELETON = 56;
	public static final int ATTACK_CLAW = 57;			// general creature slash
	public static final int ATTACK_MAUL = 58;			// general creature maul
	public static final int ATTACK_SHADOW_MOVEMENT = 59;// creature hit/miss a little more
	public static final int ATTACK_RABID_ASSUALT = 60;	// chews you to pieces
	public static final int ATTACK_TELEPORT = 61;		// teleports above player.
	public static final int ATTACK_EAT_DEAD = 62;		// eats dead people until he has so much hp he can eat you.
	public static final int ATTACK_RAISE_DEAD = 63;		// raises creatures to fight where they lay.
	public static final int ATTACK_VORACIOUS_BITE = 64;
	public static final int ATTACK_POSSESS = 65;		// if you fall to 0 or less his special attack sacrifices himself and enters your body. crashes color mode and you don't regenerate
	public static final int ATTACK_POSSESS_CREATURE = 66;// if you fall to 0 or less his special attack sacrifices himself and enters innocent creature. crashes color mode and you don't regenerate
	public static final int ATTACK_SOUL_RUPTURE = 67;	// Explode a boss and send fire everywhere! 
	/**
	 * Count of attack ids, one past the highest (67). Raise it when appending an id. ATTACK_NONE
	 * (-1) lies outside 0..ATTACK_SIZE-1, so it never collides with a real id.
	 */
	public static final int ATTACK_SIZE = 68;
	public static final int ATTACK_NONE = -1;
	
	/**
	 * Sets every field except type and target, which keep Java's default 0. range starts at 1,
	 * every other number at 0 and every flag false.
	 */
	public CreatureAttack()
	{
		// use defaults.
		percent = 0.0f;
		range = 1;
		startDamage = 0;
		endDamage = 0;
		dotTicks = 0;
		dotDamage = 0;
		dotFrequency = 0;
		areaOfEffect = 0;
		pushback = 0;
		drainHealthPercent = 0.0f;
		drainManaPercent = 0.0f;
		slows = false;
		stuns = false;
		paralyzes = false;
		infects = false;
		steals = false;
		blinds = false;
		possesses = false;
		suicide = false;
		spawnsCreature = false;
		// Reuses ATTACK_NONE (-1) as the "no creature set" value for this creature id.
		spawnCreature = ATTACK_NONE;
		spawnLevel = 0;
	}
	
	/**
	 * True only for the fifteen ATTACK_CAST_* ids, 11 through 25. Similar non-cast ids such as
	 * ATTACK_RAISE_DEAD (63) or ATTACK_POSSESS count as not magic. A new cast attack must be added
	 * to this list, since ids are not range-checked.
	 */
	public boolean isMagic()
	{
		return (type == ATTACK_CAST_FIREBALL ||
				type == ATTACK_CAST_FREEZE ||
				type == ATTACK_CAST_LIGHTNING ||
				type == ATTACK_CAST_MAGIC_BOLT ||
				type == ATTACK_CAST_DRAIN_LIFE ||
				type == ATTACK_CAST_SPARK ||
				type == ATTACK_CAST_FIREBOLT ||
				type == ATTACK_CAST_LIFE_DRAIN ||
				type == ATTACK_CAST_MANA_DRAIN ||
				type == ATTACK_CAST_RAISE_DEAD ||
				type == ATTACK_CAST_TOUCH_OF_DEATH ||
				type == ATTACK_CAST_SOUL_DRAIN ||
				type == ATTACK_CAST_ELEMENTAL_BLAST ||
				type == ATTACK_CAST_FRIGHT ||
				type == ATTACK_CAST_DARKNESS);
	}
	
	/**
	 * Plain direct-damage attack. No dot, area, pushback, drain or status fields are set.
	 */
	public static CreatureAttack createAttack(int type, int target, float percent, int range, int startDamage, int endDamage)
	{
		CreatureAttack newAttack = new CreatureAttack();
		newAttack.type = type;
		newAttack.target = target;
		newAttack.percent = percent;
		newAttack.range = range;
		newAttack.startDamage = startDamage;
		newAttack.endDamage = endDamage;
		return newAttack;
	}
	
	/**
	 * Direct damage plus status flags and spawn data. All dot fields, including dotFrequency, stay
	 * 0.
	 */
	public static CreatureAttack createStatusAttack(int type, int target, float percent, int range, int startDamage, int endDamage,
			boolean slows, boolean stuns, boolean paralyzes, boolean infects, boolean steals, boolean blinds, boolean possesses, boolean suicide,
			boolean spawnsCreature, int spawnCreature, int spawnLevel)
	{
		CreatureAttack newAttack = new CreatureAttack();
		newAttack.type = type;
		newAttack.target = target;
		newAttack.percent = percent;
		newAttack.range = range;
		newAttack.startDamage = startDamage;
		newAttack.endDamage = endDamage;
		newAttack.slows = slows;
		newAttack.stuns = stuns;
		newAttack.paralyzes = paralyzes;
		newAttack.infects = infects;
		newAttack.steals = steals;
		newAttack.blinds = blinds;
		newAttack.possesses = possesses;
		newAttack.suicide = suicide;
		newAttack.spawnsCreature = spawnsCreature;
		newAttack.spawnCreature = spawnCreature;
		newAttack.spawnLevel = spawnLevel;
		return newAttack;
	}

	/**
	 * Direct damage with an area of effect. All status flags stay false.
	 */
	public static CreatureAttack createAOEAttack(int type, int target, float percent, int range, int startDamage, int endDamage, int areaOfEffect)
	{
		CreatureAttack newAttack = new CreatureAttack();
		newAttack.type = type;
		newAttack.target = target;
		newAttack.percent = percent;
		newAttack.range = range;
		newAttack.startDamage = startDamage;
		newAttack.endDamage = endDamage;
		newAttack.areaOfEffect = areaOfEffect;
		return newAttack;
	}
	
	/**
	 * Direct damage with pushback. Of the status flags, only stuns and paralyzes are taken; the
	 * rest stay false.
	 */
	public static CreatureAttack createPushbackAttack(int type, int target, float percent, int range, int startDamage, int endDamage, int pushback, boolean stuns, boolean paralyzes)
	{
		CreatureAttack newAttack = new CreatureAttack();
		newAttack.type = type;
		newAttack.target = target;
		newAttack.percent = percent;
		newAttack.range = range;
		newAttack.startDamage = startDamage;
		newAttack.endDamage = endDamage;
		newAttack.pushback = pushback;
		newAttack.stuns = stuns;
		newAttack.paralyzes = paralyzes;
		return newAttack;
	}
	
	/**
	 * Damage over time only. startDamage and endDamage stay 0, so ticks, damage and frequency
	 * carry the whole effect.
	 */
	public static CreatureAttack createDot(int type, int target, float percent, int range, int ticks, int damage, int frequency)
	{
		CreatureAttack newAttack = new CreatureAttack();
		newAttack.type = type;
		newAttack.target = target;
		newAttack.percent = percent;
		newAttack.range = range;
		newAttack.dotTicks = ticks;
		newAttack.dotDamage = damage;
		newAttack.dotFrequency = frequency;
		return newAttack;
	}

	/**
	 * Dot plus status flags and spawn data. startDamage and endDamage stay 0.
	 */
	public static CreatureAttack createStatusDot(int type, int target, float percent, int range, int ticks, int damage, int frequency,
			boolean slows, boolean stuns, boolean paralyzes, boolean infects, boolean steals, boolean blinds, boolean possesses, boolean suicide,
			boolean spawnsCreature, int spawnCreature, int spawnLevel)
	{
		CreatureAttack newAttack = new CreatureAttack();
		newAttack.type = type;
		newAttack.target = target;
		newAttack.percent = percent;
		newAttack.range = range;
		newAttack.dotTicks = ticks;
		newAttack.dotDamage = damage;
		newAttack.dotFrequency = frequency;
		newAttack.slows = slows;
		newAttack.stuns = stuns;
		newAttack.paralyzes = paralyzes;
		newAttack.infects = infects;
		newAttack.steals = steals;
		newAttack.blinds = blinds;
		newAttack.possesses = possesses;
		newAttack.suicide = suicide;
		newAttack.spawnsCreature = spawnsCreature;
		newAttack.spawnCreature = spawnCreature;
		newAttack.spawnLevel = spawnLevel;
		return newAttack;
	}
	
	/**
	 * Dot spread over an area. Direct damage stays 0 and no status flags are set.
	 */
	public static CreatureAttack createAOEDot(int type, int target, float percent, int range, int ticks, int damage, int frequency, int areaOfEffect)
	{
		CreatureAttack newAttack = new CreatureAttack();
		newAttack.type = type;
		newAttack.target = target;
		newAttack.percent = percent;
		newAttack.range = range;
		newAttack.dotTicks = ticks;
		newAttack.dotDamage = damage;
		newAttack.dotFrequency = frequency;
		newAttack.areaOfEffect = areaOfEffect;
		return newAttack;
	}

	/**
	 * Status-only attack. Direct damage and every dot field stay 0, so it deals no damage through
	 * these fields.
	 */
	public static CreatureAttack createStatus(int type, int target, float percent, int range,
			boolean slows, boolean stuns, boolean paralyzes, boolean infects, boolean steals, boolean blinds, boolean possesses, boolean suicide,
			boolean spawnsCreature, int spawnCreature, int spawnLevel)
	{
		CreatureAttack newAttack = new CreatureAttack();
		newAttack.type = type;
		newAttack.target = target;
		newAttack.percent = percent;
		newAttack.range = range;
		newAttack.slows = slows;
		newAttack.stuns = stuns;
		newAttack.paralyzes = paralyzes;
		newAttack.infects = infects;
		newAttack.steals = steals;
		newAttack.blinds = blinds;
		newAttack.possesses = possesses;
		newAttack.suicide = suicide;
		newAttack.spawnsCreature = spawnsCreature;
		newAttack.spawnCreature = spawnCreature;
		newAttack.spawnLevel = spawnLevel;
		return newAttack;
	}

	/**
	 * Direct damage with health and mana drain fractions stored as given. No dot or status fields
	 * are set.
	 */
	public static CreatureAttack createDrain(int type, int target, float percent, int range, int startDamage, int endDamage, float drainHealthPercent,
			float drainManaPercent)
	{
		CreatureAttack newAttack = new CreatureAttack();
		newAttack.type = type;
		newAttack.target = target;
		newAttack.percent = percent;
		newAttack.range = range;
		newAttack.startDamage = startDamage;
		newAttack.endDamage = endDamage;
		newAttack.drainHealthPercent = drainHealthPercent;
		newAttack.drainManaPercent = drainManaPercent;
		return newAttack;
	}

	/**
	 * Sets every field from its arguments, which follow the field declaration order.
	 */
	public static CreatureAttack create(int type, int target, float percent, int range, int startDamage, int endDamage, 
			int dotTicks, int dotDamage, int dotFrequency, int areaOfEffect, int pushback, float drainHealthPercent,
			float drainManaPercent, boolean slows, boolean stuns, boolean paralyzes, boolean infects,
			boolean steals, boolean blinds, boolean possesses, boolean suicide, boolean spawnsCreature, int spawnCreature, int spawnLevel)
	{
		CreatureAttack newAttack = new CreatureAttack();
		newAttack.type = type;
		newAttack.target = target;
		newAttack.percent = percent;
		newAttack.range = range;
		newAttack.startDamage = startDamage;
		newAttack.endDamage = endDamage;
		newAttack.dotTicks = dotTicks;
		newAttack.dotDamage = dotDamage;
		newAttack.dotFrequency = dotFrequency;
		newAttack.areaOfEffect = areaOfEffect;
		newAttack.pushback = pushback;
		newAttack.drainHealthPercent = drainHealthPercent;
		newAttack.drainManaPercent = drainManaPercent;
		newAttack.slows = slows;
		newAttack.stuns = stuns;
		newAttack.paralyzes = paralyzes;
		newAttack.infects = infects;
		newAttack.steals = steals;
		newAttack.blinds = blinds;
		newAttack.possesses = possesses;
		newAttack.suicide = suicide;
		newAttack.spawnsCreature = spawnsCreature;
		newAttack.spawnCreature = spawnCreature;
		newAttack.spawnLevel = spawnLevel;
		return newAttack;
	}
}
