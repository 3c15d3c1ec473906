// Stand-in for the game's CombatEngineLayers: the layers the mod names.
package com.fs.starfarer.api.combat;

/**
 * The game's enum has many more layers than these five.
 */
public enum CombatEngineLayers { BELOW_SHIPS_LAYER, ABOVE_SHIPS_LAYER, ABOVE_SHIPS_AND_MISSILES_LAYER, ABOVE_PARTICLES_LOWER, ABOVE_PARTICLES }
