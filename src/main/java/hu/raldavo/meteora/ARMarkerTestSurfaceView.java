/*
 * Draws coloured line segments onto a transparent surface laid over a 320x240 video feed.
 * surfaceChanged stores the feed-to-surface scale factors. tryDrawing locks the canvas, clears it,
 * draws every line scaled by those factors, then posts the frame. Until the first surfaceChanged
 * call the scale stays 1, so lines are drawn in raw feed coordinates.
 */
package hu.raldavo.meteora;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Vector;

public class ARMarkerTestSurfaceView  extends SurfaceView implements SurfaceHolder.Callback {
    public SurfaceHolder holder;
	public static float  _VIDEOFEED_W= 320;
	public static float  _VIDEOFEED_H= 240;

    private float scale_x = 1.0f;
    private float scale_y = 1.0f;

	public ARMarkerTestSurfaceView(Context pContext) {
		super(pContext);
        holder = getHolder();

        // A transparent format lets the views beneath show through wherever no line is drawn.
        holder.setFormat(PixelFormat.TRANSPARENT);
        
        holder.addCallback(this);		
	}
	
	public void tryDrawing(SurfaceHolder holder, Vector<AREdgelDetector.ARLine> lines) {
            Canvas canvas = holder.lockCanvas();
            // lockCanvas yields null while the surface is not ready; the frame is then skipped
            // instead of failing.
            if (canvas == null) {
                 return;
            }

            drawMyStuff(canvas, lines);
            holder.unlockCanvasAndPost(canvas);        
	}

	private void drawMyStuff(final Canvas canvas, Vector<AREdgelDetector.ARLine> lines) {
		
		// CLEAR mode wipes the previous frame's lines back to full transparency, not to a colour.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		for (int i = 0; i < lines.size(); i ++) {
			AREdgelDetector.ARLine line = lines.elementAt(i);

			Paint lpaint = new Paint();
			lpaint.setARGB(0xff, line.r, line.g, line.b);
			lpaint.setStyle(Paint.Style.FILL);
			lpaint.setStrokeWidth(line.t);

			canvas.drawLine(line.x1 * scale_x, line.y1 * scale_y, line.x2 * scale_x, line.y2 * scale_y, lpaint);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // line coordinates come in video feed space, scale them to the surface
        scale_x = width / _VIDEOFEED_W;
        // For example, a 1280x720 surface gives scale_x 4 and scale_y 3.
        scale_y = height / _VIDEOFEED_H;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

}
