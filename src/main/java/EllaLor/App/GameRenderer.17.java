package EllaLor.App;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer
{
    DungeonSounds sounds;

	/**
	 * Zero means no map texture yet. buildDungeonMap relies on this before deleting the old one.
	 */
	private int IMAGE_DUNGEON_MAP = 0;
	private DungeonMap dungeonMap;
	
	private int IMAGE_CREATURE_CAVE_SPIDER = -1;
	private int IMAGE_CREATURE_FUNGAL_BALL = -1;
	private int IMAGE_CREATURE_GIANT_RAT = -1;
	private int IMAGE_CREATURE_GOBLIN = -1;
	private int IMAGE_CREATURE_HOBGOBLIN = -1;
	private int IMAGE_CREATURE_LICH = -1;
	private int IMAGE_CREATURE_MUSHROOM_MAN = -1;
	private int IMAGE_CREATURE_ORC = -1;
	private int IMAGE_CREATURE_SKELETON = -1;
	private int IMAGE_CREATURE_UNDEAD_MAGE = -1;
	private int IMAGE_CREATURE_WORG = -1;
	private int IMAGE_CREATURE_WRAITH = -1;
	private int IMAGE_CREATURE_ZOMBIE = -1;

	private int IMAGE_SKILL_EMPTY = -1;
	private int IMAGE_SKILL_AXE = -1;
	private int IMAGE_SKILL_BERSERK = -1;
	private int IMAGE_SKILL_BLAST = -1;
	private int IMAGE_SKILL_BLIZZARD = -1;
	private int IMAGE_SKILL_BOW = -1;
	private int IMAGE_SKILL_CHARGE = -1;
	private int IMAGE_SKILL_CIRCLE_OF_FIRE = -1;
	private int IMAGE_SKILL_CLOTH = -1;
	private int IMAGE_SKILL_ELECTROCUTE = -1;
	private int IMAGE_SKILL_FIRE_ARROW = -1;
	private int IMAGE_SKILL_FIREBALL = -1;
	private int IMAGE_SKILL_FROST = -1;
	private int IMAGE_SKILL_FROZEN_ARMOR = -1;
	private int IMAGE_SKILL_GROWTH = -1;
	private int IMAGE_SKILL_HEALTH_REGEN = -1;
	private int IMAGE_SKILL_HEALTH = -1;
	private int IMAGE_SKILL_HOLY_STRIKE = -1;
	private int IMAGE_SKILL_ICE_BOLT = -1;
	private int IMAGE_SKILL_LAY_HANDS = -1;
	private int IMAGE_SKILL_LEATHER = -1;
	private int IMAGE_SKILL_LIGHTNING_ARC = -1;
	private int IMAGE_SKILL_MANA_REGEN = -1;
	private int IMAGE_SKILL_MANA = -1;
	private int IMAGE_SKILL_MEND_WOUNDS = -1;
	private int IMAGE_SKILL_MIRACLE = -1;
	private int IMAGE_SKILL_MULTI_SHOT = -1;
	private int IMAGE_SKILL_OVERLOAD = -1;
	private int IMAGE_SKILL_PLATE = -1;
	private int IMAGE_SKILL_SCALE = -1;
	private int IMAGE_SKILL_SHIELD_WALL = -1;
	private int IMAGE_SKILL_STAFF = -1;
	private int IMAGE_SKILL_SWORD = -1;

	private int IMAGE_ITEM_ARMOR_LEATHER = -1;
	private int IMAGE_ITEM_ARMOR_PLATE = -1;
	private int IMAGE_ITEM_ARMOR_ROBE = -1;
	private int IMAGE_ITEM_ARMOR_SCALE = -1;
	private int IMAGE_ITEM_AXE_BATTLE = -1;
	private int IMAGE_ITEM_AXE_CRESCENT = -1;
	private int IMAGE_ITEM_AXE_HAND = -1;
	private int IMAGE_ITEM_BOW_LONG = -1;
	private int IMAGE_ITEM_BOW_SHORT = -1;
	private int IMAGE_ITEM_HELMET_BARBUTE = -1;
	private int IMAGE_ITEM_HELMET_CROWN = -1;
	private int IMAGE_ITEM_HELMET_LEATHER = -1;
	private int IMAGE_ITEM_HELMET_SKULLCAP = -1;
	private int IMAGE_ITEM_AMULET = -1;
	private int IMAGE_ITEM_RING = -1;
	private int IMAGE_ITEM_POTION_BLUE = -1;
	private int IMAGE_ITEM_POTION_RED = -1;
	private int IMAGE_ITEM_SHIELD_EDGED = -1;
	private int IMAGE_ITEM_SHIELD_ROUND = -1;
	private int IMAGE_ITEM_STAFF_MAGE = -1;
	private int IMAGE_ITEM_STAFF_WOOD = -1;
	private int IMAGE_ITEM_SWORD_GREAT = -1;
	private int IMAGE_ITEM_SWORD_LONG = -1;
	private int IMAGE_ITEM_SWORD_SHORT = -1;

    private Player player;
    private float xpos;

    private List<Creature> creatures = new ArrayList<Creature>();

    /**
     * Maps a creature type to a sound id and passes both positions. Type 1 and any unknown type
     * make no sound.
     */
    private void playCreatureSound(Creature creature)
    {
        switch(creature.getCreatureType())
        {
            case 0:
                sounds.play(11, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            case 2:
                sounds.play(9, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            case 3:
                sounds.play(2, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            case 4:
                sounds.play(3, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            case 5:
                sounds.play(5, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            case 6:
                sounds.play(6, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            case 7:
                sounds.play(7, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            case 8:
                sounds.play(10, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            case 9:
                sounds.play(13, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            case 10:
                sounds.play(14, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            case 11:
                sounds.play(15, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            case 12:
                sounds.play(16, player.getX(), player.getY(), creature.getX(), creature.getY());
                break;
            default:
                break;
        }
    }

	/**
	 * Kind -1 is the empty slot. An unknown kind also gives -1, which is the same value every
	 * handle holds until a texture is loaded into it.
	 */
	private int getSkillTexture(int kind)
	{
		switch(kind)
		{
		case -1:
			return IMAGE_SKILL_EMPTY;
		case 0:
			return IMAGE_SKILL_STAFF;
		case 1:
			return IMAGE_SKILL_SWORD;
		case 2:
			return IMAGE_SKILL_AXE;
		case 3:
			return IMAGE_SKILL_BOW;
		case 4:
			return IMAGE_SKILL_CLOTH;
		case 5:
			return IMAGE_SKILL_LEATHER;
		case 6:
			return IMAGE_SKILL_SCALE;
		case 7:
			return IMAGE_SKILL_PLATE;
		case 8:
			return IMAGE_SKILL_BERSERK;
		case 9:
			return IMAGE_SKILL_HOLY_STRIKE;
		case 10:
			return IMAGE_SKILL_MULTI_SHOT;
		case 11:
			return IMAGE_SKILL_SHIELD_WALL;
		case 12:
			return IMAGE_SKILL_HEALTH;
		case 13:
			return IMAGE_SKILL_MANA;
		case 14:
			return IMAGE_SKILL_HEALTH_REGEN;
		case 15:
			return IMAGE_SKILL_MANA_REGEN;
		case 16:
			return IMAGE_SKILL_LAY_HANDS;
		case 17:
			return IMAGE_SKILL_MEND_WOUNDS;
		case 18:
			return IMAGE_SKILL_GROWTH;
		case 19:
			return IMAGE_SKILL_MIRACLE;
		case 20:
			return IMAGE_SKILL_FIRE_ARROW;
		case 21:
			return IMAGE_SKILL_FIREBALL;
		case 22:
			return IMAGE_SKILL_CIRCLE_OF_FIRE;
		case 23:
			return IMAGE_SKILL_BLAST;
		case 24:
			return IMAGE_SKILL_ICE_BOLT;
		case 25:
			return IMAGE_SKILL_BLIZZARD;
		case 26:
			return IMAGE_SKILL_FROZEN_ARMOR;
		case 27:
			return IMAGE_SKILL_FROST;
		case 28:
			return IMAGE_SKILL_LIGHTNING_ARC;
		case 29:
			return IMAGE_SKILL_ELECTROCUTE;
		case 30:
			return IMAGE_SKILL_CHARGE;
		case 31:
			return IMAGE_SKILL_OVERLOAD;
		default:
			return -1;
		}
	}
	
	/**
	 * Kinds 0 to 12 match the ones used by the scale, height offset and shadow lookups. Any other
	 * kind gives -1.
	 */
	private int getCreatureTexture(int kind)
	{
		switch(kind)
		{
            case 0:
			return IMAGE_CREATURE_CAVE_SPIDER;
            case 1:
			return IMAGE_CREATURE_FUNGAL_BALL;
            case 2:
			return IMAGE_CREATURE_GIANT_RAT;
            case 3:
			return IMAGE_CREATURE_GOBLIN;
            case 4:
			return IMAGE_CREATURE_HOBGOBLIN;
            case 5:
			return IMAGE_CREATURE_LICH;
            case 6:
			return IMAGE_CREATURE_MUSHROOM_MAN;
            case 7:
			return IMAGE_CREATURE_ORC;
            case 8:
			return IMAGE_CREATURE_SKELETON;
            case 9:
			return IMAGE_CREATURE_UNDEAD_MAGE;
            case 10:
			return IMAGE_CREATURE_WORG;
            case 11:
			return IMAGE_CREATURE_WRAITH;
            case 12:
			return IMAGE_CREATURE_ZOMBIE;
		default:
			return -1;
		}
	}

	/**
	 * Kinds 0 and 5 to 9, and unknown kinds, fall back to 4.
	 */
	private float getCreatureScale(int kind)
	{
		switch(kind)
		{
            case 1:
            case 3:
            case 10:
            case 11:
			return 2.5f;
            case 2:
			return 2;
            case 4:
			return 3.6f;
            case 12:
			return 3.8f;
		default:
			return 4;
		}
	}

	/**
	 * Kinds 0 and 5 to 9, and unknown kinds, fall back to 2.
	 */
	private float getCreatureHeightOffset(int kind)
	{
		switch(kind)
		{
            case 1:
            case 11:
			return 2.4f;
            case 2:
			return 1;
            case 3:
            case 10:
			return 1.25f;
            case 4:
			return 1.8f;
            case 12:
			return 1.9f;
		default:
			return 2;
		}
	}

	/**
	 * Only kinds 1 and 11 get a shadow.
	 */
	private boolean hasShadow(int kind)
	{
		switch(kind)
		{
            case 1:
            case 11:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Item kinds run from 1 to 24. Zero and any other value give -1.
	 */
	private int getItemTexture(int kind)
	{
		switch(kind)
		{
		case 22:
			return IMAGE_ITEM_AMULET;
		case 8:
			return IMAGE_ITEM_AXE_BATTLE;
		case 7:
			return IMAGE_ITEM_AXE_CRESCENT;
		case 6:
			return IMAGE_ITEM_AXE_HAND;
		case 10:
			return IMAGE_ITEM_BOW_LONG;
		case 9:
			return IMAGE_ITEM_BOW_SHORT;
		case 14:
			return IMAGE_ITEM_HELMET_BARBUTE;
		case 13:
			return IMAGE_ITEM_HELMET_CROWN;
		case 12:
			return IMAGE_ITEM_HELMET_LEATHER;
		case 11:
			return IMAGE_ITEM_HELMET_SKULLCAP;
		case 16:
			return IMAGE_ITEM_ARMOR_LEATHER;
		case 18:
			return IMAGE_ITEM_ARMOR_PLATE;
		case 15:
			return IMAGE_ITEM_ARMOR_ROBE;
		case 17:
			return IMAGE_ITEM_ARMOR_SCALE;
		case 21:
			return IMAGE_ITEM_RING;
		case 23:
			return IMAGE_ITEM_POTION_RED;
		case 24:
			return IMAGE_ITEM_POTION_BLUE;
		case 20:
			return IMAGE_ITEM_SHIELD_EDGED;
		case 19:
			return IMAGE_ITEM_SHIELD_ROUND;
		case 2:
			return IMAGE_ITEM_STAFF_MAGE;
		case 1:
			return IMAGE_ITEM_STAFF_WOOD;
		case 5:
			return IMAGE_ITEM_SWORD_GREAT;
		case 4:
			return IMAGE_ITEM_SWORD_LONG;
		case 3:
			return IMAGE_ITEM_SWORD_SHORT;
		default:
			return -1;
			}
	}

    private int loadTextureFromBitmap(GL10 gl, Bitmap bitmap)
    {
        return loadTextureFromBitmap(gl, bitmap, false);
    }

    /**
     * With tiled set, the texture repeats past 0..1. Otherwise the edge pixels are stretched, so
     * neighbouring texels do not bleed in at the borders.
     */
    private int loadTextureFromBitmap(GL10 gl, Bitmap bitmap, boolean tiled)
    {
        int texture[] = new int[1];

        gl.glGenTextures(1, texture, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);

        // MODULATE multiplies texel colours by the current colour, so a tint or fade set before
        // drawing also applies to the texture.
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        if(tiled)
        {
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        }
        else
        {
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        }

        // Four bytes per pixel in R, G, B, A order, rows top to bottom, to match GL_RGBA with
        // GL_UNSIGNED_BYTE. A 256 x 256 map takes 262144 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getHeight() * bitmap.getWidth() * 4);
        buffer.order(ByteOrder.nativeOrder());
        byte[] pixel = new byte[4];
        for(int y = 0; y < bitmap.getHeight(); y++)
        {
            for(int x = 0; x < bitmap.getWidth(); x++)
            {
                // getPixel packs ARGB into an int, so each channel is split out to reach the RGBA
                // byte order GL expects.
                int pix = bitmap.getPixel(x, y);
                pixel[0] = (byte) Color.red(pix);
                pixel[1] = (byte) Color.green(pix);
                pixel[2] = (byte) Color.blue(pix);
                pixel[3] = (byte) Color.alpha(pix);
                buffer.put(pixel);
            }
        }
        // Rewind the buffer after the puts, or glTexImage2D would read from its end instead of the
        // first pixel.
        buffer.position(0);

        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);

        return texture[0];
    }

	private void buildDungeonMap(GL10 gl)
	{
		int[] textures = new int[1];
		textures[0] = IMAGE_DUNGEON_MAP;

		// Zero marks that no map texture exists yet, so the old one is freed only on a rebuild.
		if(IMAGE_DUNGEON_MAP != 0)
			gl.glDeleteTextures(1, textures, 0);
			
		Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		Canvas surface = new Canvas(bitmap);
		Paint brush = new Paint();
			
	    brush.setStyle(Paint.Style.FILL);
	    brush.setColor(Color.rgb(128, 64, 0));
	    surface.drawRGB(255, 192, 128);

	    int dy = 0;
	    // Each cell is 5 pixels. With y < 255 only rows 0 to 250 are visited, so at most 51 x 51
	    // cells are drawn and larger maps are cut off.
	    for(int y = 0; y < 255; y += 5)
	    {
	    	// dx and dy count cells, not pixels. Cells past the map's width or height are skipped
	    	// but still counted.
	    	if(dy >= 0 && dy <= dungeonMap.getHeight() - 1)
	    	{
	    		int dx = 0;
		    	for(int x = 0; x < 255; x += 5)
		    	{
		    		if(dx >= 0 && dx <= dungeonMap.getWidth() - 1)
		    		{
		    			DungeonSection section = dungeonMap.getDungeonSection(dx, dy);
		    			
		    			// Draw Glow.
		    	        brush.setColor(Color.rgb(224, 160, 96));
		    			// The top and left glow are drawn only on the first row and column, since
		    			// every other cell gets them from its neighbour's bottom and right glow.
		    			if(y == 0) surface.drawLine(x + 1, y, x + 6, y, brush);
	    	        	if(x == 0) surface.drawLine(x, y + 1, x, y + 6, brush);
		    			surface.drawLine(x + 5, y + 1, x + 5, y + 6, brush);
	    	        	surface.drawLine(x + 1, y + 5, x + 6, y + 5, brush);
	
		    			// Draw Section.
	    	        	brush.setColor(Color.rgb(128, 64, 0));
		    			if(section.floor == 0) surface.drawRect(x, y, x + 6, y + 6, brush);
	    	        	if(section.northWall != 0) surface.drawLine(x, y, x + 6, y, brush);
	    	        	if(section.westWall != 0) surface.drawLine(x, y, x, y + 6, brush);
	    	        	if(section.eastWall != 0) surface.drawLine(x + 5, y, x + 5, y + 6, brush);
	    	        	if(section.southWall != 0) surface.drawLine(x, y + 5, x + 6, y + 5, brush);
		    		}
		    		
		    		dx++;
		    	}
	    	}

	    	dy++;
	    }

		// Entrance and exit use the same 5 pixels per cell scale as the grid.
		float x = 5 * dungeonMap.getEntranceX();
		float y = 5 * dungeonMap.getEntranceY();
    	brush.setColor(Color.rgb(0, 0, 255));
    	surface.drawRect(x, y, x + 5, y + 5, brush);

		x = 5 * dungeonMap.getExitX();
		y = 5 * dungeonMap.getExitY();
    	brush.setColor(Color.rgb(0, 255, 0));
    	surface.drawRect(x, y, x + 5, y + 5, brush);

		IMAGE_DUNGEON_MAP = loadTextureFromBitmap(gl, bitmap);
	}

	private void renderDungeonMap(GL10 gl)
	{
		// Dividing by 7 turns the position into a map cell. Scaling by 5 / 256 then turns it into
		// a texture coordinate, so xpos 70 gives cell 10 and u = 50 / 256.
		float x = xpos / 7;
		float y = zpos / 7;
		// One map cell is 5 pixels of the 256 pixel map texture.
		float piw = (float) 5 / 256;
		float pih = (float) 5 / 256;
		
		x *= piw;
		y *= pih;
		// The window spans 4 cells each way, 8 cells in all. On the 64 pixel quad that is 8 pixels
		// per cell, the same factor used for the markers below.
		float x1 = (x - (piw * 4));
		float y1 = (y - (pih * 4));
		float x2 = (x + (piw * 4));
		float y2 = (y + (pih * 4));
		float[] textureCoords = new float[] { x1, y1, x1, y2, x2, y2, x2, y1 };
		blit(gl, IMAGE_DUNGEON_MAP, 0, 416, 64, 64, textureCoords);

		// The arrow and markers are flat colour, so texturing is off while they are drawn and must
		// be turned back on at the end.
		disable2dTexture(gl);

		Direction direction = player.getFacingDirection();
		switch(direction)
		{
		// The player arrow fills the 6 x 6 box at (30, 446), which is the marker spot for an
		// offset of zero.
		case NORTH: drawTriangle(gl, 33, 446, 30, 452, 36, 452, 0, 0, 1); break; 
		case EAST: drawTriangle(gl, 30, 446, 30, 452, 36, 449, 0, 0, 1); break; 
		case SOUTH: drawTriangle(gl, 30, 446, 33, 452, 36, 446, 0, 0, 1); break; 
		case WEST: drawTriangle(gl, 30, 449, 36, 452, 36, 446, 0, 0, 1); break;
		default: break;
		}

        for(Creature creature : creatures)
        {
            if(!creature.isDead())
            {
                if(isCreatureMapVisible(creature))
                {
                    // Offsets are in cells from the player, at 8 pixels per cell, drawn from the
                    // player's marker box.
                    x = 8 * (creature.getX() - player.getX());
                    y = 8 * (creature.getY() - player.getY());
                    drawRectangle(gl, 30 + x, 446 + y, 6, 6, 1, 0, 0);
                }
            }
        }

		for(Merchant merchant : merchants)
		{
			if(isMerchantMapVisible(merchant))
			{
				x = 8 * (merchant.getX() - player.getX());
				y = 8 * (merchant.getY() - player.getY());
				drawRectangle(gl, 30 + x, 446 + y, 6, 6, 0, 1, 0);
			}
		}

		enable2dTexture(gl);
	}

    /**
     * Gives the start that centres an item of this size in the given span, so a span of 64 and a
     * size of 6 give 29. If the size is larger than the span, the result is negative.
     */
    private float getCenteredOffset(float distance, float size)
    {
        return (distance - size) / 2;
    }
}
