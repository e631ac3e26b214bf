/*
 * Draws a star toggle that animates when it is switched on. Construction inflates a layout holding
 * the star image, a dots view and a circle view, and registers the view as its own click listener.
 * onTouchEvent shrinks the star while it is pressed and calls performClick when the finger is
 * released inside the bounds. onClick flips the liked state through setIsChecked and, on Lollipop
 * and later, plays a burst animation when the new state is liked. Callers can also use
 * setIsChecked directly to set the state and icon without animation.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

public class LikeButtonView extends FrameLayout implements View.OnClickListener {

    /**
     * These interpolators keep no per-animation state, so one static instance of each is shared by
     * every button and every animator.
     */
    private static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private static final AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Tension 4 makes the star's scale overshoot past 1 before it settles.
     */
    private static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator(4);

    ImageView starImage;
    DotsView dotsView;
    CircleView circleView;

    private boolean liked;

    /**
     * Holds the running like animation, so that a new click can cancel it before building the next
     * one.
     */
    private AnimatorSet likeAnimator;

    public LikeButtonView(Context context) {
        super(context);
        initView();
    }

    public LikeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LikeButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LikeButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * The layout is inflated with attachToRoot true, so its children become children of this
     * FrameLayout and the findViewById calls below find them here.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_like_button, this, true);
        starImage = (ImageView) findViewById(R.id.ivStar);
        dotsView = (DotsView) findViewById(R.id.vDotsView);
        circleView = (CircleView) findViewById(R.id.vCircle);
        setOnClickListener(this);
    }

    public boolean isLiked() {
        return liked;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // The state and icon flip on every click at any API level; only the animation below is
        // limited to Lollipop and later.
        setIsChecked(!isLiked());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;


        // Cancelling fires the listener added below, which clears the circle and dots and sets the
        // star back to full size, so a quick second click never leaves a half-finished burst.
        if (likeAnimator != null)
            likeAnimator.cancel();

        // Unliking plays no animation: the cancel above and the icon swap are the only changes.
        if (liked) {

            // Stops any press-scale animation from onTouchEvent, so it can't overwrite the scale
            // reset to 0 on the next lines.
            starImage.animate().cancel();
            starImage.setScaleX(0);
            starImage.setScaleY(0);
            circleView.setInnerCircleRadiusProgress(0);
            circleView.setOuterCircleRadiusProgress(0);
            dotsView.setCurrentProgress(0);

            // Timeline in ms: outer circle 0 to 250, inner circle 200 to 400, star 250 to 600,
            // dots 50 to 950, so the whole set ends after 950 ms.
            likeAnimator = new AnimatorSet();

            ObjectAnimator outerCircleAnimator = ObjectAnimator.ofFloat(circleView, CircleView.outerCircleProgressProperty, 0.1f, 1f);
            outerCircleAnimator.setDuration(250);
            outerCircleAnimator.setInterpolator(decelerateInterpolator);

            ObjectAnimator innerCircleAnimator = ObjectAnimator.ofFloat(circleView, CircleView.innerCircleProgressProperty, 0.1f, 1f);
            innerCircleAnimator.setDuration(200);
            innerCircleAnimator.setStartDelay(200);
            innerCircleAnimator.setInterpolator(decelerateInterpolator);

            // X and Y share the same range, delay and interpolator, so the star grows evenly
            // without distortion.
            ObjectAnimator starScaleYAnimator = ObjectAnimator.ofFloat(starImage, ImageView.SCALE_Y, 0.2f, 1f);
            starScaleYAnimator.setDuration(350);
            starScaleYAnimator.setStartDelay(250);
            starScaleYAnimator.setInterpolator(overshootInterpolator);

            ObjectAnimator starScaleXAnimator = ObjectAnimator.ofFloat(starImage, ImageView.SCALE_X, 0.2f, 1f);
            starScaleXAnimator.setDuration(350);
            starScaleXAnimator.setStartDelay(250);
            starScaleXAnimator.setInterpolator(overshootInterpolator);

            ObjectAnimator dotsAnimator = ObjectAnimator.ofFloat(dotsView, DotsView.dotsProgressProperty, 0, 1f);
            dotsAnimator.setDuration(900);
            dotsAnimator.setStartDelay(50);
            dotsAnimator.setInterpolator(accelerateDecelerateInterpolator);

            likeAnimator.playTogether(
                    outerCircleAnimator,
                    innerCircleAnimator,
                    starScaleYAnimator,
                    starScaleXAnimator,
                    dotsAnimator
            );
            likeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    circleView.setInnerCircleRadiusProgress(0);
                    circleView.setOuterCircleRadiusProgress(0);
                    dotsView.setCurrentProgress(0);
                    starImage.setScaleX(1);
                    starImage.setScaleY(1);
                }
            });
            likeAnimator.start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Press feedback: the star shrinks to 70% over 150 ms, and UP or CANCEL grows it
                // back to full size.
                starImage.animate().scaleX(0.7f).scaleY(0.7f).setDuration(150).setInterpolator(decelerateInterpolator);
                setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // The strict comparisons count the exact edge as outside. Leaving the bounds
                // clears pressed, so lifting there won't click; moving back in sets pressed again.
                boolean isInside = (x > 0 && x < getWidth() && y > 0 && y < getHeight());
                if (isPressed() != isInside) {
                    setPressed(isInside);
                }
                break;
            case MotionEvent.ACTION_UP:
                starImage.animate().scaleX(1).scaleY(1).setInterpolator(decelerateInterpolator);
                // Only a release while still pressed counts as a click; performClick runs the
                // registered click listener, which is onClick here unless a caller replaces it.
                if (isPressed()) {
                    performClick();
                    setPressed(false);
                }
                break;
            // A cancelled gesture restores the star and drops the pressed state without clicking.
            case MotionEvent.ACTION_CANCEL:
                starImage.animate().scaleX(1).scaleY(1).setInterpolator(decelerateInterpolator);
                if (isPressed()) {
                    setPressed(false);
                }
                break;
        }
        // Returning true for every event keeps the whole gesture coming to this view, so MOVE and
        // UP arrive after DOWN.
        return true;
    }

    /**
     * Sets only the state and icon, with no animation; callers use it to show a saved state, and
     * onClick uses it for the toggle.
     */
    public void setIsChecked(boolean isChecked) {
        this.liked = isChecked;
        starImage.setImageResource(isChecked ? R.drawable.ic_action_ic_star_rate_on : R.drawable.ic_star_border_black_24dp);
    }
}
