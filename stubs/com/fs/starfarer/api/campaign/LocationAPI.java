// Stand-in for the game's LocationAPI: the members the mod calls.
package com.fs.starfarer.api.campaign;

import java.util.List;

public interface LocationAPI {
    List<PlanetAPI> getPlanets();
    boolean hasTag(String tag);
    boolean isCurrentLocation();
}
