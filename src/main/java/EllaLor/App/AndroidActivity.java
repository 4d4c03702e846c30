package EllaLor.App;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

/**
 * Hosts the single GameView and forwards menu, lifecycle and back key events to it.
 */
public class AndroidActivity extends Activity 
{
	private final static int MENU_ITEM_1 = Menu.FIRST;
	private final static int MENU_ITEM_2 = Menu.FIRST+1;
	private final static int MENU_ITEM_3 = Menu.FIRST+2;
	private final static int MENU_ITEM_4 = Menu.FIRST+3;

	private GameView testView = null;
	/**
	 * Only picks the music menu title. It starts true to match the initial menu_item_4_0 title,
	 * and flips before GameView is told to toggle.
	 */
	private boolean isMusicOn = true;
   @Override
   public boolean onCreateOptionsMenu(Menu menu) 
   {
	 super.onCreateOptionsMenu(menu);
     menu.add(0,MENU_ITEM_1,Menu.NONE,R.string.menu_item_1);
     menu.add(1,MENU_ITEM_2,Menu.NONE,R.string.menu_item_2);
     menu.add(2,MENU_ITEM_3,Menu.NONE,R.string.menu_item_3);
     menu.add(3,MENU_ITEM_4,Menu.NONE,R.string.menu_item_4_0);
     return true;
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) 
   {
	   super.onOptionsItemSelected(item);
	   boolean returnValue = true;
	   switch(item.getItemId())
	   {
	   		case MENU_ITEM_1: testView.onGotoMainMenu(); break;	   		
	   		case MENU_ITEM_2: testView.onSaveAndQuit(); break;
	   		case MENU_ITEM_3: testView.onPause(); break;
	   		case MENU_ITEM_4: 
	   			if (isMusicOn)
	   				item.setTitle(R.string.menu_item_4_1);
	   			else
	   				item.setTitle(R.string.menu_item_4_0);
	   			isMusicOn = !isMusicOn;
	   			testView.onMusic(); 
	   			break;
	   		// Unknown menu ids report the event as not handled.
	   		default: returnValue = false;
	   }
	   
       return(returnValue);
   }
   
   @Override
   protected void onPause() 
   {
      super.onPause();
      // testView is built in onCreate, which Android always runs before onPause and onResume.
      testView.onPause();
      
   }

   @Override
   protected void onResume() 
   {
      super.onResume();
      testView.onResume();
   }
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) 
   {
	   boolean retVal;
	   // Repeat count 0 makes a held back key fire once. Returning true keeps the default back
	   // handling from closing the activity.
	   if (keyCode == KeyEvent.KEYCODE_BACK && 
		   event.getRepeatCount() == 0) 
	   {
		   testView.backButtonPressed();
		   retVal = true;
       } 
	   else
	   {
		   retVal = super.onKeyDown(keyCode, event);
	   }
	   
	   return(retVal);
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState) 
   {
	  super.onCreate(savedInstanceState);
      WindowManager wm = getWindowManager();
      Display display = wm.getDefaultDisplay();
      float screenwidth,screenheight;
      // The screen size is read before the view exists because GameView's constructor needs it.
      screenwidth = (float) display.getWidth();
      screenheight = (float) display.getHeight();
      
      testView = new GameView(this,screenwidth,screenheight);                
      setContentView(testView);
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
              
   }
}
