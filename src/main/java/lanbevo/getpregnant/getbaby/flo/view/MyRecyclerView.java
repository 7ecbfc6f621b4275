/*
 * Scales both fling velocities by a settable factor before RecyclerView handles them, so flings
 * travel farther or shorter. The factor starts at 1.
 */
package lanbevo.getpregnant.getbaby.flo.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {

    private double speedScale = 1;

    public MyRecyclerView(Context context) {
        super(context);

    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {

        // The int cast truncates toward zero: velocity 1000 at scale 0.55 gives 550, and scale 0
        // passes zero.
        return super.fling((int) (velocityX * speedScale), (int) (velocityY * speedScale));
    }

    public void setSpeedScale(double speedScale) {
        this.speedScale = speedScale;
    }
}
