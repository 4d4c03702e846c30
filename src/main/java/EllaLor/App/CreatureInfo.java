/*
 * Bundles a creature's stats with the attacks it can use, and is serializable. Each constructor
 * that takes attacks builds an attacks array exactly as long as the attacks passed, stores them in
 * argument order and sets numberAttacks to that length, so numberAttacks equals attacks.length for
 * those objects. The no-argument constructor leaves stats and attacks null and numberAttacks zero.
 */
package EllaLor.App;

import java.io.Serializable;

class CreatureInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public CreatureStats stats;
	public CreatureAttack[] attacks;
	/**
	 * Count of usable entries in attacks; the constructors keep it equal to the array length, so a
	 * loop bounded by it stays inside the array.
	 */
	public int numberAttacks;
	
	/**
	 * stats and attacks stay null until assigned, so reading them first throws a
	 * NullPointerException.
	 */
	public CreatureInfo()
	{
		
	}
	
	public CreatureInfo(CreatureStats stats, CreatureAttack attack)
	{
		this.stats = stats;
		attacks = new CreatureAttack[1];
		attacks[0] = attack;
		numberAttacks = 1;
	}
	
	public CreatureInfo(CreatureStats stats, CreatureAttack attack1, CreatureAttack attack2)
	{
		this.stats = stats;
		attacks = new CreatureAttack[2];
		attacks[0] = attack1;
		attacks[1] = attack2;
		numberAttacks = 2;
	}
	
	public CreatureInfo(CreatureStats stats, CreatureAttack attack1, CreatureAttack attack2, CreatureAttack attack3)
	{
		this.stats = stats;
		attacks = new CreatureAttack[3];
		attacks[0] = attack1;
		attacks[1] = attack2;
		attacks[2] = attack3;
		numberAttacks = 3;
	}

	public CreatureInfo(CreatureStats stats, CreatureAttack attack1, CreatureAttack attack2, CreatureAttack attack3, 
			CreatureAttack attack4)
	{
		this.stats = stats;
		attacks = new CreatureAttack[4];
		attacks[0] = attack1;
		attacks[1] = attack2;
		attacks[2] = attack3;
		attacks[3] = attack4;
		numberAttacks = 4;
	}

	public CreatureInfo(CreatureStats stats, CreatureAttack attack1, CreatureAttack attack2, CreatureAttack attack3, 
			CreatureAttack attack4, CreatureAttack attack5)
	{
		this.stats = stats;
		attacks = new CreatureAttack[5];
		attacks[0] = attack1;
		attacks[1] = attack2;
		attacks[2] = attack3;
		attacks[3] = attack4;
		attacks[4] = attack5;
		numberAttacks = 5;
	}

	public CreatureInfo(CreatureStats stats, CreatureAttack attack1, CreatureAttack attack2, CreatureAttack attack3, 
			CreatureAttack attack4, CreatureAttack attack5, CreatureAttack attack6)
	{
		this.stats = stats;
		attacks = new CreatureAttack[6];
		attacks[0] = attack1;
		attacks[1] = attack2;
		attacks[2] = attack3;
		attacks[3] = attack4;
		attacks[4] = attack5;
		attacks[5] = attack6;
		numberAttacks = 6;
	}

}
