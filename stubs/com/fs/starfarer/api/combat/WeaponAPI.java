// Stand-in for the game's WeaponAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.List;

public interface WeaponAPI {
    enum WeaponType { BALLISTIC, ENERGY, MISSILE }
    enum WeaponSize { SMALL, MEDIUM, LARGE }

    String getId();
    WeaponType getType();
    WeaponSize getSize();
    WeaponSpecAPI getSpec();
    void ensureClonedSpec();
    ShipAPI getShip();
    WeaponSlotAPI getSlot();
    Vector2f getLocation();
    Vector2f getFirePoint(int index);
    float getCurrAngle();
    void setCurrAngle(float angle);
    float getTurnRate();
    float getRange();
    float getProjectileSpeed();
    float getFluxCostToFire();
    DamageAPI getDamage();
    List<BeamAPI> getBeams();

    boolean isBeam();
    boolean isBurstBeam();
    float getBurstFireTimeRemaining();
    float distanceFromArc(Vector2f loc);
    void setGlowAmount(float glow, Color color);
    boolean isDecorative();
    boolean isDisabled();
    boolean isFiring();
    void disable();
    void repair();
    void setForceFireOneFrame(boolean force);
    void setForceNoFireOneFrame(boolean force);

    boolean usesAmmo();
    int getAmmo();
    void setAmmo(int ammo);
    int getMaxAmmo();
    AmmoTrackerAPI getAmmoTracker();
    float getCooldown();
    float getCooldownRemaining();

    SpriteAPI getSprite();
    AnimationAPI getAnimation();
}
