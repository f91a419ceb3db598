package hu.raldavo.meteora;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The overlay time slider. It draws the label that MetDroidActivity.getSeekBarTextData gives
 * (the shown time, or a day name) centred on its thumb, kept inside the view. The shadow is
 * drawn in the opposite colour (black under white text, white under black text) so the label
 * stays readable. Nothing is drawn until setMDA is called.
 */
public class SeekBarWithThumb extends SeekBar {
	MetDroidActivity mda = null;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SeekBarWithThumb(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(getResources().getDimension(R.dimen.seekbar_thumb_text_size));
		textPaint.setFakeBoldText(true);
	}

	void setMDA(MetDroidActivity mda) {
		this.mda = mda;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mda == null) return;
		SeekBarTextData td = mda.getSeekBarTextData();
		if (td == null || td.text == null) return;

		// The thumb is drawn translated by the left padding minus the thumb offset.
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		Drawable thumb = getThumb();
		if (thumb != null) {
			Rect b = thumb.getBounds();
			cx = getPaddingLeft() - getThumbOffset() + b.exactCenterX();
			cy = getPaddingTop() + b.exactCenterY();
		}
		float half = textPaint.measureText(td.text) / 2f;
		if (cx - half < 0) cx = half;
		if (cx + half > getWidth()) cx = getWidth() - half;

		textPaint.setColor(td.textcolor);
		textPaint.setAlpha((int) (td.alpha * 255));
		textPaint.setShadowLayer(td.shadowradius, 0, 0, td.textcolor == Color.WHITE ? Color.BLACK : Color.WHITE);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		canvas.drawText(td.text, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
	}
}
