/*
 * Static helpers for a grid dungeon game. They test whether a creature senses or sees the player,
 * using Manhattan distance and, for sight, map line of sight. They answer adjacency, occupancy and
 * one-step blocking questions over creature, merchant and door lists, where lookups return a new
 * default object instead of null when nothing matches. They also resolve combat: player hits are
 * reduced by armor with a minimum, and creatureAttack picks a weighted random attack from the
 * species table and applies its damage and side effects. A creature spawned by an attack is handed
 * out through the two public static fields.
 */
package EllaLor.App;

import java.util.List;
import java.util.Random;

public class Action
{
	/**
	 * If player is within sense distance of creature then return the direction
	 * @param creature
	 * @param player
	 * @return Direction
	 */
	public static Direction sensePlayerDirection
	(Creature creature, Player player)
	{
		// Distance is Manhattan, not Euclidean. For example, a creature at (2,3) and the player at
		// (5,4) are 3+1=4 apart, so the player is sensed when sense is at least 4. Walls are not
		// checked here.
		int xdiff, ydiff;
		Direction playerDirection = Direction.NONE;
		xdiff = Math.abs(player.getX() - creature.getX());
		ydiff = Math.abs(player.getY() - creature.getY());
		if ((xdiff+ydiff) <= creature.getSense())
		{
			playerDirection = Direction.getBasicDirectionBetweenPoints
			(creature.getX(), creature.getY(), player.getX(), player.getY());
		}
		
		return(playerDirection);
	}
	
	/**
	 * If player is within sight distance of creature then return the direction 
	 * @param map
	 * @param creature
	 * @param player
	 * @return Direction
	 */
	public static Direction seePlayerDirection
	(DungeonMap map,Creature creature, Player player)
	{
		int xdiff, ydiff;
		Direction playerDirection = Direction.NONE;
		xdiff = Math.abs(player.getX() - creature.getX());
		ydiff = Math.abs(player.getY() - creature.getY());
		// Same distance rule as sensing but against sight, and the map must also report line of
		// sight before a direction is returned.
		if ((xdiff + ydiff) <= creature.getSight()) 
		{
			if(map.isLineOfSight(creature.getX(),creature.getY(),
			player.getX(),player.getY()))			
			playerDirection = Direction.getBasicDirectionBetweenPoints
			(creature.getX(), creature.getY(), player.getX(), player.getY());
		}
		
		return(playerDirection);
	}

	/**
	 * If player is within sight or sense distance of the creature then that
	 * direction is returned 
	 * @param map
	 * @param creature
	 * @param player
	 * @return Direction
	 */
	public static Direction getSensoryPlayerDirection
	(DungeonMap map,Creature creature, Player player)
	{
		Direction playerDirection;
		// Sight is tried first and sense only when sight yields NONE; both compute the same
		// creature-to-player direction, so NONE comes back only when both tests fail.
		playerDirection = Action.seePlayerDirection(map,creature, player);
		if (playerDirection == Direction.NONE)
		{
			playerDirection = Action.sensePlayerDirection(creature, player);
		}

		return(playerDirection);
	}

	/**
	 * If the player is orthogonally adjacent to the creature and in line of sight
	 * @param map
	 * @param creature
	 * @param player
	 * @return boolean
	 */
	public static boolean isNextToPlayer
	(DungeonMap map,Creature creature, Player player)
	{
		boolean isNextTo;
		int xdiff, ydiff;
		xdiff = Math.abs(player.getX() - creature.getX());
		ydiff = Math.abs(player.getY() - creature.getY());

		// A sum of exactly 1 means one orthogonal step. A diagonal neighbour sums to 2 and the
		// same tile sums to 0, so neither counts.
		isNextTo = ((xdiff+ydiff) == 1);
		if (isNextTo)
		{
			isNextTo = map.isLineOfSight
			(creature.getX(),creature.getY(),player.getX(),player.getY());
		}
		return (isNextTo);
	}
	
	/**
	 * If the player is orthogonally adjacent to the merchant and in line of sight
	 * @param map
	 * @param merchant
	 * @param player
	 * @return boolean
	 */
	public static boolean isNextToPlayer
	(DungeonMap map,Merchant merchant, Player player)
	{
		boolean isNextTo;
		int xdiff, ydiff;
		xdiff = Math.abs(player.getX() - merchant.getX());
		ydiff = Math.abs(player.getY() - merchant.getY());

		// Same one-orthogonal-step rule as the creature overload, then line of sight.
		isNextTo = ((xdiff+ydiff) == 1);
		if (isNextTo)
		{
			isNextTo = map.isLineOfSight
			(merchant.getX(),merchant.getY(),player.getX(),player.getY());
		}
		return (isNextTo);
	}

	/**
	 * Return number of creatures occupying (x,y) map position
	 * @param creatureList
	 * @param xpos
	 * @param ypos
	 * @return int
	 */
	public static int getNumberCreaturesAt(List<Creature> creatureList,
	int xpos, int ypos)
	{
		int count = 0;
		for (Creature c: creatureList) 
		{
			// Dead creatures are skipped, so corpses never add to the count.
			if ( (!c.isDead()) && (c.getX() == xpos) && (c.getY() == ypos))
			{
				count++;
			}
		}
		return(count);
	}
	
	/**
	 * Return true if occupied by a creature
	 * @param creatureList
	 * @param xpos
	 * @param ypos
	 * @return boolean
	 */
	public static boolean isCreatureAt(List<Creature> creatureList, 
	int xpos, int ypos) 
	{
		boolean found = false;
		for (Creature c: creatureList) 
		{
			// Returns at the first live creature on the tile; dead ones never count as occupying
			// it.
			if ( (!c.isDead()) &&(c.getX() == xpos) && (c.getY() == ypos))
			{
				found = true;
				break;
			}
		}
		return(found);
	}

	/**
	 * Unlike creatures, merchants have no dead check, so any merchant on the tile matches.
	 */
	public static boolean isMerchantAt
	(List<Merchant> merchantList, int xpos, int ypos)
	{
		boolean found = false;
		for (Merchant c: merchantList)
		{
			if ((c.getX() == xpos) && (c.getY() == ypos))
			{
				found = true;
				break;
			}
		}
		return(found);
	}
	
	/**
	 * Matches a door by position only, whatever its open or closed state.
	 */
	public static boolean isDoorAt(List<Door> doorList, int xpos, int ypos)
	{
		boolean found = false;
		for(Door c:doorList)
		{
			if ((c.getX() == xpos) && (c.getY() == ypos))
			{
				found = true;
				break;
			}
		}
		return(found);
	}

	/**
	 * Return the nth creature at (x,y) map position, counting from zero
	 * @param creatureList
	 * @param nth
	 * @param xpos
	 * @param ypos
	 * @return Creature
	 */

	public static Creature getCreatureAt
	(List<Creature> creatureList, int nth, int xpos, int ypos) 
	{
		// When fewer than nth+1 live creatures share the tile, a fresh default Creature is
		// returned rather than null. For example, with nth=1 and two live creatures there, the
		// first one drops nth to 0 and the second is returned; a negative nth acts like 0.
		Creature retVal = new Creature();
		for (Creature c: creatureList) 
		{		
			if ( (!c.isDead()) &&(c.getX() == xpos) && (c.getY() == ypos))
			{
				if (nth <= 0)
				{
					retVal = c;
					break;
				}
				nth--;
			}
		}
		return(retVal);
	}

	/**
	 * Returns another live creature occupying the same map position
	 * @param creatureList
	 * @param creatureObj
	 * @return Creature
	 */
	public static Creature getOtherCreatureAt(List<Creature> creatureList, 
	Creature creatureObj) 
	{
		Creature retVal = new Creature();
		for (Creature c: creatureList) 
		{		
			// IDs are compared so the creature passed in is never returned as its own neighbour; a
			// default Creature comes back when no other live one shares the tile.
			if ( (!c.isDead()) &&(c.getX() == creatureObj.getX()) && 
			(c.getY() == creatureObj.getY()) && (c.getID() != creatureObj.getID()))
			{
				retVal = c;
				break;
			}		
		}
	
		return(retVal);
	}

	/**
	 * Returns door at position (x,y)
	 * @param doorList
	 * @param xpos
	 * @param ypos
	 * @return Door
	 */
	public static Door getDoorAt(List<Door> doorList, int xpos, int ypos)
	{
		// A new default Door is returned when no door sits at the position.
		Door retVal = new Door();
		for (Door c:doorList)
		{		
			if ((c.getX() == xpos) && (c.getY() == ypos))
			{
				retVal = c;
				break;
			}		
		}
	
		return(retVal);
	}

	/**
	 *	If there is an active creature blocking in terms of direction 
	 * creatureDirectionFacing	 	 
	 * @param player
	 * @param creature
	 * @param creatureDirectionFacing
	 * @return boolean
	 */	
	public static boolean isCreatureBlocking
	(Player player, Creature creature, Direction creatureDirectionFacing)
	{
		int xpos, ypos;
		boolean blocking;
		xpos = player.getX();
		ypos = player.getY();
		// Only the four cardinal directions move the probe tile, and north decreases y. Diagonals
		// and NONE leave it on the player's own tile, so only a creature standing there would
		// count as blocking.
		switch(creatureDirectionFacing)
		{
			case NORTH:
				ypos--;
				break;

			case SOUTH:
				ypos++;
				break;

			case EAST:
				xpos++;
				break;

			case WEST:
				xpos--;
				break;
			default:
				break;
		}

		// Dead creatures never block.
		blocking = ((!creature.isDead()) && (xpos == creature.getX()) && 
		(ypos == creature.getY()));			
		return(blocking);
	}
	
	public static boolean isMerchantBlocking
	(Player player, Merchant merchant, Direction merchantDirectionFacing)
	{
		int xpos, ypos;
		boolean blocking;
		xpos = player.getX();
		ypos = player.getY();
		switch(merchantDirectionFacing)
		{
			case NORTH:
				ypos--;
				break;

			case SOUTH:
				ypos++;
				break;

			case EAST:
				xpos++;
				break;

			case WEST:
				xpos--;
				break;
			default:
				break;
		}

		// No dead check here: a merchant on the probe tile always blocks.
		blocking = ((xpos == merchant.getX()) && 
		(ypos == merchant.getY()));	
		return(blocking);
	}

	/**
	 * Same as above but reversed
	 * If the player is blocking the creature in terms of the direction
	 * creatureDirectionFacing
	 * @param creature
	 * @param player
	 * @param creatureDirectionFacing
	 * @return boolean
	 */
	public static boolean isPlayerBlocking(Creature creature, 
	Player player, Direction creatureDirectionFacing)
	{
		int xpos, ypos;
		boolean blocking = false;
		xpos = creature.getX();
		ypos = creature.getY();
		// Probes one step from the creature, again only for cardinal directions.
		switch(creatureDirectionFacing)
		{
			case NORTH:
				ypos--;
				break;

			case SOUTH:
				ypos++;
				break;

			case EAST:
				xpos++;
				break;

			case WEST:
				xpos--;
				break;
			default:
				break;
		}

		blocking = ((player.getX() == xpos) && (player.getY() == ypos));			
		return(blocking);
	}
	
	/**
	 * If a closed door blocks the creature in direction dir
	 * @param creature
	 * @param door
	 * @param dir
	 * @return boolean
	 */
	public static boolean isDoorBlocking(Creature creature, Door door, 
	Direction dir) 
	{
		boolean blocking = false;
		
		// An opened door never blocks; every other state blocks when the door is on the probe
		// tile.
		if (door.getState() == Door.DOOR_STATE_OPENED)
		{
			blocking = false;
		}
		else
		{
			int xpos = creature.getX();
			int ypos = creature.getY();
	
			switch (dir)
			{
				case NORTH:
					ypos--;
					break;
	
				case SOUTH:
					ypos++;
					break;
	
				case EAST:
					xpos++;
					break;
	
				case WEST:
					xpos--;
					break;
	
				// The creature version also steps diagonally, so a closed door on a diagonal
				// neighbour blocks a diagonal move.
				case NORTHEAST:
					ypos--;
					xpos++;
					break;
	
				case NORTHWEST:
					ypos--;
					xpos--;
					break;
	
				case SOUTHEAST:
					ypos++;
					xpos++;
					break;
	
				case SOUTHWEST:
					ypos++;
					xpos--;
					break;
	
				default:
					break;
			}
	
			blocking = ( (door.getX() == xpos) && (door.getY() == ypos) );		
		}
		return(blocking);
	}
	
	/**
	 * If a door is blocking the player 
	 * @param player
	 * @param door
	 * @param dir
	 * @return boolean
	 */
	public static boolean isDoorBlocking(Player player, Door door, Direction dir) 
	{
		boolean blocking = false;
		
		if (door.getState() == Door.DOOR_STATE_OPENED)
		{
			blocking = false;
		}
		else
		{
			int xpos = player.getX();
			int ypos = player.getY();
	
			// The player version moves the probe only for cardinal directions; for a diagonal the
			// probe stays on the player's tile.
			switch (dir)
			{
				case NORTH:
					ypos--;
					break;
	
				case SOUTH:
					ypos++;
					break;
	
				case EAST:
					xpos++;
					break;
	
				case WEST:
					xpos--;
					break;

				default:
					break;
			}
	
			blocking = ( (door.getX() == xpos) && (door.getY() == ypos) );		
		}
		return(blocking);
	}
	
	/**
	 * Creature spawned by the last creature attack, if any
	 */
	public static Creature createdCreature = null;
	/**
	 * Set to true together with createdCreature when creatureAttack spawns a creature; nothing in
	 * this class sets it back to false.
	 */
	public static boolean isCreatedCreature = false;

	/**
	 * Damage dealt by the player's main hand attack on the creature
	 * @param player
	 * @param creature
	 * @return int
	 */
	public static int playerMainHandAttack(Player player, Creature creature)
	{
		int retVal;
		int range = player.getMainHandRange();
		int xdiff, ydiff;

		xdiff = Math.abs(player.getX() - creature.getX());
		ydiff = Math.abs(player.getY() - creature.getY());
		// Range is measured in Manhattan tiles; a target beyond it takes 0 damage.
		if ((xdiff+ydiff) > range)
		{
			retVal = 0;
		}
		else
		{
			int armorMitigation, brutalityDamage, baseDamage;
			baseDamage = player.getMainHandAttackDamage();

			armorMitigation = creature.getArmor();
			// minimum damage is base damage divided by 5
			brutalityDamage = baseDamage / 5;
			// skill 3 raises the minimum damage of bows
			if ( (player.isMainHandBow()) && 
			(player.getSkillLevel(Player.SKILL_BOW) > 0) )
			{
				// The bow skill raises the floor by level*5 percent, rounded to nearest. For
				// example, base 50 gives a floor of 10, and level 2 adds (10*2*5+50)/100 = 1, for
				// 11.
				brutalityDamage += 
				(brutalityDamage * player.getSkillLevel(Player.SKILL_BOW) * 5 + 50) / 100;
			}
			// Armor is subtracted and the result clamped to at least 1, then the fifth-of-base
			// floor wins if it is larger. For example, base 50 with armor 48 gives 2, raised to
			// 10; base 3 with armor 10 gives -7, then 1, while the floor of 0 loses.
			retVal = baseDamage - armorMitigation;
			if (retVal < 1)
			{
				retVal = 1;
			}
			retVal = (brutalityDamage > retVal) ? brutalityDamage : retVal;
		}
		return(retVal);
	}
	
	/**
	 * Same as above with offhand item
	 * @param player
	 * @param creature
	 * @return int retVal
	 */
	public static int playerOffHandAttack(Player player, Creature creature)
	{
		int retVal;
		int range = player.getOffHandRange();
		int xdiff, ydiff;

		xdiff = Math.abs(player.getX() - creature.getX());
		ydiff = Math.abs(player.getY() - creature.getY());
		if ((xdiff+ydiff) > range)
		{
			retVal = 0;
		}
		else
		{
			int armorMitigation, brutalityDamage, baseDamage;
			baseDamage = player.getOffHandAttackDamage();

			armorMitigation = creature.getArmor();
			// minimum damage is base damage divided by 5
			brutalityDamage = baseDamage / 5;
			// Same armor, minimum-1 and fifth-of-base rules as the main hand, without the bow
			// bonus.
			retVal = baseDamage - armorMitigation;
			if (retVal < 1)
			{
				retVal = 1;
			}
			retVal = 
			(brutalityDamage > retVal) ? brutalityDamage : retVal;
		}
		return(retVal);
	}
	
	/**
	 * Creature attacks player
	 * @param attackingCreature
	 * @param player
	 * @param creatureList
	 * @param doorList
	 * @param messages
	 * @param map
	 * @param time
	 * @return int attack type, or -1 if no attack was made
	 */
	public static int creatureAttack(Creature attackingCreature, Player player, 
	List<Creature> creatureList,List<Door> doorList,
	Messages messages, DungeonMap map, 
	long time)
	{
		// Stays ATTACK_NONE when there is no line of sight or the chosen attack cannot reach the
		// player.
		int retVal = CreatureAttack.ATTACK_NONE;
		CreatureInfo creatureInfo; 
		if (map.isLineOfSight(attackingCreature.getX(), attackingCreature.getY(),
				player.getX(),player.getY()))
		{
		creatureInfo = Creature.creatureTable[attackingCreature.getSpecies()];
		Random rand = StaticRandom.getRandom();
		float attackProbability = 0.0f;
		float randomNumber = rand.nextFloat();
		int xpos,ypos;
		CreatureAttack attack = null;
		xpos = attackingCreature.getX();
		ypos = attackingCreature.getY();
		
		// Weighted pick: percents are summed until they pass a roll in [0,1). For example,
		// percents 0.5, 0.3, 0.2 with a roll of 0.6 pick the second attack. If the percents sum
		// below the roll, the last attack is used.
		for(int i = 0; i < creatureInfo.attacks.length; i++)
		{
			attackProbability += creatureInfo.attacks[i].percent;
			if (randomNumber < attackProbability)
			{
				attack = creatureInfo.attacks[i];
				break;
			}
		}
		if (attack == null)
		{
			attack = creatureInfo.attacks[creatureInfo.attacks.length-1];
		}
		int xdiff,ydiff,totaldiff;
		xdiff = Math.abs(player.getX() - attackingCreature.getX());
		ydiff = Math.abs(player.getY() - attackingCreature.getY());

		totaldiff = xdiff + ydiff;
		// The attack goes ahead when the distance is within either its range or its area of
		// effect.
		if (totaldiff > attack.range && totaldiff > attack.areaOfEffect)
		{
			retVal = CreatureAttack.ATTACK_NONE;
		}
		else
		{
			int damage = 0;
			Direction attackingDirection;
			attackingDirection = Direction.getBasicDirectionBetweenPoints
			(player.getX(), player.getY(),attackingCreature.getX(), 
			attackingCreature.getY());
			float relativeAngle;
			// The attacker's direction seen from the player is turned into an angle relative to
			// the player's facing. The resulting basic direction decides which damage side
			// timestamps are set below.
			relativeAngle = player.getFacingDirection().getAngle() -
			attackingDirection.getAngle();			
			Direction playerLastBasicDirection = Direction.getBasicDirectionFromAngle(relativeAngle);
			if (attack.target == CreatureAttack.TARGET_PLAYER)
			{
				// The roll startDamage + nextInt(end-start) yields start through end-1, for
				// example 4 to 8 for 4..9. When end is not above start, a positive start is used
				// as flat damage, otherwise damage stays 0.
				if (attack.endDamage > attack.startDamage)
				{
					damage = attack.startDamage + 
					rand.nextInt(attack.endDamage - attack.startDamage);
				}
				else
				if (attack.startDamage > 0)
				{
					damage = attack.startDamage;
				}
				int armorReduction, brutalityDamage;
				// skill 6 reduces magic damage while wearing scale armor
				if (attack.isMagic() && player.isArmorScale() && (player.getSkillLevel(Player.SKILL_SCALE) > 0))
				{
					// The scale skill cuts magic damage by level*10 percent, rounded. For example,
					// 40 at level 3 loses (1200+50)/100 = 12, leaving 28.
					damage -= (damage * player.getSkillLevel(Player.SKILL_SCALE) * 10 + 50) / 100;
				}
				// The fifth-of-damage floor is taken after the scale cut but before armor. For
				// example, 28 against armor 30 gives -2, which is raised to 5.
				brutalityDamage = damage / 5;
				if (attack.isMagic())
				{
					armorReduction =  player.getMagicResistance();
				}
				else
				{
					armorReduction =  player.getArmor();
				}
				damage -= armorReduction;
				if (brutalityDamage > damage)
				{
					damage = brutalityDamage;
				}
				// active skill 26 reduces damage and may freeze melee attackers
				if ( (player.getSkillLevel(Player.SKILL_FROZEN_ARMOR) > 0) && (player.isSkillActive(Player.SKILL_FROZEN_ARMOR)) )
				{
					// Active frozen armor removes level*10 percent, rounded: 20 at level 2 loses
					// 4, leaving 16. Melee attacks (range 1) also freeze the attacker with a
					// 2^level percent chance, so 4 percent at level 2.
					int reflectionPower = player.getSkillLevel(Player.SKILL_FROZEN_ARMOR);
					int percent = damage * 10 * reflectionPower;
					percent = (percent + 50) / 100;
					damage -= percent;
					if (attack.range == 1)
					{
						int freezeChance;
						freezeChance = (int) Math.pow(2, reflectionPower);
						if (rand.nextInt(100) < freezeChance)
						{
							attackingCreature.freeze(time);							
						} 
					}
 				}
				// Only positive damage is applied and stamped on a side of the player.
				if (damage > 0)
				{
					player.damage(damage);
					switch (playerLastBasicDirection)
					{
					case SOUTH: player.setLastDamageBack(time); break;
					case NORTH: player.setLastDamageFront(time); break;
					case EAST: 
						player.setLastDamageLeft(time); 
						player.setLastDamageFront(time); 
						break;
					case WEST: player.setLastDamageRight(time); break;
					default:player.setLastDamageFront(time);
					}
				}

				if (attack.blinds || attack.infects || attack.paralyzes ||
				attack.possesses || attack.slows || attack.stuns ||
				attack.dotTicks > 0)
				{
					String creatureName;
					creatureName = attackingCreature.getName();
					// A blind player sees a placeholder instead of the attacker's name.
					if (player.isBlind())
						creatureName = "?????";
					if (attack.blinds)
						messages.addMessage(creatureName+" blinds you", time);
					if (attack.infects)
						messages.addMessage(creatureName+" infects you", time);
					if (attack.paralyzes)
						messages.addMessage(creatureName+" paralyzes you", time);
					if (attack.possesses)
						messages.addMessage(creatureName+" possesses you", time);
					if (attack.slows)
						messages.addMessage(creatureName+" slows you", time);
					if (attack.stuns)
						messages.addMessage(creatureName+" stuns you", time);		
					
					
					player.addAffliction(time, attack.dotTicks, 
					attack.dotDamage, attack.dotFrequency, 
					attack.slows, attack.stuns, attack.paralyzes,
					attack.infects, attack.blinds, attack.possesses);
				}
				// Theft needs room in the attacker's inventory; the slot is picked at random, so
				// an empty slot means nothing is taken.
				if (attack.steals && (!attackingCreature.isInventoryFull()))
				{
					int slot = rand.nextInt(Player.INVENTORY_SIZE);
					if (player.isInventoryItem(slot)) 
					{
						messages.addMessage("Your inventory seems lighter", time);
						attackingCreature.addInventoryItem
						(player.removeInventoryItem(slot));
					}	
				}
				if (attack.pushback > 0) 
				{
					messages.addMessage
					(attackingCreature.getName() +" knocks you back", time);
					// The pushback direction runs from the attacker's tile toward the player, that
					// is, away from the attacker.
					player.setPushBack
					(Direction.getBasicDirectionBetweenPoints
					(xpos, ypos, player.getX(), player.getY()));
				}
				if (attack.drainHealthPercent > 0.0f)
				{
					int drainedHealth;
					// Drain heals the attacker by passing a negative amount to damage, taken from
					// post-mitigation damage and truncated. For example, 20 damage with 0.25 heals
					// 5.
					drainedHealth = (int) (damage * attack.drainHealthPercent);
					drainedHealth = -drainedHealth;
					attackingCreature.damage(drainedHealth);
				}	
			}
			else 
			if (attack.target == CreatureAttack.TARGET_NONE)
			{
				// This branch repeats the damage, scale and armor steps but has no frozen armor or
				// health drain, and its pushback gives no message.
				if (attack.endDamage > attack.startDamage)
				{
					damage = attack.startDamage + 
					rand.nextInt(attack.endDamage - attack.startDamage);
				}
				else
				if (attack.startDamage > 0)
				{
					damage = attack.startDamage;
				}
				int armorReduction,brutalityDamage;
				if (attack.isMagic() && player.isArmorScale() && (player.getSkillLevel(Player.SKILL_SCALE) > 0))
				{
					damage -= (damage * player.getSkillLevel(Player.SKILL_SCALE) * 10 + 50) / 100;
				}
				brutalityDamage = damage / 5;
				if (attack.isMagic())
				{
					armorReduction =  player.getMagicResistance();
				}
				else
				{
					armorReduction =  player.getArmor();
				}
				damage -= armorReduction;
				if (brutalityDamage > damage)
				{
					damage = brutalityDamage;
				}
				if (damage > 0)
				{
					player.damage(damage);
					switch (playerLastBasicDirection)
					{
					case SOUTH: player.setLastDamageBack(time); break;
					case NORTH: player.setLastDamageFront(time); break;
					case EAST: 
						player.setLastDamageLeft(time); 
						player.setLastDamageFront(time); 
						break;
					case WEST: player.setLastDamageRight(time); break;
					default:player.setLastDamageFront(time);
					}
				}		
				if (attack.spawnsCreature)
				{
					// A spawn happens only when fewer than 2 live creatures stand on the
					// attacker's tile. The attacker is then moved to one screen offset and the new
					// creature placed on the same tile at an opposite offset.
					int numCreatures = Action.getNumberCreaturesAt(creatureList,
							xpos, ypos);
					if (numCreatures < 2)
					{
						attackingCreature.setState(Creature.STATE_MOVE);
						attackingCreature.moveTo
						(map.getMapX(xpos) - 1.3f, 
						map.getMapY(ypos) - 1.5f);
						// Each spawn overwrites createdCreature, so only the latest spawn is held.
						createdCreature = 
						Creature.createCreature(attack.spawnCreature,attack.spawnLevel);
						createdCreature.setPosition(xpos,ypos);					
						createdCreature.setMapPosition
						(map.getMapX(xpos) + 1.5f,
						map.getMapY(ypos) + 1.3f);
						isCreatedCreature = true;	
					}
				}
				if (attack.blinds || attack.infects || attack.paralyzes ||
				attack.possesses || attack.slows || attack.stuns ||
				attack.dotTicks > 0)
				{
					String creatureName;
					creatureName = attackingCreature.getName();
					if (player.isBlind())
						creatureName = "?????";
					if (attack.blinds)
						messages.addMessage(creatureName+" blinds you", time);
					if (attack.infects)
						messages.addMessage(creatureName+" infects you", time);
					if (attack.paralyzes)
						messages.addMessage(creatureName+" paralyzes you", time);
					if (attack.possesses)
						messages.addMessage(creatureName+" possesses you", time);
					if (attack.slows)
						messages.addMessage(creatureName+" slows you", time);
					if (attack.stuns)
						messages.addMessage(creatureName+" stuns you", time);		
										
					player.addAffliction(time, attack.dotTicks, 
					attack.dotDamage, attack.dotFrequency, 
					attack.slows, attack.stuns, attack.paralyzes,
					attack.infects, attack.blinds, attack.possesses);
				}
				if (attack.steals && (!attackingCreature.isInventoryFull()))
				{
					int slot = rand.nextInt(Player.INVENTORY_SIZE);
					if (player.isInventoryItem(slot)) 
					{
						messages.addMessage("Your inventory seems lighter", time);
						attackingCreature.addInventoryItem
						(player.removeInventoryItem(slot));
					}
				}
				if (attack.pushback > 0)
				{
					player.setPushBack
					(Direction.getBasicDirectionBetweenPoints
					(xpos, ypos, player.getX(), player.getY()));
				}	
			}
			else
			if (attack.target == CreatureAttack.TARGET_SELF)
			{
				// heals the attacker for each dead creature next to it
				if (attack.type == CreatureAttack.ATTACK_EAT_DEAD)
				{
					// Every dead creature on the attacker's tile or an orthogonal neighbour
					// (distance under 2) heals it by a separate roll. Random.nextInt throws for a
					// bound that is not positive, so this needs endDamage above startDamage.
					int hp;
					int x1,y1,diff;
					for(Creature c: creatureList)
					{
						if (c.isDead())
						{
							x1 = Math.abs(c.getX() - attackingCreature.getX());
							y1 = Math.abs(c.getY() - attackingCreature.getY());
							diff = x1 + y1;
							if (diff < 2)
							{
								hp = rand.nextInt(attack.endDamage - attack.startDamage) 
								+ attack.startDamage;
								attackingCreature.damage(-hp);
							}
						}
					}
				}
			}
			else
			if (attack.target == CreatureAttack.TARGET_CREATURE)
			{
				// attacker dies and powers up the live creatures next to it
				if (attack.type == CreatureAttack.ATTACK_POSSESS_CREATURE)
				{
					// For each live creature within distance under 2, in list order, the attacker
					// takes damage equal to its current hitpoints, is set dying at this time, and
					// that creature is powered up.
					int x1, y1, diff;
					int hp;
					for(Creature c: creatureList)
					{					
						if (!c.isDead())
						{
							x1 = Math.abs(c.getX() - attackingCreature.getX());
							y1 = Math.abs(c.getY() - attackingCreature.getY());
							diff = x1 + y1;
							if (diff < 2)
							{
								hp = attackingCreature.getHitpoints();
								attackingCreature.damage(hp);
								attackingCreature.setState(Creature.STATE_DYING);
								attackingCreature.setDeathTime(time);
								c.powerUp();
							}
						}						
					}
				}
			}
			// Both timestamps are set whenever a chosen attack was in reach, even when no damage
			// landed.
			player.setLastDamage(time);
			attackingCreature.setLastAttack(time);
			// The chosen attack's type is returned, so the caller can tell which attack fired.
			retVal = attack.type;
		}
		}
		return(retVal);
	}
}
