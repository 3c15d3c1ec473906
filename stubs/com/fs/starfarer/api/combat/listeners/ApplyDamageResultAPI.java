// Stand-in for the game's ApplyDamageResultAPI: the members the mod reads.
package com.fs.starfarer.api.combat.listeners;

public interface ApplyDamageResultAPI {
    float getDamageToShields();
    float getTotalDamageToArmor();
    float getDamageToHull();
}
