package EllaLor.App;

/**
 * A piece of scenery (rock, barrel, column, candle) drawn as a billboard. Props are not saved;
 * each level's seed places them again.
 */
public class Prop
{
	// Private variables
	
	private int image;
	
	private int x = 0;
	private int y = 0;
	
	private float mapX = 0.0f;
	private float mapY = 0.0f;
	
	
	// Public functions
	
	public void setImage(int image)
	{
		this.image = image;
	}
	
	public int getImage()
	{
		return image;
	}
	
	/**
	 * The tile the prop stands on, used for the visibility check.
	 */
	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
	
	public int getX()
	{
		return x;
	}
	
	public int getY()
	{
		return y;
	}
	
	/**
	 * The world position the billboard is drawn at.
	 */
	public void setMapPosition(float mapX, float mapY)
	{
		this.mapX = mapX;
		this.mapY = mapY;
	}
	
	public float getMapX()
	{
		return mapX;
	}
	
	public float getMapY()
	{
		return mapY;
	}
}
