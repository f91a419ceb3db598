/*
 * Builds one coloured box in a 3D grid from grid indices and a geographic origin. Each index
 * becomes model-space coordinates through ARDataProvider's scaled cell spacing and degree sizes.
 * The constructor computes the four corners of each of the six faces and pairs them with a shaded
 * copy of a palette colour and a constant outward normal. Each face is wrapped in an ARSquare held
 * in a public field. correctColor darkens RGB and lowers alpha by a fixed amount per face, so
 * sides of a one-coloured box look different. The ARDataProvider scales are read only at
 * construction, so a later setScale call does not move cubes already built.
 */
package hu.raldavo.meteora;

public class ARCube {
	/**
	 * Each face is assigned exactly once, in the constructor, and is not rebuilt afterwards.
	 */
	public ARSquare mSquare_bottom = null;
	public ARSquare mSquare_top = null;
	public ARSquare mSquare_west = null;
	public ARSquare mSquare_east = null;
	public ARSquare mSquare_south = null;
	public ARSquare mSquare_north = null;
	/**
	 * Integer cell indices as passed in; they only offset the geometry by whole cells and are kept
	 * for callers.
	 */
	public int mCx,mCy,mCz;
	/**
	 * Index into ARActivity.radarcolors, not a colour value itself.
	 */
	public int mColor;
	/**
	 * Face identifiers used only as switch keys in correctColor; their numeric values carry no
	 * geometric meaning.
	 */
	final private static int BOTTOM = 0;
	final private static int TOP = 1;
	final private static int EAST = 2;
	final private static int WEST = 3;
	final private static int NORTH = 4;
	final private static int SOUTH = 5;
	
	/**
	 * cx, cy and cz are cell indices. lat and lon are degrees, added as a base offset after
	 * multiplying by the scaled kilometres per degree. h is added to z unscaled. colorindex must
	 * be a valid index into ARActivity.radarcolors, or the array access throws.
	 */
	public ARCube(int cx, int cy, int cz, int colorindex, float lat, float lon, float h) {
		float vertexbottom[] = {};
		float vertextop[] = {};
		float vertexwest[] = {};
		float vertexeast[] = {};
		float vertexsouth[] = {};
		float vertexnorth[] = {};
		mCx = cx;
		mCy = cy;
		mCz = cz;
		mColor = colorindex;
		
		// Each face is four vertices of x,y,z, so 12 floats. x is (cx±0.5)*dlon_km_scaled +
		// lon*onedegreelon_scaled, y follows the same pattern with lat, and z is
		// (cz±0.5)*delev_km_scaled + h. Example: with scale_z 1, cz 2 and h 0, the bottom face
		// lies at z 1.5 and the top at 2.5. With the provider's initial dlon of 0.0125 degrees and
		// 75.811 km per degree, a cell is about 0.95 units wide in x.
		vertexbottom = new float[] {
				(cx-0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy-0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
				(cx-0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy+0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
				(cx+0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy+0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
				(cx+0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy-0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
		};

		// cz+1-0.5 equals cz+0.5, so the top face sits exactly one elevation step above the
		// bottom. It covers the same x,y rectangle but lists the corners in a different order.
		vertextop = new float[] {
				(cx-0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy+0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz+1-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
				(cx-0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy-0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz+1-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
				(cx+0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy-0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz+1-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
				(cx+0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy+0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz+1-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
		};

		// The four side faces reuse the corner coordinates of the bottom and top. Each holds one
		// axis fixed at a half-cell edge: west at cx-0.5, east at cx+0.5, south at cy-0.5, north
		// at cy+0.5.
		vertexwest = new float[] {
				(cx-0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy+0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz+1-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
				(cx-0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy+0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
				(cx-0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy-0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
				(cx-0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy-0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz+1-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
		};

		vertexeast = new float[] {
				(cx+0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy-0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz+1-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
				(cx+0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy-0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
				(cx+0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy+0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
				(cx+0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy+0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz+1-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
		};

		vertexsouth = new float[] {
				(cx-0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy-0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz+1-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
				(cx-0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy-0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
				(cx+0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy-0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
				(cx+0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy-0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz+1-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
		};

		vertexnorth = new float[] {
				(cx+0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy+0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz+1-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
				(cx+0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy+0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
				(cx-0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy+0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
				(cx-0.5f)* ARDataProvider.get_dlon_km_scaled() + (float)(lon * ARDataProvider.get_onedegreelon_scaled()),
				(cy+0.5f)* ARDataProvider.get_dlat_km_scaled() + (float)(lat * ARDataProvider.get_onedegreelat_scaled()),
				(cz+1-0.5f)* ARDataProvider.get_delev_km_scaled() + h,
		};

		// Each normal is one unit vector repeated for all four vertices, so every face is
		// flat-shaded. The normals point along minus z for the bottom, plus z for the top, and
		// along the fixed axis for each side face.
		mSquare_bottom = new ARSquare(vertexbottom,correctColor(BOTTOM,ARActivity.radarcolors[colorindex]),new float[]{0.f,0.f,-1.f, 0.f,0.f,-1.f, 0.f,0.f,-1.f, 0.f,0.f,-1.f,});
		mSquare_top = new ARSquare(vertextop,correctColor(TOP,ARActivity.radarcolors[colorindex]),new float[]{0.f,0.f,1.f, 0.f,0.f,1.f, 0.f,0.f,1.f, 0.f,0.f,1.f,});
		mSquare_west = new ARSquare(vertexwest,correctColor(WEST,ARActivity.radarcolors[colorindex]),new float[]{-1.f,0.f,0.f, -1.f,0.f,0.f, -1.f,0.f,0.f, -1.f,0.f,0.f,});
		mSquare_east = new ARSquare(vertexeast,correctColor(EAST,ARActivity.radarcolors[colorindex]),new float[]{1.f,0.f,0.f, 1.f,0.f,0.f, 1.f,0.f,0.f, 1.f,0.f,0.f,});
		mSquare_south = new ARSquare(vertexsouth,correctColor(SOUTH,ARActivity.radarcolors[colorindex]),new float[]{0.f,-1.f,0.f, 0.f,-1.f,0.f, 0.f,-1.f,0.f, 0.f,-1.f,0.f,});
		mSquare_north = new ARSquare(vertexnorth,correctColor(NORTH,ARActivity.radarcolors[colorindex]),new float[]{0.f,1.f,0.f, 0.f,1.f,0.f, 0.f,1.f,0.f, 0.f,1.f,0.f,});
	}

	/**
	 * Returns a new array and leaves the palette entry untouched. An input that is not exactly
	 * four floats yields an all-zero RGBA value rather than an error.
	 */
	private float[] correctColor(int side,float in[]) {
		float factor = 0.0f;
		float alpha = 0.0f;
		float ret[] = new float[4];
		if (in.length != 4)  return ret;
		switch(side) {
		// Example: input {1, 0.5, 0, 1} on TOP gives {0.3, 0.15, 0, 0.993}. BOTTOM keeps the most
		// brightness (0.8) and TOP the least (0.3), while alpha stays just under the input value
		// on every face.
		case TOP: factor = 0.3f; alpha = 0.993f; break;
		case WEST: factor = 0.4f; alpha = 0.994f; break;
		case EAST: factor = 0.7f; alpha = 0.997f; break;
		case SOUTH: factor = 0.6f; alpha = 0.996f; break;
		case NORTH: factor = 0.5f; alpha = 0.995f; break;
		case BOTTOM: factor = 0.8f; alpha = 0.998f; break;
		default: factor = 1.f; alpha = 0.7f; break;
		}
		// RGB channels share one factor so the hue is preserved, and only the alpha channel uses
		// the separate alpha multiplier.
		ret[0] = in[0] * factor;
		ret[1] = in[1] * factor;
		ret[2] = in[2] * factor;
		ret[3] = in[3] * alpha;
		return ret;
	}
}
