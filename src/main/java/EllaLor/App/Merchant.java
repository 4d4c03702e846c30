/*
 * Holds a merchant's name, level, position and a 40-slot item inventory, and createMerchant builds
 * a fully stocked one. Position is kept three ways: grid x/y is changed by move and setPosition, a
 * destination mapX/mapY is set by moveTo, and a drawn currentMapX/currentMapY is stepped toward
 * the destination by each updateOffset call. Empty slots are null, and the inventory methods build
 * on each other and match items by getID.
 */
package EllaLor.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Merchant {

	public static final int STATE_STAND = 0;
	public static final int STATE_INTERACT = STATE_STAND+1;
	public static final int INVENTORY_SIZE = 40;
	private String name;
	
	//Position and movement
	private int x = 0;
	private int y = 0;
	/**
	 * mapX/mapY is the destination and currentMapX/currentMapY the drawn point; getMapX/getMapY
	 * return the drawn one.
	 */
	private float mapX = 0.0f;
	private float mapY = 0.0f;
	private float currentMapX = 0.0f;
	private float currentMapY = 0.0f;
    private int level = 1;
    private int merchantState = STATE_STAND;
    private boolean isSelected = false;
    
    /**
     * Valid slots are 0 to 39; any other index throws ArrayIndexOutOfBoundsException in the
     * methods below.
     */
    private Item[] inventory = new Item[INVENTORY_SIZE];

	public Merchant ()
	{
		int i;
		for (i=0; i<INVENTORY_SIZE; i++) 
		{
			inventory[i] = null;
		}
	}
		
	public static Merchant createMerchant(String name, int level)
	{
		int i;
		Merchant m = new Merchant ();
		Random r = new Random ();
		Date date = new Date ();
		
		// Seeded from the clock, so calls made in different milliseconds draw different stock.
		r.setSeed (date.getTime ());
		
		m.name = name;
		m.level = level;
		
		// Item levels fall in lowLevel to highLevel - 1: level 5 gives 3 to 8, and level 1 gives 1
		// to 4 after the clamp. A level below -2 gives nextInt a bound of zero or less, which
		// throws.
		int lowLevel = level - 2;
		int highLevel = level + 4;
		if (lowLevel < 1) lowLevel = 1;
		
		List <Item> items = new ArrayList <Item> ();
		for (i=0; i<INVENTORY_SIZE; i++) {
			int randLevel = r.nextInt (highLevel-lowLevel) + lowLevel;
			Item item = Item.createRandomStoreItem (r, randLevel);
			items.add (item);
		}
		// Sorting uses Item's natural ordering, and all 40 sorted items then fill every slot in
		// that order.
		Collections.sort (items);
		for (i=0; i<items.size(); i++) {
			m.inventory[i] = items.get (i);
		}

		return m;
	}
	
    String getName () { return name; }
    int getLevel () { return level; }
    int getState () { return merchantState; }
    int getX () { return x; }
    int getY () { return y; }
    float getMapX () { return currentMapX; }
    float getMapY () { return currentMapY; }
    public float getDestinationX () { return mapX; }
    public float getDestinationY () { return mapY; }
    boolean isSelected () { return isSelected; }
    
    /**
     * NORTH lowers y and SOUTH raises it; NONE and any other value leave x and y unchanged.
     */
    public void move (Direction direction) 
    {
        switch (direction) {
        case NORTH:
            y--;
            break;
        case EAST:
            x++;
            break;
        case SOUTH:
            y++;
            break;
        case WEST:
            x--;
            break;
        case NONE:
        default:
            break;
        }
    }
    
    public void move (Direction direction, float wallDistance) 
    {    	
    	switch (direction) {
    	case NORTH:
    		y--;
    		break;
    	case EAST:
    		x++;
    		break;
    	case SOUTH:
    		y++;
    		break;
    	case WEST:
    		x--;
    		break;
    	case NONE:
    	default:
    		break;
    	}
    }
    
    /**
     * Steps the drawn position toward the destination by at most amount per axis,
     * snapping when closer: 0 toward 10 by 4 goes 4, 8, 10.
     */
    public void updateOffset (float amount)
    {
    	float offsetX = mapX - currentMapX;
    	float offsetY = mapY - currentMapY;
    	
    	if (offsetX > amount)
    		currentMapX += amount;
    	else if (offsetX < -amount)
        	currentMapX -= amount;
    	else
    		currentMapX = mapX;    	
    	
    	if (offsetY > amount)
    		currentMapY += amount;
    	else if (offsetY < -amount)
        	currentMapY -= amount;
    	else
    		currentMapY = mapY;
    }
    
    public void setPosition (int x, int y)
    {
    	this.x = x;
    	this.y = y;
    }
    
    /**
     * Sets both the drawn point and the destination, so the merchant jumps; moveTo changes only
     * the destination and leaves updateOffset to close the gap.
     */
    public void setMapPosition (float x, float y)
    {
    	this.currentMapX = x;
    	this.currentMapY = y;
    	this.mapX = x;
    	this.mapY = y;
    }
    
    public void moveTo (float x, float y)
    {
    	this.mapX = x;
    	this.mapY = y;
    }
    
    void setState (int state)
    {
    	merchantState = state;
    }
    
    void setIsSelected (boolean selected)
    {
    	this.isSelected = selected;
    }
    
    public boolean isInventoryItem (int index)
    {
    	if (inventory[index] == null) return false;
    	return true;
    }
    
    public Item getInventoryItem (int index)
    {
    	return inventory[index];
    }
    
    /**
     * Returns the first slot whose item has the same getID, or -1; item itself must not be null.
     */
    public int getInventoryIndex (Item item) {
    	int i;
    	for (i=0; i<INVENTORY_SIZE; i++) {
    		if (isInventoryItem (i)) {
    			Item temp = getInventoryItem (i);
    			if (temp.getID() == item.getID()) return i;
    		}
    	}
    	return -1;
    }
    
    public Item removeInventoryItem (int index) {
    	Item temp = inventory[index];
    	inventory[index] = null;
    	return temp;
    }
    
    public boolean removeInventoryItem (Item item) {
    	int index = getInventoryIndex (item);
    	if (index > -1) {
       	 	removeInventoryItem (index);
       	 	return true;
        }
    	return false;
    }
    
    public void addInventoryItem (Item item, int index) {
    	inventory[index] = item;
    }
    
    /**
     * Fills the lowest empty slot; returns false with nothing changed when all 40 are taken.
     */
    public boolean addInventoryItem (Item item) {
    	int i;
    	for (i=0; i<INVENTORY_SIZE; i++) {
    		if (!isInventoryItem (i)) {
    			addInventoryItem (item, i);
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Puts item in slot index and always returns true. An empty target just takes it, after
     * clearing any slot that held it. An occupied target trades places: item in 3 and B in 7 gives
     * B in 3 and item in 7. If item already sits at index, null is written there and item is put
     * back.
     */
    public boolean swapInventoryItem (Item item, int index) {
    	if (!isInventoryItem (index)) {
    		removeInventoryItem (item);
    		addInventoryItem (item, index);
    		return true;
    	}
    	else {
    		// Here item must already be held; otherwise tempIndex is -1 and storing the occupant
    		// there throws.
    		int tempIndex = getInventoryIndex (item);
    		removeInventoryItem (item);
    		Item temp = getInventoryItem (index);
    		removeInventoryItem (index);
    		addInventoryItem (temp, tempIndex);
    		addInventoryItem (item, index);
    		return true;
    	}
    }
    
}
