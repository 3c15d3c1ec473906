// Stand-in for the game's ShipSystemAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

public interface ShipSystemAPI {
    boolean isOn();
    boolean isCoolingDown();
    boolean isOutOfAmmo();
    float getChargeUpDur();
    float getCooldownRemaining();
    boolean canBeActivated();
    float getEffectLevel();
    int getAmmo();
    void setAmmo(int ammo);
}
