/*
 * Low-pass filter for three-axis sensor readings that pulls each new value toward the previous one
 * by a factor chosen from how far the reading moved.
 */
package hu.raldavo.meteora;

public class ARSensorLPF {

	private static final float ALFA_DEFAULT = 0.5f;

	/**
	 * Returns values unchanged when either array is null or when they are not both of length 3.
	 * Otherwise it overwrites values in place and returns that same array.
	 */
	public static float[] applyFilter(float[] prevvalues, float[] values,
			final float _MOVEMENT_THRESHOLD, float alfa1, float alfa2,
			float alfa3) {
		if (prevvalues == null || values == null) {
			return values;
		}
		if (prevvalues.length != values.length || values.length != 3) {
			return values;
		}

		float MOVEMENT_THRESHOLD = 0;
		float ALFA = alfa1;

		// distance
		{
			float a = prevvalues[0];
			float b = prevvalues[1];
			float c = prevvalues[2];
			float x = values[0];
			float y = values[1];
			float z = values[2];
			MOVEMENT_THRESHOLD = _MOVEMENT_THRESHOLD;

			float dist = (float) Math.sqrt(Math.pow(x - a, 2)
					+ Math.pow(y - b, 2) + Math.pow(z - c, 2));
			// small movement uses alfa1, anything else alfa3
			if (!(dist < MOVEMENT_THRESHOLD)) {
				ALFA = alfa3;
			}
		}

		for (int i = 0; i < values.length; i++) {
			// A larger ALFA keeps more of the previous value. With ALFA 0.5, a previous 10 and a
			// new 20 give 15.
			values[i] = values[i] + (prevvalues[i] - values[i]) * ALFA;
		}

		return values;
	}

	private ARSensorLPF() {

	}
}
