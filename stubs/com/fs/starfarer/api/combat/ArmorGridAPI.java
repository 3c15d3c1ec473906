// Stand-in for the game's ArmorGridAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface ArmorGridAPI {
    float[][] getGrid();
    float getArmorValue(int cellX, int cellY);
    void setArmorValue(int cellX, int cellY, float value);
    int[] getCellAtLocation(Vector2f loc);
}
