/*
 * Runs a decaying fling. Each update moves the view by the current velocity over the elapsed time,
 * then shrinks both velocities by a constant factor. It stops once either velocity falls to the
 * threshold. Velocities must be set before the first update, and updates use them up, so each run
 * starts from fresh setter calls.
 */
package com.bridalia.app.v4.polites;

import com.polites.GestureImageView;

/**
 * The fling animation causes the view to continue motion in the direction the user had "thrown"
 * the view.
 */
public class FlingAnimation implements Animation {

    private FlingAnimationListener listener;
	private float velocityX;
	private float velocityY;
	private float factor = 0.95F;
	private float threshold = 10F;

	@Override
	public boolean update(GestureImageView view, long dt) {

		// dt is in milliseconds. For example, 1000 px/s over a 16 ms frame gives a 16 px move,
		// after which the velocity becomes 950 px/s.
		float time = ((float)dt/1000f);
		float dx = velocityX * time;
		float dy = velocityY * time;

		velocityX = velocityX * factor;
		velocityY = velocityY * factor;

		// The fling continues only while both axes stay above 10 px/s. Once either drops to 10 or
		// below, the listener gets onComplete after the final onMove, and update returns false.
		boolean complete = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;
		
		if(listener != null) {
            listener.onMove(dx, dy);
            if(!complete) {
                listener.onComplete();
            }
        }
		
		return complete;
	}
	
	/**
	 * Initial velocity in pixels per second
	 * @param velocityX X velocity in pixels/sec
	 */
	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}
	
	/**
	 * Initial velocity in pixels per second
	 * @param velocityY Y velocity in pixels/sec
	 */
	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}
	
	/**
	 * Sets the rate that the animation's velocity will decay.
	 * Default is 0.95f. Smaller values will cause the
	 * animation to end sooner, and larger value will cause
	 * the animation to end later.
	 * @param factor Animation velocity scale factor
	 */
	public void setFactor(float factor) {
		this.factor = factor;
	}

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }

}
