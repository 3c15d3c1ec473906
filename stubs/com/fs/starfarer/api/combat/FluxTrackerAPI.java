// Stand-in for the game's FluxTrackerAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

public interface FluxTrackerAPI {
    float getMaxFlux();
    float getHardFlux();
    float getFluxLevel();
    void increaseFlux(float amount, boolean hardFlux);
    void decreaseFlux(float amount);
    boolean isOverloaded();
    boolean isOverloadedOrVenting();
    float getOverloadTimeRemaining();
    float getTimeToVent();
}
