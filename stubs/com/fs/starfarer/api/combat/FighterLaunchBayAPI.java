// Stand-in for the game's FighterLaunchBayAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface FighterLaunchBayAPI {
    Vector2f getLandingLocation(ShipAPI fighter);
    void land(ShipAPI fighter);
}
