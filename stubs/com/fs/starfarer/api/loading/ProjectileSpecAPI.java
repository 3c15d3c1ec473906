// Stand-in for the game's ProjectileSpecAPI: the members the mod calls.
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.OnHitEffectPlugin;

public interface ProjectileSpecAPI {
    float getWidth();
    OnHitEffectPlugin getOnHitEffect();
    String getTypeString();
}
