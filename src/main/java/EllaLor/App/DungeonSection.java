/*
 * Per-cell map data: visited and walkable flags, int floor, ceiling and wall values, and floor and
 * ceiling heights at four corners, which the two methods shift together, keeping any slope between
 * corners.
 */
package EllaLor.App;

class DungeonSection 
{
	boolean visited;
	boolean walkable;
	int floor;
	int ceiling;
	int northWall;
	int eastWall;
	int southWall;
	int westWall;
	float floorHeightNW = 0.0f;
	float floorHeightNE = 0.0f;
	float floorHeightSW = 0.0f;
	float floorHeightSE = 0.0f;
	float ceilingHeightNW = 0.0f;
	float ceilingHeightNE = 0.0f;
	float ceilingHeightSW = 0.0f;
	float ceilingHeightSE = 0.0f;
	
	public void increaseFloorHeight(float inDepth)
	{
		floorHeightNW += inDepth;
		floorHeightNE += inDepth;
		floorHeightSW += inDepth;
		floorHeightSE += inDepth;
	}
	
	public void increaseCeilingHeight(float inHeight)
	{
		ceilingHeightNW += inHeight;
		ceilingHeightNE += inHeight;
		ceilingHeightSW += inHeight;
		ceilingHeightSE += inHeight;
	}
};
