/*
 * Models the nine facing values of a grid map, which are eight compass points plus NONE. It
 * converts between them, rotations, angles, unit offsets and choices of step toward a target.
 * Instance methods map one value to another through fixed switch tables, and NONE maps to NONE or
 * to zero throughout. Static helpers turn an angle or two grid points into one of the four
 * cardinal values, breaking ties with the Random from StaticRandom.getRandom(), so results on
 * equal distances can differ between calls. Angles grow counterclockwise from NORTH at 0, and y
 * grows toward SOUTH.
 */
package EllaLor.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public enum Direction
{
	NONE,
	NORTH,
	NORTHEAST,
	EAST,
	SOUTHEAST,
	SOUTH,
	SOUTHWEST,
	WEST,
	NORTHWEST;
	
	public Direction getOpposite()
	{
		Direction returnDirection = Direction.NONE;
		
		switch (this)
		{
		case NONE:
			returnDirection = Direction.NONE;
			break;
		case NORTH:
			returnDirection = Direction.SOUTH;
			break;
		case NORTHEAST:
			returnDirection = Direction.SOUTHWEST;
			break;
		case EAST:
			returnDirection = Direction.WEST;
			break;
		case SOUTHEAST:
			returnDirection = Direction.NORTHWEST;
			break;
		case SOUTH:
			returnDirection = Direction.NORTH;
			break;
		case SOUTHWEST:
			returnDirection = Direction.NORTHEAST;
			break;
		case WEST:
			returnDirection = Direction.EAST;
			break;
		case NORTHWEST:
			returnDirection = Direction.SOUTHEAST;
			break;
		}
		
		return returnDirection;
	}
	
	/**
	 * Quarter turn counterclockwise; getRight90Degrees undoes it, and two calls of either give the
	 * same result as getOpposite.
	 */
	public Direction getLeft90Degrees()
	{
		Direction returnDirection = Direction.NONE;
		
		switch (this)
		{
		case NONE:
			returnDirection = Direction.NONE;
			break;
		case NORTH:
			returnDirection = Direction.WEST;
			break;
		case NORTHEAST:
			returnDirection = Direction.NORTHWEST;
			break;
		case EAST:
			returnDirection = Direction.NORTH;
			break;
		case SOUTHEAST:
			returnDirection = Direction.NORTHEAST;
			break;
		case SOUTH:
			returnDirection = Direction.EAST;
			break;
		case SOUTHWEST:
			returnDirection = Direction.SOUTHEAST;
			break;
		case WEST:
			returnDirection = Direction.SOUTH;
			break;
		case NORTHWEST:
			returnDirection = Direction.SOUTHWEST;
			break;
		}
		
		return returnDirection;
	}
	
	public Direction getRight90Degrees()
	{
		Direction returnDirection = Direction.NONE;
		
		switch (this)
		{
		case NONE:
			returnDirection = Direction.NONE;
			break;
		case NORTH:
			returnDirection = Direction.EAST;
			break;
		case NORTHEAST:
			returnDirection = Direction.SOUTHEAST;
			break;
		case EAST:
			returnDirection = Direction.SOUTH;
			break;
		case SOUTHEAST:
			returnDirection = Direction.SOUTHWEST;
			break;
		case SOUTH:
			returnDirection = Direction.WEST;
			break;
		case SOUTHWEST:
			returnDirection = Direction.NORTHWEST;
			break;
		case WEST:
			returnDirection = Direction.NORTH;
			break;
		case NORTHWEST:
			returnDirection = Direction.NORTHEAST;
			break;
		}
		
		return returnDirection;
	}
	
	/**
	 * Degrees counterclockwise from NORTH: WEST is 90 and EAST is 270, the same scale
	 * getBasicDirectionFromAngle reads back.
	 */
	public float getAngle()
	{
		float angle = 0.0f;
		
		switch (this)
		{
		case NONE:
			angle = 0.0f;
			break;
		case NORTH:
			angle = 0.0f;
			break;
		case NORTHEAST:
			angle = 315.0f;
			break;
		case EAST:
			angle = 270.0f;
			break;
		case SOUTHEAST:
			angle = 225.0f;
			break;
		case SOUTH:
			angle = 180.0f;
			break;
		case SOUTHWEST:
			angle = 135.0f;
			break;
		case WEST:
			angle = 90.0f;
			break;
		case NORTHWEST:
			angle = 45.0f;
			break;
	    }
		
		return angle;
	}
	
	/**
	 * Only EAST and WEST give a nonzero step, so diagonals and NONE give 0 here; getFacingYOffset
	 * likewise only answers for NORTH and SOUTH.
	 */
	public int getFacingXOffset()
	{
		int offset = 0;
		
		switch (this)
		{
		case EAST:
			offset = 1;
			break;
		case WEST:
			offset = -1;
			break;
	    }
		
		return offset;
	}
	
	/**
	 * NORTH is -1 because y increases southward on this grid.
	 */
	public int getFacingYOffset()
	{
		int offset = 0;
		
		switch (this)
		{
		case NORTH:
			offset = -1;
			break;
		case SOUTH:
			offset = 1;
			break;
	    }
		
		return offset;
	}
	
	public static Direction getBasicDirectionFromAngle(float angle)
	{
		// Ensure angle is between 0.0 and 360.0
		
		if (angle < 0.0f)
		{
			// Folds a negative angle into range, so -30 becomes 360 - 30 = 330. A multiple of 360
			// such as -360 comes out as 360, which is why the next check must run after this one
			// and fold it to 0.
			angle = 360.0f - Math.abs(-angle % 360.0f);
		}
		
		if (angle >= 360.0f)
		{
			angle = angle % 360.0f;
		}
		
		
		// Determine the direction based on the angle
		
		Direction returnDirection = Direction.NONE;
		
		// Each cardinal value owns a 90-degree band centred on its getAngle value, and a boundary
		// belongs to the lower band: 45 is NORTH, 135 WEST, 225 SOUTH, 315 EAST.
		if ( (angle >= 0.0f && angle <= 45.0f) || (angle > 315.0f) )
		{
			returnDirection = Direction.NORTH;
		}
		else if (angle > 45.0f && angle <= 135.0f)
		{
			returnDirection = Direction.WEST;
		}
		else if (angle > 135.0f && angle <= 225.0f)
		{
			returnDirection = Direction.SOUTH;
		}
		else if (angle > 225.0f && angle <= 315.0f)
		{
			returnDirection = Direction.EAST;
		}
		
		return returnDirection;
	}
	
	/**
	 * Steps along the axis with the larger distance; from (2,2) to (3,6) xdist is 1 and ydist is
	 * 4, giving SOUTH.
	 */
	public static Direction getBasicDirectionBetweenPoints(int x1, int y1, int x2, int y2)
	{
		Random rand = StaticRandom.getRandom();
		
		int xdist = x2 - x1;
		int ydist = y2 - y1;
		
		Direction returnDirection = Direction.NONE;
		
		// The middle branch below can only be reached on a tie, since this test has already
		// failed.
		if (Math.abs(xdist) < Math.abs(ydist))
		{
			if (ydist > 0)
			{
				returnDirection = Direction.SOUTH;
			}
			else if (ydist < 0)
			{
				returnDirection = Direction.NORTH;
			}
		}
		else if (Math.abs(ydist) >= Math.abs(xdist))
		{
			// Equal distances, randomly determine whether to move north / south, or east / west
			
			if (rand.nextFloat() >= 0.5f)
			{
				// A tie with both distances zero ends as NORTH or WEST here, never NONE.
				if (ydist > 0)
				{
					returnDirection = Direction.SOUTH;
				}
				else
				{
					returnDirection = Direction.NORTH;
				}
			}
			else
			{
				if (xdist > 0)
				{
					returnDirection = Direction.EAST;
				}
				else
				{
					returnDirection = Direction.WEST;
				}
			}
		}
		else
		{
			if (xdist > 0)
			{
				returnDirection = Direction.EAST;
			}
			else if (xdist < 0)
			{
				returnDirection = Direction.WEST;
			}
		}
		
		return returnDirection;
	}
	
	/**
	 * Steps along the axis with the smaller distance, the reverse of
	 * getBasicDirectionBetweenPoints; when that distance is zero either way along it is picked at
	 * random, so xdist 0 and ydist 5 give EAST or WEST.
	 */
	public static Direction getAlternativeDirectionBetweenPoints(Direction currentDirection, int x1, int y1, int x2, int y2)
	{
		Random rand = StaticRandom.getRandom();
		
		int xdist = x2 - x1;
		int ydist = y2 - y1;
		
		Direction returnDirection = Direction.NONE;
		
		if (Math.abs(xdist) < Math.abs(ydist))
		{
			returnDirection = (xdist > 0) ? Direction.EAST : (xdist < 0) ? Direction.WEST : (rand.nextFloat() >= 0.5f) ? Direction.EAST : Direction.WEST;
		}
		else if (Math.abs(ydist) < Math.abs(xdist))
		{
			returnDirection = (ydist > 0) ? Direction.SOUTH : (ydist < 0) ? Direction.NORTH : (rand.nextFloat() >= 0.5f) ? Direction.SOUTH : Direction.NORTH;
		}
		else
		{
			// Equal distances, switch to the other axis
			
			if (currentDirection == Direction.EAST || currentDirection == Direction.WEST)
			{
				// On a tie the result leaves the axis of currentDirection, and any other value,
				// NONE included, leads to an east-west step.
				returnDirection = (ydist > 0) ? Direction.SOUTH : Direction.NORTH;
			}
			else
			{
				returnDirection = (xdist > 0) ? Direction.EAST : Direction.WEST;
			}
		}
		
		return returnDirection;
	}
	
	/**
	 * A new list of the eight compass values without NONE, ordered by Collections.shuffle's own
	 * random source rather than StaticRandom.
	 */
	public static List<Direction> getRandomDirections()
	{
		List<Direction> directions = new ArrayList<Direction>();
		directions.add(Direction.NORTH);
		directions.add(Direction.NORTHEAST);
		directions.add(Direction.EAST);
		directions.add(Direction.SOUTHEAST);
		directions.add(Direction.SOUTH);
		directions.add(Direction.SOUTHWEST);
		directions.add(Direction.WEST);
		directions.add(Direction.NORTHWEST);
		
		Collections.shuffle(directions);
		
		return directions;
	}
};
