/*
 * Serializable record of one level's number, creatures, items, mapped tiles and doors, plus a
 * deletion flag.
 */
package EllaLor.App;

import java.io.Serializable;
import java.util.List;

public class LevelData implements Serializable	
{
	private static final long serialVersionUID = 1L;
	boolean isDeleted;
	int level;
	List<Creature> creatures;
	List<Item> items;
	List<LevelCoord> mappedTiles;
	List<Door> doors;
	
	/**
	 * Only isDeleted is set here; the lists stay null until assigned.
	 */
	LevelData() {
		isDeleted = false;
	}
	
}
