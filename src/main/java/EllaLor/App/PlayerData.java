/*
 * Serializable record of a player's saved state: dungeon progress, inventory and equipment slots,
 * afflictions, stats, levelling progress, hitpoints, mana, gold, regeneration points, position and
 * skills.
 */
package EllaLor.App;

import java.io.Serializable;
import java.util.List;

public class PlayerData implements Serializable {
  
  private static final long serialVersionUID = 1L;

  int dungeonLevel;
  int maxDungeonLevel;
  Direction facing;
  String name;
  Item[] inventory;
  Item[] equipment;
  Item[] quickslot;
  List<PlayerAffliction> afflictions;
  
  int skillPoints;
  int statPoints;
  int skillSlotCount;
  
  int agility;
  int endurance;
  int strength;
  int magic;
  
  int level;
  int leveled;
  int experience;
  int nextLevel;
  boolean hasLeveled;
  
  int hitpoints;
  int currentHitpoints;  
  int mana;
  int currentMana;
  int gold;
  
  int healthRegenPoints;
  int manaRegenPoints;
  
  int x;
  int y;

  /**
   * Only this field has an initializer; every other field takes the Java default until it is set.
   */
  boolean isDeleted = false;
  boolean isCharged;
  
  int[] skillSlots;
  PlayerSkill[] skills;
}
