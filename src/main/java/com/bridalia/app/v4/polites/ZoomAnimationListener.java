/*
 * Callback receiving each zoom scale with its origin point, then an end signal.
 */
package com.bridalia.app.v4.polites;

public interface ZoomAnimationListener {

    public void onZoom(float scale, float originX, float originY);

    public void onComplete();

}
