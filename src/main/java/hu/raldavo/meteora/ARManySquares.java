package hu.raldavo.meteora;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws an indexed triangle list with a per-vertex RGBA colour and alpha blending.
 */
public class ARManySquares {

    private final String vertexShaderCode =
            "precision lowp float;" +
                    "uniform mat4 u_MVPMatrix;" + // A constant representing the combined model/view/projection matrix.

                    "attribute vec4 a_Position;" +     // Per-vertex position information we will pass in.
                    "attribute vec4 a_Color;" +        // Per-vertex color information we will pass in.
                    "varying vec4 v_Color;" + // Varying. To be passed on to the fragment shader.

                    "void main() {" +
                    // Pass through the color.
                    "   v_Color = a_Color;" +
                    // The matrix must be included as a modifier of gl_Position.
                    // Note that the uMVPMatrix factor *must be first* in order
                    // for the matrix multiplication product to be correct.
                    "  gl_Position = u_MVPMatrix * a_Position;" +
                    "}";

    private final String fragmentShaderCode =
            "precision lowp float;" +
                    "varying vec4 v_Color;" + // This is the color from the vertex shader interpolated across the triangle per fragment.
                    "void main() {" +
                    "  gl_FragColor = v_Color;" +
                    "}";

    public float mSquareCoords[] = null;
    public float mColor[] = null;
    public short mDrawOrder[] = null;
    float mCoordsNormals[] = null;

    private final FloatBuffer vertexBuffer;
    private final ShortBuffer drawListBuffer;
    private FloatBuffer colorBuffer;

    /**
     * Static, so every new instance replaces the program handle that all instances draw with.
     */
    private static int mProgram = -1;

    private int mColorHandle;
    private int mMVPMatrixHandle;
    private int mPositionHandle;

    /**
     * Must run on a thread with a current GL context. coords, color and drawOrder must be
     * non-null, since buffers are sized from them. coords holds 3 floats per vertex and color
     * holds 4, so four vertices take 12 and 16 floats. drawOrder holds unsigned short indices,
     * three per triangle, so vertex indices above 65535 cannot be addressed.
     */
    public ARManySquares(float[] coords, float[] color, float coordsnormals[], short drawOrder[]) {

        if(coords != null) mSquareCoords = coords;
        if(color != null) mColor = color;
        if(coordsnormals != null) mCoordsNormals = coordsnormals;
        if(drawOrder != null) mDrawOrder = drawOrder;

        ByteBuffer bb = ByteBuffer.allocateDirect(
                // (number of coordinate values * 4 bytes per float)
                mSquareCoords.length * ARSquare.BYTES_PER_FLOAT);
        // use the device hardware's native byte order
        bb.order(ByteOrder.nativeOrder());

        // create a floating point buffer from the ByteBuffer
        vertexBuffer = bb.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        vertexBuffer.put(mSquareCoords);
        // set the buffer to read the first coordinate
        vertexBuffer.position(0);

        // initialize byte buffer for the draw list
        ByteBuffer dlb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 2 bytes per short)
                mDrawOrder.length * ARSquare.BYTES_PER_SHORT);
        // Direct buffers in native order, because GL reads them as raw client memory.
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(mDrawOrder);
        drawListBuffer.position(0);

        ByteBuffer byteBuf = ByteBuffer.allocateDirect(mColor.length * ARSquare.BYTES_PER_FLOAT);
        byteBuf.order(ByteOrder.nativeOrder());
        colorBuffer = byteBuf.asFloatBuffer();
        colorBuffer.put(mColor);
        colorBuffer.position(0);

        int vertexShader = ARAbstractRenderer.loadShader(GLES20.GL_VERTEX_SHADER,
                vertexShaderCode);
        int fragmentShader = ARAbstractRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER,
                fragmentShaderCode);

        // create empty OpenGL ES Program
        mProgram = GLES20.glCreateProgram();

        // add the vertex shader to program
        GLES20.glAttachShader(mProgram, vertexShader);

        // add the fragment shader to program
        GLES20.glAttachShader(mProgram, fragmentShader);

        // creates OpenGL ES program executables
        GLES20.glLinkProgram(mProgram);
    }

    /**
     * mvpMatrix is read as column-major (transpose false). Blending stays enabled after return and
     * affects later draws.
     */
    public void draw(float[] mvpMatrix) {

        // Add program to OpenGL ES environment
        GLES20.glUseProgram(mProgram);

        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha blend: a colour with alpha 0.25 keeps 75% of what is behind it.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // get handle to shape's transformation matrix
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "u_MVPMatrix");
        ARAbstractRenderer.checkGlError("glGetUniformLocation");

        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
        ARAbstractRenderer.checkGlError("glUniformMatrix4fv");

        // Pass in the color information
        mColorHandle = GLES20.glGetAttribLocation(mProgram, "a_Color");
        GLES20.glEnableVertexAttribArray(mColorHandle);
        // Stride 0 means tightly packed: four floats per vertex, matching a_Color's 4 components.
        GLES20.glVertexAttribPointer(mColorHandle, ARSquare.COLORS_PER_VERTEX, GLES20.GL_FLOAT, false,
                0, colorBuffer);

        // get handle to vertex shader's a_Position member
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "a_Position");

        // Enable a handle to the triangle vertices
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Prepare the triangle coordinate data
        GLES20.glVertexAttribPointer(mPositionHandle, ARSquare.COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false,
                0, vertexBuffer);

        // Draw the triangles
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mDrawOrder.length,
                GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        // Disabling both arrays keeps later draws from reading these client buffers.
        GLES20.glDisableVertexAttribArray(mColorHandle);
    }
}
