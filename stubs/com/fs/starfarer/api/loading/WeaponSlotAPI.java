// Stand-in for the game's WeaponSlotAPI: the members the mod calls.
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;

public interface WeaponSlotAPI {
    String getId();
    WeaponType getWeaponType();
    boolean isHardpoint();
    float getAngle();
}
