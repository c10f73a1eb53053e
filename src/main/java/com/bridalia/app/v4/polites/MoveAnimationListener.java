/*
 * Single-method callback receiving an incremental x and y displacement per step.
 */
package com.bridalia.app.v4.polites;

public interface MoveAnimationListener {

    public void onMove(float dx, float dy);

}
