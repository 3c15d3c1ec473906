// Stand-in for the game's StarSystemAPI: the members the mod calls.
package com.fs.starfarer.api.campaign;

import org.lwjgl.util.vector.Vector2f;

public interface StarSystemAPI extends LocationAPI {
    Vector2f getLocation();
    PlanetAPI getStar();
    void setBackgroundTextureFilename(String filename);
    SectorEntityToken initNonStarCenter();
    void setCenter(SectorEntityToken center);
    PlanetAPI addPlanet(String id, SectorEntityToken focus, String name, String type, float angle, float radius, float orbitRadius, float orbitDays);
    SectorEntityToken addCorona(SectorEntityToken star, float bandWidth, float windBurnLevel, float flareProbability, float crLossMult);
    void autogenerateHyperspaceJumpPoints();
    String getNameWithNoType();
    String getNameWithLowercaseTypeShort();
}
