/*
 * Serializable store of run progress: starting and current dungeon level, a list of dungeon seeds,
 * a deletion flag, and boolean flags for named characters' deaths and for speech events.
 */
package EllaLor.App;

import java.io.Serializable;
import java.util.List;

public class GlobalData implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	int startLevel;
	int currentDungeonLevel;
	List<Integer> dungeonSeeds;
	boolean isDeleted = false;
	
	boolean isGatekeeperDead;
	boolean isEvangelinDead;
	boolean isHereticDead;
	boolean isArchelausDead;
	boolean isGrimlocDead;
	boolean isMariusGaenDead;
	
	boolean speechZeboStart;
	boolean speechTempleEntranceInfo;
	boolean speechZeboTemple;
	boolean speechZeboCavern;
	boolean speechCavernCaveinInfo;
	boolean speechCryptArchelaus;
	boolean speechCavernGrimloc;
	boolean speechCavernScoutAlert;
	boolean speechTempleMarius;
}
