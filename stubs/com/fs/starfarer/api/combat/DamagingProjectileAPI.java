// Stand-in for the game's DamagingProjectileAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.ProjectileSpecAPI;

public interface DamagingProjectileAPI extends CombatEntityAPI {
    DamageAPI getDamage();
    float getDamageAmount();
    void setDamageAmount(float damage);
    DamageType getDamageType();
    float getEmpAmount();
    boolean didDamage();
    float getElapsed();
    float getMoveSpeed();
    boolean isFading();
    ShipAPI getSource();
    WeaponAPI getWeapon();
    ProjectileSpecAPI getProjectileSpec();
}
