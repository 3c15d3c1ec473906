// Stand-in for the game's CombatEngineAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.combat.listeners.CombatListenerManagerAPI;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import java.awt.Color;
import java.util.List;
import java.util.Map;
import org.lwjgl.util.vector.Vector2f;

public interface CombatEngineAPI {
    List<ShipAPI> getShips();
    List<MissileAPI> getMissiles();
    List<DamagingProjectileAPI> getProjectiles();
    List<BeamAPI> getBeams();
    ShipAPI getPlayerShip();
    Map<String, Object> getCustomData();
    CombatListenerManagerAPI getListenerManager();
    CollisionGridAPI getAllObjectGrid();
    ViewportAPI getViewport();
    CombatUIAPI getCombatUI();
    MutableStat getTimeMult();
    boolean isPaused();
    boolean isCombatOver();
    boolean isEntityInPlay(CombatEntityAPI entity);
    float getTotalElapsedTime(boolean includePaused);
    float getElapsedInLastFrame();
    float getMapHeight();

    void addPlugin(EveryFrameCombatPlugin plugin);
    void removePlugin(EveryFrameCombatPlugin plugin);
    void addLayeredRenderingPlugin(CombatLayeredRenderingPlugin plugin);
    void addEntity(CombatEntityAPI entity);
    void removeEntity(CombatEntityAPI entity);
    ShipAPI createFXDrone(ShipVariantAPI variant);

    CombatEntityAPI spawnProjectile(ShipAPI ship, WeaponAPI weapon, String weaponId, Vector2f point, float angle, Vector2f shipVelocity);
    DamagingProjectileAPI spawnDamagingExplosion(DamagingExplosionSpec spec, ShipAPI source, Vector2f location);
    DamagingProjectileAPI spawnDamagingExplosion(DamagingExplosionSpec spec, ShipAPI source, Vector2f location, boolean canDamageSource);
    EmpArcEntityAPI spawnEmpArc(ShipAPI damageSource, Vector2f point, CombatEntityAPI pointAnchor, CombatEntityAPI empTargetEntity,
                                DamageType damageType, float damAmount, float empDamAmount, float maxRange, String impactSoundId,
                                float thickness, Color fringe, Color core);
    EmpArcEntityAPI spawnEmpArcVisual(Vector2f from, CombatEntityAPI fromAnchor, Vector2f to, CombatEntityAPI toAnchor,
                                      float thickness, Color fringe, Color core);

    void applyDamage(CombatEntityAPI entity, Vector2f point, float damageAmount, DamageType damageType, float empAmount,
                     boolean bypassShields, boolean dealsSoftFlux, Object source, boolean playSound);
    void applyDamage(Object damageModifierParam, CombatEntityAPI entity, Vector2f point, float damageAmount, DamageType damageType,
                     float empAmount, boolean bypassShields, boolean dealsSoftFlux, Object source, boolean playSound);
    void addFloatingDamageText(Vector2f loc, float damage, Color color, CombatEntityAPI attachedTo, CombatEntityAPI damageSource);
    void maintainStatusForPlayerShip(Object key, String spriteName, String title, String data, boolean isDebuff);
}
