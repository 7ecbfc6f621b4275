/*
 * Animates an integer (x, y) position over time in one of two modes. startScroll moves by a fixed
 * offset over a given duration, easing through the supplied interpolator or a built-in
 * viscous-fluid curve. fling derives a duration and a travel distance from the starting velocity,
 * clamps the target to bounds, and follows a precomputed deceleration spline. After either call,
 * the caller invokes update each frame and reads getCurrY until isFinished is true. Both modes
 * share the start, final, startTime and duration fields, so starting one replaces the other.
 */
package lanbevo.getpregnant.getbaby.flo.view.picker.numberpicker;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class FlingScroller {
    /**
     * Maps normalised time in steps of 0.01 to the fraction of fling distance covered; it is
     * filled in the static block below.
     */
    private static final float SPLINE_POSITION[] = new float[101];
    private static float START_TENSION = 0.4f;
    private static float END_TENSION = 1.0f - START_TENSION;
    private static float NB_SAMPLES = 100.0f;
    /**
     * About 2.73; it is the exponent shared by the fling duration and distance formulas.
     */
    private static float DECELERATION_RATE = (float) (Math.log(0.75d) / Math.log(0.9d));
    private static float INFLEXION = 800.0f;
    private static float GRAVITY = 386.0878f;

    static {
        // x_min is not reset for each sample, so each bisection starts its lower bound at the
        // previous sample's solution.
        float x_min = 0.0f;
        for (int i = 0; i <= 100; i++) {
            float alpha = (float) i / NB_SAMPLES;

            float x_max = 1.0f;
            float x, tx, coef;
            // Bisection finds the curve parameter x whose time coordinate tx is within 1e-5 of
            // alpha. The stored value coef + x^3 is the distance coordinate at that same x.
            while (true) {
                x = x_min + (x_max - x_min) / 2.0f;
                coef = 3.0f * x * (1.0f - x);
                tx = coef * ((1.0f - x) * START_TENSION + x * END_TENSION) + x * x * x;
                if (Math.abs(tx - alpha) < 1E-5) break;
                if (tx > alpha) x_max = x;
                else x_min = x;
            }
            SPLINE_POSITION[i] = coef + x * x * x;
        }
        // Forcing the last sample to exactly 1 makes the spline end on the full distance.
        SPLINE_POSITION[100] = 1.0f;

        // This controls the viscous fluid effect (how much of it)
        VISCOUS_FLUID_SCALE = 8.0f;

        // must be set to 1.0 (used in viscousFluid())
        VISCOUS_FLUID_NORMALIZE = 1.0f;
        // normalize so that viscousFluid(1.0f) is 1.0f
        VISCOUS_FLUID_NORMALIZE = 1.0f / viscousFluid(1.0f);
    }

    private static float VISCOUS_FLUID_SCALE;
    private static float VISCOUS_FLUID_NORMALIZE;
    private Interpolator interpolator;
    private int mode;

    private int startX;
    private int startY;
    private int finalX;
    private int finalY;

    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    private int currX;
    private int currY;
    private long startTime;
    private int duration;
    private float deltaX;
    private float deltaY;
    private boolean finished;
    private boolean flywheel;

    private float velocity;
    private float durationReciprocal;
    /**
     * Android density times 160 gives the display's dots per inch, which scales the deceleration
     * into pixels.
     */
    private final float physicalCoef;
    /**
     * After the constructor this holds the deceleration from getSplineDeceleration, not the raw
     * friction.
     */
    private float flingFriction = ViewConfiguration.getScrollFriction();
    private static final int DEFAULT_MODE = 0;
    private static final int FLING_MODE = 1;

    public FlingScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, true);
    }

    public FlingScroller(Context context, Interpolator interpolator, boolean flywheel) {
        finished = true;
        this.interpolator = interpolator;
        physicalCoef = context.getResources().getDisplayMetrics().density * 160.0f;
        flingFriction = getSplineDeceleration(flingFriction);
        this.flywheel = flywheel;
    }

    private float getSplineDeceleration(float friction) {
        return physicalCoef * GRAVITY * friction;
    }

    public float getCurrentVelocity() {
        // Subtracts half the deceleration times the elapsed seconds (milliseconds / 1000) from the
        // fling's starting speed.
        return velocity - (flingFriction * (float) timePassed()) / 2000.0f;
    }

    public final int getCurrY() {
        return currY;
    }

    public final int getFinalY() {
        return finalY;
    }

    public final int getStartY() {
        return startY;
    }

    public final boolean isFinished() {
        return finished;
    }

    public int timePassed() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
    }

    /**
     * Inputs are scaled by 8. Scaled values below 1 follow x - (1 - e^-x), and larger ones rise
     * from 1/e towards 1. For input 1 the scaled value 8 gives 1 - e^-7, about 0.9991, then about
     * 0.9994 after blending; VISCOUS_FLUID_NORMALIZE divides that back to exactly 1.
     */
    static float viscousFluid(float x) {
        x *= VISCOUS_FLUID_SCALE;
        if (x < 1.0f) {
            x -= (1.0f - (float) Math.exp(-x));
        } else {
            float start = 0.36787945f; // 1/e
            x = 1.0f - (float) Math.exp(1.0f - x);
            x = start + x * (1.0f - start);
        }
        return x * VISCOUS_FLUID_NORMALIZE;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Returns false only when already finished; the call that reaches the end still returns true.
     */
    public boolean update() {
        if (finished) {
            return false;
        }
        int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
        // Once the duration has passed, the position snaps to the target whatever the mode.
        if (timePassed < duration) {
            float distanceCoef;
            switch (mode) {
                case DEFAULT_MODE:
                    float timeCoef = timePassed * durationReciprocal;
                    if (interpolator == null)
                        distanceCoef = viscousFluid(timeCoef);
                    else
                        distanceCoef = interpolator.getInterpolation(timeCoef);
                    currX = startX + Math.round(distanceCoef * deltaX);
                    currY = startY + Math.round(distanceCoef * deltaY);
                    break;
                case FLING_MODE:
                    // Interpolate linearly between the two nearest spline samples
                    float elapsed = (float) timePassed / duration;
                    // With a 500 ms duration and 123 ms elapsed, elapsed is 0.246, index is 24, t
                    // is 0.006, and the result lies 60% of the way from sample 24 to sample 25.
                    int index = (int) (NB_SAMPLES * elapsed);
                    float timeCurrent = index / NB_SAMPLES;
                    float timeEnd = (index + 1) / NB_SAMPLES;
                    float distanceCurrent = SPLINE_POSITION[index];
                    float distanceEnd = SPLINE_POSITION[index + 1];
                    float t = elapsed - timeCurrent;
                    distanceCoef = distanceCurrent + (t / (timeEnd - timeCurrent)) * (distanceEnd - distanceCurrent);
                    currX = startX + Math.round(distanceCoef * (finalX - startX));
                    // Pin to minX <= currX <= maxX
                    currX = Math.min(currX, maxX);
                    currX = Math.max(currX, minX);

                    currY = startY + Math.round(distanceCoef * (finalY - startY));
                    // Pin to minY <= currY <= maxY
                    currY = Math.min(currY, maxY);
                    currY = Math.max(currY, minY);

                    // Ends the fling early when the clamped position already equals the target.
                    if (currX == finalX && currY == finalY) finished = true;
                    break;
            }
        } else {
            currX = finalX;
            currY = finalY;
            finished = true;
        }
        return true;
    }

    /**
     * update moves from (startX, startY) by (dx, dy), reaching it after duration milliseconds.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mode = DEFAULT_MODE;
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        finalX = startX + dx;
        finalY = startY + dy;
        deltaX = dx;
        deltaY = dy;
        durationReciprocal = 1.0f / this.duration;
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        // When a flywheel fling is still running, its current speed is projected onto its
        // direction of travel. That speed is added to the new velocity only when both component
        // signs match.
        if (flywheel && !finished) {
            float oldVel = getCurrentVelocity();
            float dx = (float) (finalX - this.startX);
            float dy = (float) (finalY - this.startY);
            float division = (float) Math.sqrt((double) (dx * dx + dy * dy));
            float dxNorm = dx / division;
            float dyNorm = dy / division;
            float oldVelocityX = dxNorm * oldVel;
            float oldVelocityY = dyNorm * oldVel;
            if (Math.signum((float) velocityX) == Math.signum(oldVelocityX) && Math.signum((float) velocityY) == Math.signum(oldVelocityY)) {
                velocityX += oldVelocityX;
                velocityY += oldVelocityY;
            }
        }
        mode = FLING_MODE;
        finished = false;
        velocity = (float) Math.sqrt((double) (velocityX * velocityX + velocityY * velocityY));
        // For a velocity of 4000 px/s, 0.4 * 4000 / 800 = 2, and ln 2 / 1.73 is about 0.40, so the
        // duration is about 1000 * e^0.40, or roughly 1493 ms.
        duration = (int) (1000.0D * Math.exp(Math.log((double) ((START_TENSION * velocity) / INFLEXION)) / (DECELERATION_RATE - 1.0D)));
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        // The coefficients split the total distance along the velocity direction; zero velocity
        // falls back to 1 on both axes.
        float coeffX = velocity == 0.0F ? 1.0F : (float) velocityX / velocity;
        float coeffY = velocity == 0.0F ? 1.0F : (float) velocityY / velocity;
        // With the same ratio of 2 this is 800 * 2^(2.73 / 1.73), about 2388 pixels, truncated to
        // a whole number.
        float totalDistance = (int) (INFLEXION * Math.exp(DECELERATION_RATE / (DECELERATION_RATE - 1.0D) * Math.log((double) ((START_TENSION * velocity) / INFLEXION))));
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        // Clamping the target keeps every frame within the bounds, since update also pins against
        // them.
        finalX = startX + Math.round(totalDistance * coeffX);
        finalX = Math.min(finalX, this.maxX);
        finalX = Math.max(finalX, this.minX);
        finalY = startY + Math.round(totalDistance * coeffY);
        finalY = Math.min(finalY, this.maxY);
        finalY = Math.max(finalY, this.minY);
    }
}
