// Stand-in for the game's DamageAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

public interface DamageAPI {
    float getDamage();
    float getBaseDamage();
    DamageType getType();
    float getFluxComponent();
    boolean isSoftFlux();
    void setForceHardFlux(boolean forceHardFlux);
    float getDpsDuration();
    float computeDamageDealt(float elapsed);
    MutableStat getModifier();
    MutableShipStatsAPI getStats();
}
