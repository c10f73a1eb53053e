/*
 * Callback receiving a view's position, scale and touch coordinates as floats.
 */
package com.bridalia.app.v4.polites;

public interface GestureImageViewListener {

    public void onPosition(float posX, float posY);

    public void onScale(float scale);

    public void onTouch(float posX, float posY);

}
