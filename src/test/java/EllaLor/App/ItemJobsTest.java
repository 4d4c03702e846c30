/*
 * Drives the game through a Host around the activity under Robolectric and checks item pickup, the
 * inventory screen and Zebo's shop. Each interactive test first calls start() for a fresh
 * character in its own temporary folder with the creatures cleared. Input is fed in as taps,
 * double taps, long presses, drags and keys at fixed screen coordinates, and results are read back
 * from named fields through host.get. Player changes made outside the input path go through
 * host.gl and reads through host.onGl, and floor() copies the renderer's item list the same way.
 * The last test calls Item and Player directly and never builds a host.
 */
package EllaLor.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Picking items up, the inventory screen and Zebo's shop, played through touches and
 * keys on dungeon level 1 with its giant rats removed; and the Item and Player rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemJobsTest {

    @Rule
    public TemporaryFolder tempFolder = new TemporaryFolder();

    /**
     * Null until start() runs, so stopHost has nothing to stop after itemAndEquipRules.
     */
    private Host host;

    @After
    public void stopHost() {
        if (host != null) host.stop();
    }

    /** Select a floor item by double tap or long press; LEAVE and back cancel; TAKE stores it, or leaves it when full. */
    @Test
    public void pickUpItem() throws Exception {
        start();
        // Standing at (6,5) facing north makes (6,4) the square that selectAhead's tap at the
        // screen centre selects.
        host.place(6, 5, Direction.NORTH);
        Player player = host.player();
        Item potion = host.putOnFloor(Item.createRandomItem(Item.ITEM_POTION_RED, 1), 6, 4);
        selectAhead();
        // State 1 is the item-selected state; describe() is the failure message, so a failing
        // assert shows the game's own state text.
        assertEquals(host.describe(), 1, host.state());
        assertSame(potion, host.get("selectedItem"));
        // (210,116) is LEAVE: it returns to state 0 and clears the selection without taking
        // anything.
        host.tap(210, 116);
        assertEquals(0, host.state());
        assertNull(host.get("selectedItem"));

        // Waits past the double-tap window so the long press is not read as the second half of an
        // earlier tap.
        host.waitMs(550);
        // A 400 ms hold is the second way to select; the release is sent on its own and must keep
        // the selection.
        host.longPress(160, 200, 400);
        host.touch(MotionEvent.ACTION_UP, 160, 200);
        assertEquals(host.describe(), 1, host.state());
        // Back cancels like LEAVE, and the potion is still on the floor.
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(0, host.state());
        assertNull(host.get("selectedItem"));
        assertTrue(floor().contains(potion));

        selectAhead();
        // (130,116) is TAKE; a potion goes to quick slot 0, not into the inventory.
        host.tap(130, 116);
        assertEquals(0, host.state());
        assertSame(potion, player.getQuickSlotItem(0));
        assertFalse(floor().contains(potion));

        // A sword on the same square goes to inventory slot 0 instead, the first empty one.
        Item sword = host.putOnFloor(Item.createRandomItem(Item.ITEM_SWORD_LONG, 1), 6, 4);
        selectAhead();
        host.tap(130, 116);
        assertSame(sword, player.getInventoryItem(0));
        assertFalse(floor().contains(sword));

        // Rings fill slots 1 to INVENTORY_SIZE-1, and the sword already holds slot 0, so no slot
        // is free.
        host.gl(() -> {
            for (int i = 1; i < Player.INVENTORY_SIZE; i++) player.addInventoryItem(Item.createRandomItem(Item.ITEM_RING, 1), i);
        });
        Item axe = host.putOnFloor(Item.createRandomItem(Item.ITEM_AXE_HAND, 1), 6, 4);
        selectAhead();
        assertSame(axe, host.get("selectedItem"));
        // With a full inventory TAKE still returns to state 0 but leaves the axe on the floor;
        // getInventoryIndex gives -1 for an item the player does not hold.
        host.tap(130, 116);
        assertEquals(0, host.state());
        assertTrue(floor().contains(axe));
        assertEquals(-1, (int) host.onGl(() -> player.getInventoryIndex(axe)));
    }

    /** Open/close, inspect, equip (two-handed pushes the shield out), unequip, use, drop, sort, drag, scroll. */
    @Test
    public void inventory() throws Exception {
        start();
        Player player = host.player();
        // The starting kit fills main hand, off hand and head; the references are kept to follow
        // each item as it moves between slots.
        Item shortSword = player.getEquipment(Player.SLOT_MAIN_HAND);
        Item shield = player.getEquipment(Player.SLOT_OFF_HAND);
        Item cap = player.getEquipment(Player.SLOT_HEAD);
        Item great = Item.createRandomItem(Item.ITEM_SWORD_GREAT, 1);
        Item red = Item.createRandomItem(Item.ITEM_POTION_RED, 1);
        Item ring = Item.createRandomItem(Item.ITEM_RING, 1);
        Item blue = Item.createRandomItem(Item.ITEM_POTION_BLUE, 1);
        Item sword3 = Item.createRandomItem(Item.ITEM_SWORD_SHORT, 3);
        // Items go into slots 0, 2, 7, 8 and 9, leaving gaps for sorting to close; damage(8) gives
        // the red potion hitpoints to restore.
        host.gl(() -> {
            player.addInventoryItem(great, 0);
            player.addInventoryItem(red, 2);
            player.addInventoryItem(ring, 7);
            player.addInventoryItem(blue, 8);
            player.addInventoryItem(sword3, 9);
            player.damage(8);
        });
        // (32,384) toggles the inventory screen on and off.
        host.tap(32, 384);
        assertTrue(host.<Boolean>get("isShowInventory"));

        // Grid cells are 64 px wide, so x=32 is slot 0. One tap selects it, and a tap at (176,16)
        // clears the selection.
        host.tap(32, 256);
        assertSame(great, host.get("selectedInventoryItem"));
        host.tap(176, 16);
        assertNull(host.get("selectedInventoryItem"));

        // A double tap equips. The great sword takes both hands, so the short sword drops into the
        // slot it freed (0) and the shield into slot 1.
        host.doubleTap(32, 256);
        assertSame(great, player.getEquipment(Player.SLOT_MAIN_HAND));
        assertNull(player.getEquipment(Player.SLOT_OFF_HAND));
        assertSame(shortSword, player.getInventoryItem(0));
        assertSame(shield, player.getInventoryItem(1));

        // A double tap at (224,32), the head slot, unequips the cap into slot 3, the first free
        // one because slots 0 to 2 are taken.
        host.doubleTap(224, 32);
        assertNull(player.getEquipment(Player.SLOT_HEAD));
        assertSame(cap, player.getInventoryItem(3));

        int hitpoints = player.getCurrentHitpoints();
        // x=160 is slot 2, the red potion; (48,320) uses it, which raises hitpoints and empties
        // the slot.
        host.tap(160, 256);
        assertSame(red, host.get("selectedInventoryItem"));
        host.tap(48, 320);
        assertTrue(player.getCurrentHitpoints() > hitpoints);
        assertNull(player.getInventoryItem(2));

        // x=224 selects slot 3, the cap, and (272,320) drops it on the player's square.
        host.tap(224, 256);
        host.tap(272, 320);
        assertNull(player.getInventoryItem(3));
        assertTrue(floor().contains(cap));
        assertEquals(player.getX(), cap.getX());
        assertEquals(player.getY(), cap.getY());

        // A 700 ms hold starts a drag from slot 0, and releasing over slot 2 (x=160) moves the
        // short sword there.
        host.longPress(32, 256, 700);
        host.touch(MotionEvent.ACTION_MOVE, 160, 256);
        host.touch(MotionEvent.ACTION_UP, 160, 256);
        assertNull(player.getInventoryItem(0));
        assertSame(shortSword, player.getInventoryItem(2));
        // Dragging the shield from slot 1 onto the occupied slot 2 swaps the two items.
        host.longPress(96, 256, 700);
        host.touch(MotionEvent.ACTION_MOVE, 160, 256);
        host.touch(MotionEvent.ACTION_UP, 160, 256);
        assertSame(shield, player.getInventoryItem(2));
        assertSame(shortSword, player.getInventoryItem(1));

        // (304,208) sorts. The five items end up in slots 0 to 4 in the listed order, with sword3
        // coming up from slot 9 beside the other short sword, and every later slot is null.
        host.tap(304, 208);
        Item[] sorted = {shortSword, sword3, shield, ring, blue};
        for (int i = 0; i < Player.INVENTORY_SIZE; i++) {
            assertSame("index " + i, i < sorted.length ? sorted[i] : null, player.getInventoryItem(i));
        }

        // A 100 px leftward drag scrolls the grid; the 300 ms wait lets it settle before
        // inventoryOffset is read.
        host.touch(MotionEvent.ACTION_DOWN, 250, 256);
        host.touch(MotionEvent.ACTION_MOVE, 150, 256);
        host.touch(MotionEvent.ACTION_UP, 150, 256);
        host.waitMs(300);
        assertTrue(host.<Float>get("inventoryOffset") < -100f);

        // The same button closes and reopens the screen, and back also closes it.
        host.tap(32, 384);
        assertFalse(host.<Boolean>get("isShowInventory"));
        host.tap(32, 384);
        assertTrue(host.<Boolean>get("isShowInventory"));
        host.key(KeyEvent.KEYCODE_BACK);
        assertFalse(host.<Boolean>get("isShowInventory"));
    }

    /** Select Zebo (double tap, long press), LEAVE, SHOP; buy refused then made, sell, LEAVE and back close the shop. */
    @Test
    public void merchantShop() throws Exception {
        start();
        // From (6,3) facing north the first entry of the renderer's merchant list is the one
        // ahead.
        host.place(6, 3, Direction.NORTH);
        Player player = host.player();
        Merchant zebo = host.onGl(() -> ((List<Merchant>) Host.read(host.renderer, "merchants")).get(0));
        selectAhead();
        // State 2 is the merchant-selected state; LEAVE clears it just as it does for items.
        assertEquals(host.describe(), 2, host.state());
        assertSame(zebo, host.get("selectedMerchant"));
        host.tap(210, 116);
        assertEquals(0, host.state());
        assertNull(host.get("selectedMerchant"));

        host.waitMs(550);
        host.longPress(160, 200, 400);
        host.touch(MotionEvent.ACTION_UP, 160, 200);
        assertEquals(host.describe(), 2, host.state());
        // In state 2 the TAKE position acts as SHOP: state goes back to 0 with the shop screen
        // open.
        host.tap(130, 116);
        assertEquals(0, host.state());
        assertTrue(host.<Boolean>get("isShowShop"));

        Item wares = zebo.getInventoryItem(0);
        int price = wares.getBuyPrice();
        // Gold is set to exactly price - 1; for a price of 150 that is 0, then 149, so the first
        // buy has to be refused.
        host.gl(() -> {
            player.removeGold(player.getGold());
            player.addGold(price - 1);
        });
        // (32,96) is the merchant's first ware and (48,320) buys it; with one gold short nothing
        // moves.
        host.tap(32, 96);
        assertSame(wares, host.get("selectedInventoryItem"));
        host.tap(48, 320);
        assertEquals(price - 1, player.getGold());
        assertSame(wares, zebo.getInventoryItem(0));
        assertNull(player.getInventoryItem(0));

        // One more gold makes exactly the price, so the buy spends it all and moves the ware to
        // the player's slot 0.
        host.gl(() -> player.addGold(1));
        host.tap(32, 96);
        host.tap(48, 320);
        assertEquals(0, player.getGold());
        assertSame(wares, player.getInventoryItem(0));
        assertNull(zebo.getInventoryItem(0));

        // (32,256) is the player's slot 0 on the shop screen, and the same button sells. Gold was
        // 0, so it becomes exactly the sell price, and the ware returns to Zebo's slot 0.
        host.tap(32, 256);
        assertSame(wares, host.get("selectedInventoryItem"));
        host.tap(48, 320);
        assertEquals(wares.getSellPrice(), player.getGold());
        assertNull(player.getInventoryItem(0));
        assertSame(wares, zebo.getInventoryItem(0));

        // (272,320) closes the shop and clears the merchant as well.
        host.tap(272, 320);
        assertFalse(host.<Boolean>get("isShowShop"));
        assertNull(host.get("selectedMerchant"));

        // Reopening the shop and pressing back gives the same result as leaving: shop shut,
        // merchant cleared, state 0.
        selectAhead();
        host.tap(130, 116);
        assertTrue(host.<Boolean>get("isShowShop"));
        host.key(KeyEvent.KEYCODE_BACK);
        assertFalse(host.<Boolean>get("isShowShop"));
        assertNull(host.get("selectedMerchant"));
        assertEquals(0, host.state());
    }

    /** Item prices, the slot equipInventoryItem picks, and a two-handed weapon refused without room. */
    @Test
    public void itemAndEquipRules() {
        // A long sword with these arguments buys at 150. With LABEL_MIGHT and two 3s among the
        // later arguments it buys at 300, and the sell price is half of that.
        assertEquals(150, Item.createItem("Long Sword", Item.ITEM_SWORD_LONG, Item.LABEL_NONE, 5, 4, 8, 0, 0, 0, 0, 0, 0, 0).getBuyPrice());
        Item labelled = Item.createItem("Long Sword of", Item.ITEM_SWORD_LONG, Item.LABEL_MIGHT, 5, 4, 8, 0, 0, 0, 3, 3, 0, 0);
        assertEquals(300, labelled.getBuyPrice());
        assertEquals(150, labelled.getSellPrice());
        assertEquals(30, Item.createItem("Health Potion", Item.ITEM_POTION_RED, Item.LABEL_NONE, 3, 10, 20, 0, 0, 0, 0, 0, 0, 0).getBuyPrice());

        Player player = Player.createPlayer("RULES", 1, 10, 10, 10, 10);
        // Each type is equipped from inventory slot 20 and must end up in the matching slots
        // entry. The second ring goes to 6 because 5 is taken, and the third replaces the one in
        // 5. The long sword replaces the short sword in 3, and -1 marks the blue potion, which
        // goes to quick slot 0.
        int[] types = {Item.ITEM_HELMET_LEATHER, Item.ITEM_ARMOR_PLATE, Item.ITEM_AMULET, Item.ITEM_SWORD_SHORT,
            Item.ITEM_SHIELD_EDGED, Item.ITEM_RING, Item.ITEM_RING, Item.ITEM_RING, Item.ITEM_SWORD_LONG, Item.ITEM_POTION_BLUE};
        int[] slots = {0, 1, 2, 3, 4, 5, 6, 5, 3, -1};
        for (int i = 0; i < types.length; i++) {
            Item item = Item.createRandomItem(types[i], 1);
            Item before = slots[i] < 0 ? null : player.getEquipment(slots[i]);
            // Whatever equipInventoryItem displaces must land back in the inventory, which the
            // getInventoryIndex >= 0 check confirms.
            player.addInventoryItem(item, 20);
            player.equipInventoryItem(20);
            assertSame("type " + types[i], item, slots[i] < 0 ? player.getQuickSlotItem(0) : player.getEquipment(slots[i]));
            if (before != null) assertTrue("type " + types[i], player.getInventoryIndex(before) >= 0);
        }

        // Rings fill every empty slot but the last, and the staff fills that one, leaving no room
        // for a shield pushed out of the off hand.
        for (int i = 0; i < Player.INVENTORY_SIZE - 1; i++) {
            if (!player.isInventoryItem(i)) player.addInventoryItem(Item.createRandomItem(Item.ITEM_RING, 1), i);
        }
        Item staff = Item.createRandomItem(Item.ITEM_STAFF_WOOD, 1);
        player.addInventoryItem(staff, Player.INVENTORY_SIZE - 1);
        Item shield = player.getEquipment(Player.SLOT_OFF_HAND);
        // Equipping is refused: the staff stays in the last slot and the shield stays equipped.
        player.equipInventoryItem(Player.INVENTORY_SIZE - 1);
        assertSame(staff, player.getInventoryItem(Player.INVENTORY_SIZE - 1));
        assertSame(shield, player.getEquipment(Player.SLOT_OFF_HAND));
        // With no free inventory slot, swapEquipment and swapQuickSlot return false and leave both
        // places unchanged.
        Item ring = player.getEquipment(5), otherRing = player.getEquipment(6);
        assertFalse("full inventory: no ring swap", player.swapEquipment(ring, 6));
        assertSame(ring, player.getEquipment(5));
        assertSame(otherRing, player.getEquipment(6));
        Item potion = player.getQuickSlotItem(0), otherPotion = Item.createRandomItem(Item.ITEM_POTION_RED, 1);
        player.addQuickSlot(otherPotion, 1);
        assertFalse("full inventory: no potion swap", player.swapQuickSlot(potion, 1));
        assertSame(potion, player.getQuickSlotItem(0));
        assertSame(otherPotion, player.getQuickSlotItem(1));

        // A long bow in the main hand blocks the shield: equipping it leaves the shield in slot 0
        // and the off hand empty.
        Player archer = Player.createPlayer("ARCHER", 1, 10, 10, 10, 10);
        archer.addInventoryItem(Item.createRandomItem(Item.ITEM_BOW_LONG, 1), 0);
        archer.equipInventoryItem(0);
        Item roundShield = Item.createRandomItem(Item.ITEM_SHIELD_ROUND, 1);
        archer.addInventoryItem(roundShield, 0);
        archer.equipInventoryItem(0);
        assertSame(roundShield, archer.getInventoryItem(0));
        assertNull(archer.getEquipment(Player.SLOT_OFF_HAND));
        // A bow with only its start damage of 3 is expected to deal 3 + strength/2 + 3/2 in int
        // arithmetic. 3/2 truncates to 1, so the result is 4 plus half the strength, rounded down.
        archer.addEquipment(Item.createItem("Long Bow", Item.ITEM_BOW_LONG, Item.LABEL_NONE, 1, 3, 0, 0, 0, 0, 0, 0, 0, 0), Player.SLOT_MAIN_HAND);
        archer.setSkillLevel(Player.SKILL_BOW, 1);
        assertEquals("a bow with only a start damage", 3 + archer.getStrength() / 2 + 3 / 2, archer.getMainHandAttackDamage());
    }

    /** A new character on level 1, with the creatures removed so nothing attacks. */
    private void start() throws Exception {
        // Each test gets an empty save folder from TemporaryFolder.
        host = new Host(tempFolder.newFolder());
        host.newCharacter("ELLA");
        host.clearCreatures();
    }

    /**
     * Copies the list on the gl path so that contains() checks a snapshot, not the live list.
     */
    private List<Item> floor() {
        return host.onGl(() -> new ArrayList<>((List<Item>) Host.read(host.renderer, "items")));
    }

    /** A double tap straight ahead, after any earlier tap there has timed out. */
    private void selectAhead() {
        // 550 ms keeps this double tap from joining an earlier one; (160,200) is the square
        // straight ahead.
        host.waitMs(550);
        host.doubleTap(160, 200);
    }
}
