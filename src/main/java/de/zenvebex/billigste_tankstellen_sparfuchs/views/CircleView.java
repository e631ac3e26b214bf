/*
 * Draws one accent-coloured ring centred in the view, with both radii given as fractions of half
 * the shorter side. Two animatable Property objects write the fractions through setters that
 * invalidate the view. onDraw turns the pair into a single stroked circle, so either progress may
 * change at any time and in any order.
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
 * Circle of the like burst: the outer progress grows a filled circle, the inner progress hollows
 * it out from the centre, so at 1/1 nothing is left. Progress values run from 0 to 1.
 */
public class CircleView extends View {

    /**
     * Property that an ObjectAnimator can drive by this name. get reads the field directly, while
     * set goes through the setter so that every animation frame also schedules a redraw.
     */
    public static final Property<CircleView, Float> innerCircleProgressProperty = new Property<CircleView, Float>(Float.class, "innerCircleRadiusProgress") {
        @Override
        public Float get(CircleView view) {
            return view.innerCircleRadiusProgress;
        }

        @Override
        public void set(CircleView view, Float value) {
            view.setInnerCircleRadiusProgress(value);
        }
    };

    public static final Property<CircleView, Float> outerCircleProgressProperty = new Property<CircleView, Float>(Float.class, "outerCircleRadiusProgress") {
        @Override
        public Float get(CircleView view) {
            return view.outerCircleRadiusProgress;
        }

        @Override
        public void set(CircleView view, Float value) {
            view.setOuterCircleRadiusProgress(value);
        }
    };

    /**
     * Stroke style is kept for the whole life of the view: the ring is a circle outline whose
     * stroke width is the band between the two radii.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float innerCircleRadiusProgress;
    private float outerCircleRadiusProgress;

    public CircleView(Context context) {
        super(context);
        init();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        // The colour is read from resources once, in both constructors, and never changes
        // afterwards.
        paint.setColor(getResources().getColor(R.color.material_app_accent));
    }

    public void setInnerCircleRadiusProgress(float progress) {
        innerCircleRadiusProgress = progress;
        invalidate();
    }

    public void setOuterCircleRadiusProgress(float progress) {
        outerCircleRadiusProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the shorter side, so the ring fits in both directions; a 200 by 100 view gives 50.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        float outer = outerCircleRadiusProgress * maxRadius;
        float inner = innerCircleRadiusProgress * maxRadius;
        // The part between the two radii is drawn as one ring.
        if (outer > inner) {
            // The guard skips drawing when the radii are equal or crossed; Android paints a stroke
            // width of 0 as a hairline, so without it an empty ring would still show a thin line.
            paint.setStrokeWidth(outer - inner);
            // A stroke is centred on its radius, so using the midpoint radius puts the band
            // exactly between inner and outer; outer 0.8 and inner 0.4 on a radius of 50 give 40
            // and 20, so a stroke of 20 at radius 30 covers 20 to 40.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (outer + inner) / 2f, paint);
        }
    }
}
