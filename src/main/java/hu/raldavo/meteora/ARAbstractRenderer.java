/*
 * Renders an augmented-reality view in which the live camera image fills the screen and a 3D grid
 * of coloured cubes, built from a provider's packed level data, is drawn on top. Camera frames
 * reach an external OES texture through a SurfaceTexture whose frame callback requests a render;
 * onDrawFrame latches the frame and drawTexture draws the camera quad, then the compass, the cube
 * batches and optional highlight cubes. Setters called from outside supply the position, rotation,
 * translation and view direction, and setting a provider flags a one-time rebuild of the cube
 * geometry on the next frame. Start and stop follow updateState, which needs the view enabled, a
 * surface present and the view visible. UI updates such as the map fragment and the first/max
 * readouts are posted to the main looper.
 */
package hu.raldavo.meteora;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Subclasses supply openCamera, closeCamera and setCameraPreviewSize; this class owns the GL
 * state, the surface texture and all geometry.
 */
public abstract class ARAbstractRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener  {

    /**
     * Both limits are in grid cells; at each rebuild one of them is copied into DISTANCE_LIMIT
     * depending on useFiducial.
     */
    public static final int AR_DISTANCE_LIMIT = 50;
    public static final int FIDUCIAL_DISTANCE_LIMIT = 50;
    /**
     * Upper bound on squares per ARManySquares batch, so each batch's vertex indices start again
     * from zero in its own short index array.
     */
    private static final int SQUARES_MAX = 16383;
    /**
     * Tolerance used by floatEquals.
     */
    private static float AR_EPSILON = 0.0000001f;

    /**
     * Radius in grid cells around the current position. It sets which cells become cubes, the size
     * of the level bitmap (2 * limit + 1 pixels square), the map bounds and the number of
     * ray-march steps.
     */
    public static int DISTANCE_LIMIT = 50;
    /**
     * Static mode switch: it picks the distance metric, whether setRotationMatrix is honoured, the
     * 180 degree flip for sensor orientation 270 and whether a level bitmap is passed to the map
     * fragment.
     */
    public static boolean useFiducial = true;

    //vertex shaders and fragment shaders
    private final String vertexShaderSource =
            "attribute vec2 vPosition;\n"   // !!no matrix needed!!
                    + "attribute vec2 vTexCoord;\n"
                    + "varying vec2 texCoord;\n"
                    + "void main() {\n"
                    + "  texCoord = vTexCoord;\n"
                    + "  gl_Position = vec4 ( vPosition.x, vPosition.y, 0.0, 1.0 );\n"
                    + "}";
    /**
     * The vertex shader passes clip-space positions through unchanged; this fragment shader
     * samples the external OES texture that the SurfaceTexture fills with camera frames.
     */
    private final String fragmentShaderSource =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"      // !!highp not required for OES_EGL_image_external
                    + "uniform samplerExternalOES sTexture;\n"
                    + "varying vec2 texCoord;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(sTexture,texCoord);\n"
                    + "}";
    /**
     * Created in onSurfaceCreated and drawn with the same MVP matrix as the cubes once data is
     * ready.
     */
    private ARCompass mCompass=null;


    // arrays for holding matrixes (opengl)
    private final float[] mMVPMatrix = new float[16];
    private final float[] mProjectionMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];
    /**
     * Identity until setTranslationMatrix replaces the reference with the caller's array.
     */
    private float[] mTranslationMatrix=new float[16];
    private final float[] mFliprotationTranslationMatrix=new float[16];
    /**
     * Set in the constructor to diag(-1, -1, 1, 1), a 180 degree turn about the z axis, applied
     * only for sensor orientation 270 in fiducial mode.
     */
    private final float[] mFliprotationMatrix=new float[16];
    private final float[] mTranslationRotationMatrix = new float[16];
    /**
     * Keeps its last computed value while mRotationMatrix is null, so the MVP matrix is built from
     * the previous frame's result.
     */
    private final float[] mTranslationRotationViewMatrix = new float[16];
    /**
     * Null until one of the rotation setters is called; the array is held by reference, not
     * copied.
     */
    private float[] mRotationMatrix = null;

    // OpenGL handles for textures and shaders
    private int[] hTex;
    /**
     * Program used only for the full-screen camera quad; the cubes and compass draw with their own
     * code.
     */
    private int hProgram;

    private Context context=null;
    /**
     * The owning view; used for requestRender, its size and visibility, and to reach the activity
     * through mAct.
     */
    protected ARSurfaceView mView;

    protected SurfaceTexture mSTexture;
    protected boolean mHaveSurface = false;
    /**
     * Set by onFrameAvailable on any thread and consumed under the same lock in onDrawFrame, so
     * each new camera frame is latched at most once.
     */
    protected boolean mUpdateST = false;
    protected boolean mEnabled = true;
    /**
     * Tracks whether doStart has run with camera permission; updateState only acts when the wanted
     * state differs from this.
     */
    protected boolean mIsStarted = false;

    // camera size settings
    protected int mCameraWidth = -1, mCameraHeight = -1;
    /**
     * Stored here and set only through setMaxCameraPreviewSize, which restarts the view.
     */
    protected int mMaxCameraWidth = -1, mMaxCameraHeight = -1;
    /**
     * The value 270 selects the 270 texture coordinates and, in fiducial mode, the flip; any other
     * value takes the 90 path.
     */
    public int sensor_orientation = 90;
    /**
     * Zoom ratio read from Camera.Parameters, in hundredths (100 means no zoom); it narrows both
     * view angles in onSurfaceChanged.
     */
    private int mCameraZoom = -1;
    public float mVertViewAngle = -1;
    public float mHorizViewAngle = -1;

    // holders for the 3D data
    private ArrayList<ARManySquares> mARManySquareList=new ArrayList<ARManySquares>();
    /**
     * Cubes keyed by "x_y_z" grid indices; a later cube with the same indices replaces the earlier
     * one.
     */
    private HashMap<String,ARCube> cubehashmap=new HashMap<String,ARCube>();
    private List<ARSquare> mSquarelist=null;
    /**
     * Set by setARDataProvider when the provider has data; onDrawFrame rebuilds the geometry once
     * and clears it.
     */
    private boolean initializedata=false;
    /**
     * True once geometry exists; cleared by onPause, so overlays stay hidden until a provider is
     * set again.
     */
    private boolean dataready=false;
    private ARDataProvider mARDataProvider=null;

    // holders for current coordinates (these ARE NOT the center of the 3D space)
    //this is the initial camera position
    float current_lat=-1,current_lon=-1,current_alt=-1;
    //difference between nw corner and current coordinates
    float shift_lat=-1,shift_lon=-1,shift_alt=-1;

    /**
     * Consumed in drawTexture: one frame produces a "VIS" shot after the camera quad and an "AR"
     * shot after the overlays.
     */
    private boolean screenshot_flag=false;  //flag to tell if we want to make screenshot in next frame

    /**
     * Set per frame; non-null only in the frame that takes the screenshots, so both files share
     * one timestamp.
     */
    String timestamp="";
    /**
     * One pixel per grid cell around the current position, coloured by the highest level in that
     * cell; rebuilt with the geometry.
     */
    private Bitmap maxlevelbitmap = null;
    /**
     * Azimuth and elevation in degrees from setAziElev; they drive the axis choice and step vector
     * of the first/max ray march.
     */
    private double mAzi = 0;
    private double mElev = 0;
    /**
     * Enables the per-frame search for the first and the highest-coloured cube along the view
     * direction.
     */
    private boolean showFirstMax = false;
    /**
     * Vertical and horizontal fields of view after zoom, in radians, computed in onSurfaceChanged.
     */
    public double mThetaV = 0; // in radians
    public double mThetaH = 0; // in radians

    public boolean weirdAspect = false;

    /**
     * Stores the camera position and its offset from the provider's north-west corner, which cube
     * construction and the ray march use as the grid origin shift.
     */
    public void setLatLonAlt(float lat, float lon, float alt) {
        current_lat = lat;
        current_lon = lon;
        current_alt = alt;
        shift_lat = (float) (ARDataProvider.nw_lat - current_lat);
        shift_lon = (float) (ARDataProvider.nw_lon - current_lon);
        // Altitude is divided by 1000 and negated, e.g. alt 1500 gives shift_alt -1.5.
        shift_alt = (float) (0.0 - current_alt / 1000.0);
    }

    /**
     * vertex array and texture coordinate arrays for the two sensor orientations
     */
    private FloatBuffer pVertex;
    /**
     * Two texture mappings for the same quad; each is the other rotated by 180 degrees, so the
     * camera image stays upright for sensor orientation 90 or 270.
     */
    private FloatBuffer pTexCoord_90;
    private FloatBuffer pTexCoord_270;

    /**
     * Builds the direct, native-order buffers GL reads from and prepares the translation and flip
     * matrices before any surface exists.
     */
    ARAbstractRenderer(ARSurfaceView v, Context c) {

        this.mView=v;
        this.context=c;
        pVertex = ByteBuffer
                .allocateDirect(8 * ARSquare.BYTES_PER_FLOAT)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Four clip-space corners in triangle-strip order covering the whole viewport:
        // bottom-right, bottom-left, top-right, top-left.
        pVertex.put(new float[] {
                1.0f, -1.0f,
                -1.0f, -1.0f,
                1.0f, 1.0f,
                -1.0f, 1.0f
        });
        // Rewind so GL reads from the first float; put leaves the position at the end.
        pVertex.position(0);
        // 90 FOK

        pTexCoord_90 = ByteBuffer
                .allocateDirect(8 * ARSquare.BYTES_PER_FLOAT)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // For orientation 90 the bottom-right corner (1, -1) samples texel (1, 1).
        pTexCoord_90.put(new float[] {
                1.0f, 1.0f,
                0.0f, 1.0f,
                1.0f, 0.0f,
                0.0f, 0.0f
        });
        pTexCoord_90.position(0);
// 270 FOK
        pTexCoord_270 = ByteBuffer
                .allocateDirect(8 * ARSquare.BYTES_PER_FLOAT)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // For orientation 270 the same corner (1, -1) samples (0, 0), the opposite corner, which
        // turns the image by 180 degrees.
        pTexCoord_270.put(new float[] {
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f
        });
        pTexCoord_270.position(0);

        Matrix.setIdentityM(mTranslationMatrix,0);
        Matrix.setIdentityM(mFliprotationMatrix,0);
        // Negating the x and y scale entries makes this a 180 degree rotation about z.
        mFliprotationMatrix[0]=-1;
        mFliprotationMatrix[5]=-1;
    }

    /**
     * oes texture needs to draw on GLSurfaceView as a SurfaceTexture which is a external texture
     * this flag makes onDrawFrame update the texture image
     */
    @Override
    public synchronized void onFrameAvailable(SurfaceTexture st) {
        // May run on a non-GL thread, so it only records the frame and requests a render; the
        // texture update itself must happen on the GL thread in onDrawFrame.
        mUpdateST = true;
        mView.requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Holds the same lock as onFrameAvailable and doStop, so the surface texture cannot be
        // released while it is being updated and drawn.
        synchronized(this) {
            if (mSTexture != null) {
                if (mUpdateST) {
                    // Latches the newest camera frame into the OES texture; drawn frames between
                    // callbacks reuse the last latched image.
                    mSTexture.updateTexImage();
                    mUpdateST = false;
                }
                // Clear canvas
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                // actual draw
                drawTexture();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        // The vertical angle is derived from the horizontal one and the surface aspect, then both
        // angles are narrowed by the zoom ratio.
        float surface_aspect=(float)width/(float)height;
        // Example: horizontal 60 degrees, aspect 1.5, zoom 100: tan 30 = 0.577, divided by 1.5 is
        // 0.385, and 2 * atan(0.385) is about 42.1 degrees; zoom 200 would halve the tangent
        // again.
        double thetaV=2*Math.atan(Math.tan(2* Math.atan(Math.tan(Math.toRadians(mHorizViewAngle)/2)/surface_aspect)/2)*100/ mCameraZoom);
        double thetaH=2*Math.atan(Math.tan(Math.toRadians(mHorizViewAngle)/2)*100/ mCameraZoom);
        mThetaV = thetaV;
        mThetaH = thetaH;
        // perspectiveM takes degrees, hence the conversion; the vertical angle is used because
        // perspectiveM's fovy is vertical.
        Matrix.perspectiveM(mProjectionMatrix, 0, (float) (180*thetaV/Math.PI), surface_aspect, 0f, 200f);
        mHaveSurface = true;
        // Marking the surface present first lets updateState start the camera before the preview
        // size is applied.
        updateState();
        setPreviewSize(width, height);
    }

    /**
     * reads the camera zoom and view angles, initializes the compass
     * and creates the draw program
     * @param unused
     * @param config
     */
    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {

        // The camera is opened here only when permission is granted; otherwise zoom and view
        // angles keep their -1 defaults.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            Camera c = Camera.open();
            Camera.Parameters par = c.getParameters();
            // getZoomRatios is indexed by the current zoom step to get the ratio in hundredths.
            mCameraZoom = par.getZoomRatios().get(par.getZoom());
            mVertViewAngle = par.getVerticalViewAngle();
            mHorizViewAngle = par.getHorizontalViewAngle();
            // Released at once; the subclass opens the camera again in openCamera.
            c.release();
        }

        // Created on the GL thread so it can build its GL resources with the current context.
        mCompass=new ARCompass(context,useFiducial);

        // yellow bg
        GLES20.glClearColor(1.0f, 1.0f, 0.0f, 1.0f);
        // create OES texture and shader subs
        hProgram = loadTextureShader ( vertexShaderSource,fragmentShaderSource);
    }

    /**
     * removes the faces shared by neighbouring cubes: if the colours are the same
     * both faces are removed, otherwise the face of the lower coloured cube
     */
    private void filterCubeHashMap() {
        // Each pair of neighbours is visited from both sides; the rule gives the same result both
        // times, so a second visit changes nothing.
        int nx, ny, nz;
        // The puts below replace values of keys already present, which is not a structural change,
        // so this key iterator stays valid.
        Iterator it = cubehashmap.keySet().iterator();
        String key,north_key,south_key,east_key,west_key,top_key,bottom_key;
        while (it.hasNext()) {
            key = (String) it.next();
            // Keys have the form "x_y_z"; the first two underscores split them, e.g. "12_-3_4"
            // gives 12, -3 and 4.
            int x_first_delimiter = key.indexOf("_");
            int y_first_delimiter = key.indexOf("_", x_first_delimiter + 1);
            String x_string = key.substring(0, x_first_delimiter);
            String y_string = key.substring(x_first_delimiter + 1, y_first_delimiter);
            String z_string = key.substring(y_first_delimiter + 1);
            nx = Integer.parseInt(x_string);
            ny = Integer.parseInt(y_string);
            nz = Integer.parseInt(z_string);
            ARCube thiscube=cubehashmap.get(key);
            //North neighbour
            north_key=nx+"_"+(ny+1)+"_"+nz;
            ARCube northcube=cubehashmap.get(north_key);
            if (northcube != null) {
                // Equal colours drop both shared faces; otherwise the cube with the lower mColor
                // loses its face, e.g. colours 1 and 3 leave only the colour 3 cube's face between
                // them.
                if (thiscube.mColor == northcube.mColor) {
                    thiscube.mSquare_north = null;
                    northcube.mSquare_south = null;
                } else {
                    if (thiscube.mColor < northcube.mColor) thiscube.mSquare_north = null;
                    else northcube.mSquare_south = null;
                }
                // The neighbour is the same object already in the map, so this put only rewrites
                // the existing entry.
                cubehashmap.put(north_key,northcube);
            }
            //South neighbour
            south_key=nx+"_"+(ny-1)+"_"+nz;
            ARCube southcube=cubehashmap.get(south_key);
            if (southcube != null) {
                if (thiscube.mColor == southcube.mColor) {
                    thiscube.mSquare_south = null;
                    southcube.mSquare_north = null;
                } else {
                    if (thiscube.mColor < southcube.mColor) thiscube.mSquare_south = null;
                    else southcube.mSquare_north = null;
                }
                cubehashmap.put(south_key,southcube);
            }

            east_key=(nx+1)+"_"+ny+"_"+nz;
            ARCube eastcube=cubehashmap.get(east_key);
            if (eastcube != null) {
                if (thiscube.mColor == eastcube.mColor) {
                    thiscube.mSquare_east = null;
                    eastcube.mSquare_west = null;
                } else {
                    if (thiscube.mColor < eastcube.mColor) thiscube.mSquare_east = null;
                    else eastcube.mSquare_west = null;
                }
                cubehashmap.put(east_key,eastcube);
            }
            west_key=(nx-1)+"_"+ny+"_"+nz;
            ARCube westcube=cubehashmap.get(west_key);
            if (westcube != null) {
                if (thiscube.mColor == westcube.mColor) {
                    thiscube.mSquare_west = null;
                    westcube.mSquare_east = null;
                } else {
                    if (thiscube.mColor < westcube.mColor) thiscube.mSquare_west = null;
                    else westcube.mSquare_east = null;
                }
                cubehashmap.put(west_key,westcube);
            }
            bottom_key=nx+"_"+ny+"_"+(nz-1);
            ARCube bottomcube=cubehashmap.get(bottom_key);
            if (bottomcube != null) {
                if (thiscube.mColor == bottomcube.mColor) {
                    thiscube.mSquare_bottom = null;
                    bottomcube.mSquare_top = null;
                } else {
                    if (thiscube.mColor < bottomcube.mColor) thiscube.mSquare_bottom = null;
                    else bottomcube.mSquare_top = null;
                }
                cubehashmap.put(bottom_key,bottomcube);
            }
            top_key=nx+"_"+ny+"_"+(nz+1);
            ARCube topcube=cubehashmap.get(top_key);
            if (topcube != null) {
                if (thiscube.mColor == topcube.mColor) {
                    thiscube.mSquare_top = null;
                    topcube.mSquare_bottom = null;
                } else {
                    if (thiscube.mColor < topcube.mColor) thiscube.mSquare_top = null;
                    else topcube.mSquare_bottom = null;
                }
                cubehashmap.put(top_key,topcube);
            }


            cubehashmap.put(key,thiscube);
        }
    }

    private void initSufraceTexture() {
        // Any old texture and its GL texture are released before a new pair is made, so restarts
        // do not leak textures.
        deleteSurfaceTexture();
        initTex();
        // The camera writes into this SurfaceTexture, which feeds GL texture hTex[0].
        mSTexture = new SurfaceTexture( hTex[0]);
        mSTexture.setOnFrameAvailableListener(this);
    }

    private void deleteSurfaceTexture() {
        if (mSTexture!=null) {
            mSTexture.release();
            mSTexture = null;
            deleteTex();
        }
    }

    /**
     * External OES textures allow only clamp-to-edge wrapping; nearest filtering is set for both
     * minification and magnification.
     */
    private void initTex() {
        hTex = new int[1];
        GLES20.glGenTextures (1, hTex, 0 );
        GLES20.glBindTexture (GLES11Ext.GL_TEXTURE_EXTERNAL_OES, hTex[0] );
        GLES20.glTexParameteri (GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri (GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri (GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
    }

    private void deleteTex() {
        GLES20.glDeleteTextures(1, hTex, 0 );
    }

    /**
     * only responsible for compiling shaders, the compile status is not checked
     * @return the shader handle
     */
    public static int loadShader(int type, String shaderCode) {
        // Returns the handle whether or not compilation succeeded.
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * drawing the texture and cubes
     */
    private void drawTexture() {

        // Viewport follows the view's current size on every frame.
        GLES20.glViewport(0,0, mView.getWidth(),mView.getHeight());
        GLES20.glUseProgram(hProgram);
        // Attribute and uniform locations are looked up again on every frame instead of being
        // cached.
        int ph = GLES20.glGetAttribLocation(hProgram, "vPosition");
        int tch = GLES20.glGetAttribLocation(hProgram, "vTexCoord");
        int th = GLES20.glGetUniformLocation(hProgram, "sTexture");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, hTex[0]);

        GLES20.glUniform1i(th, 0);

        // Two floats per vertex, tightly packed, so the stride is two float sizes.
        GLES20.glVertexAttribPointer(ph, 2, GLES20.GL_FLOAT, false, ARSquare.BYTES_PER_FLOAT * 2, pVertex);

        if (sensor_orientation == 270)
        {
            GLES20.glVertexAttribPointer(tch, 2, GLES20.GL_FLOAT, false, ARSquare.BYTES_PER_FLOAT * 2, pTexCoord_270);
        }
        else
        {
            GLES20.glVertexAttribPointer(tch, 2, GLES20.GL_FLOAT, false, ARSquare.BYTES_PER_FLOAT * 2, pTexCoord_90);
        }

        GLES20.glEnableVertexAttribArray(ph);
        GLES20.glEnableVertexAttribArray(tch);

        // The camera quad is drawn first and without depth, so everything drawn afterwards appears
        // over it.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Set the camera position (View matrix)
        Matrix.setLookAtM(mViewMatrix, 0, 0f, 0f, 0f, 0f, 0f, -1f, 0f, 1.0f, 0.0f);

        // setLookAtM from the origin toward -z with y up yields the identity view matrix; the
        // rotation and translation supply the actual pose.
        if (mRotationMatrix!=null) {

            // In fiducial mode with sensor orientation 270 the 180 degree flip is applied on the
            // left: F * T * R.
            if (sensor_orientation == 270 && useFiducial ==true)
            {
                Matrix.multiplyMM(mFliprotationTranslationMatrix,0,mFliprotationMatrix,0,mTranslationMatrix,0);
                Matrix.multiplyMM(mTranslationRotationMatrix, 0, mFliprotationTranslationMatrix, 0, mRotationMatrix, 0);
            }
            else
            {
                Matrix.multiplyMM(mTranslationRotationMatrix,0,mTranslationMatrix,0,mRotationMatrix,0);
            }

            // multiplyMM(result, lhs, rhs) computes lhs * rhs, so the final MVP is P * (F) * T * R
            // * V.
            Matrix.multiplyMM(mTranslationRotationViewMatrix,0,mTranslationRotationMatrix, 0,mViewMatrix, 0);
        }
        // Calculate the projection and view transformation
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mTranslationRotationViewMatrix, 0);

        //screenshot capture timestamp
        timestamp=null;
        // This first shot is taken before any overlay is drawn, so it holds only the camera image.
        if (screenshot_flag)
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            timestamp=sdf.format(new Date());
            doCreateScreenShot(timestamp,"VIS");
        }

        //initialize the first values: build the 3D data from the provider data
        if (initializedata) {
            // a rebuild replaces the cubes of the previous data
            cubehashmap.clear();
            // A rebuild replaces all earlier cubes and batches.
            mARManySquareList.clear();
            // The limit is set here, so it only changes when data is rebuilt.
            if (useFiducial ==false) {
                DISTANCE_LIMIT = AR_DISTANCE_LIMIT;
            }
            else
            {
                DISTANCE_LIMIT = FIDUCIAL_DISTANCE_LIMIT;
            }
            // Size 2 * DISTANCE_LIMIT + 1, e.g. 101 by 101 for a limit of 50, with the current
            // position at the centre pixel.
            maxlevelbitmap = Bitmap.createBitmap(DISTANCE_LIMIT * 2 + 1, DISTANCE_LIMIT * 2 + 1, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(maxlevelbitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(false);
            paint.setStyle(Paint.Style.FILL);
            int own_index_x,own_index_y,aver_index_x,aver_index_y;
            // Grid indices of the current position: (current - north-west corner) / step,
            // truncated toward zero.
            aver_index_x=(int)(shift_lon * (-1) / ARDataProvider.dlon);      //average index around our location
            aver_index_y=(int)(shift_lat * (-1) / ARDataProvider.dlat);

            // ByteBuffer.wrap defaults to big-endian, so each cell's int is read big-endian from
            // four consecutive bytes.
            ByteBuffer buf = ByteBuffer.wrap(mARDataProvider.data);
            for(int i = 0; i < ARDataProvider.image_width*ARDataProvider.image_height; i++) {
                // Cells with value 0 produce neither cubes nor pixels.
                int value = buf.getInt(i*4);
                if (value != 0) {
                    int maxlevel = 0;
                    int d;
                    own_index_x=i % ARDataProvider.image_width;
                    own_index_y=(i / ARDataProvider.image_width);
                    // Fiducial mode uses the larger axis offset, others the truncated Euclidean
                    // distance; for offsets (3, 4) these give 4 and 5.
                    if (useFiducial ==true) d=Math.max(Math.abs(own_index_x - aver_index_x), Math.abs(own_index_y - aver_index_y));
                    else d=(int)Math.sqrt((own_index_x - aver_index_x) * (own_index_x - aver_index_x) +
                            (own_index_y - aver_index_y) * (own_index_y - aver_index_y));
                    // Strictly below the limit, so each axis offset is at most limit - 1 and every
                    // pixel written below stays inside the bitmap.
                    if (d < DISTANCE_LIMIT) {
                        for (int m = 0; m < 16; m++ ) {
                            // The int packs 16 vertical levels of 2 bits each, lowest level first;
                            // e.g. value 9 gives level 1 = 1 (green) and level 2 = 2 (yellow), the
                            // rest 0.
                            int ch = (value >> (m * 2)) & 3;
                            if (ch > 0) {
                                if (ch > maxlevel) {
                                    maxlevel = ch;
                                }
                                int sub_index;
                                switch (ch) {
                                    case 1:
                                        sub_index= ARActivity.RADARCOLORSINDEX_GREEN;
                                        break;
                                    case 2:
                                        sub_index= ARActivity.RADARCOLORSINDEX_YELLOW;
                                        break;
                                    case 3:
                                        sub_index= ARActivity.RADARCOLORSINDEX_RED;
                                        break;
                                    default:
                                        sub_index= ARActivity.RADARCOLORSINDEX_GREEN;
                                        break;
                                }
                                // Vertical index is m + 1, so the lowest level sits at z = 1.
                                ARCube thiscube=new ARCube(own_index_x,own_index_y,m+1, sub_index,shift_lat,shift_lon,shift_alt);
                                // The key is built from the cube's own indices, the same "x_y_z"
                                // format filterCubeHashMap parses.
                                cubehashmap.put(thiscube.mCx+"_"+thiscube.mCy+"_"+thiscube.mCz,thiscube);
                            }
                        }
                        // The pixel takes the colour of the strongest level found in the cell at
                        // alpha 128; a nonzero cell within range but with no level set gets a dark
                        // pixel at alpha 100.
                        if (maxlevel > 0) {
                            int colorindex = ARActivity.RADARCOLORSINDEX_GREEN;
                            switch (maxlevel) {
                                case 1:
                                    colorindex = ARActivity.RADARCOLORSINDEX_GREEN;
                                    break;
                                case 2:
                                    colorindex = ARActivity.RADARCOLORSINDEX_YELLOW;
                                    break;
                                case 3:
                                    colorindex = ARActivity.RADARCOLORSINDEX_RED;
                                    break;
                                default:
                                    break;
                            }
                            paint.setColor(Color.argb(128, (int) (ARActivity.radarcolors[colorindex][0] * 255), (int) (ARActivity.radarcolors[colorindex][1] * 255), (int) (ARActivity.radarcolors[colorindex][2] * 255)));
                            // Shifting by the current indices and adding the limit puts the
                            // current cell at the bitmap centre.
                            canvas.drawPoint(own_index_x - aver_index_x + DISTANCE_LIMIT, own_index_y - aver_index_y + DISTANCE_LIMIT, paint);
                        } else {
                            // Draw semi-transparent pixels
                            paint.setColor(Color.argb(100, 0, 0, 0));
                            canvas.drawPoint(own_index_x - aver_index_x + DISTANCE_LIMIT, own_index_y - aver_index_y + DISTANCE_LIMIT, paint);
                        }
                    }
                }
            }

            // Shared faces are removed first, so only faces that are still visible are collected
            // into squares.
            filterCubeHashMap();
            Iterator cubeit = cubehashmap.values().iterator();
            mSquarelist=new ArrayList<ARSquare>();
            while (cubeit.hasNext()) {
                ARCube c = (ARCube) cubeit.next();
                if (c.mSquare_bottom!=null) {
                    mSquarelist.add(c.mSquare_bottom);
                }
                if (c.mSquare_top!=null) {
                    mSquarelist.add(c.mSquare_top);
                }
                if (c.mSquare_west!=null) {
                    mSquarelist.add(c.mSquare_west);
                }
                if (c.mSquare_east!=null) {
                    mSquarelist.add(c.mSquare_east);
                }
                if (c.mSquare_south!=null) {
                    mSquarelist.add(c.mSquare_south);
                }
                if (c.mSquare_north!=null) {
                    mSquarelist.add(c.mSquare_north);
                }
            }
            // Sorting and reversing gives descending order under ARSquare's natural ordering,
            // which is also the order the batches are drawn in.
            Collections.sort(mSquarelist);
            Collections.reverse(mSquarelist);
            // the squares are drawn in batches of at most SQUARES_MAX

            int mult=mSquarelist.size()/SQUARES_MAX;
            // Example: 40000 squares give mult 2 and rest 7234, so mult becomes 3 with batches
            // [0,16383), [16383,32766) and [32766,40000).
            int rest=mSquarelist.size()%SQUARES_MAX;
            if (rest>0) mult++;
            for (int i=0;i<mult;i++)
            {
                int start=i*SQUARES_MAX;
                int end=start+SQUARES_MAX;
                // Only the last batch is shortened, and only when the size is not an exact
                // multiple.
                if (i==(mult-1) && rest>0) end=start+rest;

                List<ARSquare> _subList=mSquarelist.subList(start,end);
                // The array sizes assume 12 coordinate floats, 12 normal floats, 16 colour floats
                // and 6 indices per square; the copy loops use each square's real array lengths.
                float [] vcoords_sub = new float[_subList.size()*12];
                float [] nrml_sub = new float[_subList.size()*12];
                float [] color_sub = new float[_subList.size()*4*4];

                short [] overallorder_sub = new short[_subList.size()*6];

                for (int j=0;j<_subList.size();j++) {
                    ARSquare as=_subList.get(j);
                    for (int k=0;k<as.mSquareCoords.length;k++) {
                        vcoords_sub[j*as.mSquareCoords.length+k]=as.mSquareCoords[k];
                    }
                    for (int k=0;k<as.mCoordsNormals.length;k++) {
                        nrml_sub[j*as.mCoordsNormals.length+k]=as.mCoordsNormals[k];
                    }
                    for (int k=0;k<as.mColor.length;k++) {
                        color_sub[j*as.mColor.length+k]=as.mColor[k];
                    }
                    for (int k=0;k<as.drawOrder.length;k++) {
                        // Each square's local indices are offset by its position in the batch
                        // times VERTEX_PER_SQUARE, so all squares share one vertex array.
                        overallorder_sub[j*as.drawOrder.length+k]=(short)((as.drawOrder[k])+j*ARSquare.VERTEX_PER_SQUARE);
                    }
                }

                // One drawable per batch; all are drawn every frame while dataready is set.
                ARManySquares ars=new ARManySquares(vcoords_sub,color_sub,nrml_sub,overallorder_sub);
                mARManySquareList.add(ars);
            }

            // the bitmap spans DISTANCE_LIMIT grid cells each way
            final double mnw_lat=current_lat-DISTANCE_LIMIT*Math.abs(ARDataProvider.dlat);
            // The map bounds span DISTANCE_LIMIT grid steps each way around the current position;
            // the absolute value of dlat keeps north and south in order whatever its sign.
            final double mnw_lon=current_lon-DISTANCE_LIMIT*ARDataProvider.dlon;
            final double mse_lat=current_lat+DISTANCE_LIMIT*Math.abs(ARDataProvider.dlat);
            final double mse_lon=current_lon+DISTANCE_LIMIT*ARDataProvider.dlon;
            // The map fragment is created on the main thread; the values passed in are copied into
            // final locals first.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (useFiducial ==true) {
                        mView.mAct.createARComapssMapFragment(null, mnw_lat, mnw_lon, mse_lat, mse_lon);
                    }
                    else {
                        // Scaled six times with no filtering, e.g. 101 pixels become 606, so cells
                        // stay sharp blocks; the height also uses the width, which is fine because
                        // the bitmap is square.
                        Bitmap bigmaxlevelbitmap = Bitmap.createScaledBitmap(maxlevelbitmap, maxlevelbitmap.getWidth() * 6, maxlevelbitmap.getWidth() * 6, false);
                        mView.mAct.createARComapssMapFragment(bigmaxlevelbitmap, mnw_lat, mnw_lon, mse_lat, mse_lon);
                    }
                }
            });


            // Clearing the flag here makes the rebuild run only once per provider update.
            initializedata=false;
            dataready=true;
        }

        if (dataready) {

            // Drawn after the screenshot's VIS capture, so it only appears in the AR shot.
            mCompass.draw(mMVPMatrix);
            if (mARManySquareList!=null) {
                for (int i = 0; i < mARManySquareList.size(); i++) {
                    mARManySquareList.get(i).draw(mMVPMatrix);
                }
            }

            if (showFirstMax) {
                int x_dir = 0;
                int y_dir = 0;
                int z_dir = 0;

                // The dominant axis is picked first: steep elevation (above 45 or below -45
                // degrees) steps in z, otherwise the azimuth quadrant centred on north, east,
                // south or west steps in +y, +x, -y or -x.
                if (mElev > 45.0) {
                    x_dir = 0;
                    y_dir = 0;
                    z_dir = 1;
                } else if (mElev < -45.0) {
                    x_dir = 0;
                    y_dir = 0;
                    z_dir = -1;
                } else if (mAzi >= 315 || mAzi < 45) {
                    x_dir = 0;
                    y_dir = 1;
                    z_dir = 0;
                } else if (mAzi >= 45 && mAzi < 135) {
                    x_dir = 1;
                    y_dir = 0;
                    z_dir = 0;
                } else if (mAzi >= 135 && mAzi < 225) {
                    x_dir = 0;
                    y_dir = -1;
                    z_dir = 0;
                } else if (mAzi >= 225 && mAzi < 315) {
                    x_dir = -1;
                    y_dir = 0;
                    z_dir = 0;
                }

                double azi_rad = mAzi / 180.0 * Math.PI;
                double elev_rad = mElev / 180.0 * Math.PI;

                // Start at the current grid indices, truncated like aver_index; start_z truncates
                // shift_alt.
                double start_x = (int) (shift_lon * (-1) / ARDataProvider.dlon);
                double start_y = (int) (shift_lat * (-1) / ARDataProvider.dlat);
                double start_z = (int) (shift_alt);

                double x_m = x_dir;
                double y_m = y_dir;
                double z_m = z_dir;
                // horizontal distance covered in one step
                double dist_m;

                // The step is scaled so the dominant axis moves one cell per step. E.g. azimuth 30
                // and elevation 0: y_dir 1 gives x_m = tan 30 = 0.577, dist_m = 1 / cos 30 = 1.155
                // and z_m = 0.
                if (Math.abs(z_dir) > 0) {
                    dist_m = z_m / Math.tan(elev_rad);
                    x_m = Math.sin(azi_rad) * dist_m;
                    y_m = Math.cos(azi_rad) * dist_m;
                    Math.sin(elev_rad);
                } else {
                    if (Math.abs(x_dir) > 0) {
                        y_m = x_m / Math.tan(azi_rad);
                    }
                    if (Math.abs(y_dir) > 0) {
                        x_m = y_m * Math.tan(azi_rad);
                    }
                    dist_m = y_m / Math.cos(azi_rad);
                    z_m = Math.tan(elev_rad) * dist_m;
                    Math.sin(elev_rad);
                }

                ARCube firstcube = null;
                double firstheight = -1;
                double firstdistance = -1;

                ARCube maxcube = null;
                double maxheight = -1;
                double maxdistance = -1;

                // March DISTANCE_LIMIT steps along the view ray, keeping the first cube hit and
                // the cube with the highest mColor.
                for (int i = 0; i < DISTANCE_LIMIT; i++) {
                    // The y index decreases as the ray advances, and both x and y carry a +1
                    // offset into the grid.
                    double current_x = start_x + (i * x_m + 1.0);
                    double current_y = start_y + (-i * y_m + 1.0);
                    double current_z = start_z + i * z_m;

                    double current_d = i * dist_m;

                    // Positions are truncated to ints to form the "x_y_z" key, so fractional steps
                    // fall into whole cells.
                    ARCube current_cube = cubehashmap.get((int) current_x + "_" + (int) current_y + "_" + (int) current_z);

                    if (current_cube != null) {
                        if (firstcube == null) {
                            firstcube = current_cube;
                            firstheight = (int) current_z;
                            firstdistance = current_d;
                        }
                        // A strictly greater colour is needed, so among equal colours the nearer
                        // cube stays the maximum.
                        if ((maxcube == null) || (current_cube.mColor > maxcube.mColor)) {
                            maxcube = current_cube;
                            maxheight = (int) current_z;
                            maxdistance = current_d;
                        }
                    }
                }
                ArrayList<ARSquare> showsquares = new ArrayList<ARSquare>();
                if ((firstcube != null) || (maxcube != null)) {

                    //max point
                    if ((maxcube != null) && (maxcube != firstcube)) {
                        // A fresh cube with the same indices and colour index + 3 is built with
                        // all six faces, independent of the filtered cubes.
                        ARCube thiscube = new ARCube(maxcube.mCx, maxcube.mCy, maxcube.mCz, maxcube.mColor + 3, shift_lat, shift_lon, shift_alt);
                        showsquares.add(thiscube.mSquare_bottom);
                        showsquares.add(thiscube.mSquare_top);
                        showsquares.add(thiscube.mSquare_east);
                        showsquares.add(thiscube.mSquare_west);
                        showsquares.add(thiscube.mSquare_north);
                        showsquares.add(thiscube.mSquare_south);
                        final int _maxlevel = maxcube.mColor;
                        // Distance is passed to the view as tenths of a step, e.g. 3 steps of
                        // 1.155 give 34.
                        final int _maxdistance = (int) (maxdistance * 10);
                        final int _maxheight = (int) maxheight;
                        // The view's readouts are changed on the main thread, not on the GL
                        // thread.
                        Handler handler = new Handler(context.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setMaxValues(true, _maxlevel, _maxdistance, _maxheight);
                            }
                        });
                    } else {
                        Handler handler = new Handler(context.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setMaxValues(false, 0, 0, 0);
                            }
                        });
                    }

                    if (firstcube != null) {
                        //same but for the firstpoint
                        ARCube thiscube = new ARCube(firstcube.mCx, firstcube.mCy, firstcube.mCz, firstcube.mColor + 3, shift_lat, shift_lon, shift_alt);
                        showsquares.add(thiscube.mSquare_bottom);
                        showsquares.add(thiscube.mSquare_top);
                        showsquares.add(thiscube.mSquare_east);
                        showsquares.add(thiscube.mSquare_west);
                        showsquares.add(thiscube.mSquare_north);
                        showsquares.add(thiscube.mSquare_south);
                        final int _firstlevel = firstcube.mColor;
                        final int _firstdistance = (int) (firstdistance * 10);
                        final int _firstheight = (int) firstheight;
                        Handler handler = new Handler(context.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setFirstValues(true, _firstlevel, _firstdistance, _firstheight);
                            }
                        });
                    } else {
                        Handler handler = new Handler(context.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setFirstValues(false, 0, 0, 0);
                            }
                        });
                    }

                    // The highlight geometry is packed and uploaded into a new ARManySquares on
                    // every frame it is shown.
                    float[] vcoords_sub = new float[showsquares.size() * 12];
                    float[] nrml_sub = new float[showsquares.size() * 12];
                    float[] color_sub = new float[showsquares.size() * 4 * 4];

                    short[] overallorder_sub = new short[showsquares.size() * 6];

                    for (int j = 0; j < showsquares.size(); j++) {
                        ARSquare as = showsquares.get(j);
                        // Unset faces leave their slots in the arrays as zeros.
                        if (as != null) {
                            for (int k = 0; k < as.mSquareCoords.length; k++) {
                                vcoords_sub[j * as.mSquareCoords.length + k] = as.mSquareCoords[k];
                            }
                            for (int k = 0; k < as.mCoordsNormals.length; k++) {
                                nrml_sub[j * as.mCoordsNormals.length + k] = as.mCoordsNormals[k];
                            }
                            for (int k = 0; k < as.mColor.length; k++) {
                                color_sub[j * as.mColor.length + k] = as.mColor[k];
                            }
                            for (int k = 0; k < as.drawOrder.length; k++) {
                                overallorder_sub[j * as.drawOrder.length + k] = (short) ((as.drawOrder[k]) + j * ARSquare.VERTEX_PER_SQUARE);
                            }
                        }
                    }
                    ARManySquares ars = new ARManySquares(vcoords_sub, color_sub, nrml_sub, overallorder_sub);
                    ars.draw(mMVPMatrix);
                } else {
                    // Nothing was hit, so both readouts are cleared.
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mView.setFirstValues(false, 0, 0, 0);
                            mView.setMaxValues(false, 0, 0, 0);
                        }
                    });
                }
            }

        }

        // The AR shot includes every overlay; clearing the flag here ends the screenshot request
        // after both shots.
        if (screenshot_flag && timestamp!=null) {
            screenshot_flag=false;
            doCreateScreenShot(timestamp,"AR");
        }

        // Pushes the queued GL commands before the frame ends.
        GLES20.glFlush();
    }

    /**
     * Synchronized so changes to mEnabled and any start or stop it causes do not overlap the draw
     * or frame callbacks.
     */
    public synchronized void enableView() {
        mEnabled = true;
        updateState();
    }

    public synchronized void disableView() {
        mEnabled = false;
        updateState();
    }

    protected void updateState() {
        // The camera runs only while enabled, with a surface and a visible view; nothing happens
        // unless that result changes.
        boolean willStart = mEnabled && mHaveSurface && (mView.getVisibility()==View.VISIBLE);
        if (willStart != mIsStarted) {
            if(willStart) doStart();
            else doStop();
        }
    }

    /**
     * does the actual starting, calls openCamera
     */
    protected synchronized void doStart() {
        // The surface texture is created even without camera permission; mIsStarted is set only
        // when permission is granted.
        initSufraceTexture();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            openCamera();
            // if size is validated, start preview
            mIsStarted = true;
            // The preview size is applied only after onSurfaceChanged has set a positive size;
            // onPause resets it to -1.
            if (mCameraWidth>0 && mCameraHeight>0) {
                setPreviewSize(mCameraWidth, mCameraHeight);
            }
        }
    }

    protected void doStop() {
        // Under the same lock as onDrawFrame, so the texture is never released during a draw.
        synchronized(this) {
            mUpdateST = false;
            mIsStarted = false;
            closeCamera();
            deleteSurfaceTexture();
        }
    }

    /**
     * Must open the camera and direct its preview into mSTexture.
     */
    abstract protected void openCamera();   // depends on api

    protected void setPreviewSize(int width, int height) {
        synchronized(this) {
            // Stores the size used by grabPixels and passes it on to the subclass.
            mCameraWidth = width;
            mCameraHeight = height;
            setCameraPreviewSize(width, height);
        }
    }

    abstract protected void setCameraPreviewSize(int width, int height);   // depends on api

    abstract protected void closeCamera();  // depends on api

    /**
     * Disable and enable force a stop and restart, so a running camera is reopened with the new
     * maximum.
     */
    public void setMaxCameraPreviewSize(int width, int height) {
        disableView();
        mMaxCameraWidth = width;
        mMaxCameraHeight = height;
        enableView();
    }

    public void onResume() {
        Log.d("---ARAbstractRenderer", "onResume");
    }

    public void onPause() {
        Log.i("ARAbstractRenderer", "onPause, calling close");
        // Dropping the surface flag stops the camera through updateState; geometry must be rebuilt
        // through setARDataProvider after resuming.
        mHaveSurface = false;
        updateState();
        mCameraHeight = mCameraWidth = -1;
        dataready = false;
    }

    /**
     * Builds the camera-quad program; a shader that fails to compile is deleted and its handle
     * becomes 0 before attaching.
     */
    private static int loadTextureShader(String vs, String fs){
        final int VERTEX_SHADER = GLES20.GL_VERTEX_SHADER;
        final int FRAGMENT_SHADER = GLES20.GL_FRAGMENT_SHADER;

        int vshader = GLES20.glCreateShader(VERTEX_SHADER);
        GLES20.glShaderSource(vshader, vs);
        GLES20.glCompileShader(vshader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(vshader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            GLES20.glDeleteShader(vshader);
            vshader = 0;
        }

        int fshader = GLES20.glCreateShader(FRAGMENT_SHADER);
        GLES20.glShaderSource(fshader, fs);
        GLES20.glCompileShader(fshader);
        GLES20.glGetShaderiv(fshader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            GLES20.glDeleteShader(fshader);
            fshader = 0;
        }

        // The link status is not queried; the handle is returned as it is.
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vshader);
        GLES20.glAttachShader(program, fshader);
        GLES20.glLinkProgram(program);

        return program;

    }

    /**
     * Throws on the first pending GL error, putting the operation name and the error code in the
     * message.
     */
    public static void checkGlError(String glOperation) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(glOperation + ": glError " + error);
        }
    }

    /**
     * True when the two floats differ by less than AR_EPSILON.
     */
    private static boolean floatEquals(float f1, float f2) {
        return Math.abs(f1-f2) < AR_EPSILON;
    }

    /**
     * Stores the provider; when it has data, the geometry is rebuilt on the next drawn frame on
     * the GL thread.
     */
    public void setARDataProvider(ARDataProvider provider) {
        mARDataProvider=provider;
        if (mARDataProvider != null && mARDataProvider.data != null)
        {
            initializedata = true;
        }
    }

    /**
     * The screenshot is handed to the activity only when the view and its activity exist; the
     * pixels are read in either case.
     */
    private void doCreateScreenShot(String timestamp,String appendix) {
        Bitmap b = grabPixels();
        if (mView!=null && mView.mAct!=null) {
            mView.mAct.saveScreenshot(b,timestamp,appendix);
        }
    }

    /**
     * Reads mCameraWidth by mCameraHeight pixels, which setPreviewSize sets from the surface size,
     * so it must run on the GL thread after onSurfaceChanged.
     */
    public Bitmap grabPixels() {

        IntBuffer arsb=IntBuffer.allocate(mCameraWidth*mCameraHeight);
        IntBuffer asb=IntBuffer.allocate(mCameraWidth*mCameraHeight);

        // RGBA bytes land in the int buffer in the same byte layout that copyPixelsFromBuffer
        // expects for ARGB_8888.
        GLES20.glReadPixels(0,0, this.mCameraWidth,this.mCameraHeight,GLES20.GL_RGBA,GLES20.GL_UNSIGNED_BYTE,arsb);

        //convert from bottom-top left-right to top-bottom left-right
        for(int i=0;i<mCameraHeight;i++)
            for(int k=0;k<mCameraWidth;k++)
                asb.put((mCameraHeight-i-1)*mCameraWidth+k,arsb.get(i*mCameraWidth+k));

        // The rows were flipped just above because glReadPixels starts at the bottom row and
        // Bitmap at the top.
        Bitmap bitmap = Bitmap.createBitmap(this.mCameraWidth,this.mCameraHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(asb);


        return bitmap;
    }

    /**
     * Only raises the flag; both screenshots are taken during the next drawn frame.
     */
    public void createScreenShot() {
        //this is the function what is called from the activity to capture the screen
        screenshot_flag=true;
    }

    /**
     * Returns the stored reference, which may be null.
     */
    public float[] getRotationMatrix() {
        return mRotationMatrix;
    }

    /**
     * Values are in degrees and are used only by the first/max ray march.
     */
    public void setAziElev(double azi, double elev) {
        //just to store azimuth and elevation parameter
        mAzi = azi;
        mElev = elev;
    }

    /**
     * Ignored in fiducial mode, where only setRotationMatrixFiducial changes the rotation.
     */
    public void setRotationMatrix(float[] rotM) {
        if (useFiducial ==false) {
            this.mRotationMatrix=rotM;
        }
    }

    /**
     * Applies in both modes; the array is stored by reference, so later changes by the caller show
     * in later frames.
     */
    public void setRotationMatrixFiducial(float[] rotM) {
        this.mRotationMatrix=rotM;
    }

    public void setShowFirstMax(boolean value) {
        showFirstMax = value;
    }

    /**
     * Replaces the identity matrix from the constructor; the caller's array is used directly in
     * every later frame.
     */
    public void setTranslationMatrix(float[] translationMatrix) {
        mTranslationMatrix=translationMatrix;
    }
}
