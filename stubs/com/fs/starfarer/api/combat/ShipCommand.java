// Stand-in for the game's ShipCommand: the commands the mod gives or blocks.
package com.fs.starfarer.api.combat;

/**
 * The game's ShipCommand has more commands, such as DECELERATE and VENT_FLUX.
 */
public enum ShipCommand {
    ACCELERATE, ACCELERATE_BACKWARDS, TURN_LEFT, TURN_RIGHT, STRAFE_LEFT, STRAFE_RIGHT,
    FIRE, USE_SYSTEM, TOGGLE_SHIELD_OR_PHASE_CLOAK
}
