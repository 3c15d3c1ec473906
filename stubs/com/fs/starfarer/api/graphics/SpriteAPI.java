// Stand-in for the game's SpriteAPI: the members the mod calls.
package com.fs.starfarer.api.graphics;

import java.awt.Color;

public interface SpriteAPI {
    float getWidth();
    float getHeight();
    void setSize(float width, float height);
    void setAngle(float angle);
    void setAlphaMult(float alphaMult);
    Color getColor();
    void setColor(Color color);
    void renderAtCenter(float x, float y);
}
