/*
 * Opens the back-facing camera (or the first camera if none faces back) through CameraManager.
 * Once the device callback reports it open, it builds a capture session that streams into a
 * Surface over the renderer's SurfaceTexture, at the size chosen by setCameraPreviewSize.
 * openCamera takes the one permit of mCameraOpenCloseLock and openDone gives it back from the
 * device callback; session building and closeCamera hold the same permit, so they wait while the
 * camera is opening or closing. Device and session callbacks run on a HandlerThread that
 * openCamera starts and closeCamera stops. In fiducial mode the session also feeds an ImageReader
 * whose frames go to one shared detector on a single-thread executor, gated by mDetectorSemaphore.
 */
package hu.raldavo.meteora;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Camera2 back end of the AR renderer. It streams the back camera into the renderer's
 * SurfaceTexture at the preview size closest to the screen. In fiducial mode a small YUV
 * ImageReader gets the same frames, and ARDetectorRunnable looks for the marker in them, one frame
 * at a time: frames that come while a detection runs are dropped.
 */
public class ARCamera2Renderer extends ARAbstractRenderer {

    private static final String LOGTAG = "ARCamera2Renderer";
    /**
     * A preview size whose aspect is within this fraction of the screen's is not distorting.
     */
    private static final float ASPECT_TOLERANCE = 0.1f;

    private final Context mContext;
    /**
     * Mode this renderer was made for; unlike the inherited useFiducial it never changes, and it
     * alone decides whether the ImageReader and the detector executor are set up.
     */
    private final boolean mStartedWithFiducial;

    /**
     * Set by openCamera; until then setCameraPreviewSize does nothing.
     */
    private String mCameraID = null;
    /**
     * Null until setCameraPreviewSize finds a size; a new size rebuilds the session only if the
     * camera is already open.
     */
    private Size mPreviewSize = null;
    private CameraDevice mCameraDevice = null;
    private CameraCaptureSession mCaptureSession = null;
    /**
     * Wraps mSTexture; released and replaced at each session rebuild and released in closeCamera.
     */
    private Surface mPreviewSurface = null;
    /**
     * Held from openCamera until the device callback, and while a session is made or the camera
     * closed.
     */
    private final Semaphore mCameraOpenCloseLock = new Semaphore(1);
    /**
     * True only between taking the lock in openCamera and the first openDone, so the permit is
     * released once per open even if several callbacks or the throwing path call openDone.
     */
    private volatile boolean mOpening = false;

    /**
     * Runs the camera device, session and ImageReader callbacks; recreated by each openCamera.
     */
    private HandlerThread mBackgroundThread = null;
    private Handler mBackgroundHandler = null;

    /**
     * Exists only in fiducial mode after a session build; closeCamera clears it and mDetector
     * together.
     */
    private ImageReader mImageReader = null;
    private ARDetectorRunnable mDetector = null;
    private ExecutorService mDetectorExecutor = null;
    /**
     * One permit: taken when a frame goes to the detector, released by the detector when done.
     */
    private final Semaphore mDetectorSemaphore = new Semaphore(1);

    ARCamera2Renderer(ARSurfaceView view, Context context, boolean startedWithFiducial) {
        super(view, context);
        mContext = context;
        mStartedWithFiducial = startedWithFiducial;
        // Puts the inherited flag into this renderer's mode at construction; onResume does it
        // again.
        useFiducial = startedWithFiducial;
    }

    /**
     * useFiducial is static, so an ARActivity of the other mode may have changed it meanwhile.
     */
    @Override
    public void onResume() {
        useFiducial = mStartedWithFiducial;
        super.onResume();
    }

    @Override
    protected void openCamera() {
        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length == 0) {
                Log.e(LOGTAG, "no camera");
                return;
            }
            // Falls back to the first listed camera when none reports LENS_FACING_BACK.
            mCameraID = ids[0];
            for (String id : ids) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    mCameraID = id;
                    break;
                }
            }
            // Stored before the detector is made, which gets this value once at creation; when the
            // key is missing the inherited value stays.
            Integer orientation = manager.getCameraCharacteristics(mCameraID).get(CameraCharacteristics.SENSOR_ORIENTATION);
            if (orientation != null) {
                sensor_orientation = orientation;
            }
            // Started before the open so the handler passed to openCamera exists; it also stops
            // any earlier thread first.
            startBackgroundThread();
            // Waits up to 2.5 s for a close or session build to finish; on timeout the camera
            // stays unopened and no permit is held.
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                Log.e(LOGTAG, "camera lock timeout");
                return;
            }
            mOpening = true;
            try {
                // The permit taken above stays held; onOpened, onDisconnected or onError gives it
                // back through openDone.
                manager.openCamera(mCameraID, mStateCallback, mBackgroundHandler);
            } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
                // After a throwing call no callback will come, so the permit is returned here
                // before the outer catch logs the error.
                openDone();
                throw e;
            }
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            Log.e(LOGTAG, "openCamera: " + e);
        } catch (InterruptedException e) {
            Log.e(LOGTAG, "openCamera interrupted");
        }
    }

    private void openDone() {
        if (mOpening) {
            mOpening = false;
            mCameraOpenCloseLock.release();
        }
    }

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            mCameraDevice = camera;
            // The permit must be returned before createCameraPreviewSession, which acquires the
            // same non-reentrant semaphore and would otherwise block this thread for good.
            openDone();
            createCameraPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            // Nulling it makes later session builds and a pending onConfigured give up.
            mCameraDevice = null;
            openDone();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e(LOGTAG, "camera error " + error);
            camera.close();
            mCameraDevice = null;
            openDone();
        }
    };

    /**
     * width and height are the surface's. Picks the largest camera size that fits in them (and in
     * the max size, if set) with an aspect within ASPECT_TOLERANCE of theirs; without one, the
     * size of the nearest aspect, and the image will look stretched (weirdAspect).
     */
    @Override
    protected void setCameraPreviewSize(int width, int height) {
        if (mCameraID == null) {
            return;
        }
        // Clamping is per axis and comes before long and short sides are taken, so the max width
        // limits the surface's width whatever its orientation.
        if (mMaxCameraWidth > 0 && mMaxCameraWidth < width) width = mMaxCameraWidth;
        if (mMaxCameraHeight > 0 && mMaxCameraHeight < height) height = mMaxCameraHeight;
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        // Guards the division below; a zero or negative surface keeps the current size.
        if (shortSide <= 0) {
            return;
        }
        float aspect = (float) longSide / shortSide;
        Size[] sizes;
        try {
            CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            StreamConfigurationMap map = manager.getCameraCharacteristics(mCameraID).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            sizes = (map == null) ? null : map.getOutputSizes(SurfaceTexture.class);
        } catch (CameraAccessException e) {
            Log.e(LOGTAG, "setCameraPreviewSize: " + e);
            return;
        }
        if (sizes == null || sizes.length == 0) {
            return;
        }
        Size best = null;
        Size nearest = null;
        float nearestDiff = Float.MAX_VALUE;
        for (Size s : sizes) {
            // Sides are compared long to long and short to short, so portrait and landscape
            // listings of a size are treated alike.
            int sl = Math.max(s.getWidth(), s.getHeight());
            int ss = Math.min(s.getWidth(), s.getHeight());
            // A size larger than the surface on either side is never a candidate.
            if (sl > longSide || ss > shortSide) {
                continue;
            }
            // Relative aspect error. Example: a 1080x2340 surface gives aspect 2.167; 1920x1080
            // has 1.778, diff 0.18, too far; 2160x1080 has 2.0, diff 0.077, within tolerance.
            float diff = Math.abs((float) sl / ss - aspect) / aspect;
            // Among sizes within tolerance the largest area wins.
            if (diff <= ASPECT_TOLERANCE && (best == null || sl * ss > best.getWidth() * best.getHeight())) {
                best = s;
            }
            // Tracks the fitting size with the least aspect error, ties going to the larger area,
            // as the fallback.
            if (diff < nearestDiff || (diff == nearestDiff && sl * ss > nearest.getWidth() * nearest.getHeight())) {
                nearest = s;
                nearestDiff = diff;
            }
        }
        weirdAspect = (best == null);
        if (best == null) {
            // When every size is larger than the surface there is no nearest one, and the last
            // listed size is used.
            best = (nearest != null) ? nearest : sizes[sizes.length - 1];
        }
        // equals(null) is false, so the first chosen size always counts as a change.
        boolean changed = !best.equals(mPreviewSize);
        mPreviewSize = best;
        Log.d(LOGTAG, "preview size " + best + " for " + width + "x" + height);
        // When the camera is not open yet, onOpened builds the session with this size later.
        if (changed && mCameraDevice != null) {
            createCameraPreviewSession();
        }
    }

    /**
     * Needs the opened camera, the SurfaceTexture and the preview size; whichever comes last
     * calls this.
     */
    private void createCameraPreviewSession() {
        // Blocks until an open in progress has had its device callback, or a close has finished.
        mCameraOpenCloseLock.acquireUninterruptibly();
        try {
            if (mCameraDevice == null || mSTexture == null || mPreviewSize == null) {
                return;
            }
            // The old session is closed before its surface is released below.
            if (mCaptureSession != null) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
            // Sets the size of the buffers the camera writes into this texture; it has to be set
            // before the session is configured with the new Surface.
            mSTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            if (mPreviewSurface != null) {
                mPreviewSurface.release();
            }
            Surface surface = new Surface(mSTexture);
            mPreviewSurface = surface;
            final CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            List<Surface> outputs = new ArrayList<Surface>();
            outputs.add(surface);
            if (mStartedWithFiducial) {
                // Created on the first session build after an open; later rebuilds reuse the
                // reader and the detector.
                if (mImageReader == null) {
                    // the size of the feed ARMarkerTestSurfaceView draws in
                    mImageReader = ImageReader.newInstance((int) ARMarkerTestSurfaceView._VIDEOFEED_W,
                            (int) ARMarkerTestSurfaceView._VIDEOFEED_H, ImageFormat.YUV_420_888, 2);
                    mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
                    // one detector for all frames: it keeps its buffers and intrinsics
                    mDetector = new ARDetectorRunnable(mImageReader, mView.mAct.amtsf, mDetectorSemaphore, sensor_orientation, this);
                }
                // Both surfaces are targets of the repeating request, so the detector gets the
                // same frames as the preview.
                builder.addTarget(mImageReader.getSurface());
                outputs.add(mImageReader.getSurface());
            }
            mCameraDevice.createCaptureSession(outputs, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The camera may have been closed while the session was being configured; then
                    // the new session is discarded.
                    if (mCameraDevice == null) {
                        session.close();
                        return;
                    }
                    mCaptureSession = session;
                    try {
                        session.setRepeatingRequest(builder.build(), null, mBackgroundHandler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        Log.e(LOGTAG, "setRepeatingRequest: " + e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e(LOGTAG, "capture session configuration failed");
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            Log.e(LOGTAG, "createCameraPreviewSession: " + e);
        } finally {
            // Released in finally so a failed build cannot leave openCamera and closeCamera
            // waiting.
            mCameraOpenCloseLock.release();
        }
    }

    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // tryAcquire does not block the camera thread; while a detection holds the permit, the
            // frame goes to the else branch.
            if (mDetector != null && mDetectorExecutor != null && mDetectorSemaphore.tryAcquire()) {
                // the detector takes the newest frame itself and releases the permit when done
                mDetectorExecutor.execute(mDetector);
            }
            else {
                // The dropped frame must still be taken out and closed, or the reader's two
                // buffers stay full.
                Image image = reader.acquireLatestImage();
                if (image != null) {
                    image.close();
                }
            }
        }
    };

    @Override
    protected void closeCamera() {
        // Waits for an open in progress to get its callback and for any session build to finish.
        mCameraOpenCloseLock.acquireUninterruptibly();
        try {
            if (mCaptureSession != null) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (mPreviewSurface != null) {
                mPreviewSurface.release();
                mPreviewSurface = null;
            }
        } finally {
            mCameraOpenCloseLock.release();
        }
        // Outside the lock: the handler thread's onOpened takes the lock, so joining it while
        // holding the lock could wait forever.
        stopBackgroundThread();
        if (mImageReader != null) {
            // a detection in progress holds an image of this reader
            mDetectorSemaphore.acquireUninterruptibly();
            mImageReader.close();
            mImageReader = null;
            // Cleared with the reader so the next session build creates both anew.
            mDetector = null;
            mDetectorSemaphore.release();
        }
    }

    private void startBackgroundThread() {
        // Stops any earlier thread and executor so repeated opens do not leave them running.
        stopBackgroundThread();
        mBackgroundThread = new HandlerThread("ARCameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        if (mStartedWithFiducial) {
            // One worker thread, so together with the permit detections run one at a time.
            mDetectorExecutor = Executors.newSingleThreadExecutor();
        }
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            // quitSafely lets already queued callbacks run before the looper ends; join waits for
            // that.
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
            } catch (InterruptedException e) {
                Log.e(LOGTAG, "stopBackgroundThread interrupted");
            }
            mBackgroundThread = null;
            mBackgroundHandler = null;
        }
        if (mDetectorExecutor != null) {
            // shutdown lets a running detection finish without waiting for it; closeCamera waits
            // on the permit for that.
            mDetectorExecutor.shutdown();
            mDetectorExecutor = null;
        }
    }
}
