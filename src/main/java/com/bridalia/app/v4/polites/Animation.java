package com.bridalia.app.v4.polites;

import com.polites.GestureImageView;

/**
 * An animation that can be applied to a view over a fixed or infinite time
 * interval.
 */
public interface Animation {

    /**
     * @param view The view to animate
     * @param dt   Delta time since the last update
     * @return If the animation should continue
     */
    public boolean update(GestureImageView view, long dt);

}
