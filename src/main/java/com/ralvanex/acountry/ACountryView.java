/*
 * Forwards surface lifecycle, touch and buffer-swap calls from the Android surface to a renderer
 * and the game object. The view registers itself as its own SurfaceHolder callback. The
 * mCreatingStarted flag marks a surface creation that has not yet succeeded: surfaceChanged
 * retries it, and surfaceDestroyed is skipped while it is pending. After release() the renderer is
 * null, so isReady() is false and most calls do nothing.
 */
package com.ralvanex.acountry;

import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ACountryView extends SurfaceView implements SurfaceHolder.Callback
{
    ACountry mActivity;
	GameMain mGame;
	
	ACountryRenderer mRender = null;

	int mWidth = 0;
	int mHeight = 0;

	/**
	 * Set true when surfaceCreated begins. Cleared only after createNewSurface() returns true and
	 * the game has been told about the surface.
	 */
	boolean mCreatingStarted;
	boolean mCreatingDone;

	ACountryView(ACountry activity, GameMain game) 
	{
		super(activity);
		mActivity = activity;
		
		SurfaceHolder androidHolder = getHolder();
		androidHolder.addCallback(this);
		
		mGame = game;
		
		androidHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		
		mCreatingStarted = false;

		mRender = new ACountryRenderer(this, mGame);
	}

	public void init()
	{
	    Logger.info("ACountryView: init");
	    mRender.init();
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	    Logger.info("ACountryView: surfaceChanged " + holder.toString() + " format:" + format + " width: " + width + " height: " + height);

		//hack
		if(width < height)
			return;

		if(mRender != null) {
		    if (isReady())
		        mGame.setParadigmAndScale(width, height);
		    
   		    // The first non-zero size is kept; later resizes never overwrite mWidth or mHeight.
   		    if(mWidth == 0) mWidth = width;
   		    if(mHeight == 0) mHeight = height;

		    mRender.resize(width, height);
		}

		// If creation in surfaceCreated returned false or threw, the flag is still set, so each
		// later surfaceChanged tries again until it succeeds.
		if(mRender != null && mCreatingStarted)
		{
		    try
		    {
		        if(mRender.createNewSurface())
		        {
		            makeCurrent();
		            mGame.surfaceCreated(holder);
		            mCreatingStarted = false;
		        }
		    }
		    catch(Exception ex)
		    {
		        Logger.error("ACountryView: createNewSurface exception: " + ex.getMessage());
		    }
	    }
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
	    Logger.info("ACountryView: surfaceCreated " + holder.toString());

		// A second surfaceCreated while creation is pending does not start another attempt.
		if(mCreatingStarted) {
	        Logger.info("ACountryView: skip");
		} else {
		    mCreatingStarted = true;
		    
	        try {
		        if(mRender.createNewSurface()) {
		            makeCurrent();
		            mGame.surfaceCreated(holder);
		       	    mCreatingStarted = false;
		        }
            } catch(Exception ex) {
                Logger.error("ACountryView: createNewSurface exception: " + ex.getMessage());
            }
	    }
	}
	
	public void release()
	{
	    Logger.info("ACountryView: release ");

		if(mRender != null) {
		    mRender.deinit();
		    mRender = null;
		}
	}
	
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	    Logger.info("ACountryView: surfaceDestroyed " + holder.toString());

		// While creation is pending, the game is not told about destruction of a surface it was
		// never given.
		if(!mCreatingStarted) {
	        if(mRender != null)
		        mRender.destroySurface();

		    mGame.surfaceDestroyed(holder);
		} else {
		    Logger.info("ACountryView: skip");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
	    if(!isReady())
	        return false;
	    
	    TouchRunnable r = new TouchRunnable(event);
	    
        runWithContext(r);

        // The value returned is whatever result holds after runWithContext returns. It stays false
        // if the runnable did not run, for example when the renderer is null.
        return r.result;
	}

	public void swap()
	{
	    if(isReady())
	        mRender.swap();
	}
	
	public void makeCurrent()
	{
		if(mRender != null)
			mRender.makeCurrent();
	}
	
	public void runWithContext(Runnable r)
	{
		if(mRender != null)
		    mRender.runWithContext(r);
	}

	public boolean isReady()
	{
	    return mRender != null && mRender.isReady();
	}

	class TouchRunnable implements Runnable
	{
		final MotionEvent m_event;
	    public boolean	result;

	    public TouchRunnable(MotionEvent event)
	    {
	        m_event = event;
	        result = false;
	    }

	    public void run()
	    {
	        result = mGame.onTouchEvent(m_event);
	    }
	}
}
