// Stand-in for the game's CollisionClass: the classes the mod names.
package com.fs.starfarer.api.combat;

/**
 * The game's CollisionClass has more values, such as ASTEROID, so values() here is shorter.
 */
public enum CollisionClass { NONE, SHIP, FIGHTER, PROJECTILE_FF, PROJECTILE_NO_FF, PROJECTILE_FIGHTER, MISSILE_FF, MISSILE_NO_FF }
