// Stand-in for the IndicatorView library: a small view drawing one dot per page, the current
// page's dot in the active colour and the others in the inactive colour (both given as colour
// resource ids).
package io.github.kshitij_jain.indicatorview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private int pageCount = 0;
    private int currentPage = 0;
    private int activeColor = 0xFF616161;
    private int inactiveColor = 0xFFBDBDBD;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        gap = 8 * density;
        paint.setStyle(Paint.Style.FILL);
    }

    public void setPageIndicators(int count) {
        pageCount = Math.max(0, count);
        if (currentPage >= pageCount)
            currentPage = 0;
        requestLayout();
        invalidate();
    }

    public void setActiveIndicatorColor(int colorRes) {
        activeColor = getContext().getColor(colorRes);
        invalidate();
    }

    public void setInactiveIndicatorColor(int colorRes) {
        inactiveColor = getContext().getColor(colorRes);
        invalidate();
    }

    public void setCurrentPage(int page) {
        if (page < 0 || page >= pageCount)
            return;
        currentPage = page;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dotsWidth = pageCount > 0 ? Math.round(pageCount * 2 * radius + (pageCount - 1) * gap) : 0;
        int width = getPaddingLeft() + getPaddingRight() + dotsWidth;
        int height = getPaddingTop() + getPaddingBottom() + Math.round(2 * radius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount == 0)
            return;
        float dotsWidth = pageCount * 2 * radius + (pageCount - 1) * gap;
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float x = getPaddingLeft() + (innerWidth - dotsWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? activeColor : inactiveColor);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
