// Stand-in for the game's MissileAIPlugin: the missile AI type the mod reads from a missile.
package com.fs.starfarer.api.combat;

/**
 * Empty here, while the game's interface declares advance(float).
 */
public interface MissileAIPlugin {
}
