/*
 * Turns camera frames from an ImageReader into grayscale images, finds square binary fiducial
 * markers in them, and passes the first marker's pose to the renderer as OpenGL-style rotation and
 * translation matrices. The camera intrinsics and frame buffers are built from the first frame and
 * reused for all later frames. Each run call ends by releasing the shared semaphore, whether or
 * not a frame was processed. Separate helpers fit a projection matrix to four marker corners by
 * random search and log it, or queue coloured cube edges as lines that drawAll hands to the
 * surface view and then clears.
 */
package hu.raldavo.meteora;

import android.media.Image;
import android.media.ImageReader;
import android.opengl.Matrix;
import android.util.Log;

import boofcv.abst.fiducial.FiducialDetector;
import boofcv.alg.geo.PerspectiveOps;
import boofcv.core.encoding.ConvertYV12;
import boofcv.factory.fiducial.ConfigFiducialBinary;
import boofcv.factory.fiducial.FactoryFiducial;
import boofcv.factory.filter.binary.ConfigThreshold;
import boofcv.struct.calib.IntrinsicParameters;
import boofcv.struct.image.GrayU8;

import georegression.struct.point.Point2D_F64;
import georegression.struct.point.Point2D_I32;
import georegression.struct.point.Point3D_F64;
import georegression.struct.point.Vector3D_F64;
import georegression.struct.se.Se3_F64;
import georegression.transform.se.SePointOps_F64;

import java.nio.ByteBuffer;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import org.ejml.data.DenseMatrix64F;

public class ARDetectorRunnable implements Runnable {

    private ByteBuffer mBytebuffer = null;
    private int mWidth = 0;
    private int mHeight = 0;
    private AREdgelDetector aredgeldetector = null;

    ImageReader imagereader = null;
    /**
     * The byte arrays are sized from the first frame and reused, so later frames are assumed to
     * have the same width and height.
     */
    byte[] bytearray_y = null;
    byte[] bytearray_yuv = null;
    byte[] bytearray_u = null;
    byte[] bytearray_v = null;
    private ARMarkerTestSurfaceView armarkertestsurfaceview = null;
    /**
     * One permit is released at the end of every run call.
     */
    private Semaphore semaphore = null;
    private int orientation = 90;
    /**
     * Lines queued by drawLine and handed to the surface view by drawAll; this stays null until
     * the first drawLine call.
     */
    public Vector<AREdgelDetector.ARLine> arlinevector = null;

    /**
     * Logs one row per line and reads four entries from each row, so every row needs at least four
     * columns.
     */
    void print_mtx(float[][] mtx)
    {
        for(int i=0;i<mtx.length;i++)
            Log.d("---ARDetectorRunnable", "---------------------------[" + mtx[i][0] + "]\t[" + mtx[i][1] + "]\t[" + mtx[i][2] + "]\t[" + mtx[i][3] + "]");
    }

    /**
     * Multiplies the homogeneous point (x, y, z, 1) by T, divides by the w term, and maps
     * normalised coordinates in [-1, 1] to pixels with y flipped. For example, xx/zz = 0 and yy/zz
     * = 1 give (width/2, 0).
     */
    void project(float[] p, float[][] T, float[] p2d, int width, int height)
    {
        float x = p[0];
        float y = p[1];
        float z = p[2];
        float w = 1.0f;

        float xx = T[0][0] * x + T[0][1] * y + T[0][2] * z + T[0][3] * w;
        float yy = T[1][0] * x + T[1][1] * y + T[1][2] * z + T[1][3] * w;
        // Row 2 is skipped because only x, y and the homogeneous w are needed for a 2D result.
        float zz = T[3][0] * x + T[3][1] * y + T[3][2] * z + T[3][3] * w;

        // If zz is 0 the result is infinite or NaN, and such an error never compares less than the
        // current minimum in approximate.
        p2d[0] = ((xx/zz + 1.0f)/2.0f) * width;
        p2d[1] = height -((yy/zz + 1.0f)/2.0f) * height;
    }

    float squared_distance(float[] p1, float[] p2)
    {
        float dx = p2[0] - p1[0];
        float dy = p2[1] - p1[1];
        return dx*dx + dy*dy;
    }

    /**
     * Returns the sum of squared pixel distances between the four projected model points and the
     * detected corners; it also overwrites p1p..p4p with the projections.
     */
    float evaluate(float[] p1, float[] p2, float[] p3, float[] p4, float[] p1p, float[] p2p, float[] p3p, float[] p4p, float[] pp1, float[] pp2, float[] pp3, float[] pp4, float[][] T, int width, int height)
    {
        project(p1, T, p1p, width, height);
        project(p2, T, p2p, width, height);
        project(p3, T, p3p, width, height);
        project(p4, T, p4p, width, height);
        float e = squared_distance(pp1, p1p) + squared_distance(pp2, p2p) + squared_distance(pp3, p3p) + squared_distance(pp4, p4p);
        return e;
    }

    /**
     * Copies T into tmp and then changes one entry of tmp, leaving T untouched.
     */
    void perturb(float v, float[][] T, float[][] tmp, Random r)
    {
        copy_mtx(tmp, T);
        // Only rows 0, 1 and 3 are read by project, and column 1 always multiplies y = 0 for the
        // model points, so other entries would not change the error.
        int[] range1 = {0,1,3};
        int[] range2 = {0,2,3};
        int i = range1[r.nextInt(3)];
        int j = range2[r.nextInt(3)];
        // The offset is uniform in [-v/2, v/2).
        float val = (r.nextFloat() - 0.5f) * v;
        tmp[i][j] = tmp[i][j] + val;
    }

    /**
     * Bounds come from dst, so src must be at least as large in both dimensions.
     */
    void copy_mtx(float[][] dst, float[][] src)
    {
        for(int i=0;i<dst.length;i++)
        {
            for(int j=0;j<dst[i].length;j++)
            {
                dst[i][j] = src[i][j];
            }
        }

    }

    /**
     * Hill-climbs by random single-entry changes. A candidate replaces T in place only when its
     * error is strictly lower, and the best error found is returned.
     */
    float approximate(float[][] T, float v, float[] p1, float[] p2, float[] p3, float[] p4, float[] p1p, float[] p2p, float[] p3p, float[] p4p, float[] pp1, float[] pp2, float[] pp3, float[] pp4, int width, int height, int max_iterations, float[][] tmp, Random r)
    {
        float min = evaluate(p1, p2, p3, p4, p1p, p2p, p3p, p4p, pp1, pp2, pp3, pp4, T, width, height);
        for(int ii=0;ii<max_iterations;ii++)
        {
            perturb(v, T, tmp, r);
            float curr = evaluate(p1, p2, p3, p4, p1p, p2p, p3p, p4p, pp1, pp2, pp3, pp4, tmp, width, height);
            if(curr < min)
            {
                copy_mtx(T, tmp);
                min = curr;
            }
        }
        return min;
    }

    /**
     * Fits T so that the unit square in the y = 0 plane projects onto the marker's four corners,
     * then writes the fitted matrix to the log.
     */
    private void calculateProjection(AREdgelDetector.ARMarker arm, int width, int height)
    {
        float[] pp1 = new float[] {arm.c1.x, arm.c1.y};
        float[] pp2 = new float[] {arm.c2.x, arm.c2.y};
        float[] pp3 = new float[] {arm.c3.x, arm.c3.y};
        float[] pp4 = new float[] {arm.c4.x, arm.c4.y};
        float[] pp1p = new float[] {0.0f, 0.0f};
        float[] pp2p = new float[] {0.0f, 0.0f};
        float[] pp3p = new float[] {0.0f, 0.0f};
        float[] pp4p = new float[] {0.0f, 0.0f};
        float[] p1 = new float[] {0.0f, 0.0f, 0.0f};
        float[] p2 = new float[] {0.0f, 0.0f, 1.0f};
        float[] p3 = new float[] {1.0f, 0.0f, 0.0f};
        float[] p4 = new float[] {1.0f, 0.0f, 1.0f};
        // The search starts from the identity matrix; tmp is scratch space for the candidates.
        float[][] T = new float[][] { {1.0f, 0.0f, 0.0f, 0.0f}, {0.0f, 1.0f, 0.0f, 0.0f}, {0.0f, 0.0f, 1.0f, 0.0f}, {0.0f, 0.0f, 0.0f, 1.0f}};
        float[][] tmp = new float[][] { {1.0f, 0.0f, 0.0f, 0.0f}, {0.0f, 1.0f, 0.0f, 0.0f}, {0.0f, 0.0f, 1.0f, 0.0f}, {0.0f, 0.0f, 0.0f, 1.0f}};

        int max_iterations = 100000;
        // Seeding from the clock makes each fit take a different random path.
        long seed = System.currentTimeMillis();
        Random r = new Random(seed);

        // Ten rounds of coarse (step 1.0) then fine (step 0.1) search, each with 100000
        // iterations, give 2,000,000 evaluations in total.
        for(int iterations = 0;iterations<10;iterations++)
        {
            approximate(T, 1.0f, p1, p2, p3, p4, pp1p, pp2p, pp3p, pp4p, pp1, pp2, pp3, pp4, width, height, max_iterations, tmp, r);
            approximate(T, 0.1f, p1, p2, p3, p4, pp1p, pp2p, pp3p, pp4p, pp1, pp2, pp3, pp4, width, height, max_iterations, tmp, r);
        }

        print_mtx(T);
    }

    IntrinsicParameters intrinsic = null;

    Se3_F64 fiducialToCamera = new Se3_F64();
    Se3_F64 fiducialToCamera_ = new Se3_F64();
    /**
     * Markers are 0.100 wide in the units of the reported translation, and the image is binarised
     * at a fixed threshold of 100.
     */
    FiducialDetector<GrayU8> detector = FactoryFiducial.squareBinary(new ConfigFiducialBinary(0.100), ConfigThreshold.fixed(100), GrayU8.class);

    private ARAbstractRenderer abstractRenderer = null;

    /**
     * Column-major 4x4 matrices in the layout android.opengl.Matrix uses.
     */
    float[] rot_matrix = new float[16];
    float[] matrix_axis_inversion = new float[16];
    float[] rot_matrix_transposed = new float[16];
    float[] rot_matrix_inverted = new float[16];
    float[] rot_matrix_transformed = new float[16];
    float[] trans_matrix = new float[16];

    public ARDetectorRunnable(ImageReader ir, ARMarkerTestSurfaceView armarkertestsurfaceview, Semaphore semaphore, int orientation, ARAbstractRenderer abstractRenderer)
    {
        this.imagereader = ir;
        this.aredgeldetector = new AREdgelDetector();
        this.armarkertestsurfaceview = armarkertestsurfaceview;
        this.semaphore = semaphore;
        this.orientation = orientation;
        this.abstractRenderer = abstractRenderer;

        // Sets indices 0, 5, 10 and 15 to 1. run only overwrites the upper-left 3x3, so the last
        // row and column must already hold identity values.
        for(int ii=0;ii<4;ii++)
        {
            for(int jj=0;jj<4;jj++)
            {
                if(ii == jj)
                {
                    rot_matrix[jj*4 + ii] = 1.0f;
                }
                else
                {
                    rot_matrix[jj*4 + ii] = 0.0f;
                }
            }
        }
    }

    /**
     * Projects a box with a squareSize-wide base centred on the origin at z = 0 and a top at z =
     * squareSize/2 into pixels. It queues the four base edges in red and the four vertical and
     * four top edges in green, each with thickness 2.
     */
    public void drawCube(Se3_F64 worldToCamera , IntrinsicParameters param,
                         double squareSize )
    {
        double r = squareSize/2;
        Point3D_F64[] p3 = new Point3D_F64[8];
        p3[0] = new Point3D_F64(-r,-r,0);
        p3[1] = new Point3D_F64( r,-r,0);
        p3[2] = new Point3D_F64( r, r,0);
        p3[3] = new Point3D_F64(-r, r,0);

        p3[4] = new Point3D_F64(-r,-r,r);
        p3[5] = new Point3D_F64( r,-r,r);
        p3[6] = new Point3D_F64( r, r,r);
        p3[7] = new Point3D_F64(-r, r,r);

        Point2D_I32[] p2 = new Point2D_I32[8];
        Point2D_F64 n = new Point2D_F64();
        for( int i = 0; i < 8; i++ )
        {
            Point3D_F64 p = p3[i];
            // The points are transformed in place, so p3 then holds camera-frame coordinates.
            SePointOps_F64.transform(worldToCamera, p, p);
            PerspectiveOps.convertNormToPixel(param, p.x / p.z, p.y / p.z, n);
            // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest pixel.
            p2[i] = new Point2D_I32((int)(n.x+0.5),(int)(n.y+0.5));
        }

        drawLine(p2[0].x, p2[0].y, p2[1].x, p2[1].y, 0xFF, 0, 0, 2);
        drawLine(p2[1].x, p2[1].y, p2[2].x, p2[2].y, 0xFF, 0, 0, 2);
        drawLine(p2[2].x, p2[2].y, p2[3].x, p2[3].y, 0xFF, 0, 0, 2);
        drawLine(p2[3].x, p2[3].y, p2[0].x, p2[0].y, 0xFF, 0, 0, 2);

        drawLine(p2[0].x, p2[0].y, p2[4].x, p2[4].y, 0, 0xFF, 0, 2);
        drawLine(p2[1].x, p2[1].y, p2[5].x, p2[5].y, 0, 0xFF, 0, 2);
        drawLine(p2[2].x, p2[2].y, p2[6].x, p2[6].y, 0, 0xFF, 0, 2);
        drawLine(p2[3].x, p2[3].y, p2[7].x, p2[7].y, 0, 0xFF, 0, 2);

        drawLine(p2[4].x, p2[4].y, p2[5].x, p2[5].y, 0, 0xFF, 0, 2);
        drawLine(p2[5].x, p2[5].y, p2[6].x, p2[6].y, 0, 0xFF, 0, 2);
        drawLine(p2[6].x, p2[6].y, p2[7].x, p2[7].y, 0, 0xFF, 0, 2);
        drawLine(p2[7].x, p2[7].y, p2[4].x, p2[4].y, 0, 0xFF, 0, 2);
    }

    @Override
    public void run() {
        Image image = null;
        try {
            // An IllegalStateException is swallowed, so image stays null and the method goes
            // straight to releasing the semaphore.
            image = imagereader.acquireLatestImage();
        }
        catch(IllegalStateException e)
        {

        }
        if(image != null) {
            mWidth = image.getWidth();
            mHeight = image.getHeight();

            mBytebuffer = image.getPlanes()[0].getBuffer();

            if(bytearray_y == null) bytearray_y = new byte[mWidth * mHeight];

            mBytebuffer.get(bytearray_y);

            if (bytearray_yuv == null) {
                // The Y plane is followed by two quarter-size chroma planes; for example, 640x480
                // gives 307200 + 76800 + 76800 = 460800 bytes.
                bytearray_yuv = new byte[mWidth * mHeight + (mWidth / 2) * (mHeight / 2) + (mWidth / 2) * (mHeight / 2)];
                bytearray_u = new byte[(mWidth / 2) * (mHeight / 2)];
                image.getPlanes()[1].getBuffer().get(bytearray_u);
                bytearray_v = new byte[(mWidth / 2) * (mHeight / 2)];
                image.getPlanes()[2].getBuffer().get(bytearray_v);
            }

            // The planes are packed in Y, U, V order, which is the YU12 layout that yu12ToGray
            // reads.
            System.arraycopy(bytearray_y, 0, bytearray_yuv, 0, mWidth * mHeight);
            System.arraycopy(bytearray_u, 0, bytearray_yuv, mWidth * mHeight, (mWidth / 2) * (mHeight / 2));
            System.arraycopy(bytearray_v, 0, bytearray_yuv, mWidth * mHeight + (mWidth / 2) * (mHeight / 2), (mWidth / 2) * (mHeight / 2));

            GrayU8 gray_ = ConvertYV12.yu12ToGray(bytearray_yuv, mWidth, mHeight, (GrayU8) null);

            // Intrinsics are fixed from the first frame and the renderer's view angles, with the
            // principal point at the image centre. Example: width 640 and a 60° horizontal angle
            // give cx = 320 and fx = 320 / tan(30°) ≈ 554.
            if( intrinsic == null ) {
                intrinsic = new IntrinsicParameters();
                intrinsic.width = mWidth;
                intrinsic.height = mHeight;
                intrinsic.cx = (double) intrinsic.width / 2;
                intrinsic.cy = (double) intrinsic.height / 2;

                intrinsic.fx = intrinsic.cx / Math.tan(Math.toRadians(abstractRenderer.mHorizViewAngle / 2.0));
                intrinsic.fy = intrinsic.cy / Math.tan(Math.toRadians(abstractRenderer.mVertViewAngle / 2.0));
            }
            // The intrinsics object is reassigned on every frame, although it is only built once.
            detector.setIntrinsic(intrinsic);

            detector.detect(gray_);

            // Only the marker at index 0 is used when several are found.
            if(detector.totalFound() > 0) {
                // Pose of the first detected fiducial relative to the camera
                detector.getFiducialToCamera(0, fiducialToCamera);

                DenseMatrix64F rot = fiducialToCamera.getRotation();
                for(int ii=0;ii<3;ii++)
                {
                    for(int jj=0;jj<3;jj++)
                    {
                        // The rotation data is row-major 3x3, so element (ii, jj) goes to the
                        // column-major slot jj*4+ii; for example, data[1] goes to index 4.
                        rot_matrix[jj*4 + ii] = (float) rot.data[ii*3 + jj];
                    }
                }

                // This gives diag(1, -1, -1), which flips the Y and Z axes.
                Matrix.setIdentityM(matrix_axis_inversion, 0);
                matrix_axis_inversion[0] = 1.0f;
                matrix_axis_inversion[5] = -1.0f;
                matrix_axis_inversion[10] = -1.0f;

                // With the flip matrix on the left, rows 1 and 2 of the rotation are negated.
                Matrix.multiplyMM(rot_matrix_transformed, 0, matrix_axis_inversion, 0, rot_matrix, 0);

                abstractRenderer.setRotationMatrixFiducial(rot_matrix_transformed);

                Vector3D_F64 trans = fiducialToCamera.getTranslation();
                Matrix.setIdentityM(trans_matrix, 0);
                // Translating the identity matrix puts (x, -y, -z) in the last column, applying
                // the same axis flip as the rotation.
                Matrix.translateM(trans_matrix, 0, (float) trans.getX(), (float) trans.getY() * (-1.0f), (float) trans.getZ() * (-1.0f));
                abstractRenderer.setTranslationMatrix(trans_matrix);
            }

            // Closing the image hands its buffers back to the reader before the permit is
            // released.
            image.close();
        }
        //mutex release
        semaphore.release();
    }

    /**
     * Hands the queued lines to the surface view and then empties the same vector for the next
     * batch.
     */
    public void drawAll()
    {
        // Notify of frame update
        if(armarkertestsurfaceview != null)
            armarkertestsurfaceview.tryDrawing(armarkertestsurfaceview.holder, arlinevector);

        if(arlinevector != null)
            arlinevector.clear();
    }

    /**
     * Adds one line in pixel coordinates, with colour components r, g, b and thickness t, to
     * arlinevector, creating the vector on first use.
     */
    private void drawLine(float x1, float y1, float x2, float y2, int r, int g, int b, int t )
    {
        if(arlinevector == null)
        {
            arlinevector = new Vector<>();
        }

        AREdgelDetector.ARLine arl = new AREdgelDetector.ARLine();
        arl.x1 = x1;
        arl.y1 = y1;
        arl.x2 = x2;
        arl.y2 = y2;
        arl.r = r;
        arl.g = g;
        arl.b = b;
        arl.t = t;

        arlinevector.add(arl);
    }

}
