/*
 * A GL surface view that owns the game renderer and forwards input and lifecycle calls to it. Each
 * handler wraps the renderer call in queueEvent, so it runs on the rendering thread rather than
 * the UI thread that received the event. Touch points are scaled to a fixed 320 by 480 space using
 * the screen size, which onSizeChanged keeps current.
 */
package EllaLor.App;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GameView extends GLSurfaceView
{
    // Private variables
	
	GameRenderer renderer = null;
	
	/**
	 * Last scaled touch point, used for drag deltas; isDown tracks whether a press is in progress.
	 */
	float oldX = 0.0f;
	float oldY = 0.0f;
	boolean isDown = false;
	
	float screenWidth = 0.0f;
	float screenHeight = 0.0f;
	

    // Public functions

    public GameView(Context context, float in_ScreenWidth, float in_ScreenHeight)
    {
        super(context);
        
        screenWidth = in_ScreenWidth;
        screenHeight = in_ScreenHeight;
        
        setKeepScreenOn(true);

        renderer = new GameRenderer(context, in_ScreenWidth, in_ScreenHeight);
        
        // setRenderer starts GLSurfaceView's rendering thread and may be called only once per
        // view.
        setRenderer(renderer);

        setFocusable(true);
        
        // Called directly on the constructing thread rather than through queueEvent.
        renderer.startGame();
    }
    
    @Override
    protected void onSizeChanged(int w,int h,int oldw,int oldh)
    {
    	super.onSizeChanged(w, h, oldw, oldh);
    	
    	if (renderer != null)
    	{
    		screenWidth = w;
        	screenHeight = h;
        	
        	// The updated size also changes the scaling onTouchEvent applies.
        	renderer.adjustDimensions(screenWidth, screenHeight);
    	}
    }
    
    public void backButtonPressed()
    {
    	queueEvent(new Runnable()
        {
            public void run()
            {
            	renderer.backButtonPressed();
            }
        });
    }
    
    public void onGotoMainMenu()
    {
    	queueEvent(new Runnable()
        {
            public void run()
            {
            	renderer.onGotoMainMenu();
            }
        });
    }
    
    public void onSaveAndQuit()
    {
    	queueEvent(new Runnable()
        {
            public void run()
            {
            	renderer.onSaveAndQuit();
            }
        });
    }
    
    public void onMusic()
    {
    	queueEvent(new Runnable()
        {
            public void run()
            {
            	renderer.onMusic();
            }
        });
    }
    
    @Override
    public void onPause()
    {
    	queueEvent(new Runnable()
        {
            public void run()
            {
            	renderer.onPause();
            }
        });
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
    	// A tap at (540, 960) on a 1080 by 1920 screen becomes (160, 240).
    	float x = (event.getX() / screenWidth) * 320.0f;
    	float y = (event.getY() / screenHeight) * 480.0f;
    	
    	if (event.getAction() == MotionEvent.ACTION_MOVE)
    	{
    		// The delta is taken from the previous event of any kind, so the first move after a
    		// press measures from the press point.
    		final float dx = x - oldX;
    		final float dy = y - oldY;
    		
    		queueEvent(new Runnable()
            {
                public void run()
                {
                	renderer.onTouchMove(x, y, dx, dy);
                }
            });
    		
    		try
    		{
    			// Blocks the UI thread for 20 ms per move event, which limits how fast move events
    			// are queued.
    			Thread.sleep(20);
    		}
    		catch (InterruptedException e)
    		{
    			
    		}
    	}
    	else if (event.getAction() == MotionEvent.ACTION_DOWN)
    	{
    		queueEvent(new Runnable()
            {
                public void run()
                {
                	renderer.onTouchTap(x, y);
                }
            });
    		
    		// While set, every later event also queues onTouchDown, as does this press itself
    		// right after onTouchTap.
    		isDown = true;
    	}
    	else if (event.getAction() == MotionEvent.ACTION_UP)
    	{
    		queueEvent(new Runnable()
            {
                public void run()
                {
                	renderer.onTouchUp(x, y);
                }
            });
    		
    		// Cleared before the isDown check below, so a release queues onTouchUp but no
    		// onTouchDown.
    		isDown = false;
    	}
    	
    	if (isDown)
    	{
    		queueEvent(new Runnable()
            {
                public void run()
                {
                	renderer.onTouchDown(x, y);
                }
            });
    	}
    	
    	oldX = x;
    	oldY = y;
    	
        // Every touch event is reported as consumed.
        return true;
    }

    /**
     * Handles the four D-pad keys; every other key goes on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
    	{
    		queueEvent(new Runnable()
            {
                public void run()
                {
                	renderer.moveLeft();
                }
            });
    	}
    	else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
    	{
    		queueEvent(new Runnable()
            {
                public void run()
                {
                	renderer.moveRight();
                }
            });
    	}
    	else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
    	{
    		queueEvent(new Runnable()
            {
                public void run()
                {
                	renderer.moveUp();
                }
            });
    	}
    	else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
    	{
    		queueEvent(new Runnable()
            {
                public void run()
                {
                	renderer.moveDown();
                }
            });
    	}
    	else
    	{
    		// Other keys, BACK among them, go on to the activity.
    		return super.onKeyDown(keyCode, event);
    	}
    	
        // A D-pad key handled above is reported as consumed.
        return true;
    }
}
