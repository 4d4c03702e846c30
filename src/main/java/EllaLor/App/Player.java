/*
 * Models one game character: its position, facing, base stats, gold, experience, inventory,
 * equipment, quick slots, skills and timed afflictions, all held in mutable fields. The stored
 * values are base values. Getters such as getStrength, getMana and getArmor rebuild the effective
 * figure on every call: they add each equipped item's bonuses, scale some of them by skill level,
 * halve base stats while an infection is present, and floor the result at zero. Items are matched
 * by ID across the inventory, equipment and quick-slot arrays, and the swap methods take an item
 * out of its old index or slot before placing it. Experience earns pending levels that levelUp
 * applies later, and load and serialize copy state to and from PlayerData.
 */
package EllaLor.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Every array is sized by the constants below and indexed by the SLOT_ and SKILL_ values. Index
 * arguments are not range-checked, so an index outside an array throws
 * ArrayIndexOutOfBoundsException.
 */
public class Player {
	
	/**
	 * Minimum gap between two attacks with the same hand, in the units callers pass as time. The
	 * comparison is strict, so a gap of exactly 1000 is still refused.
	 */
	public static final int ATTACK_TIMEOUT = 1000;

	// Equipment slots
	public static final int SLOT_HEAD = 0;
	public static final int SLOT_CHEST = 1;
	public static final int SLOT_NECK = 2;
	public static final int SLOT_MAIN_HAND = 3;
	public static final int SLOT_OFF_HAND = 4;
	
	public static final int SLOT_LEFT_RING = 5;
	public static final int SLOT_RIGHT_RING = 6;
	
	/**
	 * Number of equipment slots and the length of the equipment array. Every loop over worn items
	 * runs from 0 to this bound.
	 */
	public static final int SLOT_SIZE = 7;
	
	// Char skills
	public static final int SKILL_NONE = -1;
	
	public static final int SKILL_STAFF = 0;
	public static final int SKILL_SWORD = 1;
	public static final int SKILL_AXE = 2;
	public static final int SKILL_BOW = 3;
	public static final int SKILL_CLOTH = 4;
	public static final int SKILL_LEATHER = 5;
	public static final int SKILL_SCALE = 6;
	public static final int SKILL_PLATE = 7;
	public static final int SKILL_BERSERK = 8;
	public static final int SKILL_HOLY_STRIKE = 9;
	public static final int SKILL_MULTI_SHOT = 10;
	public static final int SKILL_SHIELD_WALL = 11;
	public static final int SKILL_HEALTH_POTION = 12;
	public static final int SKILL_MANA_POTION = 13;
	public static final int SKILL_HEALTH_REGEN = 14;
	public static final int SKILL_MANA_REGEN = 15;
	public static final int SKILL_LAY_HANDS = 16;
	public static final int SKILL_MEND_WOUNDS = 17;
	public static final int SKILL_GROWTH = 18;
	public static final int SKILL_MIRACLE = 19;
	public static final int SKILL_FIRE_ARROW = 20;
	public static final int SKILL_FIREBALL = 21;
	public static final int SKILL_CIRCLE_OF_FLAME = 22;
	public static final int SKILL_BLAST = 23;
	public static final int SKILL_ICE_BOLT = 24;
	public static final int SKILL_BLIZZARD = 25;
	public static final int SKILL_FROZEN_ARMOR = 26;
	public static final int SKILL_FROST = 27;
	public static final int SKILL_LIGHTNING_ARC = 28;
	public static final int SKILL_ELECTROCUTE = 29;
	public static final int SKILL_CHARGE = 30;
	public static final int SKILL_OVERLOAD = 31;
	
	/**
	 * SKILL_SIZE is the length of the skills array, so valid skill ids are 0 to 31.
	 * SKILL_SLOT_SIZE is the number of assignable skill slots.
	 */
	public static final int SKILL_SIZE = 32;
	public static final int SKILL_SLOT_SIZE = 4;
	
	// Inventory and equipment sizes
	public static final int INVENTORY_SIZE = 40;
	public static final int QUICKSLOT_SIZE = 4;
	
	// Startable fields
	private String name;
	/**
	 * level counts the levels already applied through levelUp, while leveled counts the levels
	 * earned through addExperience. While leveled is ahead, isLevelUp reports pending level-ups.
	 */
	private int x, y, level, leveled, gold;
	
	// Leveling fields
	private int nextLevel, experience;
	
	// Basic char stats
	private int hitpoints, mana, strength, endurance, agility, magic;
	/**
	 * Kept without equipment bonuses. getCurrentHitpoints and getCurrentMana add the bonuses back
	 * on every read.
	 */
	private int currentHitpoints, currentMana;
	
	// Dungeon level
	private int dungeonLevel, maxDungeonLevel;
	
	// Leveling XP stats
	private int statPoints, skillPoints, skillSlotCount;
	
	// Regen hp and mana in 1% increments
	private int healthRegenPoints, manaRegenPoints;
	
	/**
	 * Timestamps stored only through their setters. They start at 0 and are not part of load or
	 * serialize.
	 */
	private long lastDamage, lastDamageFront, lastDamageBack, lastDamageLeft, lastDamageRight;
	
	private long deathTime;
	
	// Attack timing and direction
	private long lastMainHandAttack, lastOffHandAttack;
	/**
	 * One entry per skill slot, zeroed in the constructor. setLastSlotAttack records on the
	 * slotted skill instead of here.
	 */
	private long[] lastSlotAttacks;
	private Direction pushBack, facing;
	
	/**
	 * Taken from StaticRandom in the constructor. It drives the damage rolls and
	 * removeAfflictions.
	 */
	private Random rand;
	
	// Inventory
	private Item[] inventory, equipment, quickslot;
	/**
	 * One PlayerSkill per skill id, created up front so no entry is null and level 0 means not
	 * learned.
	 */
	private PlayerSkill[] skills;
	/**
	 * Each entry holds a skill id or SKILL_NONE (-1). Methods that look up the slotted skill need
	 * a real id here.
	 */
	private int[] skillSlots;
	
	// Afflictions
	private List<PlayerAffliction> afflictions;
	
	// Skill activations
	private boolean isCharged;
	
	/**
	 * Set by addExperience when a level is earned. Callers clear it through setHasLeveled, and
	 * nothing in this class resets it.
	 */
	private boolean hasLeveled;
	
	/**
	 * Builds an empty level-1 character: no name, zero stats, 100 experience to the next level,
	 * empty inventory, equipment and quick-slot arrays, and every skill slot set to SKILL_NONE.
	 * createPlayer or load supply the real values.
	 */
	public Player() {
		x = 0;
		y = 0;
		
		level = 1;
		leveled = 1;
		gold = 0;
		
		nextLevel = 100;
		experience = 0;
		
		skillSlotCount = 0;
		healthRegenPoints = 0;
		manaRegenPoints = 0;
		
		lastDamage = 0;
		lastDamageFront = 0;
		lastDamageBack = 0;
		lastDamageLeft = 0;
		lastDamageRight = 0;
		
		deathTime = 0;
		
		lastMainHandAttack = 0;
		lastOffHandAttack = 0;
		lastSlotAttacks = new long[SKILL_SLOT_SIZE];
		
		pushBack = Direction.NONE;
		
		rand = StaticRandom.getRandom();
		facing = Direction.NORTH;
		inventory = new Item[INVENTORY_SIZE];
		equipment = new Item[SLOT_SIZE];
		quickslot = new Item[QUICKSLOT_SIZE];
		skills = new PlayerSkill[SKILL_SIZE];
		skillSlots = new int[SKILL_SLOT_SIZE];
		afflictions = new ArrayList<PlayerAffliction>();
		
		isCharged = false;
		hasLeveled = false;
		
		for (int i = 0; i < INVENTORY_SIZE; i++) {
			inventory[i] = null;
		}
		
		for (int i = 0; i < SLOT_SIZE; i++) {
			equipment[i] = null;
		}
		
		for (int i = 0; i < QUICKSLOT_SIZE; i++) {
			quickslot[i] = null;
		}
		
		for (int i = 0; i < SKILL_SIZE; i++) {
			skills[i] = new PlayerSkill();
		}
		
		// Only these five skills get a range here, and every other skill keeps the range its
		// PlayerSkill starts with. getSlotRange returns these values.
		skills[SKILL_FIRE_ARROW].range = 4;
		skills[SKILL_FIREBALL].range = 4;
		skills[SKILL_ICE_BOLT].range = 4;
		skills[SKILL_LIGHTNING_ARC].range = 2;
		skills[SKILL_ELECTROCUTE].range = 2;
		
		for (int i = 0; i < SKILL_SLOT_SIZE; i++) {
			skillSlots[i] = SKILL_NONE;
			lastSlotAttacks[i] = 0;
		}
	}
	
	/**
	 * The experience threshold doubles each level: nextLevel = 2^(level-1) × 100. The character
	 * starts halfway to it. For level 3, nextLevel is 400 and experience is 200. Base hitpoints
	 * equal endurance, base mana equals magic, both start full, and gold is 100 per level.
	 */
	public static Player createPlayer(String name, int level, int strength, int endurance, int agility, int magic) {
		Player p = new Player();
		p.name = name;
		p.level = level;
		p.leveled = level;
		// The cast applies to the Math.pow result before the multiplication by 100. It is exact
		// for small levels.
		p.nextLevel = (int)Math.pow(2, p.level - 1) * 100;
		p.experience = p.nextLevel / 2;
		
		// At level 1 the half is 50, which is below 100, so a new first-level character starts
		// with 0 experience.
		if (p.experience < 100) {
			p.experience = 0;
		}
		
		p.strength = strength;
		p.endurance = endurance;
		p.agility = agility;
		p.magic = magic;
		
		p.hitpoints = p.endurance;
		p.mana = p.magic;
		
		p.currentHitpoints = p.hitpoints;
		p.currentMana = p.mana;
		
		p.gold = level * 100;

		p.statPoints = 0;
		p.skillPoints = 0;

		return p;
	}
	
	/**
	 * Earns at most one level per call, even when the amount passes several thresholds, and the
	 * threshold must be strictly exceeded. With nextLevel 100, experience 101 sets nextLevel to
	 * 200 and leveled to 2, and adds 5 stat points and 1 skill point. Experience is not reduced.
	 */
	public void addExperience(int amount) {
		experience += amount;
		
		if (experience > nextLevel) {
			nextLevel *= 2;
			
			leveled++;
			hasLeveled = true;
			statPoints += 5;
			skillPoints += 1;
		}
	}
	
	/**
	 * Applies one pending level with the stat increases chosen by the caller. The hitpoint and
	 * mana gains use the new totals. Endurance 10 raised by 2 gives 12 and adds 6 base hitpoints.
	 * Current hitpoints and mana are then refilled to the new base maximum.
	 */
	public void levelUp(int strength, int endurance, int agility, int magic) {
		level++;
		
		this.strength += strength;
		this.endurance += endurance;
		this.agility +=  agility;
		this.magic += magic;
		
		hitpoints += this.endurance / 2;
		mana += this.magic / 2;
		
		currentHitpoints = hitpoints;
		currentMana = mana;
	}
	
	public String getName() {
		return name;
	}
	
	public int getLevel() {
		return level;
	}
	
	public int getLeveled() {
		return leveled;
	}
	
	public int getStatPoints() {
		return statPoints;
	}
	
	public int getSkillPoints() {
		return skillPoints;
	}
	
	public int getGold() {
		return gold;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	/**
	 * Maximum hitpoints: the base value plus each worn item's hitpoints and its endurance, floored
	 * at 0.
	 */
	public int getHitpoints() {
		int value = hitpoints;
		
		for (int i = 0; i < SLOT_SIZE; i++) {
			if (isEquipment(i)) {
				value += getEquipment(i).getHitpoints();
				value += getEquipment(i).getEndurance();
			}
		}
		
		return value < 0 ? 0 : value;
	}
	
	/**
	 * Adds the same equipment bonuses as getHitpoints, so the stored current value plus the
	 * bonuses never reads higher than the maximum after damage has clamped it.
	 */
	public int getCurrentHitpoints() {
		int value = currentHitpoints;
		
		for (int i = 0; i < SLOT_SIZE; i++) {
			if (isEquipment(i)) {
				value += getEquipment(i).getHitpoints();
				value += getEquipment(i).getEndurance();
			}
		}
		
		return value < 0 ? 0 : value;
	}
	
	/**
	 * An item's mana and magic are summed first. A staff, or else cloth armor, then adds
	 * (skillLevel × amount + 1) / 2, which is half the amount per level, rounded up. A staff with
	 * 4 points and staff skill 1 gives 4 + (4 + 1) / 2 = 6. The else means a single item gets at
	 * most one of the two bonuses.
	 */
	public int getMana() {
		int value = mana;
		
		for (int i = 0; i < SLOT_SIZE; i++) {
			if (isEquipment(i)) {
				Item item = getEquipment(i);
				int amount = item.getMana();
				amount += item.getMagic();
				if (item.isStaff() && skills[SKILL_STAFF].level > 0) {
					amount += (skills[SKILL_STAFF].level * amount + 1) / 2;
				} else if (item.isArmor() && item.isCloth() && skills[SKILL_CLOTH].level > 0) {
					amount += (skills[SKILL_CLOTH].level * amount + 1) / 2;
				}
				
				value += amount;
			}
		}
		
		return value < 0 ? 0 : value;
	}
	
	/**
	 * Applies the same per-item bonus as getMana to the stored current mana, so the two stay
	 * aligned.
	 */
	public int getCurrentMana() {
		int value = currentMana;
		
		for (int i = 0; i < SLOT_SIZE; i++) {
			if (isEquipment(i)) {
				Item item = getEquipment(i);
				int amount = item.getMana();
				amount += item.getMagic();
				if (item.isStaff() && skills[SKILL_STAFF].level > 0) {
					amount += (skills[SKILL_STAFF].level * amount + 1) / 2;
				} else if (item.isArmor() && item.isCloth() && skills[SKILL_CLOTH].level > 0) {
					amount += (skills[SKILL_CLOTH].level * amount + 1) / 2;
				}
				
				value += amount;
			}
		}
		
		return value < 0 ? 0 : value;
	}
	
	/**
	 * Starts from half the effective agility. Plate armor adds 10% of its armor per plate-skill
	 * level, rounded: level 2 on 25 armor gives (500 + 50) / 100 = 5. A shield adds half its armor
	 * per shield-wall level, rounded up. Both checks are independent.
	 */
	public int getArmor() {
		int value = getAgility() / 2;
		
		for (int i = 0; i < SLOT_SIZE; i++) {
			if (isEquipment(i)) {
				Item item = getEquipment(i);
				int amount = item.getArmor();
				if (item.isArmor() && item.isPlate() && skills[SKILL_PLATE].level > 0) {
					amount += (skills[SKILL_PLATE].level * amount * 10 + 50) / 100;
				}
				if ((item.isShield()) && skills[SKILL_SHIELD_WALL].level > 0) {
					amount += (skills[SKILL_SHIELD_WALL].level * amount + 1) / 2;
				}
				
				value += amount;
			}
		}
		
		return value < 0 ? 0 : value;
	}
	
	/**
	 * Uses the effective endurance and magic, so equipment and infection both affect it. Endurance
	 * 12 and magic 8 give 5.
	 */
	public int getMagicResistance() {
		int endurance = getEndurance();
		int magic = getMagic();
		
		return (endurance + magic) / 4;
	}
	
	/**
	 * Infection halves only the base value, by integer division. Equipment bonuses are added
	 * afterwards at full value. Base 9 with +3 from items gives 4 + 3 = 7 while infected.
	 */
	public int getStrength() {
		int value = strength;
		
		if (isInfected()) {
			value /= 2;
		}
		
		for (int i = 0; i < SLOT_SIZE; i++) {
			if (isEquipment(i)) {
				value += getEquipment(i).getStrength();
			}
		}
		
		return value < 0 ? 0 : value;
	}
	
	public int getBaseStrength() {
		return strength;
	}
	
	public int getEndurance() {
		int value = endurance;
		
		if (isInfected()) {
			value /= 2;
		}
		
		for (int i = 0; i < SLOT_SIZE; i++) {
			if (isEquipment(i)) {
				value += getEquipment(i).getEndurance();
			}
		}
		
		return value < 0 ? 0 : value;
	}
	
	public int getBaseEndurance() {
		return endurance;
	}
	
	/**
	 * Leather armor adds half of its own agility bonus per leather-skill level, rounded up. This
	 * result also feeds getArmor and getSpeed.
	 */
	public int getAgility() {
		int value = agility;
		
		if (isInfected()) {
			value /= 2;
		}
		
		for (int i = 0; i < SLOT_SIZE; i++) {
			if (isEquipment(i)) {
				Item item = getEquipment(i);
				int amount = item.getAgility();
				if (item.isArmor() && item.isLeather() && skills[SKILL_LEATHER].level > 0) {
					amount += (skills[SKILL_LEATHER].level * amount + 1) / 2;
				}
				
				value += amount;
			}
		}
		
		return value < 0 ? 0 : value;
	}
	
	public int getBaseAgility() {
		return agility;
	}
	
	/**
	 * Unlike the other attributes, magic is not halved by infection. Items get the same staff or
	 * cloth bonus as getMana.
	 */
	public int getMagic() {
		int value = magic;
		
		for (int i = 0; i < SLOT_SIZE; i++) {
			if (isEquipment(i)) {
				Item item = getEquipment(i);
				int amount = item.getMagic();
				
				if (item.isStaff() && skills[SKILL_STAFF].level > 0) {
					amount += (skills[SKILL_STAFF].level * amount + 1) / 2;
				} else if (item.isArmor() && item.isCloth() && skills[SKILL_CLOTH].level > 0) {
					amount += (skills[SKILL_CLOTH].level * amount + 1) / 2;
				}
				
				value += amount;
			}
		}
		
		return value < 0 ? 0 : value;	
	}
	
	public int getBaseMagic() {
		return magic;
	}
	
	public int getSpeed() {
		return getAgility() / 2;
	}
	
	public int getSkillLevel(int skill) {
		return skills[skill].level;
	}
	
	public int getSkillSlot(int slot) {
		return skillSlots[slot];
	}
	
	public boolean isSkillSet(int skill) {
		for (int i = 0; i < SKILL_SLOT_SIZE; i++) {
			if (getSkillSlot(i) == skill) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Searches cyclically for a learned skill that no slot holds yet: first from skill + 1 to the
	 * end, then from 0 up to skill - 1. The starting skill is never returned. With SKILL_NONE (-1)
	 * the first loop covers every id. The result is SKILL_NONE when no skill qualifies. The search
	 * checks only the level, not isSlotSkill.
	 */
	public int getNextSkill(int skill) {
		int nextSkill = SKILL_NONE;
		
		for (int i = skill + 1; i < SKILL_SIZE; i++) {
			if (getSkillLevel(i) > 0 && !isSkillSet(i)) {
				nextSkill = i;
				break;
			}
		}
		
		if (nextSkill == SKILL_NONE) {
			for (int i = 0; i < skill; i++) {
				if (getSkillLevel(i) > 0 && !isSkillSet(i)) {
					nextSkill = i;
					break;
				}
			}
		}
		
		return nextSkill;
	}
	
	public int getSkillSlotCount() {
		return skillSlotCount;
	}
	
	/**
	 * Regen points accumulate in hundredths. Each call pays out the whole units and keeps the
	 * remainder: 250 points return 2 and leave 50 for later calls.
	 */
	public int getHealthRegen() {
		int health = healthRegenPoints / 100;
		healthRegenPoints -= health * 100;
		return health;
	}
	
	/**
	 * Same hundredths scheme as getHealthRegen, for mana.
	 */
	public int getManaRegen() {
		int mana = manaRegenPoints / 100;
		manaRegenPoints -= mana * 100;
		return mana;
	}
	
	/**
	 * True while earned levels wait to be applied through levelUp.
	 */
	public boolean isLevelUp() {
		return level < leveled;
	}
	
	public boolean hasLeveled() {
		return hasLeveled;
	}
	
	public void setHasLeveled(boolean hasLeveled) {
		this.hasLeveled = hasLeveled;
	}
	
	public boolean isMainHandBow() {
		Item item = equipment[SLOT_MAIN_HAND];
		
		return (item != null && item.isBow());
	}
	
	public boolean isArmorScale() {
		Item item = equipment[SLOT_CHEST];
		
		return (item != null && item.isArmor() && item.isScale());
	}
	
	public boolean isSkillActive(int skill) {
		return skills[skill].isActive;
	}
	
	public boolean isSkillRefreshed(int skill, long time) {
		return skills[skill].isRefreshed(time);
	}
	
	public boolean isSkillFired(int skill, long time) {
		return skills[skill].isFired(time);
	}
	
	public boolean isCharged() {
		return isCharged;
	}
	
	public int getExperience() {
		return experience;
	}
	
	public int getNextLevel() {
		return nextLevel;
	}
	
	public int getDungeonLevel() {
		return dungeonLevel;
	}
	
	public int getMaxDungeonLevel() {
		return maxDungeonLevel;
	}
	
	public long getLastDamage() {
		return lastDamage;
	}
	
	public long getLastDamageFront() {
		return lastDamageFront;
	}
	
	public long getLastDamageBack() {
		return lastDamageBack;
	}
	
	public long getLastDamageLeft() {
		return lastDamageLeft;
	}
	
	public long getLastDamageRight() {
		return lastDamageRight;
	}
	
	public long getDeathTime() {
		return deathTime;
	}
	
	public Direction getFacingDirection() {
		return facing;
	}
	
	/**
	 * Rolls the weapon's base damage with Random.nextInt(end - start) + start, so start is
	 * inclusive and end exclusive, and end must exceed start or nextInt throws. Half of strength
	 * is added. Sword and axe add 10% per skill level of that sum. Bow skill adds half of a second
	 * roll. Active berserk adds 15% per level of the pre-skill sum. Roll 8 plus strength 10 gives
	 * 13. Sword 2 adds (260 + 50) / 100 = 3, and berserk 1 adds (195 + 50) / 100 = 2, for 18 in
	 * total.
	 */
	public int getMainHandAttackDamage() {
		Item item = equipment[SLOT_MAIN_HAND];
		
		int damage = 0;
		
		// An empty hand or a weapon with no damage range still deals half of strength.
		if (item != null && (item.getStartDamage() > 0 || item.getEndDamage() > 0)) {
			if (item.getEndDamage() > 0) {
				damage += rand.nextInt(item.getEndDamage() - item.getStartDamage()) + item.getStartDamage();
			} else {
				damage += item.getStartDamage();
			}
		}
		
		damage += getStrength() / 2;
		
		int weaponSkillDamage = 0;
		
		if (item != null) {
			if (item.isSword() && skills[SKILL_SWORD].level > 0) {
				weaponSkillDamage += (skills[SKILL_SWORD].level * damage * 10 + 50) / 100;
			}
			
			if (item.isAxe() && skills[SKILL_AXE].level > 0) {
				weaponSkillDamage += (skills[SKILL_AXE].level * damage * 10 + 50) / 100;
			}
			
			if (item.isBow() && skills[SKILL_BOW].level > 0) {
				weaponSkillDamage += (item.getEndDamage() > 0 ? rand.nextInt(item.getEndDamage() - item.getStartDamage()) + item.getStartDamage() : item.getStartDamage()) / 2;
			}
		}
		
		int berserkDamage = 0;
		
		if (skills[SKILL_BERSERK].level > 0 && skills[SKILL_BERSERK].isActive()) {
			berserkDamage += (skills[SKILL_BERSERK].level * damage * 15 + 50) / 100;
		}
		
		return damage + weaponSkillDamage + berserkDamage;
	}
	
	/**
	 * Computed exactly like getMainHandAttackDamage, but for the off-hand item.
	 */
	public int getOffHandAttackDamage() {
		Item item = equipment[SLOT_OFF_HAND];
		
		int damage = 0;
		
		if (item != null && (item.getStartDamage() > 0 || item.getEndDamage() > 0)) {
			if (item.getEndDamage() > 0) {
				damage += rand.nextInt(item.getEndDamage() - item.getStartDamage()) + item.getStartDamage();
			} else {
				damage += item.getStartDamage();
			}
		}
		
		damage += getStrength() / 2;
		
		int weaponSkillDamage = 0;
		
		if (item != null) {
			if (item.isSword() && skills[SKILL_SWORD].level > 0) {
				weaponSkillDamage += (skills[SKILL_SWORD].level * damage * 10 + 50) / 100;
			}
			
			if (item.isAxe() && skills[SKILL_AXE].level > 0) {
				weaponSkillDamage += (skills[SKILL_AXE].level * damage * 10 + 50) / 100;
			}
			
			if (item.isBow() && skills[SKILL_BOW].level > 0) {
				weaponSkillDamage += (item.getEndDamage() > 0 ? rand.nextInt(item.getEndDamage() - item.getStartDamage()) + item.getStartDamage() : item.getStartDamage()) / 2;
			}
		}
		
		int berserkDamage = 0;
		
		if (skills[SKILL_BERSERK].level > 0 && skills[SKILL_BERSERK].isActive()) {
			berserkDamage += (skills[SKILL_BERSERK].level * damage * 15 + 50) / 100;
		}
		
		return damage + weaponSkillDamage + berserkDamage;
	}
	
	/**
	 * Melee reach is 1 for an empty hand and for axes, shields, staves and swords. A bow reaches
	 * 4. Any other item kind gives 0.
	 */
	public int getMainHandRange() {
		Item item = equipment[SLOT_MAIN_HAND];
		
		if (item == null) {
			return 1;
		} else if (item.isAxe() || item.isShield() || item.isStaff() || item.isSword()) {
			return 1;
		} else if (item.isBow()) {
			return 4;
		} else {
			return 0;
		}
	}
	
	public int getOffHandRange() {
		Item item = equipment[SLOT_OFF_HAND];
		
		if (item == null) {
			return 1;
		} else if (item.isAxe() || item.isShield() || item.isStaff() || item.isSword()) {
			return 1;
		} else if (item.isBow()) {
			return 4;
		} else {
			return 0;
		}
	}
	
	/**
	 * Returns the range of the skill in the slot. The slot must hold a skill id, because
	 * SKILL_NONE would index -1 in skills.
	 */
	public int getSlotRange(int slot) {
		int skill = skillSlots[slot];
		return skills[skill].range;
	}
	
	public long getLastMainHandAttack() {
		return lastMainHandAttack;
	}
	
	public long getLastOffHandAttack() {
		return lastOffHandAttack;
	}
	
	public long getLastSlotAttack(int slot) {
		return lastSlotAttacks[slot];
	}
	
	/**
	 * Highest item ID across the inventory, the quick slots and the equipment, or 0 when all three
	 * are empty.
	 */
	public int getMaxItemID() {
		int max = 0;
		
		for (int i = 0; i < INVENTORY_SIZE; i++) {
			if (isInventoryItem(i)) {
				Item item = getInventoryItem(i);
				
				if (item.getID() > max) {
					max = item.getID();
				}
			}
		}
		
		for (int i = 0; i < QUICKSLOT_SIZE; i++) {
			if (isQuickSlot(i)) {
				Item item = getQuickSlotItem(i);
				
				if (item.getID() > max) {
					max = item.getID();
				}
			}
		}
		
		for (int i = 0; i < SLOT_SIZE; i++) {
			if (isEquipment(i)) {
				Item item = getEquipment(i);
				
				if (item.getID() > max) {
					max = item.getID();
				}
			}
		}
		
		return max;
	}
	
	public boolean isInventoryItem(int index) {
		return inventory[index] != null;
	}
	
	public Item getInventoryItem(int index) {
		return inventory[index];
	}
	
	/**
	 * Matches by ID, not by reference, and returns the first matching index or -1.
	 */
	public int getInventoryIndex(Item item) {
		for (int i = 0; i < INVENTORY_SIZE; i++) {
			if (isInventoryItem(i)) {
				Item temp = getInventoryItem(i);
				
				if (temp.getID() == item.getID()) {
					return i;
				}
			}
		}
		
		return -1;
	}
	
	public int getEquipmentSlot(Item item) {
		for (int i = 0; i < SLOT_SIZE; i++) {
			if (isEquipment(i)) {
				Item temp = getEquipment(i);
				
				if (temp.getID() == item.getID()) {
					return i;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Returns whatever occupied the index, possibly null, and leaves the index empty.
	 */
	public Item removeInventoryItem(int index) {
		Item temp = inventory[index];
		inventory[index] = null;
		return temp;
	}
	
	/**
	 * Removes the first inventory entry whose ID matches the item. Returns false if none does.
	 */
	public boolean removeInventoryItem(Item item) {
		int index = getInventoryIndex(item);
		
		if (index > -1) {
			removeInventoryItem(index);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Overwrites the index without checking it, so any item already there is lost.
	 */
	public void addInventoryItem(Item item, int index) {
		inventory[index] = item;
	}
	
	/**
	 * Places the item at the lowest empty index. Returns false and changes nothing when all 40
	 * indices are full.
	 */
	public boolean addInventoryItem(Item item) {
		for (int i = 0; i < INVENTORY_SIZE; i++) {
			if (!isInventoryItem(i)) {
				addInventoryItem(item, i);
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isEquipment(int slot) {
		return equipment[slot] != null;
	}
	
	/**
	 * Matches by ID like the other lookups, so an item with the same ID counts as equipped.
	 */
	public boolean isEquipment(Item item) {
		for (int i = 0; i < SLOT_SIZE; i++) {
			if (isEquipment(i) && getEquipment(i).getID() == item.getID()) {
				return true;
			}
		}
		
		return false;
	}
	
	public Item getEquipment(int slot) {
		return equipment[slot];
	}
	
	public Item removeEquipment(int slot) {
		Item temp = equipment[slot];
		equipment[slot] = null;
		return temp;
	}
	
	public boolean removeEquipment(Item item) {
		for (int i = 0; i < SLOT_SIZE; i++) {
			if (isEquipment(i) && getEquipment(i).getID() == item.getID()) {
				removeEquipment(i);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Stops counting at the first empty index that reaches count. Even with count 0 or less, it
	 * needs at least one empty index to return true.
	 */
	public boolean hasEmptyInventorySlots(int count) {
		int total = 0;
		
		for (int i = 0; i < INVENTORY_SIZE; i++) {
			if (!isInventoryItem(i)) {
				if (++total >= count) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * A two-handed weapon fits the main hand only while the off hand is empty. The off hand takes
	 * a shield or a one-handed weapon only while the main hand is empty or holds a one-handed
	 * weapon. Either ring slot accepts a ring, and unknown slots are rejected.
	 */
	public boolean isValidSlot(Item item, int slot) {
		switch (slot) {
			case SLOT_HEAD:
				return item.isHelmet();
			case SLOT_CHEST:
				return item.isArmor();
			case SLOT_NECK:
				return item.isAmulet();
			case SLOT_MAIN_HAND:
				return (item.isOneHandedWeapon() || (item.isTwoHandedWeapon() && equipment[SLOT_OFF_HAND] == null));
			case SLOT_OFF_HAND:
				return ((item.isShield() && (equipment[SLOT_MAIN_HAND] == null || equipment[SLOT_MAIN_HAND].isOneHandedWeapon())) || (item.isOneHandedWeapon() && (equipment[SLOT_MAIN_HAND] == null || equipment[SLOT_MAIN_HAND].isOneHandedWeapon())));
			case SLOT_LEFT_RING:
			case SLOT_RIGHT_RING:
				return item.isRing();
			default:
				return false;
		}
	}
	
	public void addEquipment(Item item, int slot) {
		equipment[slot] = item;
	}
	
	public void addQuickSlot(Item item, int slot) {
		quickslot[slot] = item;
	}
	
	public Item getQuickSlotItem(int slot) {
		return quickslot[slot];
	}
	
	public int getQuickSlot(Item item) {
		for (int i = 0; i < QUICKSLOT_SIZE; i++) {
			if (isQuickSlot(i) && quickslot[i].getID() == item.getID()) {
				return i;
			}
		}
		
		return -1;
	}
	
	public Item removeQuickSlot(int slot) {
		Item item = quickslot[slot];
		quickslot[slot] = null;
		return item;
	}
	
	public boolean removeQuickSlot(Item item) {
		for (int i = 0; i < QUICKSLOT_SIZE; i++) {
			if (isQuickSlot(i) && quickslot[i].getID() == item.getID()) {
				removeQuickSlot(i);
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isQuickSlot(int slot) {
		return quickslot[slot] != null;
	}
	
	/**
	 * The item is taken out of the inventory before the displaced one is put back, so the freed
	 * index is available to it. An item already in another quick slot is moved, never duplicated.
	 * Moved from another slot it frees no index, so a full inventory refuses the displaced one.
	 */
	public boolean swapQuickSlot(Item item, int slot) {
		if (!item.isPotion()) {
			return false;
		}
		
		if (isQuickSlot(slot) && getInventoryIndex(item) == -1 && !hasEmptyInventorySlots(1)) {
			return false;
		}
		
		if (getInventoryIndex(item) != -1) {
			removeInventoryItem(item);
		}
		
		if (getQuickSlot(item) != -1) {
			removeQuickSlot(item);
		}
		
		if (isQuickSlot(slot)) {
			Item temp = removeQuickSlot(slot);
			addInventoryItem(temp);
		}
		
		addQuickSlot(item, slot);
		
		return true;
	}
	
	/**
	 * Same order and refusal as swapQuickSlot. Moving an item between ring slots first clears its
	 * old slot.
	 */
	public boolean swapEquipment(Item item, int slot) {
		if (!isValidSlot(item, slot)) {
			return false;
		}
		
		if (isEquipment(slot) && getInventoryIndex(item) == -1 && !hasEmptyInventorySlots(1)) {
			return false;
		}
		
		if (getInventoryIndex(item) != -1) {
			removeInventoryItem(item);
		}
		
		if (getEquipmentSlot(item) != -1) {
			removeEquipment(item);
		}
		
		// The checks above guarantee a free index at this point, either the one the item vacated
		// or one found empty, so the displaced item always gets a place.
		if (isEquipment(slot)) {
			Item temp = removeEquipment(slot);
			addInventoryItem(temp);
		}
		
		addEquipment(item, slot);
		
		return true;
	}
	
	/**
	 * Needs the item to be either equipped or in the inventory. Otherwise its index is -1 and the
	 * swap below writes to index -1, which throws.
	 */
	public boolean swapInventoryItem(Item item, int index) {
		if (isEquipment(item)) {
			// An equipped item goes to the chosen index only if it is empty. Otherwise it takes
			// the first free index, and it is unequipped only after that placement succeeds, so a
			// full inventory leaves it equipped.
			if (!isInventoryItem(index)) {
				removeEquipment(item);
				addInventoryItem(item, index);
			} else {
				if (!addInventoryItem(item)) {
					return false;
				}
				
				removeEquipment(item);
			}
		} else {
			if (!isInventoryItem(index)) {
				removeInventoryItem(item);
				addInventoryItem(item, index);
			} else {
				// Two inventory items trade indices. The old index is read before the removal,
				// because after the removal getInventoryIndex would return -1.
				int tempIndex = getInventoryIndex(item);
				removeInventoryItem(item);
				Item temp = getInventoryItem(index);
				removeInventoryItem(index);
				addInventoryItem(temp, tempIndex);
				addInventoryItem(item, index);
			}
		}
		
		return true;
	}
	
	/**
	 * Tries targets in a fixed order and stops at the first swap that succeeds. Red and blue
	 * potions go first to the lowest empty quick slot, otherwise they replace slot 0. Other items
	 * go to head, chest, neck, main hand and then off hand. Because the main hand is tried first,
	 * a one-handed weapon replaces the main-hand item even when the off hand is free.
	 */
	public void equipInventoryItem(int index) {
		Item item = getInventoryItem(index);
		
		if (item != null) {
			// Potions go to the quick slots first
			if (item.getItemType() == Item.ITEM_POTION_RED || item.getItemType() == Item.ITEM_POTION_BLUE) {
				for (int i = 0; i < QUICKSLOT_SIZE; i++) {
					if (!isQuickSlot(i)) {
						if (swapQuickSlot(item, i)) {
							return;
						}
					}
				}
				
				if (swapQuickSlot(item, 0)) {
					return;
				}
			}
			
			if (swapEquipment(item, SLOT_HEAD)) {
				return;
			}
			if (swapEquipment(item, SLOT_CHEST)) {
				return;
			}
			if (swapEquipment(item, SLOT_NECK)) {
				return;
			}
			if (swapEquipment(item, SLOT_MAIN_HAND)) {
				return;
			}
			if (swapEquipment(item, SLOT_OFF_HAND)) {
				return;
			}
			// A ring first fills whichever ring slot is empty, left before right. Only when both
			// are worn does it replace the left ring.
			if (!isEquipment(SLOT_LEFT_RING)) {
				if (swapEquipment(item, SLOT_LEFT_RING)) {
					return;
				}
			}
			if (!isEquipment(SLOT_RIGHT_RING)) {
				if (swapEquipment(item, SLOT_RIGHT_RING)) {
					return;
				}
			}
			
			if (swapEquipment(item, SLOT_LEFT_RING)) {
				return;
			}
			if (swapEquipment(item, SLOT_RIGHT_RING)) {
				return;
			}
			
			// A two-handed weapon that the main hand refused because of an off-hand item is
			// retried here. Before anything moves, there must be two free indices, one of them for
			// the off-hand item, which goes back to the inventory first.
			if (item.isTwoHandedWeapon()) {
				if (hasEmptyInventorySlots(2)) {
					Item offHand = getEquipment(SLOT_OFF_HAND);
					
					if (offHand != null) {
						if (addInventoryItem(offHand)) {
							removeEquipment(offHand);
						}
					}
					
					swapEquipment(item, SLOT_MAIN_HAND);
					
					return;
				}
			}
		}
	}
	
	/**
	 * Moves the worn item to the first free inventory index. When the inventory is full, nothing
	 * changes.
	 */
	public void unequipEquipment(int slot) {
		Item item = getEquipment(slot);
		
		if (item != null) {
			if (addInventoryItem(item)) {
				removeEquipment(item);
			}
		}
	}
	
	/**
	 * Same as unequipEquipment, for a quick slot. A full inventory leaves the item in place.
	 */
	public void unequipQuickSlotItem(int slot) {
		Item item = getQuickSlotItem(slot);
		
		if (item != null) {
			if (addInventoryItem(item)) {
				removeQuickSlot(item);
			}
		}
	}
	
	/**
	 * Pulls every item out, sorts the items by their natural ordering (Item must be Comparable for
	 * Collections.sort), and writes them back to indices 0 to n-1. Gaps close and the empty
	 * indices end up at the end.
	 */
	public void sortInventory() {
		List<Item> items = new ArrayList<Item>();
		
		for (int i = 0; i < INVENTORY_SIZE; i++) {
			if (isInventoryItem(i)) {
				items.add(removeInventoryItem(i));
			}
		}
		
		Collections.sort(items);
		
		for (int i = 0; i < items.size(); i++) {
			addInventoryItem(items.get(i), i);
		}
	}
	
	/**
	 * Uses the total including equipment bonuses, so worn hitpoint items keep a character alive at
	 * a low stored value.
	 */
	public boolean isAlive() {
		return getCurrentHitpoints() > 0;
	}
	
	/**
	 * Lists the 18 skills that can be placed in a skill slot. The weapon and armor skills, shield
	 * wall, and the potion and regen skills return false.
	 */
	public boolean isSlotSkill(int skill) {
		switch (skill) {
			case SKILL_BERSERK:	
			case SKILL_HOLY_STRIKE:
			case SKILL_LAY_HANDS:
			case SKILL_MEND_WOUNDS:
			case SKILL_GROWTH:
			case SKILL_MIRACLE:
			case SKILL_FIRE_ARROW:
			case SKILL_FIREBALL:
			case SKILL_CIRCLE_OF_FLAME:
			case SKILL_BLAST:
			case SKILL_ICE_BOLT:
			case SKILL_BLIZZARD:
			case SKILL_FROZEN_ARMOR:
			case SKILL_FROST:
			case SKILL_LIGHTNING_ARC:
			case SKILL_ELECTROCUTE:
			case SKILL_CHARGE:
			case SKILL_OVERLOAD:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Counts the learned slot skills. setSkillLevel calls this after every change so the count
	 * stays current.
	 */
	public void calculateSkillSlotCount() {
		int count = 0;
		
		for (int i = 0; i < SKILL_SIZE; i++) {
			if (isSlotSkill(i)) {
				if (skills[i].level > 0) {
					count++;
				}
			}
		}
		
		skillSlotCount = count;
	}

	public void setSkillLevel(int skill, int level) {
		skills[skill].level = level;
		calculateSkillSlotCount();
	}
	
	public void setSkillIsActive(int skill, boolean isActive) {
		skills[skill].setIsActive(isActive);
	}
	
	public void setIsCharged(boolean isCharged) {
		this.isCharged = isCharged;
	}
	
	public void activateSkill(int skill, long time) {
		skills[skill].activate(time);
	}
	
	public void setSkillSlot(int slot, int skill) {
		skillSlots[slot] = skill;
	}
	
	/**
	 * maxDungeonLevel only ever rises. Returning to a shallower level keeps the deepest value
	 * reached.
	 */
	public void setDungeonLevel(int level) {
		dungeonLevel = level;
		
		if (dungeonLevel > maxDungeonLevel) {
			maxDungeonLevel = dungeonLevel;
		}
	}
	
	public void addHealthRegenPoints(int points) {
		healthRegenPoints += points;
	}
	
	public void addManaRegenPoints(int points) {
		manaRegenPoints += points;
	}
	
	/**
	 * North decreases y and south increases it. NONE and any other direction leave the position
	 * unchanged.
	 */
	public void move(Direction direction) {
		switch (direction) {
			case NORTH:
				y--;
				break;
			case EAST:
				x++;
				break;
			case SOUTH:
				y++;
				break;
			case WEST:
				x--;
				break;
			default:
				break;
		}
	}
	
	public void setFacingDirection(Direction direction) {
		facing = direction;
	}
	
	public void turnLeft() {
		facing = facing.getLeft90Degrees();
	}
	
	public void turnRight() {
		facing = facing.getRight90Degrees();
	}
	
	public void addGold(int amount) {
		gold += amount;
	}
	
	/**
	 * Gold is floored at 0, so removing more gold than the player has simply empties the purse.
	 */
	public void removeGold(int amount) {
		gold -= amount;
		
		if (gold < 0) {
			gold = 0;
		}
	}
	
	public void setExperience(int experience) {
		this.experience = experience;
	}
	
	public void setStatPoints(int points) {
		statPoints = points;
	}
	
	public void setSkillPoints(int points) {
		skillPoints = points;
	}
	
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public void setLastDamage(long time) {
		lastDamage = time;
	}
	
	public void setLastDamageFront(long time) {
		lastDamageFront = time;
	}
	
	public void setLastDamageBack(long time) {
		lastDamageBack = time;
	}
	
	public void setLastDamageLeft(long time) {
		lastDamageLeft = time;
	}
	
	public void setLastDamageRight(long time) {
		lastDamageRight = time;
	}
	
	public void setDeathTime(long time) {
		deathTime = time;
	}
	
	public void setLastMainHandAttack(long time) {
		lastMainHandAttack = time;
	}
	
	public void setLastOffHandAttack(long time) {
		lastOffHandAttack = time;
	}
	
	/**
	 * Records the attack on the skill in the slot through fire, not in lastSlotAttacks. The slot
	 * must hold a skill id.
	 */
	public void setLastSlotAttack(int slot, long time) {
		int skill = skillSlots[slot];
		skills[skill].fire(time);
	}
	
	public boolean canPerformMainHandAttack(long time) {
		return ((time - lastMainHandAttack) > ATTACK_TIMEOUT && isEquipment(SLOT_MAIN_HAND));
	}
	
	public boolean canPerformOffHandAttack(long time) {
		return ((time - lastOffHandAttack) > ATTACK_TIMEOUT && isEquipment(SLOT_OFF_HAND));
	}
	
	/**
	 * Asks the slotted skill whether it has refreshed by this time. The slot must not be
	 * SKILL_NONE.
	 */
	public boolean canPerformSlotAttack(int slot, long time) {
		int skill = skillSlots[slot];
		return skills[skill].isRefreshed(time);
	}
	
	public boolean isSkillSlotActive(int slot) {
		int skill = skillSlots[slot];
		return skills[skill].isActive();
	}
	
	/**
	 * A negative amount heals. The stored value excludes equipment bonuses, so the clamps work on
	 * the totals. When the total drops to 0 or below, currentHitpoints becomes base minus maximum,
	 * which is the negative of the bonus, so the total reads exactly 0. With base 20, +5 from
	 * items and current 3, damage 10 sets current to -5. A heal past the maximum resets current to
	 * the base maximum.
	 */
	public void damage(int amount) {
		currentHitpoints -= amount;
		
		if (getCurrentHitpoints() <= 0) {
			currentHitpoints = hitpoints - getHitpoints();
		}
		
		if (getCurrentHitpoints() > getHitpoints()) {
			currentHitpoints = hitpoints;
		}
	}
	
	/**
	 * Same clamping as damage, applied to mana. A negative amount restores mana up to the maximum.
	 */
	public void expendMana(int amount) {
		currentMana -= amount;
		
		if (getCurrentMana() <= 0) {
			currentMana = mana - getMana();
		}
		
		if (getCurrentMana() > getMana()) {
			currentMana = mana;
		}
	}
	
	/**
	 * Unlike isAlive, this checks the stored value without equipment bonuses.
	 */
	public boolean isDead() {
		if (currentHitpoints <= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public void addAffliction(long startTime, int dotTicks, int dotDamage, int dotFrequency, boolean slow, boolean stun, boolean paralyze, boolean infected, boolean blind, boolean possessed) {
		afflictions.add(new PlayerAffliction(startTime, dotTicks, dotDamage, dotFrequency, slow, stun, paralyze, infected, blind, possessed));
	}
	
	/**
	 * Each affliction with status effects loses them independently with chance percent. Since
	 * nextInt(100) yields 0 to 99, 0 never clears and 100 always clears. The afflictions stay in
	 * the list.
	 */
	public void removeAfflictions(int chance) {
		Iterator<PlayerAffliction> itr = afflictions.iterator();
		
		while (itr.hasNext()) {
			PlayerAffliction affliction = itr.next();
			
			if (affliction.hasStatusEffects()) {
				if (rand.nextInt(100) < chance) {
					affliction.removeStatusEffects();
				}
			}
		}
	}
	
	/**
	 * Each affliction is advanced to the current time and its current damage is applied through
	 * damage before the expiry check, so an affliction that expires on this call still deals that
	 * damage. Expired ones are removed through the iterator, which avoids a
	 * ConcurrentModificationException.
	 */
	public void expireAfflictions(long currentTime) {
		Iterator<PlayerAffliction> itr = afflictions.iterator();
		
		while (itr.hasNext()) {
			PlayerAffliction affliction = itr.next();
			
			affliction.expire(currentTime);
			
			damage(affliction.getCurrentDotDamage());
			
			if (affliction.isExpired()) {
				itr.remove();
			}
		}
	}
	
	/**
	 * True if any affliction has the flag. Each of these checks scans the whole list on every
	 * call, and isInfected runs inside the strength, endurance and agility getters.
	 */
	public boolean isSlowed() {
		for (PlayerAffliction affliction : afflictions) {
			if (affliction.slow) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isStunned() {
		for (PlayerAffliction affliction : afflictions) {
			if (affliction.stun) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isParalyzed() {
		for (PlayerAffliction affliction : afflictions) {
			if (affliction.paralyze) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isInfected() {
		for (PlayerAffliction affliction : afflictions) {
			if (affliction.infected) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isBlind() {
		for (PlayerAffliction affliction : afflictions) {
			if (affliction.blind) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isPossessed() {
		for (PlayerAffliction affliction : afflictions) {
			if (affliction.possessed) {
				return true;
			}
		}
		
		return false;
	}
	
	public Direction getPushBack() {
		return pushBack;
	}
	
	public void setPushBack(Direction dir) {
		pushBack = dir;
	}
	
	/**
	 * Restores the state kept in PlayerData. Array clones are shallow, so the Item and PlayerSkill
	 * objects stay shared with data. The afflictions list is assigned, not copied, so later
	 * changes show in both. pushBack, rand and the attack, damage and death timestamps keep their
	 * current values.
	 */
	public void load(PlayerData data) {
		name = data.name;
		x = data.x;
		y = data.y;
		level = data.level;
		leveled = data.leveled;
		gold = data.gold;
		nextLevel = data.nextLevel;
		experience = data.experience;
		hitpoints = data.hitpoints;
		currentHitpoints = data.currentHitpoints;
		mana = data.mana;
		currentMana = data.currentMana;
		strength = data.strength;
		endurance = data.endurance;
		agility = data.agility;
		magic = data.magic;
		dungeonLevel = data.dungeonLevel;
		maxDungeonLevel = data.maxDungeonLevel;
		statPoints = data.statPoints;
		skillPoints = data.skillPoints;
		skillSlotCount = data.skillSlotCount;
		healthRegenPoints = data.healthRegenPoints;
		manaRegenPoints = data.manaRegenPoints;
		facing = data.facing;
		inventory = data.inventory.clone();
		equipment = data.equipment.clone();
		quickslot = data.quickslot.clone();
		skills = data.skills.clone();
		skillSlots= data.skillSlots.clone();
		afflictions = data.afflictions;
		isCharged = data.isCharged;
		hasLeveled = data.hasLeveled;
	}
	
	/**
	 * Mirrors load field for field. The arrays are shallow clones, and data receives this player's
	 * own afflictions list, not a copy.
	 */
	public PlayerData serialize() {
		PlayerData data = new PlayerData();
		data.name = name;
		data.x = x;
		data.y = y;
		data.level = level;
		data.leveled = leveled;
		data.gold = gold;
		data.nextLevel = nextLevel;
		data.experience = experience;
		data.hitpoints = hitpoints;
		data.currentHitpoints = currentHitpoints;
		data.mana = mana;
		data.currentMana = currentMana;
		data.strength = strength;
		data.endurance = endurance;
		data.agility = agility;
		data.magic = magic;
		data.dungeonLevel = dungeonLevel;
		data.maxDungeonLevel = maxDungeonLevel;
		data.statPoints = statPoints;
		data.skillPoints = skillPoints;
		data.skillSlotCount = skillSlotCount;
		data.healthRegenPoints = healthRegenPoints;
		data.manaRegenPoints = manaRegenPoints;
		data.facing = facing;
		data.inventory = inventory.clone();
		data.equipment = equipment.clone();
		data.quickslot = quickslot.clone();
		data.skills = skills.clone();
		data.skillSlots= skillSlots.clone();
		data.afflictions = afflictions;
		data.isCharged = isCharged;
		data.hasLeveled = hasLeveled;
		
		return data;
	}
}
