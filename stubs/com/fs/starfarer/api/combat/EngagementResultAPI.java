// Stand-in for the game's EngagementResultAPI: the type the mod receives after a battle.
package com.fs.starfarer.api.combat;

/**
 * Empty here, while the game's interface has members such as didPlayerWin.
 */
public interface EngagementResultAPI {
}
