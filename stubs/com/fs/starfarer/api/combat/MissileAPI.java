// Stand-in for the game's MissileAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.ProjectileSpecAPI;

public interface MissileAPI extends DamagingProjectileAPI {
    MissileAIPlugin getAI();
    ProjectileSpecAPI getSpec();
    void explode();
    boolean isFlare();
    boolean isDecoyFlare();
    boolean isFizzling();
    boolean isGuided();
    void setSpriteAlphaOverride(float alpha);
}
