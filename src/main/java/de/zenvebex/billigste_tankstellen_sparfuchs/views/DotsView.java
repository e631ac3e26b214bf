/*
 * Draws seven primary-coloured dots spaced evenly on a circle around the view centre. One progress
 * value, animatable through a Property, pushes them outwards while shrinking them. onDraw derives
 * every position and size from that value alone, so the setter only stores it and invalidates.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

/**
 * Dots of the like burst: with progress from 0 to 1 they fly out from the centre and shrink, so
 * nothing is drawn at 0 or 1.
 */
public class DotsView extends View {

    /**
     * The dots sit 2π/7 apart around the centre.
     */
    private static final int DOTS_COUNT = 7;

    public static final Property<DotsView, Float> dotsProgressProperty = new Property<DotsView, Float>(Float.class, "dotsProgress") {
        @Override
        public Float get(DotsView view) {
            return view.currentProgress;
        }

        @Override
        public void set(DotsView view, Float value) {
            view.setCurrentProgress(value);
        }
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float currentProgress;

    public DotsView(Context context) {
        super(context);
        init();
    }

    public DotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.material_primary));
    }

    public void setCurrentProgress(float progress) {
        currentProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At 0 every dot would sit on the centre, and at 1 its radius is 0, so the open range 0 to
        // 1 is the only one that draws.
        if (currentProgress <= 0 || currentProgress >= 1) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        // The dot radius falls from an eighth of maxRadius to 0 as progress rises.
        float dotRadius = maxRadius / 8f * (1 - currentProgress);
        // The travel distance reaches 7/8 of maxRadius. With maxRadius 80 and progress 0.5, the
        // dot radius is 5 and the distance 35, so the dot's outer edge at 40 stays well inside the
        // view.
        float distance = (maxRadius - maxRadius / 8f) * currentProgress;
        for (int i = 0; i < DOTS_COUNT; i++) {
            // Dot 0 starts right of the centre; canvas y grows downwards, so growing angles run
            // clockwise.
            double angle = 2 * Math.PI * i / DOTS_COUNT;
            float x = getWidth() / 2f + (float) (distance * Math.cos(angle));
            float y = getHeight() / 2f + (float) (distance * Math.sin(angle));
            canvas.drawCircle(x, y, dotRadius, paint);
        }
    }
}
