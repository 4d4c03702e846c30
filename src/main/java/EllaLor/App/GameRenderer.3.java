package EllaLor.App;
import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.List;

public class GameRenderer implements GLSurfaceView.Renderer {

    private int GAME_STATE_EXPLORE = 0;
    private int GAME_STATE_PICKUP = 1;
    private int GAME_STATE_MERCHANT = 2;
    private int GAME_STATE_TALK = 3;
    private int GAME_STATE_INTRO = 4;
    private int GAME_STATE_LOADING = 5;
    private int GAME_STATE_PAUSED = 6;
    private int GAME_STATE_LEVELUP = 7;
    private int GAME_STATE_STARTUP = 8;
    private int GAME_STATE_MAIN_MENU = 9;
    private int GAME_STATE_DEAD = 10;
    private int GAME_STATE_ENDING = 11;
    private int MENU_SCREEN_MAIN = 0;
    private int MENU_SCREEN_NEW_CHARACTER_1 = 1;
    private int MENU_SCREEN_NEW_CHARACTER_2 = 2;
    private int MENU_SCREEN_NEW_GAME_1 = 3;
    private int MENU_SCREEN_LOAD = 5;

    private Item pickedInventoryItem = null;
    private List<String> playerListing = new ArrayList<String>();
    private List<String> gameListing = new ArrayList<String>();

    private float heading;
    private float yrot;
    private float dyrot;
    private float lookupdown;
    private float inventoryOffsetVelocity;
    private float shopOffsetVelocity;
    private float pickedItemX;
    private float pickedItemY;
    private float scrollOffsetY;
    private long lastTapTime;
    private float lastTapX;
    private float lastTapY;
    private int currentGameState;
    private int menuScreen;
    private boolean isShowInventory;
    private boolean isShowShop;

    private Player player;

    public void backButtonPressed() {
        // In play states back also cancels any shop or pickup.
        if (this.currentGameState == this.GAME_STATE_EXPLORE || this.currentGameState == this.GAME_STATE_PICKUP || this.currentGameState == this.GAME_STATE_MERCHANT) {
            this.onLeaveButton();
            this.cancelShop();
            this.cancelPickup();
        }

        else if (this.currentGameState == this.GAME_STATE_MAIN_MENU) {
            if (this.menuScreen == this.MENU_SCREEN_MAIN) {
                // Back on the top menu ends the whole process, not just the activity.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            else if (this.menuScreen == this.MENU_SCREEN_NEW_CHARACTER_1) {
                this.menuScreen = this.MENU_SCREEN_MAIN;
            }
            else if (this.menuScreen == this.MENU_SCREEN_NEW_CHARACTER_2) {
                // The second character screen steps back to the first; the other menu screens
                // return to the main one.
                this.menuScreen = this.MENU_SCREEN_NEW_CHARACTER_1;
            }
            else if (this.menuScreen == this.MENU_SCREEN_NEW_GAME_1) {
                this.menuScreen = this.MENU_SCREEN_MAIN;
            }
            else if (this.menuScreen == this.MENU_SCREEN_LOAD) {
                this.menuScreen = this.MENU_SCREEN_MAIN;
            }
        }
    }

    public void onTouchMove(float x, float y, float dx, float dy) {

        // State and drag fields change under this renderer's lock.
        synchronized (this) {
            if (this.currentGameState == this.GAME_STATE_LOADING || this.currentGameState == this.GAME_STATE_STARTUP || this.currentGameState == this.GAME_STATE_INTRO || this.currentGameState == this.GAME_STATE_TALK || this.currentGameState == this.GAME_STATE_DEAD || this.currentGameState == this.GAME_STATE_ENDING || this.currentGameState == this.GAME_STATE_PAUSED || this.currentGameState == this.GAME_STATE_LEVELUP) {
                // touch movement is ignored in these states
            }
            else if (this.currentGameState == this.GAME_STATE_MAIN_MENU) {
                if (this.menuScreen == this.MENU_SCREEN_NEW_GAME_1) {
                    // Only drags within the list band, y from 64 to 448, scroll the list.
                    if (y > 16.0f*4 && y < 16.0f*28) {
                        this.scrollOffsetY += dy;
                        if (this.scrollOffsetY > 0) {
                            this.scrollOffsetY = 0;
                        }
                        else if (this.scrollOffsetY < -this.playerListing.size()*32.0f) {
                            this.scrollOffsetY = -this.playerListing.size()*32.0f;
                        }
                    }
                }
                else if (this.menuScreen == this.MENU_SCREEN_LOAD) {
                    if (y > 16.0f*4 && y < 16.0f*28) {
                        this.scrollOffsetY += dy;
                        if (this.scrollOffsetY > 0) {
                            this.scrollOffsetY = 0;
                        }
                        else if (this.scrollOffsetY < -this.gameListing.size()*32.0f) {
                            this.scrollOffsetY = -this.gameListing.size()*32.0f;
                        }
                    }
                }
            }
            else {
                // Drags count for camera or inventory only above 352, and above 272 unless the
                // inventory is shown; pickup and merchant states take no drag at all.
                if ((!(y > 272f) || this.isShowInventory) && !(y > 352.0f) && this.currentGameState != this.GAME_STATE_PICKUP && this.currentGameState != this.GAME_STATE_MERCHANT) {
                    if (y < 352f && this.isShowInventory) {
                        float moveX = this.lastTapX - x;
                        float moveY = this.lastTapY - y;
                        // Straying more than 30 from the last tap point on either axis zeroes
                        // lastTapTime.
                        if (Math.abs(moveX) > 30f || Math.abs(moveY) > 30f) {
                            this.lastTapTime = 0;
                        }
                        if (this.pickedInventoryItem != null) {
                            this.pickedItemX = x;
                            this.pickedItemY = y;
                        }
                        else if (y > 224f && y < 288f) {
                            // Strip velocity is dx*1.6, so dx = 10 gives 16.
                            this.inventoryOffsetVelocity = dx * 0.8f * 2.0f;
                        }
                    }
                    else if (y < 352f && this.isShowShop) {
                        float moveX = this.lastTapX - x;
                        float moveY = this.lastTapY - y;
                        if (Math.abs(moveX) > 30f || Math.abs(moveY) > 30f) {
                            this.lastTapTime = 0;
                        }
                        if (this.pickedInventoryItem != null) {
                            this.pickedItemX = x;
                            this.pickedItemY = y;
                        } else if (y > 224f && y < 288f) {
                            this.inventoryOffsetVelocity = dx * 0.8f * 2.0f;
                        } else if (y > 64.0f && y < 128.0f) {
                            this.shopOffsetVelocity = dx * 0.8f * 2.0f;
                        }
                    }
                    else {
                        // Pitch is clamped to plus or minus 40.
                        this.lookupdown += dy * 0.8f;
                        if (this.lookupdown > 40.0f) this.lookupdown = 40.0f;
                        if (this.lookupdown < -40.0f) this.lookupdown = -40.0f;
                        this.heading -= dx * 0.8f;
                        // One correction is enough only while a single step moves less than 360;
                        // heading 350 with dx = -20 becomes 366, then 6.
                        if (this.heading > 360.0f) this.heading -= 360.0f;
                        if (this.heading < 0f) this.heading += 360.0f;
                        this.player.setFacingDirection(Direction.getBasicDirectionFromAngle(this.heading));
                        // Yaw snaps to the heading and dyrot is cleared, so no leftover turn
                        // carries on.
                        this.yrot = this.heading;
                        this.dyrot = 0;
                    }
                }
            }
        }
    }

}
