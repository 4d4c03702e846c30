/*
 * Holds the state of one creature and builds new ones from a static per-species table.
 * createCreature takes a creature type and a level, walks that type's ladder of five species to
 * pick a tier and a display name, then rolls hitpoints and works out armor from the chosen table
 * entry. Each instance keeps two positions: an integer tile (x, y) changed by move and
 * setPosition, and a float map position that updateOffset eases from currentMapX/Y toward the
 * mapX/mapY destination set by moveTo. Turns are paced by an action counter that expendAction
 * drains by speed, canPerformAction tests and resetAction refills; freeze, slow and stun change
 * that draining until updateStatus clears them. A three-slot item inventory and a static ID
 * counter make up the rest of the state.
 */
package EllaLor.App;

import java.io.Serializable;
import java.util.Random;

/**
 * Serializable, so a whole instance can be written out with its timers, flags and inventory array.
 * The static creatureTable and currentID are not part of that form: the table is rebuilt by the
 * static block when the class loads, and the counter has to be put back with setCurrentID.
 */
public class Creature implements Serializable {
  /**
   * Java serialization compares this value when reading. Changing it makes creatures saved under
   * the old value fail to load with InvalidClassException.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Value the action counter refills to. Unslowed, a creature of speed s needs ceil(40 / s)
   * expendAction calls before canPerformAction is true. For example, speed 4 needs 10 calls and
   * speed 5 needs 8.
   */
  public static final int ACTION_COUNT = 40;

  /**
   * Number of inventory slots. Every inventory loop runs 0 to INVENTORY_SIZE - 1, and the array is
   * sized from it, so changing it changes capacity everywhere at once.
   */
  public static final int INVENTORY_SIZE = 3;

  /**
   * Values meant for creatureState. setState stores any int without checking it against these.
   * Nothing in this class changes the state by itself, not even when damage brings hitpoints to 0.
   */
  public static final int STATE_MOVE = 0;
  public static final int STATE_ATTACK = 1;
  public static final int STATE_DYING = 2;
  public static final int STATE_DEAD = 3;

  /**
   * Creature types select a species ladder in createCreature. The switch handles each of 0 through
   * 12; a value it does not match, CREATURE_SIZE included, falls through without setting a
   * species.
   */
  public static final int CREATURE_CAVE_SPIDER = 0;
  public static final int CREATURE_FUNGAL_BALL = 1;
  public static final int CREATURE_GIANT_RAT = 2;
  public static final int CREATURE_GOBLIN = 3;
  public static final int CREATURE_HOBGOBLIN = 4;
  public static final int CREATURE_LICH = 5;
  public static final int CREATURE_MUSHROOM_MAN = 6;
  public static final int CREATURE_ORC = 7;
  public static final int CREATURE_SKELETON = 8;
  public static final int CREATURE_UNDEAD_MAGE = 9;
  public static final int CREATURE_WORG = 10;
  public static final int CREATURE_WRAITH = 11;
  public static final int CREATURE_ZOMBIE = 12;
  /**
   * Count of creature types, one past the last. It is not itself a valid type for createCreature.
   */
  public static final int CREATURE_SIZE = 13;

  /**
   * Species constants are indexes into creatureTable, grouped five per creature type from weakest
   * to strongest. createCreature compares against the next tier's entry, so each group has to stay
   * contiguous and in ladder order.
   */
  public static final int SPECIES_CAVE_SPAWNLING = 0;
  public static final int SPECIES_CAVE_SPIDER = 1;
  public static final int SPECIES_HAIRY_CAVE_SPIDER = 2;
  public static final int SPECIES_VENOMOUS_CAVE_SPIDER = 3;
  public static final int SPECIES_DEADLY_CAVE_SPIDER = 4;

  public static final int SPECIES_FUNGAL_SPORE = 5;
  public static final int SPECIES_GASEOUS_SPORE = 6;
  public static final int SPECIES_FUNGAL_BALL = 7;
  public static final int SPECIES_UNSTABLE_GASEOUS_BALL = 8;
  public static final int SPECIES_EXPLOSIVE_FUNGAL_BALL = 9;

  /**
   * 11 is declared before 10, but only the values matter. The table is filled by constant and the
   * rat ladder starts from SPECIES_SCAVENGER_RAT (10), so the rat tiers still run 10 to 14.
   */
  public static final int SPECIES_LARGE_RAT = 11;
  public static final int SPECIES_SCAVENGER_RAT = 10;
  public static final int SPECIES_GIANT_RAT = 12;
  public static final int SPECIES_DISEASED_RAT = 13;
  public static final int SPECIES_CORPSE_FEEDER = 14;

  public static final int SPECIES_GOBLIN_WHELP = 15;
  public static final int SPECIES_GOBLIN_WORKER = 16;
  public static final int SPECIES_GOBLIN = 17;
  public static final int SPECIES_GOBLIN_FIGHTER = 18;
  public static final int SPECIES_GOBLIN_WARRIOR = 19;

  public static final int SPECIES_HOBGOBLIN_LABORER = 20;
  public static final int SPECIES_HOBGOBLIN = 21;
  public static final int SPECIES_HOBGOBLIN_BRAWLER = 22;
  public static final int SPECIES_HOBGOBLIN_MANIAC = 23;
  public static final int SPECIES_HOBGOBLIN_WARRIOR = 24;

  public static final int SPECIES_SPORELING = 25;
  public static final int SPECIES_SMALL_CAP = 26;
  public static final int SPECIES_MUSHROOM_MAN = 27;
  public static final int SPECIES_FUNGAL_FIGHTER = 28;
  public static final int SPECIES_TOXIC_MUSHROOM_MAN = 29;

  public static final int SPECIES_ORC = 30;
  public static final int SPECIES_ORC_BRAWLER = 31;
  public static final int SPECIES_ORC_FIGHTER = 32;
  public static final int SPECIES_ORC_WARRIOR = 33;
  public static final int SPECIES_ORC_CHAMPION = 34;

  public static final int SPECIES_BRITTLE_BONES = 35;
  public static final int SPECIES_SKELETON_SLAVE = 36;
  public static final int SPECIES_SKELETON = 37;
  public static final int SPECIES_ORCISH_SKELETON = 38;
  public static final int SPECIES_SKELETON_KNIGHT = 39;

  public static final int SPECIES_WORG_PUP = 40;
  public static final int SPECIES_WORG = 41;
  public static final int SPECIES_BLACK_WORG = 42;
  public static final int SPECIES_RABID_WORG = 43;
  public static final int SPECIES_NIGHTMARE_WORG = 44;

  public static final int SPECIES_ROTTING_CORPSE = 45;
  public static final int SPECIES_WALKING_DEAD = 46;
  public static final int SPECIES_ZOMBIE = 47;
  public static final int SPECIES_ZOMBIE_WARRIOR = 48;
  public static final int SPECIES_VORACIOUS_EATER = 49;

  public static final int SPECIES_ROTTING_MAGE = 50;
  public static final int SPECIES_UNDEAD_MAGE = 51;
  public static final int SPECIES_DEATHLY_CASTER = 52;
  public static final int SPECIES_DEATH_WEAVER = 53;
  public static final int SPECIES_UNDEAD_ARCHMAGE = 54;

  public static final int SPECIES_WHISPERER = 55;
  public static final int SPECIES_GHOST = 56;
  public static final int SPECIES_GHASTLY_VISAGE = 57;
  public static final int SPECIES_POSSESSOR = 58;
  public static final int SPECIES_WRAITH = 59;

  /**
   * Length of creatureTable. The static block assigns exactly one entry to each index from 0 to
   * 59, so no slot is left null.
   */
  public static final int SPECIES_SIZE = 60;

  /**
   * One CreatureInfo per species, each pairing a CreatureStats with that species' CreatureAttack
   * list. createCreature reads only the stats part: level for the ladder thresholds,
   * startHitpoints and endHitpoints for the hitpoint roll, and speed, armor, sight and sense,
   * which are copied across.
   */
  static CreatureInfo[] creatureTable = new CreatureInfo[SPECIES_SIZE];

  static {
    // Entries are assigned by species constant, so the order of these statements does not matter.
    // Within one creature type, the stats.level values of tiers two to five act as rising
    // thresholds for createCreature. If a later tier's level were not above the one before, the
    // tier in between could never be chosen.
    creatureTable[SPECIES_CAVE_SPAWNLING] =
        new CreatureInfo(
            new CreatureStats(1, 5, 10, 5, 1, 2, 1),
            CreatureAttack.createAttack(1, 1, 1.0f, 1, 10, 30));
    creatureTable[SPECIES_CAVE_SPIDER] =
        new CreatureInfo(
            new CreatureStats(6, 10, 20, 5, 2, 2, 2),
            CreatureAttack.createAttack(1, 1, 0.7f, 1, 20, 35),
            CreatureAttack.createStatus(26, 1, 0.3f, 2, true, false, false, false, false, false, false, false, false, -1, 0));
    creatureTable[SPECIES_HAIRY_CAVE_SPIDER] =
        new CreatureInfo(
            new CreatureStats(11, 20, 30, 5, 4, 2, 3),
            CreatureAttack.createAttack(1, 1, 0.5f, 1, 50, 80),
            CreatureAttack.createStatus(27, 0, 0.2f, 1, false, false, false, false, false, false, false, false, true, 0, 1),
            CreatureAttack.createStatus(26, 1, 0.3f, 2, true, false, false, false, false, false, false, false, false, -1, 0));
    creatureTable[SPECIES_VENOMOUS_CAVE_SPIDER] =
        new CreatureInfo(
            new CreatureStats(20, 30, 40, 5, 8, 3, 5),
            CreatureAttack.createAttack(1, 1, 0.6f, 1, 100, 150),
            CreatureAttack.createDot(9, 1, 0.4f, 1, 25, 20, 1));
    creatureTable[SPECIES_DEADLY_CAVE_SPIDER] =
        new CreatureInfo(
            new CreatureStats(40, 40, 50, 5, 16, 4, 10),
            CreatureAttack.createAttack(1, 1, 0.5f, 1, 300, 600),
            CreatureAttack.createStatus(26, 1, 0.2f, 2, true, false, false, false, false, false, false, false, false, -1, 0),
            CreatureAttack.createStatus(27, 0, 0.1f, 1, false, false, false, false, false, false, false, false, true, 0, 5),
            CreatureAttack.createDot(9, 1, 0.2f, 1, 30, 40, 1));
    creatureTable[SPECIES_FUNGAL_SPORE] =
        new CreatureInfo(
            new CreatureStats(1, 10, 15, 2, 3, 1, 1),
            CreatureAttack.createAttack(8, 1, 1.0f, 1, 10, 30));
    creatureTable[SPECIES_GASEOUS_SPORE] =
        new CreatureInfo(
            new CreatureStats(6, 15, 25, 2, 6, 1, 1),
            CreatureAttack.createAttack(8, 1, 0.7f, 1, 20, 35),
            CreatureAttack.createAOEDot(28, 0, 0.3f, 1, 15, 10, 1, 2));
    creatureTable[SPECIES_FUNGAL_BALL] =
        new CreatureInfo(
            new CreatureStats(11, 25, 35, 2, 12, 1, 1),
            CreatureAttack.createAttack(0, 1, 0.5f, 1, 20, 50),
            CreatureAttack.createAOEDot(29, 0, 0.3f, 1, 5, 40, 1, 1),
            CreatureAttack.createStatus(30, 1, 0.2f, 1, false, false, true, false, false, false, false, false, false, -1, 0));
    creatureTable[SPECIES_UNSTABLE_GASEOUS_BALL] =
        new CreatureInfo(
            new CreatureStats(20, 35, 45, 2, 24, 1, 1),
            CreatureAttack.createAOEDot(28, 0, 0.9f, 1, 15, 100, 1, 2),
            CreatureAttack.createStatusAttack(10, 0, 0.1f, 1, 200, 400, false, false, false, false, false, false, false, true, false, -1, 0));
    creatureTable[SPECIES_EXPLOSIVE_FUNGAL_BALL] =
        new CreatureInfo(
            new CreatureStats(40, 45, 55, 2, 48, 1, 1),
            CreatureAttack.createAttack(0, 1, 0.8f, 1, 20, 50),
            CreatureAttack.createStatusAttack(10, 0, 0.2f, 1, 200, 400, false, false, false, false, false, false, false, true, false, -1, 0));
    creatureTable[SPECIES_SCAVENGER_RAT] =
        new CreatureInfo(
            new CreatureStats(1, 10, 15, 5, 3, 3, 3),
            CreatureAttack.createAttack(1, 1, 1.0f, 1, 10, 20));
    creatureTable[SPECIES_LARGE_RAT] =
        new CreatureInfo(
            new CreatureStats(6, 30, 40, 5, 6, 3, 3),
            CreatureAttack.createAttack(1, 1, 1.0f, 1, 35, 40));
    creatureTable[SPECIES_GIANT_RAT] =
        new CreatureInfo(
            new CreatureStats(11, 50, 60, 5, 12, 3, 3),
            CreatureAttack.createAttack(1, 1, 1.0f, 1, 70, 90));
    creatureTable[SPECIES_DISEASED_RAT] =
        new CreatureInfo(
            new CreatureStats(20, 60, 70, 5, 24, 3, 3),
            CreatureAttack.createAttack(1, 1, 0.9f, 1, 100, 150),
            CreatureAttack.createStatusAttack(31, 1, 0.1f, 1, 25, 30, false, false, false, true, false, false, false, false, false, -1, 0));
    creatureTable[SPECIES_CORPSE_FEEDER] =
        new CreatureInfo(
            new CreatureStats(40, 70, 80, 5, 48, 3, 3),
            CreatureAttack.createAttack(1, 1, 0.6f, 1, 200, 500),
            CreatureAttack.createStatusAttack(31, 1, 0.2f, 1, 50, 100, false, false, false, true, false, false, false, false, false, -1, 0),
            CreatureAttack.createAttack(62, 2, 0.2f, 1, 200, 500));
    creatureTable[SPECIES_GOBLIN_WHELP] =
        new CreatureInfo(
            new CreatureStats(1, 10, 15, 10, 0, 3, 3),
            CreatureAttack.createAttack(2, 1, 0.7f, 1, 10, 15),
            CreatureAttack.createStatus(33, 1, 0.3f, 1, false, false, false, false, false, true, false, false, false, -1, 0));
    creatureTable[SPECIES_GOBLIN_WORKER] =
        new CreatureInfo(
            new CreatureStats(6, 30, 40, 10, 1, 3, 3),
            CreatureAttack.createAttack(2, 1, 0.7f, 1, 35, 40),
            CreatureAttack.createStatusAttack(34, 1, 0.3f, 2, 60, 100, false, true, false, false, false, false, false, false, false, -1, 0));
    creatureTable[SPECIES_GOBLIN] =
        new CreatureInfo(
            new CreatureStats(11, 50, 60, 4, 10, 4, 3),
            CreatureAttack.createAttack(5, 1, 0.5f, 1, 100, 120),
            CreatureAttack.createPushbackAttack(4, 1, 0.3f, 1, 80, 110, 1, false, false),
            CreatureAttack.createStatusAttack(2, 1, 0.2f, 1, 70, 100, false, true, false, false, false, false, false, false, false, -1, 0));
    creatureTable[SPECIES_GOBLIN_FIGHTER] =
        new CreatureInfo(
            new CreatureStats(20, 60, 70, 5, 40, 5, 4),
            CreatureAttack.createAttack(5, 1, 0.6f, 1, 130, 180),
            CreatureAttack.createPushbackAttack(4, 1, 0.25f, 1, 80, 120, 1, false, false),
            CreatureAttack.createAttack(36, 1, 0.1f, 3, 200, 300),
            CreatureAttack.createAttack(35, 0, 0.5f, 1, 0, 0));
    creatureTable[SPECIES_GOBLIN_WARRIOR] =
        new CreatureInfo(
            new CreatureStats(40, 70, 80, 5, 60, 6, 5),
            CreatureAttack.createAttack(5, 5, 0.85f, 1, 350, 500),
            CreatureAttack.createAttack(36, 1, 0.1f, 3, 900, 1500),
            CreatureAttack.createAttack(35, 0, 0.5f, 1, 0, 0));
    creatureTable[SPECIES_HOBGOBLIN_LABORER] =
        new CreatureInfo(
            new CreatureStats(1, 15, 20, 5, 0, 3, 3),
            CreatureAttack.createAttack(2, 1, 0.8f, 1, 10, 15),
            CreatureAttack.createStatus(38, 1, 0.2f, 1, false, false, false, false, true, false, false, false, false, -1, 0));
    creatureTable[SPECIES_HOBGOBLIN] =
        new CreatureInfo(
            new CreatureStats(6, 20, 30, 5, 1, 3, 3),
            CreatureAttack.createAttack(6, 1, 1.0f, 1, 40, 60));
    creatureTable[SPECIES_HOBGOBLIN_BRAWLER] =
        new CreatureInfo(
            new CreatureStats(11, 80, 100, 5, 15, 5, 8),
            CreatureAttack.createStatusAttack(2, 1, 0.4f, 1, 70, 100, false, true, false, false, false, false, false, false, false, -1, 0),
            CreatureAttack.createPushbackAttack(4, 1, 0.25f, 1, 80, 110, 1, false, false),
            CreatureAttack.createPushbackAttack(3, 1, 0.2f, 1, 100, 120, 1, true, false),
            CreatureAttack.createPushbackAttack(37, 1, 0.05f, 1, 180, 220, 2, false, true),
            CreatureAttack.createStatus(39, 1, 0.1f, 1, false, false, false, false, false, false, false, false, false, -1, 0));
    creatureTable[SPECIES_HOBGOBLIN_MANIAC] =
        new CreatureInfo(
            new CreatureStats(20, 30, 35, 15, 5, 4, 2),
            CreatureAttack.createAttack(6, 1, 0.55f, 1, 130, 180),
            CreatureAttack.createAttack(40, 0, 0.4f, 1, 80, 200),
            CreatureAttack.create(41, 1, 0.05f, 1, 500, 1000, 0, 0, 0, 2, 0, 0.0f, 0.0f, false, false, false, false, false, false, false, true, false, -1, 0));
    creatureTable[SPECIES_HOBGOBLIN_WARRIOR] =
        new CreatureInfo(
            new CreatureStats(40, 70, 80, 6, 60, 8, 5),
            CreatureAttack.createAttack(6, 1, 0.7f, 1, 250, 450),
            CreatureAttack.createAttack(42, 1, 0.3f, 2, 150, 200));
    creatureTable[SPECIES_SPORELING] =
        new CreatureInfo(
            new CreatureStats(1, 20, 50, 10, 0, 3, 3),
            CreatureAttack.createAttack(2, 1, 1.0f, 1, 30, 40));
    creatureTable[SPECIES_SMALL_CAP] =
        new CreatureInfo(
            new CreatureStats(15, 40, 65, 10, 1, 3, 3),
            CreatureAttack.createAttack(2, 1, 1.0f, 1, 60, 75));
    creatureTable[SPECIES_MUSHROOM_MAN] =
        new CreatureInfo(
            new CreatureStats(30, 50, 85, 3, 15, 5, 8),
            CreatureAttack.createAttack(2, 1, 0.6f, 1, 100, 200),
            CreatureAttack.createDot(29, 1, 0.2f, 1, 5, 30, 1),
            CreatureAttack.createDot(45, 1, 0.1f, 1, 5, 40, 10),
            CreatureAttack.createAttack(43, 3, 0.1f, 3, 50, 100));
    creatureTable[SPECIES_FUNGAL_FIGHTER] =
        new CreatureInfo(
            new CreatureStats(45, 60, 100, 5, 5, 4, 2),
            CreatureAttack.createStatusAttack(2, 1, 0.5f, 1, 200, 250, false, true, false, false, false, false, false, false, false, -1, 0),
            CreatureAttack.createPushbackAttack(4, 1, 0.2f, 1, 300, 400, 1, true, false),
            CreatureAttack.createPushbackAttack(3, 1, 0.15f, 1, 800, 1500, 2, true, false),
            CreatureAttack.createAttack(46, 1, 0.05f, 3, 2000, 4000),
            CreatureAttack.createAttack(43, 3, 0.1f, 3, 100, 200));
    creatureTable[SPECIES_TOXIC_MUSHROOM_MAN] =
        new CreatureInfo(
            new CreatureStats(60, 95, 150, 5, 60, 8, 5),
            CreatureAttack.createAttack(2, 1, 0.5f, 1, 500, 1000),
            CreatureAttack.createDot(29, 1, 0.2f, 1, 5, 65, 1),
            CreatureAttack.createDot(45, 1, 0.1f, 1, 5, 75, 10),
            CreatureAttack.createAttack(43, 3, 0.1f, 3, 500, 600),
            CreatureAttack.createStatus(47, 0, 0.1f, 3, false, false, false, false, false, false, false, false, true, 6, 30));
    creatureTable[SPECIES_ORC] =
        new CreatureInfo(
            new CreatureStats(1, 20, 50, 5, 2, 3, 3),
            CreatureAttack.createAttack(2, 1, 0.5f, 1, 20, 40),
            CreatureAttack.createAttack(6, 1, 0.5f, 1, 50, 100));
    creatureTable[SPECIES_ORC_BRAWLER] =
        new CreatureInfo(
            new CreatureStats(20, 40, 65, 12, 5, 3, 3),
            CreatureAttack.createAttack(2, 1, 0.3f, 1, 70, 100),
            CreatureAttack.createPushbackAttack(4, 1, 0.25f, 1, 80, 110, 1, false, false),
            CreatureAttack.createPushbackAttack(3, 1, 0.2f, 1, 100, 120, 2, true, false),
            CreatureAttack.createStatus(39, 1, 0.1f, 1, false, false, false, false, false, false, false, false, false, -1, 0),
            CreatureAttack.createStatus(48, 1, 0.1f, 1, false, false, false, false, false, true, false, false, false, -1, 0),
            CreatureAttack.createStatusAttack(49, 1, 0.05f, 1, 500, 800, false, true, false, false, false, false, false, false, false, -1, 0));
    creatureTable[SPECIES_ORC_FIGHTER] =
        new CreatureInfo(
            new CreatureStats(35, 50, 85, 5, 20, 5, 8),
            CreatureAttack.createAttack(6, 1, 0.7f, 1, 200, 300),
            CreatureAttack.createAttack(50, 1, 0.3f, 3, 300, 400));
    creatureTable[SPECIES_ORC_WARRIOR] =
        new CreatureInfo(
            new CreatureStats(55, 60, 100, 5, 40, 4, 2),
            CreatureAttack.createStatusAttack(5, 1, 0.4f, 1, 400, 500, false, true, false, false, false, false, false, false, false, -1, 0),
            CreatureAttack.createAttack(6, 1, 0.2f, 1, 600, 700),
            CreatureAttack.createAttack(51, 1, 0.1f, 1, 800, 1500),
            CreatureAttack.createAttack(52, 1, 0.3f, 3, 300, 400));
    creatureTable[SPECIES_ORC_CHAMPION] =
        new CreatureInfo(
            new CreatureStats(70, 95, 150, 5, 50, 8, 5),
            CreatureAttack.createStatusAttack(5, 1, 0.4f, 1, 600, 1200, false, true, false, false, false, false, false, false, false, -1, 0),
            CreatureAttack.createAttack(6, 1, 0.2f, 1, 1000, 1500),
            CreatureAttack.createAttack(51, 1, 0.1f, 1, 2000, 3000),
            CreatureAttack.createAttack(52, 1, 0.2f, 3, 500, 600),
            CreatureAttack.createStatus(39, 1, 0.05f, 1, false, false, false, false, false, false, false, false, false, -1, 0),
            CreatureAttack.createAttack(53, 1, 0.05f, 1, 5000, 5000));
    creatureTable[SPECIES_BRITTLE_BONES] =
        new CreatureInfo(
            new CreatureStats(1, 5, 10, 3, 0, 3, 3),
            CreatureAttack.createAttack(2, 1, 1.0f, 1, 2, 6));
    creatureTable[SPECIES_SKELETON_SLAVE] =
        new CreatureInfo(
            new CreatureStats(5, 10, 20, 3, 3, 3, 3),
            CreatureAttack.createAttack(2, 1, 0.8f, 1, 15, 35),
            CreatureAttack.createAttack(54, 1, 0.2f, 3, 13, 25));
    creatureTable[SPECIES_SKELETON] =
        new CreatureInfo(
            new CreatureStats(15, 20, 30, 5, 20, 5, 8),
            CreatureAttack.createAttack(6, 1, 0.65f, 1, 40, 60),
            CreatureAttack.createPushbackAttack(4, 1, 0.3f, 1, 25, 40, 1, true, false),
            CreatureAttack.createAttack(55, 1, 0.05f, 3, 50, 85));
    creatureTable[SPECIES_ORCISH_SKELETON] =
        new CreatureInfo(
            new CreatureStats(40, 80, 100, 5, 10, 4, 2),
            CreatureAttack.createStatusAttack(2, 1, 0.2f, 1, 50, 100, false, true, false, false, false, false, false, false, false, -1, 0),
            CreatureAttack.createPushbackAttack(4, 1, 0.3f, 1, 150, 185, 1, true, false),
            CreatureAttack.createPushbackAttack(3, 1, 0.2f, 1, 200, 235, 2, true, false),
            CreatureAttack.createAttack(56, 1, 0.05f, 3, 500, 1000));
    creatureTable[SPECIES_SKELETON_KNIGHT] =
        new CreatureInfo(
            new CreatureStats(70, 70, 90, 5, 150, 8, 5),
            CreatureAttack.createAttack(6, 1, 0.4f, 1, 300, 460),
            CreatureAttack.createAttack(51, 1, 0.1f, 1, 400, 550),
            CreatureAttack.createStatusAttack(5, 1, 0.2f, 1, 200, 250, false, true, false, false, false, false, false, false, false, -1, 0),
            CreatureAttack.createAttack(54, 1, 0.3f, 3, 100, 200));
    creatureTable[SPECIES_WORG_PUP] =
        new CreatureInfo(
            new CreatureStats(1, 20, 50, 5, 5, 3, 3),
            CreatureAttack.createAttack(1, 1, 0.1f, 1, 10, 20));
    creatureTable[SPECIES_WORG] =
        new CreatureInfo(
            new CreatureStats(5, 40, 60, 5, 15, 3, 3),
            CreatureAttack.createAttack(1, 1, 0.5f, 1, 25, 35),
            CreatureAttack.createAttack(57, 1, 0.4f, 1, 25, 35),
            CreatureAttack.createPushbackAttack(58, 1, 0.1f, 1, 20, 200, 1, false, true));
    creatureTable[SPECIES_BLACK_WORG] =
        new CreatureInfo(
            new CreatureStats(15, 50, 70, 7, 30, 5, 8),
            CreatureAttack.createAttack(57, 1, 0.5f, 1, 60, 85),
            CreatureAttack.createStatusAttack(1, 1, 0.4f, 1, 55, 75, false, false, false, true, false, false, false, false, false, -1, 0),
            CreatureAttack.createPushbackAttack(58, 1, 0.1f, 1, 40, 600, 1, false, true));
    creatureTable[SPECIES_RABID_WORG] =
        new CreatureInfo(
            new CreatureStats(40, 60, 80, 8, 60, 4, 2),
            CreatureAttack.createAttack(57, 1, 0.4f, 1, 100, 150),
            CreatureAttack.createStatusAttack(1, 1, 0.4f, 1, 85, 130, false, false, false, true, false, false, false, false, false, -1, 0),
            CreatureAttack.createPushbackAttack(58, 1, 0.1f, 1, 60, 1200, 1, false, true),
            CreatureAttack.createStatusAttack(60, 1, 0.1f, 1, 1500, 2000, false, false, false, true, false, false, false, true, false, -1, 0));
    creatureTable[SPECIES_NIGHTMARE_WORG] =
        new CreatureInfo(
            new CreatureStats(80, 150, 250, 9, 120, 8, 5),
            CreatureAttack.createAttack(57, 1, 0.5f, 1, 2500, 3500),
            CreatureAttack.createStatusAttack(1, 1, 0.2f, 1, 2000, 3250, false, false, false, true, false, false, false, false, false, -1, 0),
            CreatureAttack.createPushbackAttack(58, 1, 0.1f, 1, 1000, 10000, 1, false, true),
            CreatureAttack.createAttack(61, 3, 0.2f, 1, 0, 0));
    creatureTable[SPECIES_ROTTING_CORPSE] =
        new CreatureInfo(
            new CreatureStats(1, 5, 10, 3, 0, 3, 3),
            CreatureAttack.createAttack(1, 1, 0.7f, 1, 3, 10),
            CreatureAttack.createAttack(62, 3, 0.3f, 3, 3, 10));
    creatureTable[SPECIES_WALKING_DEAD] =
        new CreatureInfo(
            new CreatureStats(5, 20, 30, 3, 1, 3, 3),
            CreatureAttack.createStatusAttack(1, 1, 0.55f, 1, 30, 55, false, false, false, true, false, false, false, false, false, -1, 0),
            CreatureAttack.createAttack(62, 3, 0.4f, 3, 20, 30),
            CreatureAttack.createStatusAttack(63, 0, 0.05f, 3, 0, 0, false, false, false, false, false, false, false, false, true, 12, 5));
    creatureTable[SPECIES_ZOMBIE] =
        new CreatureInfo(
            new CreatureStats(15, 40, 50, 4, 5, 5, 8),
            CreatureAttack.createStatusAttack(1, 1, 0.4f, 1, 100, 185, false, false, false, true, false, false, false, false, false, -1, 0),
            CreatureAttack.createDot(45, 1, 0.3f, 1, 20, 50, 5),
            CreatureAttack.createAttack(62, 3, 0.2f, 3, 40, 50),
            CreatureAttack.createStatusAttack(63, 0, 0.1f, 3, 0, 0, false, false, false, false, false, false, false, false, true, 12, 15));
    creatureTable[SPECIES_ZOMBIE_WARRIOR] =
        new CreatureInfo(
            new CreatureStats(40, 60, 80, 5, 30, 4, 2),
            CreatureAttack.createStatusAttack(1, 1, 0.4f, 1, 200, 400, false, false, false, true, false, false, false, false, false, -1, 0),
            CreatureAttack.createAttack(6, 1, 0.3f, 1, 500, 1200),
            CreatureAttack.createStatusAttack(63, 0, 0.2f, 3, 0, 0, false, false, false, false, false, false, false, false, true, 12, 40),
            CreatureAttack.createAttack(51, 1, 0.2f, 1, 800, 1500));
    creatureTable[SPECIES_VORACIOUS_EATER] =
        new CreatureInfo(
            new CreatureStats(80, 90, 120, 6, 15, 8, 5),
            CreatureAttack.createStatusAttack(1, 1, 0.3f, 1, 1000, 1500, false, false, false, true, false, false, false, false, false, -1, 0),
            CreatureAttack.create(64, 1, 0.3f, 1, 200, 5000, 20, 100, 10, 0, 0, 0.0f, 0.0f, false, false, false, true, false, false, false, false, false, -1, 0),
            CreatureAttack.createAttack(62, 3, 0.3f, 3, 200, 500),
            CreatureAttack.createStatusAttack(63, 0, 0.1f, 3, 0, 0, false, false, false, false, false, false, false, false, true, 12, 80));
    creatureTable[SPECIES_ROTTING_MAGE] =
        new CreatureInfo(
            new CreatureStats(1, 15, 20, 2, 0, 3, 3),
            CreatureAttack.createStatusAttack(5, 1, 0.3f, 1, 2, 5, false, true, false, false, false, false, false, false, false, -1, 0),
            CreatureAttack.createAttack(16, 1, 0.68f, 3, 10, 20),
            CreatureAttack.createAttack(17, 1, 0.02f, 3, 30, 35));
    creatureTable[SPECIES_UNDEAD_MAGE] =
        new CreatureInfo(
            new CreatureStats(5, 25, 40, 3, 20, 3, 3),
            CreatureAttack.createStatusAttack(5, 1, 0.2f, 1, 30, 55, false, true, false, false, false, false, false, false, false, -1, 0),
            CreatureAttack.createAttack(17, 1, 0.5f, 3, 85, 115),
            CreatureAttack.createStatusAttack(13, 1, 0.1f, 3, 65, 185, false, true, false, false, false, false, false, false, false, -1, 0),
            CreatureAttack.createDrain(15, 1, 0.2f, 3, 100, 150, 0.5f, 0.0f));
    creatureTable[SPECIES_DEATHLY_CASTER] =
        new CreatureInfo(
            new CreatureStats(15, 35, 45, 3, 30, 5, 8),
            CreatureAttack.createStatusAttack(5, 1, 0.2f, 1, 80, 110, false, true, false, false, false, false, false, false, false, -1, 0),
            CreatureAttack.createAttack(11, 1, 0.4f, 3, 100, 185),
            CreatureAttack.createStatusAttack(13, 1, 0.1f, 3, 150, 250, false, true, false, false, false, false, false, false, false, -1, 0),
            CreatureAttack.createDrain(19, 1, 0.2f, 3, 200, 250, 0.0f, 0.5f));
    creatureTable[SPECIES_DEATH_WEAVER] =
        new CreatureInfo(
            new CreatureStats(40, 60, 80, 3, 60, 4, 2),
            CreatureAttack.createStatusAttack(13, 1, 0.4f, 3, 600, 1800, false, true, false, false, false, false, false, false, false, -1, 0),
            CreatureAttack.createStatusAttack(20, 0, 0.15f, 3, 0, 0, false, false, false, false, false, false, false, false, true, 8, 7),
            CreatureAttack.createStatusAttack(20, 0, 0.15f, 3, 0, 0, false, false, false, false, false, false, false, false, true, 12, 7),
            CreatureAttack.createAttack(21, 1, 0.2f, 1, 9999, 9999));
    creatureTable[SPECIES_UNDEAD_ARCHMAGE] =
        new CreatureInfo(
            new CreatureStats(70, 80, 100, 4, 100, 8, 5),
            CreatureAttack.createAttack(11, 1, 0.3f, 3, 1000, 2500),
            CreatureAttack.createStatusAttack(13, 1, 0.3f, 3, 750, 3000, false, true, false, false, false, false, false, false, false, -1, 0),
            CreatureAttack.createDrain(22, 1, 0.1f, 3, 1000, 2500, 0.5f, 0.5f),
            CreatureAttack.createAttack(23, 1, 0.3f, 3, 3500, 3500));
    creatureTable[SPECIES_WHISPERER] =
        new CreatureInfo(
            new CreatureStats(1, 5, 10, 5, 0, 3, 3),
            CreatureAttack.createDot(24, 1, 1.0f, 3, 2, 10, 1));
    creatureTable[SPECIES_GHOST] =
        new CreatureInfo(
            new CreatureStats(5, 20, 30, 5, 0, 3, 3),
            CreatureAttack.createDot(24, 1, 0.5f, 3, 2, 37, 1),
            CreatureAttack.createDrain(22, 1, 0.5f, 1, 25, 100, 0.5f, 0.5f));
    creatureTable[SPECIES_GHASTLY_VISAGE] =
        new CreatureInfo(
            new CreatureStats(15, 40, 50, 7, 1, 5, 8),
            CreatureAttack.createDot(24, 1, 0.4f, 3, 2, 175, 1),
            CreatureAttack.createDrain(22, 1, 0.4f, 1, 100, 400, 0.5f, 0.5f),
            CreatureAttack.createStatus(25, 1, 0.2f, 1, false, false, false, false, false, true, false, false, false, -1, 0));
    creatureTable[SPECIES_POSSESSOR] =
        new CreatureInfo(
            new CreatureStats(40, 60, 80, 8, 2, 4, 2),
            CreatureAttack.createDot(24, 1, 0.4f, 3, 5, 250, 1),
            CreatureAttack.createDrain(22, 1, 0.3f, 1, 600, 2400, 0.5f, 0.5f),
            CreatureAttack.createAttack(66, 2, 0.3f, 1, 0, 0));
    creatureTable[SPECIES_WRAITH] =
        new CreatureInfo(
            new CreatureStats(80, 90, 120, 9, 3, 8, 5),
            CreatureAttack.createDot(24, 1, 0.4f, 3, 5, 1000, 1),
            CreatureAttack.createDrain(22, 1, 0.3f, 1, 1000, 5000, 0.5f, 0.5f),
            CreatureAttack.createStatusDot(67, 1, 0.1f, 1, 10, 500, 1, false, false, false, false, false, false, false, true, false, -1, 0));

  }

  /**
   * Shared counter for createCreature. It holds the next ID to hand out and is bumped once per
   * creature. Being static, it is not saved with any instance, so after loading, setCurrentID must
   * be given a value past every ID in use or new creatures may repeat IDs.
   */
  private static int currentID = 0;

  /**
   * Set only by createCreature. A Creature built with the bare constructor keeps 0, the same ID
   * the first created creature gets when the counter starts at 0.
   */
  private int creatureID = 0;
  private int creatureType;
  private String name;
  /**
   * Not set by createCreature. It stays 0 until setImage is called.
   */
  private int image;
  private int species;
  /**
   * Requested level as passed to createCreature. It scales hitpoints and takes part in the armor
   * difference; it is not clamped to the chosen species' range.
   */
  private int level = 1;
  /**
   * Maximum hitpoints. damage clamps currentHitpoints between 0 and this; setHitpoints and powerUp
   * reset both values together.
   */
  private int hitpoints;
  private int currentHitpoints;
  /**
   * Amount expendAction removes from actionCount per call, or half of it rounded up when slowed.
   * Higher speed means fewer calls between actions.
   */
  private int speed;
  /**
   * Species armor adjusted by the level difference in createCreature, so two creatures of the same
   * species can differ.
   */
  private int armor;
  private int dungeonLevel;
  private int sight;
  private int sense;

  /**
   * Integer tile coordinates. North is y - 1 and south is y + 1 throughout this class, so y grows
   * southward.
   */
  private int x = 0;
  private int y = 0;
  /**
   * Stored by setTarget and returned by the getters. Nothing else in this class reads them.
   */
  private int targetX = 0;
  private int targetY = 0;
  /**
   * Current float map position, the one getMapX/getMapY return. updateOffset moves it toward
   * mapX/mapY; only setMapPosition sets it directly.
   */
  private float currentMapX = 0.0f;
  private float currentMapY = 0.0f;
  /**
   * Destination for the map position, set by moveTo and setMapPosition and returned by
   * getDestinationX/Y.
   */
  private float mapX = 0.0f;
  private float mapY = 0.0f;

  /**
   * Starts at STATE_MOVE; only setState changes it.
   */
  private int creatureState = STATE_MOVE;
  /**
   * Timestamps stored for callers. This class never compares them against anything, so their units
   * are whatever the caller passes in.
   */
  private long lastAttack = 0;
  private long lastDamage = 0;
  private long lastMove = 0;
  private long deathTime = 0;
  /**
   * Starts full, so a fresh creature must spend a full ACTION_COUNT through expendAction before
   * its first action.
   */
  private int actionCount = ACTION_COUNT;

  private boolean isSelected = false;
  private boolean isBoss = false;

  /**
   * Each flag is paired with the timestamp above it. The flag is what expendAction and the
   * isFrozen, isSlowed and isStunned checks read. The timestamp matters only to updateStatus,
   * which compares it against the current time to clear the flag.
   */
  private long lastFrozen = 0;
  private boolean isFrozen = false;
  private long lastSlowed = 0;
  private boolean isSlowed = false;
  private long lastStunned = 0;
  private boolean isStunned = false;

  /**
   * Fixed-size slots where null means empty. Methods address slots by index, and gaps are allowed;
   * an item can sit in slot 2 while slot 0 is empty.
   */
  private Item[] inventory = new Item[INVENTORY_SIZE];

  /**
   * The loop only restates Java's default of null for a new array. Stats, species and ID are not
   * set here, so a creature built this way has 0 hitpoints and reports isDead until setHitpoints
   * is called.
   */
  public Creature() {
    for (int i = 0; i < INVENTORY_SIZE; i++) {
      inventory[i] = null;
    }
  }

  /**
   * Builds a ready creature. It takes an ID, sets type and level, picks a species and name from
   * the type's ladder, then rolls hitpoints and copies the species stats. Nothing checks level, so
   * 0 yields 0 hitpoints and a creature that isDead reports as dead at once.
   */
  public static Creature createCreature(int creatureType, int level) {
    // The random source is used for one draw only, the hitpoint roll.
    Random rand = StaticRandom.getRandom();
    Creature creature = new Creature();
    StringBuilder builder = new StringBuilder();

    // Post-increment: the creature gets the counter's current value and the counter moves on. The
    // first creature from a zero counter gets ID 0, and getCurrentID then reads 1, the next ID to
    // be handed out.
    creature.creatureID = currentID++;
    creature.creatureType = creatureType;
    creature.level = level;

    // pick species and name by level
    switch (creatureType) {
      // Each ladder tests the level against the stats.level of the next tier up, in order, and
      // keeps the highest tier whose threshold the level has reached. With thresholds of 6, 11, 20
      // and 40 for tiers two to five, level 15 passes 15 < 6? no, 15 < 11? no, 15 < 20? yes, so it
      // gets the third tier. Any level below the second threshold, including 0 or negative, gets
      // the first tier.
      case CREATURE_CAVE_SPIDER:
        if (level < creatureTable[SPECIES_CAVE_SPIDER].stats.level) {
          creature.species = SPECIES_CAVE_SPAWNLING;
          builder.append("Cave Spawnling");
        } else if (level < creatureTable[SPECIES_HAIRY_CAVE_SPIDER].stats.level) {
          creature.species = SPECIES_CAVE_SPIDER;
          builder.append("Cave Spider");
        } else if (level < creatureTable[SPECIES_VENOMOUS_CAVE_SPIDER].stats.level) {
          creature.species = SPECIES_HAIRY_CAVE_SPIDER;
          builder.append("Hairy Cave Spider");
        } else if (level < creatureTable[SPECIES_DEADLY_CAVE_SPIDER].stats.level) {
          creature.species = SPECIES_VENOMOUS_CAVE_SPIDER;
          builder.append("Venomous Cave Spider");
        } else {
          creature.species = SPECIES_DEADLY_CAVE_SPIDER;
          builder.append("Deadly Cave Spider");
        }
        break;
      case CREATURE_FUNGAL_BALL:
        if (level < creatureTable[SPECIES_GASEOUS_SPORE].stats.level) {
          creature.species = SPECIES_FUNGAL_SPORE;
          builder.append("Fungal Spore");
        } else if (level < creatureTable[SPECIES_FUNGAL_BALL].stats.level) {
          creature.species = SPECIES_GASEOUS_SPORE;
          builder.append("Gaseous Spore");
        } else if (level < creatureTable[SPECIES_UNSTABLE_GASEOUS_BALL].stats.level) {
          creature.species = SPECIES_FUNGAL_BALL;
          builder.append("Fungal Ball");
        } else if (level < creatureTable[SPECIES_EXPLOSIVE_FUNGAL_BALL].stats.level) {
          creature.species = SPECIES_UNSTABLE_GASEOUS_BALL;
          builder.append("Unstable Gaseous Ball");
        } else {
          creature.species = SPECIES_EXPLOSIVE_FUNGAL_BALL;
          builder.append("Explosive Fungal Ball");
        }
        break;
      case CREATURE_GIANT_RAT:
        if (level < creatureTable[SPECIES_LARGE_RAT].stats.level) {
          creature.species = SPECIES_SCAVENGER_RAT;
          builder.append("Scavenger Rat");
        } else if (level < creatureTable[SPECIES_GIANT_RAT].stats.level) {
          creature.species = SPECIES_LARGE_RAT;
          builder.append("Large Rat");
        } else if (level < creatureTable[SPECIES_DISEASED_RAT].stats.level) {
          creature.species = SPECIES_GIANT_RAT;
          builder.append("Giant Rat");
        } else if (level < creatureTable[SPECIES_CORPSE_FEEDER].stats.level) {
          creature.species = SPECIES_DISEASED_RAT;
          builder.append("Diseased Rat");
        } else {
          creature.species = SPECIES_CORPSE_FEEDER;
          builder.append("Corpse Feeder");
        }
        break;
      case CREATURE_GOBLIN:
        if (level < creatureTable[SPECIES_GOBLIN_WORKER].stats.level) {
          creature.species = SPECIES_GOBLIN_WHELP;
          builder.append("Goblin Whelp");
        } else if (level < creatureTable[SPECIES_GOBLIN].stats.level) {
          creature.species = SPECIES_GOBLIN_WORKER;
          builder.append("Goblin Worker");
        } else if (level < creatureTable[SPECIES_GOBLIN_FIGHTER].stats.level) {
          creature.species = SPECIES_GOBLIN;
          builder.append("Goblin");
        } else if (level < creatureTable[SPECIES_GOBLIN_WARRIOR].stats.level) {
          creature.species = SPECIES_GOBLIN_FIGHTER;
          builder.append("Goblin Fighter");
        } else {
          creature.species = SPECIES_GOBLIN_WARRIOR;
          builder.append("Goblin Warrior");
        }
        break;
      case CREATURE_HOBGOBLIN:
        if (level < creatureTable[SPECIES_HOBGOBLIN].stats.level) {
          creature.species = SPECIES_HOBGOBLIN_LABORER;
          builder.append("Hobgoblin Laborer");
        } else if (level < creatureTable[SPECIES_HOBGOBLIN_BRAWLER].stats.level) {
          creature.species = SPECIES_HOBGOBLIN;
          builder.append("Hobgoblin");
        } else if (level < creatureTable[SPECIES_HOBGOBLIN_MANIAC].stats.level) {
          creature.species = SPECIES_HOBGOBLIN_BRAWLER;
          builder.append("Hobgoblin Brawler");
        } else if (level < creatureTable[SPECIES_HOBGOBLIN_WARRIOR].stats.level) {
          creature.species = SPECIES_HOBGOBLIN_MANIAC;
          builder.append("Hobgoblin Maniac");
        } else {
          creature.species = SPECIES_HOBGOBLIN_WARRIOR;
          builder.append("Hobgoblin Warrior");
        }
        break;
      // The Lich has no ladder. Every level maps to the Undead Mage entry under its own name, so
      // the level difference used for armor below can be large in either direction.
      case CREATURE_LICH:
        creature.species = SPECIES_UNDEAD_MAGE;
        builder.append("Lich");
        break;
      case CREATURE_MUSHROOM_MAN:
        if (level < creatureTable[SPECIES_SMALL_CAP].stats.level) {
          creature.species = SPECIES_SPORELING;
          builder.append("Sporeling");
        } else if (level < creatureTable[SPECIES_MUSHROOM_MAN].stats.level) {
          creature.species = SPECIES_SMALL_CAP;
          builder.append("Small Cap");
        } else if (level < creatureTable[SPECIES_FUNGAL_FIGHTER].stats.level) {
          creature.species = SPECIES_MUSHROOM_MAN;
          builder.append("Mushroom Man");
        } else if (level < creatureTable[SPECIES_TOXIC_MUSHROOM_MAN].stats.level) {
          creature.species = SPECIES_FUNGAL_FIGHTER;
          builder.append("Fungal Fighter");
        } else {
          creature.species = SPECIES_TOXIC_MUSHROOM_MAN;
          builder.append("Toxic Mushroom Man");
        }
        break;
      case CREATURE_ORC:
        if (level < creatureTable[SPECIES_ORC_BRAWLER].stats.level) {
          creature.species = SPECIES_ORC;
          builder.append("Orc");
        } else if (level < creatureTable[SPECIES_ORC_FIGHTER].stats.level) {
          creature.species = SPECIES_ORC_BRAWLER;
          builder.append("Orc Brawler");
        } else if (level < creatureTable[SPECIES_ORC_WARRIOR].stats.level) {
          creature.species = SPECIES_ORC_FIGHTER;
          builder.append("Orc Fighter");
        } else if (level < creatureTable[SPECIES_ORC_CHAMPION].stats.level) {
          creature.species = SPECIES_ORC_WARRIOR;
          builder.append("Orc Warrior");
        } else {
          creature.species = SPECIES_ORC_CHAMPION;
          builder.append("Orc Champion");
        }
        break;
      case CREATURE_SKELETON:
        if (level < creatureTable[SPECIES_SKELETON_SLAVE].stats.level) {
          creature.species = SPECIES_BRITTLE_BONES;
          builder.append("Brittle Bones");
        } else if (level < creatureTable[SPECIES_SKELETON].stats.level) {
          creature.species = SPECIES_SKELETON_SLAVE;
          builder.append("Skeleton Slave");
        } else if (level < creatureTable[SPECIES_ORCISH_SKELETON].stats.level) {
          creature.species = SPECIES_SKELETON;
          builder.append("Skeleton");
        } else if (level < creatureTable[SPECIES_SKELETON_KNIGHT].stats.level) {
          creature.species = SPECIES_ORCISH_SKELETON;
          builder.append("Orcish Skeleton");
        } else {
          creature.species = SPECIES_SKELETON_KNIGHT;
          builder.append("Skeleton Knight");
        }
        break;
      case CREATURE_UNDEAD_MAGE:
        if (level < creatureTable[SPECIES_UNDEAD_MAGE].stats.level) {
          creature.species = SPECIES_ROTTING_MAGE;
          builder.append("Rotting Mage");
        } else if (level < creatureTable[SPECIES_DEATHLY_CASTER].stats.level) {
          creature.species = SPECIES_UNDEAD_MAGE;
          builder.append("Undead Mage");
        } else if (level < creatureTable[SPECIES_DEATH_WEAVER].stats.level) {
          creature.species = SPECIES_DEATHLY_CASTER;
          builder.append("Deathly Caster");
        } else if (level < creatureTable[SPECIES_UNDEAD_ARCHMAGE].stats.level) {
          creature.species = SPECIES_DEATH_WEAVER;
          builder.append("Death Weaver");
        } else {
          creature.species = SPECIES_UNDEAD_ARCHMAGE;
          builder.append("Undead Archmage");
        }
        break;
      case CREATURE_WORG:
        if (level < creatureTable[SPECIES_WORG].stats.level) {
          creature.species = SPECIES_WORG_PUP;
          builder.append("Worg Pup");
        } else if (level < creatureTable[SPECIES_BLACK_WORG].stats.level) {
          creature.species = SPECIES_WORG;
          builder.append("Worg");
        } else if (level < creatureTable[SPECIES_RABID_WORG].stats.level) {
          creature.species = SPECIES_BLACK_WORG;
          builder.append("Black Worg");
        } else if (level < creatureTable[SPECIES_NIGHTMARE_WORG].stats.level) {
          creature.species = SPECIES_RABID_WORG;
          builder.append("Rabid Worg");
        } else {
          creature.species = SPECIES_NIGHTMARE_WORG;
          builder.append("Nightmare Worg");
        }
        break;
      case CREATURE_WRAITH:
        if (level < creatureTable[SPECIES_GHOST].stats.level) {
          creature.species = SPECIES_WHISPERER;
          builder.append("Whisperer");
        } else if (level < creatureTable[SPECIES_GHASTLY_VISAGE].stats.level) {
          creature.species = SPECIES_GHOST;
          builder.append("Ghost");
        } else if (level < creatureTable[SPECIES_POSSESSOR].stats.level) {
          creature.species = SPECIES_GHASTLY_VISAGE;
          builder.append("Ghastly Visage");
        } else if (level < creatureTable[SPECIES_WRAITH].stats.level) {
          creature.species = SPECIES_POSSESSOR;
          builder.append("Possessor");
        } else {
          creature.species = SPECIES_WRAITH;
          builder.append("Wraith");
        }
        break;
      case CREATURE_ZOMBIE:
        if (level < creatureTable[SPECIES_WALKING_DEAD].stats.level) {
          creature.species = SPECIES_ROTTING_CORPSE;
          builder.append("Rotting Corpse");
        } else if (level < creatureTable[SPECIES_ZOMBIE].stats.level) {
          creature.species = SPECIES_WALKING_DEAD;
          builder.append("Walking Dead");
        } else if (level < creatureTable[SPECIES_ZOMBIE_WARRIOR].stats.level) {
          creature.species = SPECIES_ZOMBIE;
          builder.append("Zombie");
        } else if (level < creatureTable[SPECIES_VORACIOUS_EATER].stats.level) {
          creature.species = SPECIES_ZOMBIE_WARRIOR;
          builder.append("Zombie Warrior");
        } else {
          creature.species = SPECIES_VORACIOUS_EATER;
          builder.append("Voracious Eater");
        }
        break;
    }

    // An unmatched creatureType leaves species at its default 0 and appends nothing to the
    // builder. Such a creature gets the SPECIES_CAVE_SPAWNLING stats with an empty name.
    CreatureInfo creatureInfo = creatureTable[creature.species];
    // Zero or negative for any tier above the first, since the ladder picks a tier only once the
    // level has reached its stats.level. It is positive only when the level is below the first
    // tier's level, or for the Lich.
    int deltaLevel = creatureInfo.stats.level - level;

    // Random.nextInt(n) returns 0 to n - 1 and throws IllegalArgumentException unless n > 0, so
    // endHitpoints must exceed startHitpoints and the end value itself is never rolled. With start
    // 20, end 30 and level 3, the base is 20 to 29 and hitpoints come out between 60 and 87.
    creature.hitpoints = (creatureInfo.stats.startHitpoints +
        rand.nextInt(creatureInfo.stats.endHitpoints -
        creatureInfo.stats.startHitpoints)) * level;
    creature.currentHitpoints = creature.hitpoints;
    creature.speed = creatureInfo.stats.speed;
    // Armor drops by one for each level the creature is above its tier's threshold. With
    // stats.level 11, stats.armor 10 and level 14, deltaLevel is -3 and armor is 7.
    creature.armor = creatureInfo.stats.armor + deltaLevel;
    creature.sight = creatureInfo.stats.sight;
    creature.sense = creatureInfo.stats.sense;
    // The ladder names become the default; setName can replace them later.
    creature.name = builder.toString();

    return creature;
  }

  public int getID() {
    return creatureID;
  }

  public String getName() {
    return name;
  }

  public int getImage() {
    return image;
  }

  public int getCreatureType() {
    return creatureType;
  }

  public int getSpecies() {
    return species;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  /**
   * Returns the tile x one step in the given direction without moving. NORTH and SOUTH leave x as
   * is. A null direction throws NullPointerException from the switch, as any enum switch on null
   * does.
   */
  public int getX(Direction direction) {
    switch (direction) {
      case EAST:
        return x + 1;
      case WEST:
        return x - 1;
      default:
        return x;
    }
  }

  /**
   * Same as getX(Direction) for y: north is y - 1, so after move(d), getY() equals the value
   * getY(d) returned before.
   */
  public int getY(Direction direction) {
    switch (direction) {
      case NORTH:
        return y - 1;
      case SOUTH:
        return y + 1;
      default:
        return y;
    }
  }

  public static int getCurrentID() {
    return currentID;
  }

  /**
   * Returns the eased, current map position, not the destination; getDestinationX gives the
   * destination.
   */
  public float getMapX() {
    return currentMapX;
  }

  public float getMapY() {
    return currentMapY;
  }

  /**
   * Reads mapX, the target that updateOffset moves currentMapX toward.
   */
  public float getDestinationX() {
    return mapX;
  }

  public float getDestinationY() {
    return mapY;
  }

  public int getTargetX() {
    return targetX;
  }

  public int getTargetY() {
    return targetY;
  }

  public int getLevel() {
    return level;
  }

  public int getHitpoints() {
    return hitpoints;
  }

  public int getCurrentHitpoints() {
    return currentHitpoints;
  }

  public int getSpeed() {
    return speed;
  }

  public int getArmor() {
    return armor;
  }

  public int getDungeonLevel() {
    return dungeonLevel;
  }

  public int getSight() {
    return sight;
  }

  public int getSense() {
    return sense;
  }

  public int getState() {
    return creatureState;
  }

  public long getLastAttack() {
    return lastAttack;
  }

  public long getLastDamage() {
    return lastDamage;
  }

  public long getLastMove() {
    return lastMove;
  }

  public long getDeathTime() {
    return deathTime;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public boolean isBoss() {
    return isBoss;
  }

  /**
   * Steps the tile position by one in the same direction convention as getX/getY(Direction). Map
   * coordinates are not touched, so callers pair it with moveTo to animate the step.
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
    }
  }

  /**
   * Steps the tile position exactly as move(Direction) does; x and y are the only fields it
   * changes.
   */
  public void move(Direction direction, float wallDistance) {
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
    }
  }

  /**
   * Moves the drawn position toward the destination by at most amount on each axis on its own, and
   * snaps to the destination once within amount. From 0 toward 1.0 with amount 0.25 it goes 0.25,
   * 0.5, 0.75, then dx = 0.25 is not greater than amount, so it lands exactly on 1.0.
   */
  public void updateOffset(float amount) {
    float dx = mapX - currentMapX;
    float dy = mapY - currentMapY;

    // Each axis is stepped on its own, so a diagonal move covers amount on both x and y per call.
    // An amount of 0 leaves any non-zero gap unchanged.
    if (dx > amount) {
      currentMapX += amount;
    } else if (dx < -amount) {
      currentMapX -= amount;
    } else {
      currentMapX = mapX;
    }

    if (dy > amount) {
      currentMapY += amount;
    } else if (dy < -amount) {
      currentMapY -= amount;
    } else {
      currentMapY = mapY;
    }
  }

  /**
   * time is a timestamp in the same units passed to freeze, slow and stun. Frozen lasts 5000,
   * slowed 10000 and stunned 3000 of those units. The flags clear only here, so isFrozen and the
   * others stay true until this runs after the window has passed. The comparison is strict, so at
   * exactly the boundary the effect still holds.
   */
  public void updateStatus(long time) {
    if (time > lastFrozen + 5000) {
      isFrozen = false;
    }

    if (time > lastSlowed + 10000) {
      isSlowed = false;
    }

    if (time > lastStunned + 3000) {
      isStunned = false;
    }
  }

  /**
   * Overwrites the shared counter for all later createCreature calls. Values already handed out
   * are not checked, so the value passed decides whether new IDs can collide with existing ones.
   */
  public static void setCurrentID(int currentID) {
    Creature.currentID = currentID;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setImage(int image) {
    this.image = image;
  }

  /**
   * Stores a tile pair without touching x, y or the map position.
   */
  public void setTarget(int x, int y) {
    this.targetX = x;
    this.targetY = y;
  }

  public void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Sets both the drawn position and the destination, so updateOffset has nothing to ease and the
   * creature appears at once. Use moveTo instead to animate.
   */
  public void setMapPosition(float x, float y) {
    this.currentMapX = x;
    this.currentMapY = y;
    this.mapX = x;
    this.mapY = y;
  }

  /**
   * Changes only the destination; the drawn position catches up over later updateOffset calls.
   */
  public void moveTo(float x, float y) {
    this.mapX = x;
    this.mapY = y;
  }

  /**
   * No range check; any int is kept and returned by getState.
   */
  public void setState(int state) {
    creatureState = state;
  }

  public void setIsSelected(boolean isSelected) {
    this.isSelected = isSelected;
  }

  public void setLastAttack(long time) {
    this.lastAttack = time;
  }

  public void setLastDamage(long time) {
    this.lastDamage = time;
  }

  public void setLastMove(long time) {
    this.lastMove = time;
  }

  public void setDeathTime(long time) {
    this.deathTime = time;
  }

  public void setIsBoss(boolean isBoss) {
    this.isBoss = isBoss;
  }

  /**
   * Sets maximum and current hitpoints together, so it also acts as a full heal. A value of 0 or
   * below makes isDead true.
   */
  public void setHitpoints(int hitpoints) {
    this.hitpoints = hitpoints;
    this.currentHitpoints = hitpoints;
  }

  /**
   * Subtracts, then clamps into 0..hitpoints. A negative argument heals: with 80 of 100 left,
   * damage(-50) gives 130, which is capped to 100. Overkill is discarded, so damage(500) at 80
   * leaves 0, not -420.
   */
  public void damage(int damage) {
    currentHitpoints -= damage;
    if (currentHitpoints < 0) {
      currentHitpoints = 0;
    }
    // The upper clamp only matters for negative damage, since subtraction alone cannot raise the
    // value.
    if (currentHitpoints > hitpoints) {
      currentHitpoints = hitpoints;
    }
  }

  /**
   * After damage the value is never below 0, so this is effectively a test for 0. It also covers a
   * negative value stored directly through setHitpoints.
   */
  public boolean isDead() {
    return currentHitpoints <= 0;
  }

  public boolean isFrozen() {
    return isFrozen;
  }

  public boolean isSlowed() {
    return isSlowed;
  }

  public boolean isStunned() {
    return isStunned;
  }

  /**
   * Freezing again restarts the 5000 window from the new time; it does not add to the time left.
   */
  public void freeze(long time) {
    isFrozen = true;
    lastFrozen = time;
  }

  /**
   * Repeating the call restarts the 10000 window from the new time. While the flag holds,
   * expendAction spends half of speed, rounded up.
   */
  public void slow(long time) {
    isSlowed = true;
    lastSlowed = time;
  }

  /**
   * Repeating the call restarts the 3000 window. While the flag holds, expendAction spends
   * nothing, the same as when frozen.
   */
  public void stun(long time) {
    isStunned = true;
    lastStunned = time;
  }


  /**
   * Drains the action counter once per call. Frozen or stunned spends nothing, so the creature
   * never reaches canPerformAction while either holds. Otherwise slowed spends half of speed
   * rounded up, and normal spends all of speed. At speed 4 an action takes 10 calls, or 20 when
   * slowed.
   */
  public void expendAction() {
    if (!isFrozen && !isStunned) {
      if (isSlowed) {
        // (speed + 1) / 2 rounds up, so speed 5 slowed spends 3 per call and needs 14 calls,
        // ending at -2. Speed 1 spends 1 either way, so slowing does not affect it.
        actionCount -= (speed + 1) / 2;
      } else {
        actionCount -= speed;
      }
    }
  }

  /**
   * True once the counter reaches 0 or below. It stays true until resetAction is called, because
   * expendAction only keeps lowering the value.
   */
  public boolean canPerformAction() {
    return actionCount <= 0;
  }

  /**
   * Refills only when an action is due, so calling it early does nothing. Overshoot is not carried
   * over: a counter at -2 goes back to 40, not 38.
   */
  public void resetAction() {
    if (actionCount <= 0) {
      actionCount = ACTION_COUNT;
    }
  }

  /**
   * Highest Item ID among filled slots, or 0 when the inventory is empty or every ID is 0 or
   * below.
   */
  public int getMaxItemID() {
    int maxID = 0;

    for (int i = 0; i < INVENTORY_SIZE; i++) {
      if (isInventoryItem(i)) {
        Item item = getInventoryItem(i);

        if (item.getID() > maxID) {
          maxID = item.getID();
        }
      }
    }

    return maxID;
  }

  /**
   * True only when all three slots are non-null. In that case addInventoryItem(Item) returns
   * false.
   */
  public boolean isInventoryFull() {
    for (int i = 0; i < INVENTORY_SIZE; i++) {
      if (inventory[i] == null) {
        return false;
      }
    }

    return true;
  }

  /**
   * slot is an index from 0 to INVENTORY_SIZE - 1, not an Item ID. Anything outside that range
   * throws ArrayIndexOutOfBoundsException.
   */
  public boolean isInventoryItem(int slot) {
    return inventory[slot] != null;
  }

  /**
   * Returns the slot's content as is, null for an empty slot. The slot stays filled.
   */
  public Item getInventoryItem(int slot) {
    return inventory[slot];
  }

  /**
   * Matches by getID, not by object identity, so a different Item object with the same ID finds
   * the slot. The lowest matching slot wins, and -1 means no match. A null item throws
   * NullPointerException once an occupied slot is compared.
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

  /**
   * Empties the slot and returns what was there, or null if it was already empty.
   */
  public Item removeInventoryItem(int slot) {
    Item temp = inventory[slot];
    inventory[slot] = null;

    return temp;
  }

  /**
   * Removes only the lowest slot holding an item with the same ID. If two slots share that ID, the
   * second one stays.
   */
  public boolean removeInventoryItem(Item item) {
    int slot = getInventoryIndex(item);

    if (slot > -1) {
      removeInventoryItem(slot);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Overwrites the slot unconditionally. Any item already there is dropped from the array, and the
   * caller gets nothing back.
   */
  public void addInventoryItem(Item item, int slot) {
    inventory[slot] = item;
  }

  /**
   * Fills the lowest empty slot and reports false only when all are full. Duplicates are not
   * checked, so adding the same item twice uses two slots. Passing null stores null, which leaves
   * the slot reading as empty while the call returns true.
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

  /**
   * Doubles maximum hitpoints and fully heals, then adds 2 to speed, which shortens the wait
   * between actions. At speed 4 that becomes 6, and an unslowed action takes 7 calls instead of
   * 10. Repeated calls compound: two calls multiply hitpoints by 4.
   */
  public void powerUp() {
    hitpoints *= 2;
    currentHitpoints = hitpoints;
    speed += 2;
  }
}
