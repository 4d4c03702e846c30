package EllaLor.App;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the dungeon UI with a 320 x 480 top-left-origin 2D view over the whole screen and a
 * perspective view over the top 352 units. Each helper leaves texturing enabled, as it found it.
 */
public class GameRenderer implements GLSurfaceView.Renderer {

	private float screenWidth = 0f;
	private float screenHeight = 0f;

	private Player player;

	private DungeonMap dungeonMap;

	private int IMAGE_DUNGEON_MAP = 0;

	private int IMAGE_SLOT = -1;
	private int IMAGE_SLOT_HEAD = -1;
	private int IMAGE_SLOT_CHEST = -1;
	private int IMAGE_SLOT_NECK = -1;
	private int IMAGE_SLOT_MAIN_HAND = -1;
	private int IMAGE_SLOT_OFF_HAND = -1;
	private int IMAGE_SLOT_RING = -1;

	private String levelText = "";

	/**
	 * Divided by 3 to scale the selected item, so 3 draws it at its normal 64-unit size.
	 */
	private float targetScale;

	/**
	 * Horizontal scroll of the item row in 2D units. Values at or below zero scroll toward later
	 * items.
	 */
	private float inventoryOffset;

	private float shopOffset;

	// Instance of the selected merchant.
	private Merchant selectedMerchant = null;

	// Item last selected.
	private Item selectedInventoryItem = null;

	private List<Prop> columns = new ArrayList<>();

	/**
	 * Order matters: border, map image, player marker, then dark cover rectangles, so unexplored
	 * cells hide the image beneath them.
	 */
	private void renderFullDungeonMap (GL10 gl) {

		float cellSize = 5;

		// Store scaled width and height of map.
		float width = dungeonMap.getWidth() * cellSize;
		float height = dungeonMap.getHeight() * cellSize;

		// Center the map on the screen.
		float xOffset = getCenteredOffset (320, width);
		float yOffset = getCenteredOffset (352, height);

		// Calculate texture coordinates of map image.
		float startX = 0;
		float startY = 0;

		// Texture coordinates are normalized to a 256-unit texture edge. For example, a
		// 40-cell-wide map gives 200 units, so endX = 201 / 256 ≈ 0.785.
		float endX = (width + 1) / 256;
		float endY = (height + 1) / 256;

		float texCoords[] = {
				startX, startY,
				startX, endY,
				endX, endY,
				endX, startY
		};

		// Render border.
		disable2dTexture (gl);

		// Five units of margin on each side around the width + 1 image gives width + 11.
		drawRectangle (gl, xOffset - 5, yOffset - 5, width + 11, height + 11, 1f, 0.75f, 0.5f);

		// Print formatted level name at top.
		enable2dTexture (gl);

		// Half of 8 units per character, at text scale 8, centers the name on x = 160, the middle
		// of the 320-wide view.
		float textOffset = levelText.length() * 4;

		drawText (gl, levelText, 160 - textOffset, yOffset - 20, 8);

		// Render map image.
		blit (gl, IMAGE_DUNGEON_MAP, xOffset, yOffset, width + 1, height + 1, texCoords);

		// Render icon indicating player location and direction.
		disable2dTexture (gl);

		Direction dir = player.getFacingDirection();
		// The 1-unit inset keeps the marker inside the cell's grid lines. With xOffset 100 and
		// player x 3, playerX = 116, midX = 118 and right = 120.
		float playerX = xOffset + 1 + player.getX () * cellSize;
		float playerY = yOffset + 1 + player.getY () * cellSize;

		float midX = playerX + (cellSize - 1) / 2;
		float midY = playerY + (cellSize - 1) / 2;

		float right = playerX + cellSize - 1;
		float bottom = playerY + cellSize - 1;

		// Any direction not listed here draws no marker.
		switch (dir) {

			case North:
				drawTriangle (gl, midX, playerY, playerX, bottom, right, bottom, 0, 0, 1);
				break;

			case East:
				drawTriangle (gl, playerX, playerY, playerX, bottom, right, midY, 0, 0, 1);
				break;

			case South:
				// The shared corners sit on the cell's top edge, so this triangle points down.
				midY = playerY;
				drawTriangle (gl, playerX, playerY, midX, bottom, right, midY, 0, 0, 1);
				break;

			case West:
				drawTriangle (gl, playerX, midY, right, bottom, right, playerY, 0, 0, 1);
				break;

			default:
				break;
		}

		// Cover unmapped cells with dark rectangles.
		for (int y = 0; y < dungeonMap.getHeight(); y++) {

			// Counts consecutive unmapped cells before the current x. It restarts on every row.
			int runLength = 0;

			for (int x = 0; x < dungeonMap.getWidth(); x++) {

				if (dungeonMap.isMapped (x, y)) {

					if (runLength > 0) {

						// A mapped cell closes the run. If cells 2–4 are unmapped and cell 5 is
						// mapped, the run is 3, rectX = xOffset + 10 and the width is 16.
						float rectX = (x - runLength) * cellSize + xOffset;
						float rectY = y * cellSize + yOffset;

						drawRectangle (gl, rectX, rectY, 1 + cellSize * runLength, cellSize + 1, 0.3f, 0.15f, 0);
					}

					runLength = 0;
				}
				else if (x == dungeonMap.getWidth() - 1) {

					// An unmapped last column closes the run without a following mapped cell, so
					// the width includes this cell as well as the run.
					float rectX = (x - runLength) * cellSize + xOffset;
					float rectY = y * cellSize + yOffset;

					drawRectangle (gl, rectX, rectY, cellSize + 1 + cellSize * runLength, cellSize + 1, 0.3f, 0.15f, 0);
				}
				else {

					runLength++;
				}
			}
		}

		// Callers expect 2D texturing on when this returns.
		enable2dTexture (gl);

	}

	/**
	 * When s is already n characters or longer, it is returned unchanged and never truncated.
	 */
	public String padRight(String s, int n) {
		StringBuilder fillerSpace = new StringBuilder();
		int padding = n - s.length();
		fillerSpace.append(s);
		for (int count = 0; count < padding; count++) {
			fillerSpace.append(" ");
		}
		return fillerSpace.toString();
	}

	public String padLeft(String s, int n) {
		StringBuilder fillerSpace = new StringBuilder();
		int padding = n - s.length();
		for (int count = 0; count < padding; count++) {
			fillerSpace.append(" ");
		}
		fillerSpace.append(s);
		return fillerSpace.toString();
	}

	/**
	 * Green when the current value is above base, red when below, white otherwise. The value is
	 * padded to 4 characters so the columns line up.
	 */
	private void renderStat (GL10 gl, String label, float x, float y, int value, int baseValue) {

		// Compare base statistic to current statistic to determine if there are any bonuses or penalties.
		if (value > baseValue) {

			drawText (gl, label +  padLeft(Integer.toString(value), 4), x, y, 8, 0.5f, 1.0f, 0.5f);
		}
		else if (value < baseValue) {

			drawText (gl, label +  padLeft(Integer.toString(value), 4), x, y, 8, 1.0f, 0.5f, 0.5f);
		}
		else {

			drawText (gl, label +  padLeft(Integer.toString(value), 4), x, y, 8);
		}

	}

	private void renderQuickSlot (GL10 gl) {

		if (player.isQuickSlot (0)) {

			// Slots are 32 units apart although each image is 64 wide.
			blit (gl, getItemTexture (player.getQuickSlotItem (0).getItemType ()), 80, 272, 64, 64);
		}

		if (player.isQuickSlot (1)) {

			blit (gl, getItemTexture (player.getQuickSlotItem (1).getItemType ()), 112, 272, 64, 64);
		}

		if (player.isQuickSlot (2)) {

			blit (gl, getItemTexture (player.getQuickSlotItem (2).getItemType ()), 144, 272, 64, 64);
		}

		if (player.isQuickSlot (3)) {

			blit (gl, getItemTexture (player.getQuickSlotItem (3).getItemType ()), 176, 272, 64, 64);
		}

	}

	private void renderInventory (GL10 gl) {

		// Top text line.
		drawText (gl, "Level " + Integer.toString (player.getLevel ()), 10, 5, 8);

		drawText (gl, "$" + Integer.toString (player.getGold ()), 90, 5, 8);

		// Hitpoints.
		drawText (gl, "HP " + Integer.toString (player.getCurrentHitpoints ()) + "/" + Integer.toString (player.getHitpoints ()), 10, 20, 8);

		// Mana points.
		drawText (gl, "MP " + Integer.toString (player.getCurrentMana ()) + "/" + Integer.toString (player.getMana ()), 10, 35, 8);

		// Armor.
		drawText (gl, "AC " + Integer.toString (player.getArmor ()), 10, 50, 8);

		// Statistics.
		renderStat (gl, "STR", 10, 65, player.getStrength(), player.getBaseStrength());
		renderStat (gl, "END", 10, 80, player.getEndurance(), player.getBaseEndurance());
		renderStat (gl, "AGI", 10, 95, player.getAgility(), player.getBaseAgility());
		renderStat (gl, "MAG", 10, 110, player.getMagic(), player.getBaseMagic());

		// Experience text line.
		String xpText = "XP " + player.getExperience() + "/" + player.getNextLevel();

		// Half of 6 units per character, at scale 6, centers the line on x = 160.
		float textOffset = xpText.length() * 3;

		drawText (gl, xpText, 160 - textOffset, 336, 6);

		// Render slots.
		blit (gl, IMAGE_SLOT_RING, 160, 0, 32, 32);
		blit (gl, IMAGE_SLOT_RING, 128, 32, 32, 32);
		blit (gl, IMAGE_SLOT_HEAD, 192, 0, 64, 64);
		blit (gl, IMAGE_SLOT_NECK, 256, 0, 64, 64);
		blit (gl, IMAGE_SLOT_MAIN_HAND, 128, 64, 64, 64);
		blit (gl, IMAGE_SLOT_CHEST, 192, 64, 64, 64);
		blit (gl, IMAGE_SLOT_OFF_HAND, 256, 64, 64, 64);
		// Equipment indices map by position: 5 and 6 are rings, 0 head, 2 neck, 3 main hand, 1
		// chest, 4 off hand. Ring images are 64 wide, centered on the 32-wide ring slot and raised
		// 16 units, the same lift used for rings in inventory.
		if (player.isEquipment (5)) blit (gl, getItemTexture (player.getEquipment (5).getItemType ()), 144, -32, 64, 64);
		if (player.isEquipment (6)) blit (gl, getItemTexture (player.getEquipment (6).getItemType ()), 112, 0, 64, 64);
		if (player.isEquipment (0)) blit (gl, getItemTexture (player.getEquipment (0).getItemType ()), 192, 0, 64, 64);
		if (player.isEquipment (2)) blit (gl, getItemTexture (player.getEquipment (2).getItemType ()), 256, 0, 64, 64);
		if (player.isEquipment (3)) blit (gl, getItemTexture (player.getEquipment (3).getItemType ()), 128, 64, 64, 64);
		if (player.isEquipment (1)) blit (gl, getItemTexture (player.getEquipment (1).getItemType ()), 192, 64, 64, 64);
		if (player.isEquipment (4)) blit (gl, getItemTexture (player.getEquipment (4).getItemType ()), 256, 64, 64, 64);

		// Row offset for inventory.
		// Default to display first row of inventory.
		int offset = (int) (-inventoryOffset / 64);

		float xPosition = inventoryOffset % 64;

		// A positive scroll would give a negative index, so it is clamped to the first item.
		if (offset < 0) offset = 0;

		// Store selected item for rendering over top of all others.
		Item selectedItem = null;

		float selectedX = 0;

		// Render items in player inventory.
		for (int id = offset; id < offset + 6 && id < 40; id++) {

			// Render item slot background.
			blit (gl, IMAGE_SLOT, xPosition, 224, 64, 64);

			Item item = player.getInventoryItem (id);

			if (item != null) {

				if (item.isPotion () || item.isRing ()) {

					// Render small version of item image near top of slot.
					blit (gl, item.getImage (), xPosition, 208, 64, 64);
				}
				else {

					// Render full item image in center of the slot.
					blit (gl, item.getImage (), xPosition, 224, 64, 64);
				}

				// If the current item is selected...
				if (selectedInventoryItem != null) {

					// Matched by ID. The enlarged copy is drawn after the loop so it sits over its
					// neighbours.
					if (selectedInventoryItem.getID () == item.getID ()) {

						// Store item reference and X component for selected item.
						selectedItem = item;
						selectedX = xPosition;
					}
				}
			}

			// Increase horizontal position.
			xPosition += 64;
		}

		// Render selected item.
		if (selectedItem != null) {

			// Keeps the enlarged square centered on its 64-unit slot. For targetScale 3.6, size =
			// 76.8 and xOffset = -6.4. The potion and ring lift of 16 grows with the scale.
			float scale = (targetScale / 3.0f);

			float size = scale * 64;

			float halfSize1 = size / 2.0f;
			float halfSize2 = (16.0f * scale) / 2.0f;

			float xOffset = 32 - halfSize1;
			float yOffset = 8 - halfSize2;

			// Render item slot around selected item.
			blit (gl, IMAGE_SLOT, selectedX + xOffset, 224 + xOffset, size, size);

			if (selectedItem.isPotion () || selectedItem.isRing ()) {

				blit (gl, selectedItem.getImage (), selectedX + xOffset, 208 + xOffset + yOffset, size, size);
			}
			else {

				blit (gl, selectedItem.getImage (), selectedX + xOffset, 224 + xOffset, size, size);
			}
		}
		else if (selectedInventoryItem != null) {

			float scale = (targetScale / 3.0f);

			float size = scale * 64;
			float sizeSlot = scale * 32;

			float halfSize1 = size / 2.0f;
			float halfSizeSlot = sizeSlot / 2.0f;
			float halfSize2 = (16.0f * scale) / 2.0f;

			float xOffset = 32 - halfSize1;
			float xSlotOffset = 16 - halfSizeSlot;
			float yOffset = 8 - halfSize2;

			// Check equipment rings for selected item.
			if (player.isEquipment (5)) {

				Item item5 = player.getEquipment (5);

				if (selectedInventoryItem.getID () == item5.getID ()) {

					blit (gl, IMAGE_SLOT_RING, 160 + xSlotOffset, 0 + xSlotOffset, sizeSlot, sizeSlot);
					blit (gl, getItemTexture (player.getEquipment (5).getItemType ()), 144 + xOffset, -32 + xOffset + yOffset, size, size);
				}
			}

			if (player.isEquipment (6)) {

				Item item6 = player.getEquipment (6);

				if (selectedInventoryItem.getID () == item6.getID ()) {

					blit (gl, IMAGE_SLOT_RING, 128 + xSlotOffset, 32 + xSlotOffset, sizeSlot, sizeSlot);
					blit (gl, getItemTexture (player.getEquipment (6).getItemType ()), 112 + xOffset, 0 + xOffset + yOffset, size, size);
				}
			}

			// Check other equipment slots for selected item.
			if (player.isEquipment (0)) {

				Item item0 = player.getEquipment (0);

				if (selectedInventoryItem.getID () == item0.getID ()) {

					blit (gl, IMAGE_SLOT_HEAD, 192 + xOffset, 0 + xOffset, size, size);
					blit (gl, getItemTexture (player.getEquipment (0).getItemType ()), 192 + xOffset, 0 + xOffset, size, size);
				}
			}

			if (player.isEquipment (2)) {

				Item item2 = player.getEquipment (2);

				if (selectedInventoryItem.getID () == item2.getID ()) {

					blit (gl, IMAGE_SLOT_NECK, 256 + xOffset, 0 + xOffset, size, size);
					blit (gl, getItemTexture (player.getEquipment (2).getItemType ()), 256 + xOffset, 0 + xOffset, size, size);
				}
			}

			if (player.isEquipment (3)) {

				Item item3 = player.getEquipment (3);

				if (selectedInventoryItem.getID () == item3.getID ()) {

					blit (gl, IMAGE_SLOT_MAIN_HAND, 128 + xOffset, 64 + xOffset, size, size);
					blit (gl, getItemTexture (player.getEquipment (3).getItemType ()), 128 + xOffset, 64 + xOffset, size, size);
				}
			}

			if (player.isEquipment (1)) {

				Item item1 = player.getEquipment (1);

				if (selectedInventoryItem.getID () == item1.getID ()) {

					blit (gl, IMAGE_SLOT_CHEST, 192 + xOffset, 64 + xOffset, size, size);
					blit (gl, getItemTexture (player.getEquipment (1).getItemType ()), 192 + xOffset, 64 + xOffset, size, size);
				}
			}

			if (player.isEquipment (4)) {

				Item item4 = player.getEquipment (4);

				if (selectedInventoryItem.getID () == item4.getID ()) {

					blit (gl, IMAGE_SLOT_OFF_HAND, 256 + xOffset, 64 + xOffset, size, size);
					blit (gl, getItemTexture (player.getEquipment (4).getItemType ()), 256 + xOffset, 64 + xOffset, size, size);
				}
			}
		}

	}

	/**
	 * The merchant row at y 64 and the player row at y 224 each scroll on their own offset. Each
	 * row draws its own enlarged selection after its loop.
	 */
	private void renderShop (GL10 gl) {

		// Render current gold amount.
		drawText (gl, "$" + Integer.toString (player.getGold ()), 96, 308, 12);

		// Row offset for merchant inventory.
		// Default to display first row of inventory.
		int offset = (int) (-shopOffset / 64);

		float xPosition = shopOffset % 64;

		if (offset < 0) offset = 0;

		// Tracks selected item for rendering over top of all others.
		Item selectedItem = null;

		float selectedX = 0;

		// Render merchant items.
		for (int id = offset; id < offset + 6 && id < 40; id++) {

			// Render item slot background.
			blit (gl, IMAGE_SLOT, xPosition, 64, 64, 64);

			if (selectedMerchant != null) {

				// Get item reference from merchant inventory.
				Item item = selectedMerchant.getInventoryItem (id);

				if (item != null) {

					if (item.isPotion () || item.isRing ()) {

						// Render small version of item image near top of slot.
						blit (gl, item.getImage (), xPosition, 48, 64, 64);
					}
					else {

						// Render full item image in center of the slot.
						blit (gl, item.getImage (), xPosition, 64, 64, 64);
					}

					// If the current item is selected...
					if (selectedInventoryItem != null) {

						if (selectedInventoryItem.getID () == item.getID ()) {

							// Store item reference and X component for selected item.
							selectedItem = item;
							selectedX = xPosition;
						}
					}
				}

				// Increase horizontal position.
				xPosition += 64;
			}
		}

		// Render selected item.
		if (selectedItem != null) {

			float scale = (targetScale / 3.0f);

			float size = scale * 64;

			float halfSize1 = size / 2.0f;
			float halfSize2 = (16.0f * scale) / 2.0f;

			float xOffset = 32 - halfSize1;
			float yOffset = 8 - halfSize2;

			// Render item slot around selected item.
			blit (gl, IMAGE_SLOT, selectedX + xOffset, 64 + xOffset, size, size);

			if (selectedItem.isPotion () || selectedItem.isRing ()) {

				blit (gl, selectedItem.getImage (), selectedX + xOffset, 48 + xOffset + yOffset, size, size);
			}
			else {

				blit (gl, selectedItem.getImage (), selectedX + xOffset, 64 + xOffset, size, size);
			}
		}

		// Row offset for player inventory.
		// Default to display first row of inventory.
		offset = (int) (-inventoryOffset / 64);

		xPosition = inventoryOffset % 64;

		if (offset < 0) offset = 0;

		// Store selected item for rendering over top of all others.
		selectedItem = null;

		selectedX = 0;

		// Render items in player inventory.
		for (int id = offset; id < offset + 6 && id < 40; id++) {

			// Render item slot background.
			blit (gl, IMAGE_SLOT, xPosition, 224, 64, 64);

			Item item = player.getInventoryItem (id);

			if (item != null) {

				if (item.isPotion () || item.isRing ()) {

					// Render small version of item image near top of slot.
					blit (gl, item.getImage (), xPosition, 208, 64, 64);
				}
				else {

					// Render full item image in center of the slot.
					blit (gl, item.getImage (), xPosition, 224, 64, 64);
				}

				// If the current item is selected...
				if (selectedInventoryItem != null) {

					if (selectedInventoryItem.getID () == item.getID ()) {

						// Store item reference and X component for selected item.
						selectedItem = item;
						selectedX = xPosition;
					}
				}
			}

			// Increase horizontal position.
			xPosition += 64;
		}

		// Render selected item.
		if (selectedItem != null) {

			float scale = (targetScale / 3.0f);

			float size = scale * 64;

			float halfSize1 = size / 2.0f;
			float halfSize2 = (16.0f * scale) / 2.0f;

			float xOffset = 32 - halfSize1;
			float yOffset = 8 - halfSize2;

			// Render item slot around selected item.
			blit (gl, IMAGE_SLOT, selectedX + xOffset, 224 + xOffset, size, size);

			if (selectedItem.isPotion () || selectedItem.isRing ()) {

				blit (gl, selectedItem.getImage (), selectedX + xOffset, 208 + xOffset + yOffset, size, size);
			}
			else {

				blit (gl, selectedItem.getImage (), selectedX + xOffset, 224 + xOffset, size, size);
			}
		}

	}

	private void enable2d (GL10 gl) {

		// Use the full screen as viewport.
		gl.glViewport (0, 0, (int) screenWidth, (int) screenHeight);

		// Set orthographic projection.
		gl.glMatrixMode (GL10.GL_PROJECTION);
		gl.glPushMatrix ();
		gl.glLoadIdentity ();
		// Bottom 480 and top 0 make y grow downward. The 320 x 480 space stretches over the whole
		// viewport.
		gl.glOrthof (0, 320, 480, 0, -1, 1);

		// Load default model view matrix.
		gl.glMatrixMode (GL10.GL_MODELVIEW);
		// Both pushes must be matched by disable2d, or the matrix stacks grow every frame.
		gl.glPushMatrix ();
		gl.glLoadIdentity ();
	}

	private void disable2d (GL10 gl) {

		// Restore projection matrix.
		gl.glMatrixMode (GL10.GL_PROJECTION);
		gl.glPopMatrix ();

		// Restore model view matrix.
		gl.glMatrixMode (GL10.GL_MODELVIEW);
		gl.glPopMatrix ();

	}

	private void enablePerspective (GL10 gl) {

		// Use the upper part of the screen as viewport.
		gl.glViewport (0, (int) (screenHeight * 0.26667f), (int) screenWidth, (int) (screenHeight * 0.73334f));

		// Set perspective projection matrix.
		gl.glMatrixMode (GL10.GL_PROJECTION);
		gl.glPushMatrix ();
		gl.glLoadIdentity ();
		// 0.90909094 is 320 / 352, the aspect ratio of the viewport's 2D area.
		GLU.gluPerspective (gl, 75.0f, 0.90909094f, 0.1f, 45.0f);

		// Load default model view matrix.
		gl.glMatrixMode (GL10.GL_MODELVIEW);
		gl.glPushMatrix ();
		gl.glLoadIdentity ();
	}

	private void disablePerspective (GL10 gl) {

		// Restore projection matrix.
		gl.glMatrixMode (GL10.GL_PROJECTION);
		gl.glPopMatrix ();

		// Restore model view matrix.
		gl.glMatrixMode (GL10.GL_MODELVIEW);
		gl.glPopMatrix ();

	}

	private void enable2dTexture (GL10 gl) {

		gl.glEnable (GL10.GL_TEXTURE_2D);
	}

	private void disable2dTexture (GL10 gl) {

		gl.glDisable (GL10.GL_TEXTURE_2D);
	}

	private void enableAlphaKey (GL10 gl) {

		gl.glEnable (GL10.GL_ALPHA_TEST);
		// Discards nearly transparent texels (alpha ≤ 0.1), so sprite backgrounds draw nothing.
		gl.glAlphaFunc (GL10.GL_GREATER, 0.1f);
	}

	private void disableAlphaKey (GL10 gl) {

		gl.glDisable (GL10.GL_ALPHA_TEST);
		// GL_ALWAYS restores the default pass-everything test.
		gl.glAlphaFunc (GL10.GL_ALWAYS, 0.0f);
	}

	private void enableAlphaBlend (GL10 gl) {

		gl.glEnable (GL10.GL_BLEND);
		gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	private void disableAlphaBlend (GL10 gl) {

		gl.glDisable (GL10.GL_BLEND);
		// GL_ONE, GL_ZERO is the default blend, which writes the source unchanged.
		gl.glBlendFunc (GL10.GL_ONE, GL10.GL_ZERO);
	}

	private void drawText (GL10 gl, String text, float x, float y, float scale) {

		// Default text colour is white.
		drawText (gl, text, x, y, scale, 1, 1, 1);
	}

}
