// Stand-in for the game's PlanetAPI: the members the mod calls.
package com.fs.starfarer.api.campaign;

public interface PlanetAPI extends SectorEntityToken {
    boolean isNormalStar();
    boolean hasCondition(String id);
}
