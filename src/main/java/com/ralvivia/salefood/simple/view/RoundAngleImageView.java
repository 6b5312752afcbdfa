/*
 * An ImageView that clips its drawing to a rounded rectangle the size of the view, with a fixed
 * corner radius.
 */
package com.ralvivia.salefood.simple.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 圆角图片(头像)：绘制时把图片裁成圆角矩形。
 */
public class RoundAngleImageView extends ImageView {
    /**
     * The corner radius in pixels, converted from 8dp, so it is 16px at a display density of 2.0.
     */
    private float radius;
    private Path path = new Path();
    private RectF rect = new RectF();

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw so the clip follows the view's current size.
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // save and restore limit the clip to this view's own drawing on the shared canvas.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
