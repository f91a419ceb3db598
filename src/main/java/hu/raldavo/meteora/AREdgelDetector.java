package hu.raldavo.meteora;

import android.graphics.PointF;

/**
 * Holder of the square-marker detector's data types: ARLine is a debug segment in video feed
 * pixels (drawn by ARMarkerTestSurfaceView), ARMarker the four corners of a found marker.
 */
public class AREdgelDetector {

	/**
	 * A line from (x1, y1) to (x2, y2) in feed pixels, colour r, g, b (0 to 255) and stroke width t.
	 */
	public static class ARLine {
		public float x1, y1, x2, y2;
		public int r, g, b;
		public float t;
	}

	/**
	 * Corners of a marker quad in feed pixels, in order around its edge.
	 */
	public static class ARMarker {
		public PointF c1 = new PointF();
		public PointF c2 = new PointF();
		public PointF c3 = new PointF();
		public PointF c4 = new PointF();
	}
}
