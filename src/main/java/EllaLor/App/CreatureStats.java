/*
 * Holds one creature's base numbers: level, a start and an end hitpoint value, speed, armor, sight
 * and sense. The constructor copies them unchanged, with no range checks.
 */
package EllaLor.App;

import java.io.Serializable;

class CreatureStats implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public int level;
	public int startHitpoints;
	public int endHitpoints;
	public int speed;
	public int armor;
	public int sight;
	public int sense;

	public CreatureStats(int level, int startHitpoints, int endHitpoints, int speed, int armor, int sight, int sense)
	{
		this.level = level;
		this.startHitpoints = startHitpoints;
		this.endHitpoints = endHitpoints;
		this.speed = speed;
		this.armor = armor;
		this.sight = sight;
		this.sense = sense;
	}
}
