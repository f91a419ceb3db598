package hu.raldavo.meteora;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Compass ring drawn with the cubes' MVP matrix, in their world axes (x east, y north, z up): a
 * flat band at the edge of the data area with a mark pointing outward at each cardinal point,
 * north in red. In normal mode the ring is centred on the viewer a little below eye level; in
 * fiducial mode it lies on the marker plane around the model.
 */
public class ARCompass {

    private static final int SEGMENTS = 72;

    private final String vertexShaderCode =
            "precision lowp float;" +
                    "uniform mat4 u_MVPMatrix;" +
                    "attribute vec4 a_Position;" +
                    "attribute vec4 a_Color;" +
                    "varying vec4 v_Color;" +
                    "void main() {" +
                    "   v_Color = a_Color;" +
                    "  gl_Position = u_MVPMatrix * a_Position;" +
                    "}";

    private final String fragmentShaderCode =
            "precision lowp float;" +
                    "varying vec4 v_Color;" +
                    "void main() {" +
                    "  gl_FragColor = v_Color;" +
                    "}";

    private static final float[] RING_COLOR = {1f, 1f, 1f, 0.35f};
    private static final float[] NORTH_COLOR = {1f, 0f, 0f, 0.8f};
    private static final float[] MARK_COLOR = {1f, 1f, 1f, 0.7f};

    private final boolean mFiducial;
    private final int mProgram;

    private FloatBuffer vertexBuffer = null;
    private FloatBuffer colorBuffer = null;
    private ShortBuffer drawListBuffer = null;
    private int mIndexCount = 0;

    /**
     * Must run on the GL thread: compiles the program. The geometry is built at the first draw,
     * when the data area and the model scale are known.
     */
    public ARCompass(Context context, boolean fiducial) {
        mFiducial = fiducial;
        int vertexShader = ARAbstractRenderer.loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader = ARAbstractRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, vertexShader);
        GLES20.glAttachShader(mProgram, fragmentShader);
        GLES20.glLinkProgram(mProgram);
    }

    /**
     * The ring's outer radius is DISTANCE_LIMIT cells north-south in scaled world units, so it
     * follows the model scale of fiducial mode.
     */
    private void build() {
        float r = Math.abs(ARAbstractRenderer.DISTANCE_LIMIT * ARDataProvider.get_dlat_km_scaled());
        float z = mFiducial ? 0f : -0.1f * r;
        float w = 0.03f * r;

        int nv = SEGMENTS * 2 + 4 * 3;
        float[] coords = new float[nv * 3];
        float[] colors = new float[nv * 4];
        short[] order = new short[SEGMENTS * 6 + 4 * 3];

        int v = 0;
        for (int i = 0; i < SEGMENTS; i++) {
            double a = 2.0 * Math.PI * i / SEGMENTS;
            float sx = (float) Math.sin(a);
            float cy = (float) Math.cos(a);
            v = putVertex(coords, colors, v, (r - w) * sx, (r - w) * cy, z, RING_COLOR);
            v = putVertex(coords, colors, v, r * sx, r * cy, z, RING_COLOR);
        }
        int o = 0;
        for (int i = 0; i < SEGMENTS; i++) {
            short in0 = (short) (i * 2), out0 = (short) (i * 2 + 1);
            short in1 = (short) (((i + 1) % SEGMENTS) * 2), out1 = (short) (((i + 1) % SEGMENTS) * 2 + 1);
            order[o++] = in0; order[o++] = out0; order[o++] = out1;
            order[o++] = in0; order[o++] = out1; order[o++] = in1;
        }
        // cardinal marks clockwise from north: a triangle on the ring with its tip outward
        for (int k = 0; k < 4; k++) {
            double a = k * Math.PI / 2.0;
            float dx = (float) Math.sin(a), dy = (float) Math.cos(a);
            float[] col = (k == 0) ? NORTH_COLOR : MARK_COLOR;
            short first = (short) (v / 3);
            v = putVertex(coords, colors, v, (r - w) * dx + 0.05f * r * dy, (r - w) * dy - 0.05f * r * dx, z, col);
            v = putVertex(coords, colors, v, 1.12f * r * dx, 1.12f * r * dy, z, col);
            v = putVertex(coords, colors, v, (r - w) * dx - 0.05f * r * dy, (r - w) * dy + 0.05f * r * dx, z, col);
            order[o++] = first; order[o++] = (short) (first + 1); order[o++] = (short) (first + 2);
        }

        vertexBuffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(coords).position(0);
        colorBuffer = ByteBuffer.allocateDirect(colors.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        colorBuffer.put(colors).position(0);
        drawListBuffer = ByteBuffer.allocateDirect(order.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        drawListBuffer.put(order).position(0);
        mIndexCount = order.length;
    }

    /**
     * v counts floats written to coords; returns the next position.
     */
    private static int putVertex(float[] coords, float[] colors, int v, float x, float y, float z, float[] color) {
        int n = v / 3;
        coords[v] = x;
        coords[v + 1] = y;
        coords[v + 2] = z;
        System.arraycopy(color, 0, colors, n * 4, 4);
        return v + 3;
    }

    public void draw(float[] mvpMatrix) {
        if (vertexBuffer == null) {
            build();
        }
        GLES20.glUseProgram(mProgram);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        int mvpHandle = GLES20.glGetUniformLocation(mProgram, "u_MVPMatrix");
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);

        int colorHandle = GLES20.glGetAttribLocation(mProgram, "a_Color");
        GLES20.glEnableVertexAttribArray(colorHandle);
        GLES20.glVertexAttribPointer(colorHandle, 4, GLES20.GL_FLOAT, false, 0, colorBuffer);

        int positionHandle = GLES20.glGetAttribLocation(mProgram, "a_Position");
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndexCount, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(colorHandle);
    }
}
