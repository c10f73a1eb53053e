/*
 * Callback receiving each per-step displacement of a fling, then an end signal.
 */
package com.bridalia.app.v4.polites;

public interface FlingAnimationListener {

    public void onMove(float dx, float dy);

    public void onComplete();

}
