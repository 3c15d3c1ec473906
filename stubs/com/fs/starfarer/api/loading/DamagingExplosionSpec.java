// Stand-in for the game's DamagingExplosionSpec: the explosion parameters the mod builds and the engine reads.
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageType;
import java.awt.Color;

public class DamagingExplosionSpec {
    private final float radius, coreRadius, maxDamage, minDamage;
    private final CollisionClass collisionClass;
    private DamageType damageType = DamageType.HIGH_EXPLOSIVE;
    private boolean useDetailedExplosion;
    private String soundSetId;

    public DamagingExplosionSpec(float durationSeconds, float radius, float coreRadius, float maxDamage, float minDamage,
                                 CollisionClass collisionClass, CollisionClass collisionClassByFighter,
                                 float particleSizeMin, float particleSizeRange, float particleDuration, int particleCount,
                                 Color particleColor, Color explosionColor) {
        // Duration, fighter collision class, particle settings and colours are dropped in this
        // stub, while the game's spec keeps them for the explosion.
        this.radius = radius;
        this.coreRadius = coreRadius;
        this.maxDamage = maxDamage;
        this.minDamage = minDamage;
        this.collisionClass = collisionClass;
    }

    public float getRadius() { return radius; }
    public float getCoreRadius() { return coreRadius; }
    public float getMaxDamage() { return maxDamage; }
    public float getMinDamage() { return minDamage; }
    public CollisionClass getCollisionClass() { return collisionClass; }
    public DamageType getDamageType() { return damageType; }
    public void setDamageType(DamageType damageType) { this.damageType = damageType; }
    public void setUseDetailedExplosion(boolean useDetailedExplosion) { this.useDetailedExplosion = useDetailedExplosion; }
    public void setSoundSetId(String soundSetId) { this.soundSetId = soundSetId; }
}
