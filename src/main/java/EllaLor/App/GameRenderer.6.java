package EllaLor.App;
import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Spell and skill handlers that the player triggers from a skill slot, plus helpers that apply
 * damage, slow or stun to creatures on a tile.
 */
public class GameRenderer implements GLSurfaceView.Renderer {

	private DungeonMap dungeonMap;
	private Creature selectedCreature = null;
	private List<Creature> creatures = new ArrayList<Creature>();
	private ParticleHit particleHit = new ParticleHit();
	private SpellEffect spellEffect = new SpellEffect();
	private SpellEffectSelf spellEffectSelf = new SpellEffectSelf();

	private Random rand = StaticRandom.getRandom();
	private float xpos;
	private float zpos;
	private float dxpos;
	private float dzpos;
	private long previousTime;
	DungeonSounds sounds;
	private Player player;

/**
 * canPerformSlotAttack is checked against previousTime first. Skill ids with no case here do
 * nothing.
 */
public void onSkillSlotActivate(int slot) { // activate skill associated with a particular slot.
	if (player.canPerformSlotAttack(slot, previousTime)) {
		int skill = player.getSkillSlot(slot);
		switch(skill) {
		case 8: onBerserk(slot); break;
		case 9: onHolyStrike(slot); break;
		case 16: onLayHands(slot); break;
		case 17: onMendWounds(slot); break;
		case 18: onGrowth(slot); break;
		case 19: onMiracle(slot); break;
		case 20: onFireArrow(slot); break;
		case 21: onFireball(slot); break;
		case 22: onCircleOfFlame(slot); break;
		case 23: onBlast(slot); break;
		case 24: onIceBolt(slot); break;
		case 25: onBlizzard(slot); break;
		case 26: onFrozenArmor(slot); break;
		case 27: onFrost(slot); break;
		case 28: onLightningArc(slot); break;
		case 29: onElectrocute(slot); break;
		case 30: onCharge(slot); break;
		case 31: onOverload(slot); break;
		}
	}
}

/**
 * The sound plays only when switching on. Switching off is silent.
 */
public void onBerserk(int slot) { // toggles berserk skill
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		if (player.isSkillActive(8)) {
			player.setSkillIsActive(8, false);
		} else {
			player.activateSkill(8, previousTime);
			sounds.play(27, 0.8f);
		}
	}
}

public void onHolyStrike(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		// autoTargetSlot may leave selectedCreature null, which the next check handles.
		if ((selectedCreature==null) || (!isInView(selectedCreature))) autoTargetSlot(slot); // find a target
		if ((selectedCreature!=null)&&dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())&&(isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()))) {
			int skillLevel = player.getSkillLevel(9);
			// Needs a completely full mana pool, and then spends all of it below.
			if ((skillLevel != 0)&&(player.getCurrentMana()==player.getMana())) {
				Item item = player.getEquipment(3);
				// A null item means an empty main hand, which is allowed.
				if ((item==null)||(item.isAxe())||(item.isSword())||(item.isStaff())) { // only allowed with these weapons
					int damage = Action.playerMainHandAttack(player, selectedCreature);
				    // A zero result leaves mana, cooldown and the target untouched.
				    if (damage!=0) {
				        // Adds 50% of the hit per Holy Strike level, rounded to nearest: a
				        // 10-point hit at level 2 gives (1000+50)/100 = 10 extra, 20 in total.
				        damage += (50 * damage * skillLevel + 50) / 100;
					    player.expendMana(player.getCurrentMana());
						selectedCreature.damage(damage);
						selectedCreature.setLastDamage(previousTime);
						player.setLastSlotAttack(slot, previousTime);
						if (item==null) {
					        sounds.play(8, 0.8f);
					        sounds.play(26, 0.8f);
							particleHit.setColor(1.0f, 1.0f, 0.5f);
							particleHit.StartBashMagic();
						} else {
						    if (item.isStaff()) {
						        sounds.play(8, 0.8f);
						        sounds.play(26, 0.8f);
								particleHit.setColor(1.0f, 1.0f, 0.5f);
								particleHit.StartBashMagic();
						    } else
							if ((item.isAxe())||(item.isSword())) {
						        sounds.play(12, 0.8f);
						        sounds.play(26, 0.8f);
								particleHit.setColor(1.0f, 1.0f, 0.5f);
								particleHit.StartSlashMagic();
							}
						}
				    }
				}
			}
		}
	}
}
	
public void onLayHands(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		int skillLevel = player.getSkillLevel(16);
		// Castable from half of maximum mana, but it drains whatever is left.
		if ((skillLevel!=0)&&(player.getCurrentMana()>=player.getMana()/2)) {
			player.expendMana(player.getCurrentMana());
            // A negative damage heals; the heal is 33% of getHitpoints() per level, rounded, e.g.
            // 100 and level 1 give (3300+50)/100 = 33.
            player.damage(-((33*player.getHitpoints()*skillLevel+50)/100));
			player.setLastSlotAttack(slot, previousTime);
			spellEffectSelf.setColor(0.4f, 0.4f, 1.0f);
			spellEffectSelf.StartBuff();
	        sounds.play(25, 0.8f);
		}
	}
}

public void onMendWounds(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		int skillLevel = player.getSkillLevel(17);
		if ((skillLevel!=0)&&(player.getCurrentMana()>=player.getLevel()*4)) {
			player.expendMana(player.getLevel()*4);
            // Negative damage heals by level plus magic times skill level.
            player.damage(-(player.getLevel()+player.getMagic()*skillLevel));
			player.setLastSlotAttack(slot, previousTime);
			spellEffectSelf.setColor(1.0f, 0.4f, 0.4f);
			spellEffectSelf.StartBuff();
	        sounds.play(25, 0.8f);
		}
	}
}

public void onGrowth(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		int skillLevel = player.getSkillLevel(18);
		if ((skillLevel!=0)&&(player.getCurrentMana()>=player.getLevel()*4)) {
			player.expendMana(player.getLevel()*4);
			// The minus applies to the whole sum before dividing, and Java division truncates
			// toward zero: level 10, magic 8, skill 2 give -(28)/5 = -5.
			int hp = -(player.getLevel()+player.getMagic()*skillLevel+2)/5;
            player.addAffliction(previousTime, 5, hp, 2000, false, false, false, false, false, false);
			player.setLastSlotAttack(slot, previousTime);
			spellEffectSelf.setColor(0.4f, 1.0f, 0.4f);
			spellEffectSelf.StartBuff();
	        sounds.play(25, 0.8f);
		}
	}
}

/**
 * Unlike the other handlers, this one has no stunned, paralyzed or possessed check.
 */
public void onMiracle(int slot) {
	int skillLevel = player.getSkillLevel(19);
	if ((skillLevel!=0)&&(player.getCurrentMana()>=player.getLevel()*4)) {
		player.expendMana(player.getLevel()*4);
		// The argument grows by 10 per level, from 60 at level 1.
		player.removeAfflictions(50+10*skillLevel);
		player.setLastSlotAttack(slot, previousTime);
		spellEffectSelf.setColor(1.0f, 1.0f, 0.4f);
		spellEffectSelf.StartBuff();
        sounds.play(21, 0.8f);
	}
}

public void onFireArrow(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		if ((selectedCreature==null) || (!isInView(selectedCreature))) autoTargetSlot(slot);
		if ((selectedCreature!=null)&&dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())&&(isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()))) {
		    int skillLevel = player.getSkillLevel(20);
		    if ((skillLevel!=0)&&(player.getCurrentMana()>=player.getLevel()*4)) {
		        int damage = player.getMagic();
		        // The +1 is always dropped by the halving, so this adds the base (levels-1) times:
		        // magic 12 at level 3 gives 12 + 24 = 36.
		        if (skillLevel>1) damage += ((skillLevel-1)*damage*2+1)/2;
			    if (player.isCharged()) {
			        // Charge adds 50% per level of skill 30, rounded. At skill level 0 the bonus
			        // is 0, yet the charge is still used up.
			        damage += (50 * damage * player.getSkillLevel(30) + 50)/100;
			        player.setIsCharged(false);
			    }
			    // Mana and the charge are only consumed once the target and cost checks have
			    // passed.
			    player.expendMana(player.getLevel()*4);
				selectedCreature.damage(damage);
				selectedCreature.setLastDamage(previousTime);
				player.setLastSlotAttack(slot, previousTime);
				particleHit.setColor(1.0f, 0.3f, 0.1f);
				particleHit.StartShootMagic();
		        sounds.play(23, 0.8f);
		    }
		}
	}
}

public void onFireball(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		if ((selectedCreature==null) || (!isInView(selectedCreature))) autoTargetSlot(slot);
		if ((selectedCreature!=null)&&dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())&&(isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()))) {
		    int skillLevel = player.getSkillLevel(21);
		    if ((skillLevel!=0)&&(player.getCurrentMana()>=player.getLevel()*6)) {
		        int damage = player.getMagic();
		        if (skillLevel>1) damage += ((skillLevel-1)*damage*2+1)/2;
			    if (player.isCharged()) {
			        damage += (50 * damage * player.getSkillLevel(30) + 50)/100;
			        player.setIsCharged(false);
			    }
			    player.expendMana(player.getLevel()*6);
				selectedCreature.damage(damage);
				selectedCreature.setLastDamage(previousTime);
				// A tile holds at most two creatures, so the splash needs only one other. It takes
				// the full damage.
				if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY())>1) { // 2 creatures on same tile
					Creature creature = Action.getOtherCreatureAt(creatures, selectedCreature); // damage other one too
					creature.damage(damage);
					creature.setLastDamage(previousTime);
				}
				player.setLastSlotAttack(slot, previousTime);
				particleHit.setColor(1.0f, 0.3f, 0.1f);
				particleHit.StartShootMagic();
				spellEffect.setColor(1.0f, 0.7f, 0.3f);
				// The explosion is drawn 2.5 above the floor at the target's map position.
				spellEffect.StartExplode(selectedCreature.getMapX(), 2.5f+dungeonMap.getFloorHeight(selectedCreature.getMapX(), selectedCreature.getMapY()), selectedCreature.getMapY());
		        sounds.play(23, 0.8f);
		    }
		}
	}
}

public void onCircleOfFlame(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		if (player.isSkillActive(22)) {
			player.setSkillIsActive(22, false);
		} else {
			player.activateSkill(22, previousTime);
		}
	}
}

/**
 * Only counts of 1 or 2 are handled; any other count damages nobody.
 */
public void damageCreaturesAt(int damage, int x, int y) { // damage whatever creatures at this coord 
	int number = Action.getNumberCreaturesAt(creatures, x, y);
	if (number==2) { // 2 creatures on same tile
		// Index 0 and 1 select the first and second creature found on the tile.
		Creature creature1 = Action.getCreatureAt(creatures, 0, x, y);
		Creature creature2 = Action.getCreatureAt(creatures, 1, x, y);
		creature1.damage(damage);
		creature1.setLastDamage(previousTime);
		creature2.damage(damage);
		creature2.setLastDamage(previousTime);
	} else
	if (number == 1) { // only 1 creature on this tile
		Creature creature = Action.getCreatureAt(creatures, 0, x, y);
		creature.damage(damage);
		creature.setLastDamage(previousTime);
	}
}

public void onBlast(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
	    int skillLevel = player.getSkillLevel(23);
	    if ((skillLevel!=0)&&(player.getCurrentMana()>=player.getLevel()*4)) {
	        // 35% of magic per level, rounded: magic 20 at level 2 gives (1400+50)/100 = 14.
	        int damage = (35 * player.getMagic()*skillLevel + 50)/100;
		    if (player.isCharged()) {
		        damage += (50 * damage * player.getSkillLevel(30) + 50)/100;
		        player.setIsCharged(false);
		    }
		    player.expendMana(player.getLevel()*4);
			// Hits the 3x3 square around the player, including the player's own tile. No line of
			// sight is needed.
			int x = player.getX();
			int y = player.getY();
			damageCreaturesAt(damage, x-1, y-1);
			damageCreaturesAt(damage, x+0, y-1);
			damageCreaturesAt(damage, x+1, y-1);
			damageCreaturesAt(damage, x-1, y+0);
			damageCreaturesAt(damage, x+0, y+0);
			damageCreaturesAt(damage, x+1, y+0);
			damageCreaturesAt(damage, x-1, y+1);
			damageCreaturesAt(damage, x+0, y+1);
			damageCreaturesAt(damage, x+1, y+1);
			spellEffect.setColor(1.0f, 0.7f, 0.3f);
			spellEffect.StartExplode(xpos-dxpos, 2.0f+dungeonMap.getFloorHeight(xpos-dxpos, zpos-dzpos), zpos-dzpos);
	        sounds.play(18, 0.8f);
	    }
	}
}

public void onIceBolt(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		if ((selectedCreature==null) || (!isInView(selectedCreature))) autoTargetSlot(slot);
		if ((selectedCreature!=null)&&(dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()))&&(isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()))) {
		    int skillLevel = player.getSkillLevel(24);
		    if ((skillLevel!=0)&&(player.getCurrentMana()>=player.getLevel()*4)) {
		        // The base is half of magic, rounded up. Each level above 1 adds half of that
		        // base, rounded: magic 11 at level 3 gives 6 + (12+1)/2 = 12.
		        int damage = (player.getMagic()+1)/2;
		        if (skillLevel>1) damage += ((skillLevel-1)*damage+1)/2;
			    if (player.isCharged()) {
			        damage += (50 * damage * player.getSkillLevel(30) + 50)/100;
			        player.setIsCharged(false);
			    }
				// rand.nextInt(100) returns 0..99, so the slow chance is exactly 10% per level. At
				// level 10 or more it always slows.
				int chance = 10*skillLevel;
			    player.expendMana(player.getLevel()*4);
				selectedCreature.damage(damage);
				selectedCreature.setLastDamage(previousTime);
				// The slow is rolled after the damage, and only for the primary target.
				if (rand.nextInt(100)<chance) selectedCreature.slow(previousTime);
				player.setLastSlotAttack(slot, previousTime);
				particleHit.setColor(0.3f, 0.7f, 1.0f);
				particleHit.StartShootMagic();
		        sounds.play(20, 0.8f);
		    }
		}
	}
}

public void onBlizzard(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		if (player.isSkillActive(25)) {
			player.setSkillIsActive(25, false);
		} else {
			player.activateSkill(25, previousTime);
		}
		// The effect plays both when switching on and when switching off.
		spellEffectSelf.setColor(0.9f, 0.95f, 1.0f);
		spellEffectSelf.StartBlizzard();
	}
}

public void onFrozenArmor(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		if (player.isSkillActive(26)) {
			player.setSkillIsActive(26, false);
		} else {
			player.activateSkill(26, previousTime);
		}
		// As with Blizzard, the effect and sound play on either toggle.
		spellEffectSelf.setColor(0.3f, 0.7f, 1.0f);
		spellEffectSelf.StartBuff();
        sounds.play(21, 0.8f);
	}
}

public void slowCreaturesAt(int chance, int x, int y) { // slow whatever creatures at this coord 
	int number = Action.getNumberCreaturesAt(creatures, x, y);
	if (number==2) { // 2 creatures on same tile
		Creature creature1 = Action.getCreatureAt(creatures, 0, x, y);
		Creature creature2 = Action.getCreatureAt(creatures, 1, x, y);
		// Each creature rolls separately, so one, both or neither may be slowed.
		if (rand.nextInt(100) <chance) {
			creature1.slow(previousTime);
			creature1.setLastDamage(previousTime);
		}
		if (rand.nextInt(100) <chance) {
			creature2.slow(previousTime);
			creature2.setLastDamage(previousTime);
		}
	} else
	if (number == 1) { // only 1 creature on this tile
		Creature creature = Action.getCreatureAt(creatures, 0, x, y);
		if (rand.nextInt(100) <chance) {
			creature.slow(previousTime);
			creature.setLastDamage(previousTime);
		}
	}
}

public void onFrost(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
	    int skillLevel = player.getSkillLevel(27);
	    if ((skillLevel!=0)&&(player.getCurrentMana()>=player.getLevel()*5)) {
			// 25% per level; from level 4 every creature in range is slowed.
			int chance = 25*skillLevel;
		    player.expendMana(player.getLevel()*5);
			int x = player.getX();
			int y = player.getY();
			// Same 3x3 square as Blast, with no line-of-sight check.
			slowCreaturesAt(chance, x-1, y-1);
			slowCreaturesAt(chance, x+0, y-1);
			slowCreaturesAt(chance, x+1, y-1);
			slowCreaturesAt(chance, x-1, y+0);
			slowCreaturesAt(chance, x+0, y+0);
			slowCreaturesAt(chance, x+1, y+0);
			slowCreaturesAt(chance, x-1, y+1);
			slowCreaturesAt(chance, x+0, y+1);
			slowCreaturesAt(chance, x+1, y+1);
			player.setLastSlotAttack(slot, previousTime);
			spellEffect.setColor(0.3f, 0.7f, 1.0f);
			spellEffect.StartExplode(xpos-dxpos, 2.0f+dungeonMap.getFloorHeight(xpos-dxpos, zpos-dzpos), zpos-dzpos);
	        sounds.play(18, 0.8f);
	    }
	}
}

public void onLightningArc(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		if ((selectedCreature==null) || (!isInView(selectedCreature))) autoTargetSlot(slot);
		if ((selectedCreature!=null)&&(dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()))&&(isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()))) {
		    int skillLevel = player.getSkillLevel(28);
		    if ((skillLevel!=0)&&(player.getCurrentMana()>=player.getLevel()*5)) {
		        int damage = player.getMagic();
		        if (skillLevel>1) damage += ((skillLevel-1)*damage*2+1)/2;
			    if (player.isCharged()) {
			        damage += (50 * damage * player.getSkillLevel(30) + 50)/100;
			        player.setIsCharged(false);
			    }
		        // The second creature on the tile takes half, rounded up: 15 gives 8.
		        int damage2 = (damage+1)/2;
			    player.expendMana(player.getLevel()*5);
				selectedCreature.damage(damage);
				selectedCreature.setLastDamage(previousTime);
				if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY())>1) { // 2 creatures on same tile
					Creature creature = Action.getOtherCreatureAt(creatures, selectedCreature); // damage other one too
					creature.damage(damage2);
					creature.setLastDamage(previousTime);
				}
		        player.setLastSlotAttack(slot, previousTime);
		        particleHit.setColor(1.0f, 1.0f, 1.0f);
				particleHit.StartLightningArc();
				sounds.play(22, 0.8f);
		    }
		}
	}
}

public void onElectrocute(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		if ((selectedCreature==null) || (!isInView(selectedCreature))) autoTargetSlot(slot);
		if ((selectedCreature!=null)&&(dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()))&&(isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY()))) {
		    int skillLevel = player.getSkillLevel(29);
		    // The check needs eight mana per player level, but the cast drains all current mana.
		    if ((skillLevel!=0)&&(player.getCurrentMana()>=player.getLevel()*8)) {
		        // Damage is a share of the target's getHitpoints(): 10%, 25% or 40% for levels 1
		        // to 3, and 50% at any higher level.
		        int damage = selectedCreature.getHitpoints();
			    if (skillLevel==1) {
			        damage = (10*damage + 50) / 100;
			    } else 
			    if (skillLevel==2) {
			        // Rounded to nearest: 200 hitpoints at level 2 give (5000+50)/100 = 50.
			        damage = (25*damage + 50) / 100;
			    } else 
			    if (skillLevel==3) {
			        damage = (40*damage + 50) / 100;
			    } else {
			        damage = (50*damage + 50) / 100;
			    }
			    if (player.isCharged()) {
			        damage += (50 * damage * player.getSkillLevel(30) + 50)/100;
			        player.setIsCharged(false);
			    }
			    player.expendMana(player.getCurrentMana());
				selectedCreature.damage(damage);
				selectedCreature.setLastDamage(previousTime);
		        player.setLastSlotAttack(slot, previousTime);
		        particleHit.setColor(1.0f, 1.0f, 1.0f);
				particleHit.StartElectrocute();
				sounds.play(22, 0.8f);
		    }
		}
	}
}

public void onCharge(int slot) {
	if ((!player.isStunned())&&(!player.isParalyzed())&&(!player.isPossessed())) {
		// The charge costs no mana and sets no slot time, and it needs no skill level. It stays
		// until the next Fire Arrow, Fireball, Blast, Ice Bolt, Lightning Arc or Electrocute.
		player.setIsCharged(true);
		spellEffectSelf.setColor(0.9f, 0.7f, 1.0f);
		spellEffectSelf.StartBuff();
		sounds.play(21, 0.8f);
	}
}

/**
 * Works like slowCreaturesAt, with an independent roll for each creature on the tile.
 */
public void stunCreaturesAt(int chance, int x, int y) { // stun whatever creatures at this coord 
	int number = Action.getNumberCreaturesAt(creatures, x, y);
	if (number==2) { // 2 creatures on same tile
		Creature creature1 = Action.getCreatureAt(creatures, 0, x, y);
		Creature creature2 = Action.getCreatureAt(creatures, 1, x, y);
		if (rand.nextInt(100) <chance) {
			creature1.stun(previousTime);
			creature1.setLastDamage(previousTime);
		}
		if (rand.nextInt(100) <chance) {
			creature2.stun(previousTime);
			creature2.setLastDamage(previousTime);
		}
	} else
	if (number == 1) { // only 1 creature on this tile
		Creature creature = Action.getCreatureAt(creatures, 0, x, y);
		if (rand.nextInt(100) <chance) {
			creature.stun(previousTime);
			creature.setLastDamage(previousTime);
		}
	}
}

}
