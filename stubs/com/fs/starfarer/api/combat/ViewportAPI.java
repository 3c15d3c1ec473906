// Stand-in for the game's ViewportAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface ViewportAPI {
    Vector2f getCenter();
    void setCenter(Vector2f center);
    float getViewMult();
    void setViewMult(float viewMult);
    boolean isExternalControl();
    void setExternalControl(boolean externalControl);
    float getAlphaMult();
}
