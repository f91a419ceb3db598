/*
 * OpenGL ES 2.0 view that hosts an ARCamera2Renderer with an RGBA8888 colour buffer, a 16-bit
 * depth buffer and no stencil, and it draws only when a render is requested. Resume reaches the
 * renderer directly after the GL thread restarts. Pause and surface loss are queued to the GL
 * thread so that the renderer's onPause runs there. The view records whether its surface exists,
 * reports size changes to the activity, relays setters to the renderer and passes level values
 * back to the activity. It consumes every touch.
 */
package hu.raldavo.meteora;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * A view container where OpenGL ES graphics can be drawn on screen.
 */
class ARSurfaceView extends GLSurfaceView {

    /** Used for OpenGL rendering. */
    ARAbstractRenderer mRenderer;
    
    private Context mctx;
    public ARActivity mAct;
    private boolean startedWithFiducial;
    /**
     * Set and cleared by the surface callbacks; read through isSurfaceCreated.
     */
    private boolean surfacecreated = false;

    /**
     * Creates a new ARSurfaceView.
     *
     * @param context The Android application context.
     */
    ARSurfaceView(Context context, ARActivity aract, boolean startedwithfiducial) {
        super(context);

    	startedWithFiducial = startedwithfiducial;
        mctx = context;
        mAct = aract;
    	
        // The client version, config chooser and renderer must all be set here, before the GL
        // thread starts; setRenderer starts it.
        mRenderer = new ARCamera2Renderer(this, mctx, startedWithFiducial);
        // Create an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);
        
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        // Set the Renderer for drawing on the GLSurfaceView
        setRenderer(mRenderer);
        // Render the view only when there is a change in the drawing data
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The superclass restarts the GL thread first, then the renderer resumes.
        mRenderer.onResume();
    }

    @Override
    public void onPause() {
    	// Queued so that the renderer pauses on the GL thread, where its context is current. It is
    	// queued before super.onPause stops that thread.
    	this.queueEvent(new Runnable() {
    	    @Override
    	    public void run() {
        	mRenderer.onPause();
    	    }});
    	super.onPause();
    }
    
    @Override
	public void surfaceCreated(SurfaceHolder holder) {
    	surfacecreated = true;
		super.surfaceCreated(holder);
	}
    
    @Override
	public void surfaceDestroyed(SurfaceHolder holder) {
    	surfacecreated = false;
    	
    	// The renderer pause is queued on the GL thread before the superclass handles the loss of
    	// the surface.
    	this.queueEvent(new Runnable() {
    	    @Override
    	    public void run() {
    	        mRenderer.onPause();
    	    }});

        super.surfaceDestroyed(holder);
	}
	
	
    
    @Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    	// The activity learns the new size before the GL thread receives it.
    	mAct.setLayoutSizes(w, h);
		super.surfaceChanged(holder, format, w, h);
	}

    public void setARDataProvider(ARDataProvider dataprovider) {
    	if (mRenderer != null)
    		mRenderer.setARDataProvider(dataprovider);
    }
    
    public void setLatLonAlt(float lat, float lon, float alt) {
    	if (mRenderer != null)
    		mRenderer.setLatLonAlt(lat, lon, alt);
    }
    
    
    public void setShowFirstMax(boolean first) {
    	if (mRenderer != null)
    		mRenderer.setShowFirstMax(first);
    }
	public void setFirstValues(boolean firstTime, int levelColorIndex, int levelTopPx, int levelTopMeters) {
		if (mAct != null) {
			mAct.setFirstValues(firstTime, levelColorIndex, levelTopPx, levelTopMeters);
		}
	}
	public void setMaxValues(boolean firstTime, int levelColorIndex, int levelTopPx, int levelTopMeters) {
		if (mAct != null) {
			mAct.setMaxValues(firstTime, levelColorIndex, levelTopPx, levelTopMeters);
		}
	}
    
    public ARAbstractRenderer getRenderer() {
    	return mRenderer;
    }

    public boolean isSurfaceCreated() {
        return surfacecreated ;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true, so every touch is consumed and nothing is done with it.
        return true;
    }
}
