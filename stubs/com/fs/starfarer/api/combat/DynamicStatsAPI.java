// Stand-in for the game's DynamicStatsAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

public interface DynamicStatsAPI {
    MutableStat getStat(String id);
}
