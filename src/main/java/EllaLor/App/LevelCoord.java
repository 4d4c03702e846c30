/*
 * Serializable pair of integer x and y coordinates, set at construction.
 */
package EllaLor.App;

import java.io.Serializable;

class LevelCoord implements Serializable 
{
	private static final long serialVersionUID = 1L;
	int x, y;
	
	LevelCoord(int x, int y){
		this.x = x;
		this.y = y;
	}
}
