// Stand-in for the game's ShipEngineControllerAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

public interface ShipEngineControllerAPI {
    void forceFlameout();
    void forceShowAccelerating();
}
