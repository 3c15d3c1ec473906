// Stand-in for the game's PositionAPI: the members the mod calls.
package com.fs.starfarer.api.ui;

public interface PositionAPI {
    float getX();
    float getY();
    float getWidth();
    float getHeight();
    float getCenterX();
    float getCenterY();
    PositionAPI inTL(float xPad, float yPad);
}
