// Stand-in for the game's GuidedMissileAI: the member the mod calls.
package com.fs.starfarer.api.combat;

public interface GuidedMissileAI {
    CombatEntityAPI getTarget();
}
