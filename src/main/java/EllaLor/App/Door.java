/*
 * A grid door that animates between a closed and an opened height. createDoor gives each door the
 * next number from a static counter, and setDoorProperties sets the heights and starting state.
 * activate starts a move, and each update call then advances it by 0.2 until the target is
 * reached. Static fields are not serialized, so the counter is read and restored only through
 * getCurrentID and setCurrentID.
 */
package EllaLor.App;

import java.io.Serializable;

public class Door implements Serializable
{
	// Public final variables
	
	public static final int DOOR_ORIENTATION_NS = 0;
	public static final int DOOR_ORIENTATION_EW = 1;
	
	public static final int DOOR_STATE_OPENED = 0;
	public static final int DOOR_STATE_CLOSED = 1;
	public static final int DOOR_STATE_OPENING = 2;
	public static final int DOOR_STATE_CLOSING = 3;
	public static final int DOOR_STATE_STUCK = 4;
	
	
	// Static variables
	
	private static final long serialVersionUID = 1L;
	
	private static int currentID = 0;
	
	
	// Private variables
	
	private int image;
	private int doorID = 0;
	
	private int x = 0;
	private int y = 0;
	
	private float mapX = 0.0f;
	private float mapY = 0.0f;
	
	private int orientation;
	private float closedHeight;
	private float openedHeight;
	private float currentHeight;
	private float height;
	private float height_2;
	private int state;
	
	
	// Public functions
	
	public static Door createDoor(int in_orientation)
	{
		Door newDoor = new Door();
		
		newDoor.doorID = currentID++;
		newDoor.orientation = in_orientation;
		newDoor.closedHeight = 0.0f;
		newDoor.openedHeight = 0.0f;
		newDoor.height = 0.0f;
		newDoor.height_2 = 0.0f;
		newDoor.state = DOOR_STATE_CLOSED;
		
		return newDoor;
	}
	
	/**
	 * Only a resting door responds: OPENED starts closing and CLOSED starts opening, while moving
	 * or STUCK doors ignore the call.
	 */
	public void activate()
	{
		switch (state)
		{
			case DOOR_STATE_OPENED:
				state = DOOR_STATE_CLOSING;
				break;
			case DOOR_STATE_CLOSED:
				state = DOOR_STATE_OPENING;
				break;
		}
	}
	
	public void update()
	{
		if (state == DOOR_STATE_OPENING)
		{
			// With a closed height of 0 and an open stop of 1.8, opening takes roughly nine calls.
			currentHeight += 0.2f;
			
			if (currentHeight >= openedHeight)
			{
				currentHeight = openedHeight;
				state = DOOR_STATE_OPENED;
			}
		}
		else if (state == DOOR_STATE_CLOSING)
		{
			currentHeight -= 0.2f;
			
			if (currentHeight <= closedHeight)
			{
				currentHeight = closedHeight;
				state = DOOR_STATE_CLOSED;
			}
		}
	}
	
	public static int getCurrentID()
	{
		return currentID;
	}
	
	public int getID()
	{
		return doorID;
	}
	
	public int getImage()
	{
		return image;
	}
	
	public int getX()
	{
		return x;
	}
	
	public int getY()
	{
		return y;
	}
	
	public float getMapX()
	{
		return mapX;
	}
	
	public float getMapY()
	{
		return mapY;
	}
	
	public float getCurrentHeight()
	{
		return currentHeight;
	}
	
	public float getHeight()
	{
		return height;
	}
	
	public float getHeightDiv2()
	{
		return height_2;
	}
	
	public int getState()
	{
		return state;
	}
	
	public int getOrientation()
	{
		return orientation;
	}
	
	public static void setCurrentID(int id)
	{
		currentID = id;
	}
	
	public void setImage(int in_Image)
	{
		image = in_Image;
	}
	
	public void setPosition(int in_X, int in_Y)
	{
		x = in_X;
		y = in_Y;
	}
	
	public void setMapPosition(float in_X, float in_Y)
	{
		mapX = in_X;
		mapY = in_Y;
	}
	
	public void setDoorProperties(float in_closedHeight, float in_openHeight, int in_state)
	{
		closedHeight = in_closedHeight;
		// The open stop is 90% of the way up: for closed 0 and open 2 it is 1.8, while height
		// stays the full 2 and height_2 is 1.
		openedHeight = ((in_openHeight - in_closedHeight) * 0.9f) + in_closedHeight;
		state = in_state;
		
		height = in_openHeight - in_closedHeight;
		height_2 = height / 2.0f;
		
		// currentHeight is placed at the resting end the state starts from or moves away from;
		// STUCK sits at the closed height, which activate and update then never change.
		if (in_state == DOOR_STATE_OPENED || in_state == DOOR_STATE_CLOSING)
		{
			currentHeight = openedHeight;
		}
		
		if (in_state == DOOR_STATE_CLOSED || in_state == DOOR_STATE_OPENING || in_state == DOOR_STATE_STUCK)
		{
			currentHeight = closedHeight;
		}
	}
}
