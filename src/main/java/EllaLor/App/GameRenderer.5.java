package EllaLor.App;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class GameRenderer implements GLSurfaceView.Renderer {

	private DungeonMap dungeonMap;

	private int GAME_STATE_PICKUP = 1;
	private int GAME_STATE_MERCHANT = 2;
	private int GAME_STATE_TALK = 3;

	private int GAME_STATE_PAUSED = 6;
	private int GAME_STATE_LEVELUP = 7;
	private int GAME_STATE_DEAD = 10;
	private int GAME_STATE_ENDING = 11;

	private int SHOP_NONE = 0;

	private Creature selectedCreature = null;
	private Merchant selectedMerchant = null;
	private Item selectedItem = null;
	private Item selectedInventoryItem = null;
	private Item pickedInventoryItem = null;

	private List<Creature> creatures = new ArrayList<Creature>();
	private List<Merchant> merchants = new ArrayList<Merchant>();
	private List<Item> items = new ArrayList<Item>();
	private List<Door> doors = new ArrayList<Door>();
	private ParticleHit particleHit = new ParticleHit();

	private Random rand = StaticRandom.getRandom();
	
	private float yrot, lookupdown;
	private float inventoryOffset;
	private float shopOffset;
	private long previousTime;
	private long lastTapTime;
	
	private int currentGameState;
	private int shopSelectionType;
	private boolean isShowInventory;
	private boolean isShowShop;

	DungeonSounds sounds;
	private Player player;

	public void onDoubleTap(float x, float y) {
		if (currentGameState == GAME_STATE_ENDING ||
				currentGameState == GAME_STATE_DEAD || 
				currentGameState == GAME_STATE_TALK ||
				currentGameState == GAME_STATE_PAUSED ||
				currentGameState == GAME_STATE_LEVELUP) {
			// In these states a double tap is ignored apart from resetting the tap timer.
			lastTapTime = 0;
		} else if (currentGameState == GAME_STATE_PICKUP) {
			if (x > 100 && x < 160 && y > 100 && y < 132) {
				pickupItem();
			}
			if (x > 180 && x < 240 && y > 100 && y < 132) {
				cancelPickup();
			}
		} else if (currentGameState == GAME_STATE_MERCHANT) {
			if (x > 100 && x < 160 && y > 100 && y < 132) {
				shopMerchant();
			}
			if (x > 180 && x < 240 && y > 100 && y < 132) {
				cancelShop();
			}
		} else if (y < 352 && isShowInventory) {
			if (y > 224 && y < 288) {
				// The strip is 64 px per slot, shifted by the scroll offset. For example,
				// inventoryOffset -64 and x=100 give (64+100)/64 = slot 2.
				int item = (int) ((-inventoryOffset + x)/64);
				if (player.isInventoryItem(item)) {
					player.equipInventoryItem(item);
				}
			}
			// Each box unequips one fixed equipment slot. A tap on an empty slot does nothing
			// because isEquipment is checked first.
			if (x > 160 && x < 192 && y > 0 && y < 32 && player.isEquipment(5)) {
				player.unequipEquipment(5);
			}
			if (x > 128 && x < 160 && y > 32 && y < 64 && player.isEquipment(6)) {
				player.unequipEquipment(6);
			}
			if (x > 192 && x < 256 && y > 0 && y < 64 && player.isEquipment(0)) {
				player.unequipEquipment(0);
			}
			if (x > 256 && x < 320 && y > 0 && y < 64 && player.isEquipment(2)) {
				player.unequipEquipment(2);
			}
			if (x > 128 && x < 192 && y > 64 && y < 128 && player.isEquipment(3)) {
				player.unequipEquipment(3);
			}
			if (x > 192 && x < 256 && y > 64 && y < 128 && player.isEquipment(1)) {
				player.unequipEquipment(1);
			}
			if (x > 256 && x < 320 && y > 64 && y < 128 && player.isEquipment(4)) {
				player.unequipEquipment(4);
			}
			if (x > 96 && x < 128 && y > 304 && y < 336 && player.isQuickSlot(0)) {
				player.unequipQuickSlotItem(0);
			}
			if (x > 128 && x < 160 && y > 304 && y < 336 && player.isQuickSlot(1)) {
				player.unequipQuickSlotItem(1);
			}
			if (x > 160 && x < 192 && y > 304 && y < 336 && player.isQuickSlot(2)) {
				player.unequipQuickSlotItem(2);
			}
			if (x > 192 && x < 224 && y > 304 && y < 336 && player.isQuickSlot(3)) {
				player.unequipQuickSlotItem(3);
			}
			
			// After any inventory tap, pending selections and the shop selection type are reset.
			selectedInventoryItem = null;
			pickedInventoryItem = null;
			shopSelectionType = SHOP_NONE;
		} else if (isShowShop) {
			if (y > 224 && y < 288) {
				// Selling uses the inventory strip's offset, not shopOffset.
				int item = (int) ((-inventoryOffset + x)/64);
				if (player.isInventoryItem(item) && selectedMerchant != null) {
					Item sellItem = player.getInventoryItem(item);
					// The item goes to the merchant and the gold is paid before the item is taken
					// from the player, so the same Item object is briefly held by both.
					selectedMerchant.addInventoryItem(sellItem);
					player.addGold(sellItem.getSellPrice());
					player.removeInventoryItem(item);
				}
			}
			if (y > 64 && y < 128 && selectedMerchant != null) {
				int item = (int) ((-shopOffset + x)/64);
				if (selectedMerchant.isInventoryItem(item)) {
					Item buyItem = selectedMerchant.getInventoryItem(item);
					if (buyItem.getBuyPrice() <= player.getGold()) {
						// Gold is taken and the merchant's stock reduced only if the player could
						// take the item. A failed add leaves both sides unchanged.
						if (player.addInventoryItem(buyItem)) {
							player.removeGold(buyItem.getBuyPrice());
							selectedMerchant.removeInventoryItem(item);
						}
					}
				}
			}
			
			selectedInventoryItem = null;
			pickedInventoryItem = null;
			shopSelectionType = SHOP_NONE;
		} else if (y < 272) {
			if (!openDoor(x, y)) {
				if (!selectCreature(x, y)) {
					if (!selectMerchant(x, y)) {
						selectItem(x, y);
					}
				}
			}
		}
		lastTapTime = 0;
	}

	public boolean isInView(Creature creature) {
		float distanceX = (creature.getMapX() - dungeonMap.getMapX(player.getX()));
		float distanceY = (creature.getMapY() - dungeonMap.getMapY(player.getY()));
		float distance = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
		distanceX /= distance;
		distanceY /= distance;
		// The facing direction is rotated -90 degrees from -yrot, the same convention the
		// tap-selection code uses.
		float vectorX = (float) Math.cos((-yrot - 90f) * ((float) Math.PI / 180f));
		float vectorY = (float) Math.sin((-yrot - 90f) * ((float) Math.PI / 180f));
		// Both vectors are unit length, so the dot product is the cosine of the angle between
		// them. If rounding pushes it slightly past 1, acos returns NaN and the test fails.
		float angle = (float) Math.acos(distanceX * vectorX + distanceY * vectorY);
		// The target counts as in view only if its direction is within this fixed angle, in
		// radians, of the facing direction. When the creature stands on the player's own map point
		// the distance is 0, so the division gives NaN; acos then yields NaN and this comparison
		// is false.
		return (angle < 1.07429f);
	}

	public boolean isDoorLineOfSight(int x1, int y1, int x2, int y2) {
		List<Point> points = dungeonMap.lineOfSightWalk(x1, y1, x2, y2);
		for (Point point : points) {
			Iterator<Door> iterator = doors.iterator();
			while (iterator.hasNext()) {
				Door door = iterator.next();
				// A door in state 1 on the path blocks the line of sight
				if (door.getX() == point.x && door.getY() == point.y && door.getState() == 1) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean selectCreature(float x, float y) {
		float setDist = 200.0f * 200.0f;
		boolean isFound = false;

		for (Creature creature : creatures) {
			if ( !creature.isDead() && isCreatureVisible(creature) &&
				dungeonMap.isLineOfSight(player.getX(), player.getY(), creature.getX(), creature.getY()) ) {
				float distanceX = (creature.getMapX() - dungeonMap.getMapX(player.getX()));
				float distanceY = (creature.getMapY() - dungeonMap.getMapY(player.getY()));
				float distance = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
				distanceX /= distance;
				distanceY /= distance;
				
				// Check if creature is in radius
				float tapX = (float) x / 320f * 75f - 37.5f;
				// These lines map the tap to an angular offset: x from 0..320 becomes -37.5..37.5
				// degrees (x=160 gives 0), and y from 0..352 becomes -22.5..22.5 degrees (y=0
				// gives -22.5).
				float tapY = (float) y / 352f * 45f - 22.5f;
				float vectorX = (float) Math.cos((-yrot - 90f + tapX) * ((float) Math.PI / 180f));
				float vectorY = (float) Math.sin((-yrot - 90f + tapX) * ((float) Math.PI / 180f));
				float angle = (float) Math.acos(distanceX * vectorX + distanceY * vectorY);
				
				
				float angleY = (lookupdown + tapY) * ((float) Math.PI / 180f);
				// The tolerance shrinks with distance. Distance 0 gives 0.4, clamped to 0.3;
				// distance 14 gives 0.2; distance 21 gives 0.1, and anything farther stays at the
				// 0.1 floor.
				float radius = (4.0f - distance / 7.0f) / 10.0f;
				
				
				if (radius < 0.1f) {
					radius = 0.1f;
				} else if (radius > 0.3f) {
					radius = 0.3f;
				}
				// A hit needs the horizontal angle within radius and the vertical angle between 0
				// and 2*radius. Each hit lowers setDist, so the loop ends with the nearest hit
				// creature selected.
				if (angle < radius && angleY > 0.0f && angleY < 2*radius &&
					distance < setDist) {
					// First remove selection from currently selected things
					if (selectedCreature != null) {
						selectedCreature.setIsSelected(false);
					}
					if (selectedMerchant != null) {
						selectedMerchant.setIsSelected(false);
					}
					if (selectedItem != null) {
						selectedItem.setIsSelected(false);
					}
					
					// Now set newly selected as selected
					creature.setIsSelected(true);
					// Only one of creature, merchant and item is selected at a time. The old
					// selection is cleared above before the new one is set.
					selectedCreature = creature;
					selectedMerchant = null;
					selectedItem = null;
					
					// setDist starts at 200*200, so the first hit is accepted. Later candidates
					// must be strictly closer, and a tie keeps the earlier one.
					setDist = distance;
					isFound = true;
				}
			}
		}

		return isFound;
	}

	public boolean selectMerchant(float x, float y) {
		float setDist = 200.0f * 200.0f;
		boolean isFound = false;

		for (Merchant merchant : merchants) {
			if ( isMerchantInSelectRange(merchant) &&
				 dungeonMap.isLineOfSight(player.getX(), player.getY(), merchant.getX(), merchant.getY()) ) {
				float distanceX = (merchant.getMapX() - dungeonMap.getMapX(player.getX()));
				float distanceY = (merchant.getMapY() - dungeonMap.getMapY(player.getY()));
				float distance = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
				distanceX /= distance;
				distanceY /= distance;
				
				// Check if merchant is in radius
				float tapX = (float) x / 320f * 75f - 37.5f;
				float tapY = (float) y / 352f * 45f - 22.5f;
				float vectorX = (float) Math.cos((-yrot - 90f + tapX) * ((float) Math.PI / 180f));
				float vectorY = (float) Math.sin((-yrot - 90f + tapX) * ((float) Math.PI / 180f));
				float angle = (float) Math.acos(distanceX * vectorX + distanceY * vectorY);
				
				
				float angleY = (lookupdown + tapY) * ((float) Math.PI / 180f);
				float radius = (4.0f - distance / 7.0f) / 10.0f;
				
				
				if (radius < 0.1f) {
					radius = 0.1f;
				} else if (radius > 0.3f) {
					radius = 0.3f;
				}
				if (angle < radius && angleY > 0.0f && angleY < 2*radius &&
					distance < setDist) {
					// First remove selection from currently selected things
					if (selectedCreature != null) {
						selectedCreature.setIsSelected(false);
					}
					if (selectedMerchant != null) {
						selectedMerchant.setIsSelected(false);
					}
					if (selectedItem != null) {
						selectedItem.setIsSelected(false);
					}
					
					// Now set newly selected as selected
					merchant.setIsSelected(true);
					selectedCreature = null;
					selectedMerchant = merchant;
					selectedItem = null;
					
					setDist = distance;
					isFound = true;
				}
			}
		}
		if (isFound) {
			// Selecting a merchant switches to the merchant state, where the next double tap only
			// hits the shop or cancel buttons.
			currentGameState = GAME_STATE_MERCHANT;
		}

		return isFound;
	}

	public boolean selectItem(float x, float y) {
		// The starting limit is 4000, not 200*200. The vertical test below has only a lower bound
		// of radius/2.
		float setDist = 4000.0f;
		boolean isFound = false;

		for (Item item : items) {
			if ( isItemInPickupRange(item) ) {
				float distanceX = (item.getMapX() - dungeonMap.getMapX(player.getX()));
				float distanceY = (item.getMapY() - dungeonMap.getMapY(player.getY()));
				float distance = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
				distanceX /= distance;
				distanceY /= distance;
				
				// Check if item is in radius
				float tapX = (float) x / 320f * 75f - 37.5f;
				// Items use a wider vertical scale than creatures: y=0 gives -27.5 and y=352 gives
				// 37.5 degrees.
				float tapY = (float) y / 352f * 65f - 27.5f;
				float vectorX = (float) Math.cos((-yrot - 90f + tapX) * ((float) Math.PI / 180f));
				float vectorY = (float) Math.sin((-yrot - 90f + tapX) * ((float) Math.PI / 180f));
				float angle = (float) Math.acos(distanceX * vectorX + distanceY * vectorY);
				
				
				float angleY = (lookupdown + tapY) * ((float) Math.PI / 180f);
				float radius = (4.0f - distance / 7.0f) / 10.0f;
				
				
				if (radius < 0.1f) {
					radius = 0.1f;
				} else if (radius > 0.2f) {
					radius = 0.2f;
				}
				if (angle < radius && angleY > radius / 2 &&
					distance < setDist) {
					if (selectedItem != null) {
						selectedItem.setIsSelected(false);
					}
					if (selectedCreature != null) {
						selectedCreature.setIsSelected(false);
					}
					if (selectedMerchant != null) {
						selectedMerchant.setIsSelected(false);
					}
					
					// Now set new item as selected
					item.setIsSelected(true);
					selectedItem = item;
					selectedCreature = null;
					selectedMerchant = null;
					
					setDist = distance;
					isFound = true;
				}
			}
		}
		if (isFound) {
			currentGameState = GAME_STATE_PICKUP;
		}

		return isFound;
	}

	/**
	 * Only the horizontal angle is tested, with the tolerance capped at 0.4. The first matching
	 * door in list order is activated, not the nearest.
	 */
	public boolean openDoor(float x, float y) {
		boolean isFound = false;

		for (Door door : doors) {
			if ( isDoorInOpenRange(door) ) {
				float distanceX = (door.getMapX() - dungeonMap.getMapX(player.getX()));
				float distanceY = (door.getMapY() - dungeonMap.getMapY(player.getY()));
				float distance = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
				distanceX /= distance;
				distanceY /= distance;
				// Check if door is in radius
				float tapX = (float) x / 320f * 75f - 37.5f  ;				
				float vectorX = (float) Math.cos((-yrot - 90f + tapX) * ((float) Math.PI / 180f));
				float vectorY = (float) Math.sin((-yrot - 90f + tapX) * ((float) Math.PI / 180f));
				float angle = (float) Math.acos(distanceX * vectorX + distanceY * vectorY);
				
				
				float radius = (4.0f - distance / 7.0f) / 10.0f;
				
				
				if (radius < 0.1f) {
					radius = 0.1f;
				} else if (radius > 0.4f) {
					radius = 0.4f;
				}
				if (angle < radius) {
					sounds.play(1, player.getX(), player.getY(), door.getX(), door.getY());
					door.activate();
					isFound = true;
					// Stopping here means one tap activates at most one door.
					break;
				}
			}
		}

		return isFound;
	}


	/**
	 * This walks tiles straight ahead, up to the off-hand range, and selects the first creature
	 * found. If nothing is found, the current selection is left as it was.
	 */
	public void autoTargetLeft() {
		Direction dir = player.getFacingDirection();
		int x = player.getX() + dir.getFacingXOffset();
		int y = player.getY() + dir.getFacingYOffset();
		int i = 1;
		while (i <= player.getOffHandRange()) {
			if (Action.isCreatureAt(creatures, x, y)) {
				Creature attackCreature = Action.getCreatureAt(creatures, 0, x, y);
				// When two creatures share the tile, the one with the smaller getLastMove value is
				// chosen. A third creature there is never considered.
				if (Action.getNumberCreaturesAt(creatures, x, y) == 2) {
					Creature testCreature = Action.getCreatureAt(creatures, 1, x, y);
					if (testCreature.getLastMove() < attackCreature.getLastMove()) {
						attackCreature = testCreature;
					}
				}
				// First remove selection from currently selected things
				if (selectedCreature != null) {
					selectedCreature.setIsSelected(false);
				}
				if (selectedItem != null) {
					selectedItem.setIsSelected(false);
				}
				if (selectedMerchant != null) {
					selectedMerchant.setIsSelected(false);
				}

				// Now set newly selected as selected
				attackCreature.setIsSelected(true);
				selectedCreature = attackCreature;
				selectedMerchant = null;
				selectedItem = null;
				return;
			}
			x += dir.getFacingXOffset();
			y += dir.getFacingYOffset();
			i++;
		}
	}

	/**
	 * This is the same walk as autoTargetLeft but uses main-hand range, and always takes the first
	 * creature on the tile.
	 */
	public void autoTargetRight() {
		Direction dir = player.getFacingDirection();
		int x = player.getX() + dir.getFacingXOffset();
		int y = player.getY() + dir.getFacingYOffset();
		int i = 1;
		while (i <= player.getMainHandRange()) {
			if (Action.isCreatureAt(creatures, x, y)) {
				Creature attackCreature = Action.getCreatureAt(creatures, 0, x, y);
				// First remove selection from currently selected things
				if (selectedCreature != null) {
					selectedCreature.setIsSelected(false);
				}
				if (selectedItem != null) {
					selectedItem.setIsSelected(false);
				}
				if (selectedMerchant != null) {
					selectedMerchant.setIsSelected(false);
				}

				// Now set newly selected as selected
				attackCreature.setIsSelected(true);
				selectedCreature = attackCreature;
				selectedMerchant = null;
				selectedItem = null;
				return;
			}
			x += dir.getFacingXOffset();
			y += dir.getFacingYOffset();
			i++;
		}
	}

	public void autoTargetSlot(int slot) {
		Direction dir = player.getFacingDirection();
		int x = player.getX() + dir.getFacingXOffset();
		int y = player.getY() + dir.getFacingYOffset();
		int i = 1;
		while (i <= player.getSlotRange(slot)) {
			if (Action.isCreatureAt(creatures, x, y)) {
				Creature attackCreature = Action.getCreatureAt(creatures, 0, x, y);
				// First remove selection from currently selected things
				if (selectedCreature != null) {
					selectedCreature.setIsSelected(false);
				}
				if (selectedItem != null) {
					selectedItem.setIsSelected(false);
				}
				if (selectedMerchant != null) {
					selectedMerchant.setIsSelected(false);
				}

				// Now set newly selected as selected
				attackCreature.setIsSelected(true);
				selectedCreature = attackCreature;
				selectedMerchant = null;
				selectedItem = null;
				return;
			}
			x += dir.getFacingXOffset();
			y += dir.getFacingYOffset();
			i++;
		}
	}

	public void onLeftAttackButton() {
		if (player.canPerformOffHandAttack(previousTime) &&
			!player.isStunned() && !player.isParalyzed() && !player.isPossessed()) {
			// Auto-targeting runs only when there is no selection or it is out of view. If it
			// finds nothing, the existing selection is still used below.
			if (selectedCreature == null || !isInView(selectedCreature)) {
				autoTargetLeft();
			}
			if (selectedCreature != null && dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) {
				 if (isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) {
					int damage = Action.playerOffHandAttack(player, selectedCreature);
					// A zero-damage result plays no effect and does not record the attack time.
					if (damage != 0) {
						selectedCreature.damage(damage);
						selectedCreature.setLastDamage(previousTime);
						player.setLastOffHandAttack(previousTime);
						
						// Special effects
						Item item = player.getEquipment(4);
						if (item == null) {
							sounds.play(8, 0.8f);
							particleHit.StartBash();
						} else if (item.isShield()) {
							// nextInt(100) < 5 is true for 5 of the 100 values, giving a 5% stun
							// chance.
							if (rand.nextInt(100) < 5) {
								selectedCreature.stun(previousTime);
							}
							sounds.play(8, 0.8f);
							particleHit.StartBash();
						} else if (item.isStaff()) {
							if (rand.nextInt(100) < 5) {
								selectedCreature.stun(previousTime);
							}
							sounds.play(8, 0.8f);
							particleHit.StartBash();
						} else if (item.isAxe()) {
							sounds.play(12, 0.8f);
							particleHit.StartSlashOffHand();
						} else if (item.isSword()) {
							sounds.play(12, 0.8f);
							particleHit.StartSlashOffHand();
						} else if (item.isBow()) {
							sounds.play(17, 0.8f);
							int skillLevel = player.getSkillLevel(10);
							if (skillLevel == 3) {
								if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
									Creature otherCreature = Action.getOtherCreatureAt(creatures, selectedCreature);
									// Integer division rounds the splash damage. Damage 10 gives
									// 21/3 = 7 here, and (10+1)/3 = 3 at skill level 2. Damage 1
									// at level 2 gives 0.
									otherCreature.damage( (damage*2+1)/3 );
									otherCreature.setLastDamage(previousTime);
								}
								particleHit.StartShootQuad();
							} else if (skillLevel == 2) {
								if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
									Creature otherCreature = Action.getOtherCreatureAt(creatures, selectedCreature);
									otherCreature.damage( (damage+1)/3 );
									otherCreature.setLastDamage(previousTime);
								}
								particleHit.StartShootTriple();
							} else if (skillLevel == 1) {
								particleHit.StartShootDouble();
							} else {
								particleHit.StartShoot();
							}
						}
					}
				 }
			}
		}
	}

	public void onRightAttackButton() {
		if (player.canPerformMainHandAttack(previousTime) &&
			!player.isStunned() && !player.isParalyzed() && !player.isPossessed()) {
			if (selectedCreature == null || !isInView(selectedCreature)) {
				autoTargetRight();
			}
			if (selectedCreature != null && dungeonMap.isLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) {
				if (isDoorLineOfSight(player.getX(), player.getY(), selectedCreature.getX(), selectedCreature.getY())) {
					int damage = Action.playerMainHandAttack(player, selectedCreature);
					if (damage != 0) {
						selectedCreature.damage(damage);
						selectedCreature.setLastDamage(previousTime);
						player.setLastMainHandAttack(previousTime);

						// Special effects
						Item item = player.getEquipment(3);
						if (item == null) {
							sounds.play(8, 0.8f);
							particleHit.StartBash();
						} else if (item.isShield()) {
							if (rand.nextInt(100) < 5) {
								selectedCreature.stun(previousTime);
							}
							sounds.play(8, 0.8f);
							particleHit.StartBash();
						} else if (item.isStaff()) {
							if (rand.nextInt(100) < 5) {
								selectedCreature.stun(previousTime);
							}
							sounds.play(8, 0.8f);
							particleHit.StartBash();
						} else if (item.isAxe()) {
							sounds.play(12, 0.8f);
							particleHit.StartSlashMainHand();
						} else if (item.isSword()) {
							sounds.play(12, 0.8f);
							particleHit.StartSlashMainHand();
						} else if (item.isBow()) {
							sounds.play(17, 0.8f);
							int skillLevel = player.getSkillLevel(10);
							if (skillLevel == 3) {
								if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
									Creature otherCreature = Action.getOtherCreatureAt(creatures, selectedCreature);
									otherCreature.damage( (damage*2+1)/3 );
									otherCreature.setLastDamage(previousTime);
								}
								particleHit.StartShootQuad();
							} else if (skillLevel == 2) {
								if (Action.getNumberCreaturesAt(creatures, selectedCreature.getX(), selectedCreature.getY()) > 1) {
									Creature otherCreature = Action.getOtherCreatureAt(creatures, selectedCreature);
									otherCreature.damage( (damage+1)/3 );
									otherCreature.setLastDamage(previousTime);
								}
								particleHit.StartShootTriple();
							} else if (skillLevel == 1) {
								particleHit.StartShootDouble();
							} else {
								particleHit.StartShoot();
							}
						}
					}
				}
			}
		}
	}

	public void onRotateSkillSlotRight() {
		int skillInSlot = player.getSkillSlot(0);
		int nextSkill = player.getNextSkill(skillInSlot);
		// -1 means no next skill, and the slots are left unchanged. Otherwise the old skill moves
		// from slot 0 to slot 1.
		if (nextSkill != -1) {
			player.setSkillSlot(1, skillInSlot);
			player.setSkillSlot(0, nextSkill);
		}
	}

	public void onRotateSkillSlotLeft() {
		int skillInSlot = player.getSkillSlot(2);
		int nextSkill = player.getNextSkill(skillInSlot);
		if (nextSkill != -1) {
			// The left pair mirrors the right pair, using slots 2 and 3.
			player.setSkillSlot(3, skillInSlot);
			player.setSkillSlot(2, player.getNextSkill(skillInSlot));
		}
	}

}
