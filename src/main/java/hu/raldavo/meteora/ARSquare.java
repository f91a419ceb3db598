/*
 * Holds one quad for OpenGL drawing: four 3D corners, four normals, one RGBA colour repeated per
 * vertex, and a two-triangle index list. The constructor ignores any array of the wrong length and
 * leaves that field null. compareTo sorts quads by colour alpha when
 * ARAbstractRenderer.useFiducial is set, otherwise by the distance of the quad's centre from the
 * origin.
 */
package hu.raldavo.meteora;

public class ARSquare implements Comparable<ARSquare>  {
	final static int COORDS_PER_VERTEX = 3;
	static final int VERTEX_PER_SQUARE = 4;
    static final int DRAWORDER_PER_SQUARE = 6;
    static final int BYTES_PER_FLOAT = 4;
    static final int BYTES_PER_SHORT = 2;
    static final int COLORS_PER_VERTEX = 4;
    public float[] mCoordsNormals = null;

	public float[] mSquareCoords = null;
    public float[] mColor = null;
    /**
     * Two triangles, (0,1,2) and (0,2,3), cover the quad.
     */
    public final short[] drawOrder = {0, 1, 2, 0, 2, 3}; // order to draw vertices

    public ARSquare(final float[] anchor_corners, final float[] color, final float[] coords_normals) {
    	if ((anchor_corners!=null) && (anchor_corners.length == VERTEX_PER_SQUARE*COORDS_PER_VERTEX)) {
    		// The caller's array is kept by reference, so later changes to it show in this square.
    		mSquareCoords = anchor_corners;
    	}
    	if ((coords_normals!=null) && (coords_normals.length == COORDS_PER_VERTEX * VERTEX_PER_SQUARE)) {
    		mCoordsNormals = coords_normals;
    	}
    	if ((color != null) && (color.length == COLORS_PER_VERTEX)) {// RGBA, repeated for every vertex
    		mColor = new float [VERTEX_PER_SQUARE * COLORS_PER_VERTEX];
    		for (int i = 0; i < VERTEX_PER_SQUARE; i ++) {
    			mColor[0 + (i * COLORS_PER_VERTEX)] = color[0];
    			mColor[1 + (i * COLORS_PER_VERTEX)] = color[1];
    			mColor[2 + (i * COLORS_PER_VERTEX)] = color[2];
    			mColor[3 + (i * COLORS_PER_VERTEX)] = color[3];
    		}
    	}
    }
    
	
	@Override
	public int compareTo(ARSquare s) {
		// The global flag decides which ordering applies, so all squares in one sort share the
		// same rule.
		if (ARAbstractRenderer.useFiducial){
			// ordered by alpha
			if (this == s) {
				return 0;
			}
			if (mColor.length <= 3) {
				return 0;
			}
			if (s.mColor.length <= 3) {
				return 0;
			}
			
			// Higher alpha sorts later, so an ascending sort draws the most opaque squares last.
			if (mColor[3] > s.mColor[3]) {
				return 1;
			}
			if (mColor[3] < s.mColor[3]) {
				return -1;
			}
		} else {
			// ordered by distance of the centre from the eye point
			if (this == s) {
				return 0;
			}
			if (this.mSquareCoords.length != (VERTEX_PER_SQUARE * COORDS_PER_VERTEX)) {
				return 0;
			}
			if (s.mSquareCoords.length != (VERTEX_PER_SQUARE * COORDS_PER_VERTEX)) {
				return 0;
			}
			
			float a1 = this.mSquareCoords[0]; 
			float a2 = this.mSquareCoords[1]; 
			float a3 = this.mSquareCoords[2];
			float a4 = this.mSquareCoords[3];
			float a5 = this.mSquareCoords[4];
			float a6 = this.mSquareCoords[5];
			float a7 = this.mSquareCoords[6];
			float a8 = this.mSquareCoords[7];
			float a9 = this.mSquareCoords[8];
			float aa = this.mSquareCoords[9];
			float ab = this.mSquareCoords[10];
			float ac = this.mSquareCoords[11];
			
			// Averages the four corners to get the centre. For corners (0,0,-2), (2,0,-2),
			// (2,2,-2) and (0,2,-2) the centre is (1,1,-2) and the distance is sqrt(6), about
			// 2.45.
			float ex = 0, ey = 0, ez = 0;
			ex += a1; ey += a2; ez += a3; //v0 
			ex += a4; ey += a5; ez += a6; //v1 
			ex += a7; ey += a8; ez += a9; //v2 
			ex += aa; ey += ab; ez += ac; //v3 
			double di1 = -1;
			ex /= 4.0f;
			ey /= 4.0f;
			ez /= 4.0f;
			di1 = Math.sqrt(ex*ex + ey*ey + ez*ez);
			
			float b1 = s.mSquareCoords[0];  
			float b2 = s.mSquareCoords[1];  
			float b3 = s.mSquareCoords[2]; 
			float b4 = s.mSquareCoords[3]; 
			float b5 = s.mSquareCoords[4]; 
			float b6 = s.mSquareCoords[5]; 
			float b7 = s.mSquareCoords[6]; 
			float b8 = s.mSquareCoords[7]; 
			float b9 = s.mSquareCoords[8]; 
			float ba = s.mSquareCoords[9]; 
			float bb = s.mSquareCoords[10]; 
			float bc = s.mSquareCoords[11];
			
			float fx = 0, fy = 0, fz = 0;
			fx += b1; fy += b2; fz += b3; //v0 
			fx += b4; fy += b5; fz += b6; //v1 
			fx += b7; fy += b8; fz += b9; //v2 
			fx += ba; fy += bb; fz += bc; //v3
			double di2 = -1;
			fx /= 4.0f;
			fy /= 4.0f;
			fz /= 4.0f;
			di2 = Math.sqrt(fx*fx + fy*fy + fz*fz);
			
			// The farther square sorts later, so an ascending sort puts the nearest square first.
			if (di1 > di2) {
				return 1;
			}
			if (di1 < di2) {
				return -1;
			}
		}
        // equal
		return 0;
	}
}
