package EllaLor.App;
import android.opengl.GLSurfaceView;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
* This class implements our custom renderer.
*/
public class GameRenderer implements GLSurfaceView.Renderer {
	
	private float red = 0.0f;
	private float green = 0.0f;
	private float blue = 0.0f;
	
	private int GAME_STATE_EXPLORE = 0;
	private int GAME_STATE_TALK = 3;
	private int GAME_STATE_PAUSED = 6;
	private int GAME_STATE_LEVELUP = 7;
	private int GAME_STATE_DEAD = 10;
	private int GAME_STATE_ENDING = 11;
	
	private Creature selectedCreature = null;
	
	private List<Creature> creatures = new ArrayList<Creature>();
	private List<Merchant> merchants = new ArrayList<Merchant>();
	private List<Item> items = new ArrayList<Item>();
	private List<Door> doors = new ArrayList<Door>();
	private Messages messages = new Messages();
	
	private ParticleHit particleHit = new ParticleHit();
	private SpellEffect spellEffect = new SpellEffect();
	private SpellEffectSelf spellEffectSelf = new SpellEffectSelf();
	private ParticleAttacked particleAttacked = new ParticleAttacked();
	
	/**
	 * Random number generator.
	 */
	private Random rand = StaticRandom.getRandom();

	/**
	 * The floating point X,Y,Z position of the player in the dungeon map.
	 */
	private float xpos, zpos, ypos;

	/**
	 * The change in X,Z position of the player since the last move event.
	 */
	private float dxpos, dzpos, dyrot;
	
	private float targetScale, targetScaleChange;
	
	private float inventoryOffsetVelocity, inventoryOffset;
	private float shopOffsetVelocity, shopOffset;
	
	/**
	 * The previous frame time.
	 */
	private long previousTime, deadStartTime, endingStartTime, steps;

	/**
	 * continueGameState keeps the state the player was in when death occurred.
	 */
	private int currentGameState, continueGameState, currentDungeonLevel;
	
	/**
	 * Just some boolean variables we need to keep track of to determine
	 * game progress.
	 */
	private boolean isGrimlocDead, isGatekeeperDead, isHereticDead;
	private boolean isMariusGaenDead, isEvangelinDead, isArchelausDead;
	
	private boolean isRenderingEnding;
	
	DungeonSounds sounds;
	/*
	 * This buffer holds our native fog color
	 */
	private FloatBuffer fogColorBuffer;

	/*
	 * This is the current fog filter we are using.
	 */
	private int fogFilter;

	/*
	 * Available fog modes, indexed by fogFilter.
	 */
	private int[] fogMode;
	
	/*
	 * The fog color.
	 */
	private float[] fogColor;
		
	/**
	 * The player's hit points, mana, etc.
	 */
	private Player player;
	
	private DungeonMap dungeonMap;
	GL10 gl0;
	
	private void renderPlayerHealthMana(GL10 gl,Player player)
	{
		float hp_per = (float)player.getCurrentHitpoints()/(float)player.getHitpoints();
		float mp_per = (float)player.getCurrentMana()/(float)player.getMana();
		// Bars are 111 units tall and shrink from the 360 end: at half hitpoints, height and
		// offset are both 55.5, so the far edge stays at 471.
		float hp_height = 111f*hp_per;
		float hp_pos = 111f - hp_height;
		float mp_height = 111f * mp_per;
		float mp_pos = 111f - mp_height;
		
		drawRectangle(gl,
				74.0f,(float)360.0f+hp_pos,
				(float)12.0f,(float)hp_height,
				1.0f,0.0f,0.0f);
			drawRectangle(gl,
				105.0f,(float)360.0f+mp_pos,
				(float)12.0f,(float)mp_height,
				0.0f,0.0f,1.0f);
	}
	
	private void renderExperience(GL10 gl, Player player)
	{
		int minreq = 0;
		// The previous level threshold is taken as half the next one. Next 1000 and XP 750 give
		// (250/500)*320 = 160 units of bar.
		if(player.getLeveled() > 1)
			minreq += (player.getNextLevel()/2);
		
		int xp = player.getExperience() - minreq;
		int nxt = player.getNextLevel() - minreq;
		
		float width = ((float)xp/(float)nxt)*320;
		
		drawRectangle(gl, 0,348,width,4,0.8f,0.8f,.0f);
	}
	
	private void renderItemInfo(GL10 gl, Item item, float y)
	{
		renderItemInfo(gl,item,y,false,false);
	}
	
	private void renderItemInfo(GL10 gl, Item item, float y, boolean merch,boolean sell)
	{
		if(item == null)
		{
			// A null item forces the game back to exploring instead of drawing an empty info
			// panel.
			currentGameState = GAME_STATE_EXPLORE;
		}
		else
		{
			float ystart = y;
			String tempStr = "";
			//Labelled items are drawn in green
			if(item.getItemLabel() != 0)
			{
				drawText(gl,item.getName(),70,y,7.0f,.1f,1.0f,.1f);
			}
			else
			{
				drawText(gl,item.getName(),70,y,7.0f);
			}
			// Each info line advances 14 units.
			y+=14;
			if((item.getStartDamage()>0) && (item.getEndDamage()>0))
			{
				//Potions show what they restore instead of damage
				tempStr = "Damage " + Integer.toString(item.getStartDamage()) + " - " + Integer.toString(item.getEndDamage());
				if(item.getItemType() == 23)
					tempStr = "Restore Hitpoints " + Integer.toString(item.getStartDamage()) + " - " + Integer.toString(item.getEndDamage());
				if(item.getItemType() == 24)
					tempStr = "Restore Mana " + Integer.toString(item.getStartDamage()) + " - " + Integer.toString(item.getEndDamage());
				drawText(gl,tempStr,70,y,7.0f);
				y+=14;
			}
			if(item.getArmor()>0)
			{
				tempStr = "Armor " + ((item.getArmor()>=0) ? "+" : "-") + Integer.toString(item.getArmor());
				drawText(gl,tempStr,70,y,7.0f);
				y+=14;
			}
			if(item.getHitpoints()>0)
			{
				tempStr = "Hitpoints " + ((item.getArmor()>=0) ? "+" : "-") + Integer.toString(item.getHitpoints());
				drawText(gl,tempStr,70,y,7.0f);
				y+=14;
			}
			if(item.getMana()>0)
			{
				tempStr = "Mana " + ((item.getArmor()>=0) ? "+" : "-") + Integer.toString(item.getMana());
				drawText(gl,tempStr,70,y,7.0f);
				y+=14;
			}
			if(item.getStrength()>0)
			{
				tempStr = "Strength " + ((item.getArmor()>=0) ? "+" : "-") + Integer.toString(item.getStrength());
				drawText(gl,tempStr,70,y,7.0f);
				y+=14;
			}
			if(item.getEndurance()>0)
			{
				tempStr = "Endurance " + ((item.getArmor()>=0) ? "+" : "-") + Integer.toString(item.getEndurance());
				drawText(gl,tempStr,70,y,7.0f);
				y+=14;
			}
			if(item.getAgility()>0)
			{
				tempStr = "Agility " + ((item.getArmor()>=0) ? "+" : "-") + Integer.toString(item.getAgility());
				drawText(gl,tempStr,70,y,7.0f);
				y+=14;
			}
			if(item.getMagic()>0)
			{
				tempStr = "Magic " + ((item.getArmor()>=0) ? "+" : "-") + Integer.toString(item.getMagic());
				drawText(gl,tempStr,70,y,7.0f);
				y+=14;
			}
			// Potion and ring icons are drawn 16 units higher than other items.
			if(item.isPotion() || item.isRing())
				blit(gl,getItemTexture(item.getItemType()),2,ystart-16,64,64);
			else
				blit(gl,getItemTexture(item.getItemType()),2,ystart,64,64);
			// Merchant stock shows the buy price; items being sold show the sell price.
			if(merch)
			{
				drawText(gl,"$" + Integer.toString(item.getBuyPrice()),2,ystart+64,7.0f);
				
			}
			else if(sell)
			{
				drawText(gl,"$" + Integer.toString(item.getSellPrice()),2,ystart+64,7.0f);
			}
		}
	}
	
	/**
	 * Called when the surface is created or recreated.
	 * Called when the rendering thread starts and whenever the EGL context is lost.
	 * The EGL context will typically be lost when the Android device awakes after
	 * going to sleep. When the system makes a call to this method, all OpenGL ES
	 * textures that were previously set up need to be recreated. 
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {			
		
		// Assign our gl context
		this.gl0 = gl;
		
		// Create our titlescreen textures
		this.loadTitleTextures(gl);
		
		// set clear color
		gl.glClearColor(0.0f, 0.0f, 0.0f, .5f);
		// Enables smooth shading of color
		gl.glShadeModel(GL10.GL_SMOOTH);
		// Sets up clearing of depth buffer
		gl.glClearDepthf(1.0f);
		// Enables depth testing
		gl.glEnable(GL10.GL_DEPTH_TEST);
		// Testing type
		gl.glDepthFunc(GL10.GL_LEQUAL);
		// Best perspective correction
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		// We enable cull facing
		gl.glEnable(GL10.GL_CULL_FACE);
		// We cull back-facing primitives
		gl.glCullFace(GL10.GL_BACK);
        
		
		/* =========================== */
		/* Lines related to fog setup: */
		/* =========================== */
		
		/*
		 * Here we create a new direct (= native byte order) fog color byte
		 * buffer. Then we set the color we made at the beginning as the the fog
		 * color. Finally, we rewind the position of the buffer to position 0 and
		 * pass it to the "pointer".
		 */
		ByteBuffer byteBuffer = ByteBuffer
				.allocateDirect(this.fogColor.length * 4);
		// Byte order must be set before asFloatBuffer, because the float view takes the order at
		// creation time.
		byteBuffer.order(ByteOrder.nativeOrder());

		this.fogColorBuffer = byteBuffer.asFloatBuffer();
		this.fogColorBuffer.put(this.fogColor);
		// Rewind so GL reads the color from the first element.
		this.fogColorBuffer.position(0);
		
		// Fog mode
        gl.glFogf(GL10.GL_FOG_MODE, this.fogMode[this.fogFilter]);
		//Fog Color
        gl.glFogfv(GL10.GL_FOG_COLOR, this.fogColorBuffer);
        //Fog Density
        gl.glFogf(GL10.GL_FOG_DENSITY, 0.11f);
        //Fog Hint
        gl.glHint(GL10.GL_FOG_HINT, GL10.GL_DONT_CARE);
        //Fog Start Depth
        gl.glFogf(GL10.GL_FOG_START, 1.0f);
        //Fog End Depth
        gl.glFogf(GL10.GL_FOG_END, 40.0f);
        //Enables GL_FOG
        gl.glEnable(GL10.GL_FOG);
	}

	/**
	 * Called when the surface changed size.
	 * Called after the surface is created and whenever the OpenGL ES surface size changes.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Sets the current view port to the new size.
		gl.glViewport(0, 0, width, height);
	}

	public void setClearColor(float r, float g, float b)
	{
		this.red = r;
		this.green = g;
		this.blue = b;
	}
	
	public boolean isPlayerMoving()
	{
		// The 0.4 threshold matches the per-tick movement step, so a leftover below one step does
		// not count as moving.
		if(dxpos > 0.4f)
			return true;
		else if(dxpos < -0.4f)
			return true;
		else if(dzpos > 0.4f)
			return true;
		else if(dzpos < -0.4f)
			return true;
		return false;
	}
	
	/**
	 * Advances the game state by one tick: animations, creature deaths,
	 * active skills and turns.
	 */
	public void incrementGameTime(long currTime)
	{
		// Lockout our processing
		synchronized(this)
		{
			//See if player is dead and change accordingly
			if(player.isDead() && currentGameState != GAME_STATE_DEAD)
			{
				// The state before death is kept in continueGameState; the death time uses
				// previousTime, not currTime.
				continueGameState = currentGameState;
				currentGameState = GAME_STATE_DEAD;
				deadStartTime = previousTime;
			}
			//Animate player's death
			if(currentGameState == GAME_STATE_DEAD)
			{
				// The death view rises 0.2 per tick to 2.0, about 10 ticks.
				if(ypos < 2.0f)
				{
					ypos += 0.2f;
				}
				else
				{
					ypos = 2.0f;
				}
			}
			else
			{
				// Otherwise height eases back to 0 in 0.2 steps and snaps inside the ±0.2 band so
				// it cannot oscillate.
				if(ypos > 0.2f)
				{
					ypos -= 0.2f;
				}
				else if(ypos < -0.2f)
				{
					ypos += 0.2f;
				}
				else
				{
					ypos = 0.0f;
				}
			}
			
			//Check to see if archelaus is dead and on tile then switch to ending state
			if(isArchelausDead && currentDungeonLevel == 14 && player.getY() == 8 && player.getX() >= 14 && player.getY() <= 15)
			{
				// The game is saved before entering the ending state.
				saveGame();
				endingStartTime = previousTime;
				isRenderingEnding = false;
				currentGameState = GAME_STATE_ENDING;
			}
			
			//Static move speed
			if(dxpos > 0.4f)
				dxpos -= 0.4f;
			else if(dxpos < -0.4f)
				dxpos += 0.4f;
			else
				dxpos = 0;
			
			//Static move speed
			if(dzpos > 0.4f)
				dzpos -= 0.4f;
			else if(dzpos < -0.4f)
				dzpos += 0.4f;
			else
				dzpos = 0;
			
			//Player turn speed
			if(dyrot > 4)
				dyrot -=4;
			else if(dyrot < -4)
				dyrot += 4;
			else
				dyrot = 0;
			
			//Pulse target effect
			this.targetScale+=this.targetScaleChange;
			// The target marker pulses between about 3.0 and 4.0 at 0.05 per tick, about 20 ticks
			// each way.
			if(this.targetScale>4.0f)
				this.targetScaleChange=-0.05f;
			if(this.targetScale<3.0f)
				this.targetScaleChange=0.05f;
			
			//Animate open and close of items list screen
			this.inventoryOffset += this.inventoryOffsetVelocity;
			// Panel offsets stay within [-2240, 0]. Velocity decays by 0.8 per tick, e.g. 100 to
			// 80 to 64, and snaps to 0 inside ±0.1.
			if(this.inventoryOffset>0)
				this.inventoryOffset = 0;
			else if(this.inventoryOffset<-2240)
				this.inventoryOffset = -2240;
			this.inventoryOffsetVelocity *= 0.8f;
			if(this.inventoryOffsetVelocity<=0.1f && this.inventoryOffsetVelocity>=-0.1f)
				this.inventoryOffsetVelocity=0.0f;
			
			//Animate open and close of shop screen
			this.shopOffset += this.shopOffsetVelocity;
			if(this.shopOffset>0)
				this.shopOffset = 0;
			else if(this.shopOffset<-2240)
				this.shopOffset = -2240;
			this.shopOffsetVelocity *= 0.8f;
			if(this.shopOffsetVelocity<=0.1f && this.shopOffsetVelocity>=-0.1f)
				this.shopOffsetVelocity=0.0f;
			
			//Animate all the creatures in the game
    		for (Creature creature : creatures)
    		{
    			creature.updateOffset(0.15f);
    		}
    		for (Merchant merchant : merchants)
    		{
    			merchant.updateOffset(0.15f);
    		}
    		
    		for (Door door : doors)
    		{
    			door.update();
    		}
			
			//Update creatures death states (animate death): 2 = dying, 3 = dead
    		for (Creature creature : creatures)
    		{
    			creature.updateStatus(previousTime);
    			if(creature.isDead())
    			{
    				// A dying creature becomes fully dead 1000 ms after its death time, and is
    				// deselected then so no dead target stays selected.
    				if(creature.getState() == 2 && (currTime-creature.getDeathTime() > 1000))
    				{
    					creature.setState(3);
    					if(creature.isSelected())
    					{
    						creature.setIsSelected(false);
    						selectedCreature = null;
    					}
    				}
    				else if(creature.getState() != 2 && creature.getState() != 3)
    				{
    					creature.setState(2);
    					creature.setDeathTime(currTime);
    					//Give player experience
    					int leveldiff = (creature.getLevel() - player.getLeveled());
    					int mid = creature.getHitpoints();
    					if(leveldiff > 1)
    					{
    						mid = mid / 2;
    					}
    					else if(leveldiff > -1)
    					{
    						mid = mid / 4;
    					}
    					else if(leveldiff > -2)
    					{
    						mid = mid / 8;
    					}
    					else if(leveldiff > -3)
    					{
    						mid = mid / 16;
    					}
    					else if(leveldiff > -4)
    					{
    						mid = mid / 32;
    					}
    					else if(leveldiff > -5)
    					{
    						mid = 0;
    					}
    					player.addExperience(mid);
    					if(player.hasLeveled())
    					{
    						//Level up sound
    						this.sounds.play(4, 100.0f);
    						player.setHasLeveled(false);
    					}
    					//Give player gold
    					player.addGold(creature.getLevel()+rand.nextInt(creature.getLevel()*2));
    					
    					//Randomize if an item drops
    					float ival = rand.nextFloat();
    					int c = 0;
    					if(ival < 0.05f)
    						c = 2;
    					else if(ival < 0.35f)
    						c = 1;
    					//See if we drop an item 
    					for(int a=0;a < c;a++)
    					{
    						Item tempItem;
    						if(creature.isBoss())
    						{
    							tempItem = Item.createRandomBossItem(creature.getLevel());
    						}
    						else
    						{
    							tempItem = Item.createRandomItem((creature.getLevel()));
    						}
    						tempItem.setPosition(creature.getX(), creature.getY());
    						// Drops scatter up to 0.875 either way around the creature's tile
    						// center so they do not stack exactly.
    						tempItem.setMapPosition(this.dungeonMap.getMapX(tempItem.getX()) + ((float)rand.nextFloat()*1.75f)-0.875f, this.dungeonMap.getMapY(tempItem.getY())+((float)rand.nextFloat()*1.75f)-0.875f);
    						tempItem.setImage(getItemTexture(tempItem.getItemType()));
    						items.add(tempItem);
    					}
    					
    					if(creature.isBoss())
    					{
    						if("Grimloc Blackfist".equals(creature.getName()))
    						{
    							isGrimlocDead = true;
    						}
    						if("The Gatekeeper".equals(creature.getName()))
    						{
    							isGatekeeperDead = true;
    						}
    						if("The Heretic".equals(creature.getName()))
    						{
    							isHereticDead = true;
    						}
    						if("Lord Marius Gaen".equals(creature.getName()))
    						{
    							isMariusGaenDead = true;
    						}
    						if("Lady Evangelin".equals(creature.getName()))
    						{
    							isEvangelinDead = true;
    						}
    						if("Archelaus".equals(creature.getName()))
    						{
    							isArchelausDead = true;
    						}
    					}
    				}
    			}
    		}
    		
    		//Update various particles
			this.particleHit.Update(1);
			this.particleAttacked.Update(1);
			this.spellEffect.Update(1);
			this.spellEffectSelf.Update(1);
    		
			//Update messages (scroll)
			messages.expireMessages(previousTime);
			
			// While dead, talking, paused or levelling up, afflictions, skills and regeneration
			// are frozen.
			if(currentGameState != GAME_STATE_ENDING && (currentGameState == GAME_STATE_DEAD || currentGameState == GAME_STATE_TALK 
					|| currentGameState == GAME_STATE_PAUSED || currentGameState == GAME_STATE_LEVELUP))
			{
				//Do not update anything below if the player is in certain states
			}
			else
			{
				//Remove afflictions 
				player.expireAfflictions(previousTime);
	    		
				//Skill 8 drains the player's hitpoints while active
				if(player.getSkillLevel(8) > 0 && player.isSkillActive(8))
				{
					if(player.isSkillFired(8, previousTime))
					{
						// Drains 5% of max hitpoints, rounded: 130 max gives (650+50)/100 = 7.
						player.damage(((player.getHitpoints()*5)+50)/100);
					}
					// The skill switches off once current hitpoints are at or below one drain
					// step.
					if(player.getCurrentHitpoints() <= ((player.getHitpoints()*5)+50)/100)
					{
						player.setSkillIsActive(8, false);
					}
				}
				
				//Skill 22 explodes around the player, costing mana
				if(player.getSkillLevel(22) > 0 && player.isSkillActive(22))
				{
					if(player.getCurrentMana() < player.getLevel())
					{
						player.setSkillIsActive(22, false);
					}
					if(player.isSkillFired(22, previousTime))
					{
						int skilllevel = player.getSkillLevel(22);
			    		// Rounded percent: magic 20 at skill level 3 gives (900+50)/100 = 9. Each
			    		// firing costs mana equal to the player's level.
			    		int dmg = ((player.getMagic()*15*skilllevel)+50)/100;
			    		player.expendMana(player.getLevel());
			    		
			    		int x = player.getX();
			    		int y = player.getY();
			    		
			    		// Hits the 3x3 block of tiles centered on the player, the player's own
			    		// tile included.
			    		damageCreaturesAt(dmg,x-1,y-1);
			    		damageCreaturesAt(dmg,x,y-1);
			    		damageCreaturesAt(dmg,x+1,y-1);
			    		damageCreaturesAt(dmg,x-1,y);
			    		damageCreaturesAt(dmg,x,y);
			    		damageCreaturesAt(dmg,x+1,y);
			    		damageCreaturesAt(dmg,x-1,y+1);
			    		damageCreaturesAt(dmg,x,y+1);
			    		damageCreaturesAt(dmg,x+1,y+1);
			    		
			    		this.spellEffect.setColor(1.0f, 0.7f, 0.3f);
			    		// The effect is placed at the position minus pending movement, so it
			    		// appears where the player stands now.
			    		this.spellEffect.StartExplode(this.xpos-this.dxpos, 2.0f+this.dungeonMap.getFloorHeight(this.xpos-this.dxpos, this.zpos-this.dzpos), this.zpos-this.dzpos);
			    		
			    		this.sounds.play(23, 0.8f);
					}
				}
				
				//Skill 25: blizzard around the player, damaging and slowing creatures
				if(player.getSkillLevel(25) > 0 && player.isSkillActive(25))
				{
					if(player.getCurrentMana() < player.getLevel())
					{
						player.setSkillIsActive(25, false);
					}
					// The blizzard visual restarts whenever its previous run has ended, for as
					// long as the skill is active.
					if(spellEffectSelf.isActive() == false)
					{
						this.spellEffectSelf.setColor(0.9f, 0.95f, 1.0f);
						this.spellEffectSelf.StartBlizzard();
						this.sounds.play(19, 0.8f);
					}
					if(player.isSkillFired(25, previousTime))
					{
						int skilllevel = player.getSkillLevel(25);
			    		// Magic 20 at skill level 3 gives (600+50)/100 = 6 damage and a slow of
			    		// 15.
			    		int dmg = ((player.getMagic()*10*skilllevel)+50)/100;
			    		int slow = (5*skilllevel);
			    		player.expendMana(player.getLevel());
			    		
			    		int x = player.getX();
			    		int y = player.getY();
			    		
			    		damageCreaturesAt(dmg,x-1,y-1);
			    		slowCreaturesAt(slow,x-1,y-1);
			    		damageCreaturesAt(dmg,x,y-1);
			    		slowCreaturesAt(slow,x,y-1);
			    		damageCreaturesAt(dmg,x+1,y-1);
			    		slowCreaturesAt(slow,x+1,y-1);
			    		
			    		damageCreaturesAt(dmg,x-1,y);
			    		slowCreaturesAt(slow,x-1,y);
			    		damageCreaturesAt(dmg,x,y);
			    		slowCreaturesAt(slow,x,y);
			    		damageCreaturesAt(dmg,x+1,y);
			    		slowCreaturesAt(slow,x+1,y);
			    		
			    		damageCreaturesAt(dmg,x-1,y+1);
			    		slowCreaturesAt(slow,x-1,y+1);
			    		damageCreaturesAt(dmg,x,y+1);
			    		slowCreaturesAt(slow,x,y+1);
			    		damageCreaturesAt(dmg,x+1,y+1);
			    		slowCreaturesAt(slow,x+1,y+1);
					}
				}
				
				//Fire Healthregen (skill 14)
				int level = player.getSkillLevel(14);
	    		if(level > 0 && player.isSkillFired(14, previousTime))
	    		{
	    			// Max hitpoints times skill level feed the regen pool. The negative damage
	    			// heals by getHealthRegen.
	    			int amount = player.getHitpoints()*level;
	    			player.addHealthRegenPoints(amount);
	    			player.damage(-player.getHealthRegen());
	    		}
	    		
	    		//Fire Manaregen (skill 15)
	    		level = player.getSkillLevel(15);
	    		if(level > 0 && player.isSkillFired(15, previousTime))
	    		{
	    			int amount = player.getMana()*level;
	    			player.addManaRegenPoints(amount);
	    			// The negative expenditure restores mana by getManaRegen.
	    			player.expendMana(-player.getManaRegen());
	    		}
			}
			// steps is post-incremented, so with speed 0 a turn passes every 22 ticks; speed 50
			// adds 50/5 = 10, giving every 32 ticks. Merchants refresh on this cadence even while
			// turns are frozen.
			if(steps++ > 20 + (player.getSpeed()/5))
			{
				if(currentGameState != GAME_STATE_ENDING && (currentGameState == GAME_STATE_DEAD || currentGameState == GAME_STATE_TALK 
						|| currentGameState == GAME_STATE_PAUSED || currentGameState == GAME_STATE_LEVELUP))
				{
					//No turns pass in these states
				}
				else
				{
					advanceTurn(1);
				}
				steps = 0;
				
				//Update shop items
				updateMerchant();
			}
		}
	}

}
