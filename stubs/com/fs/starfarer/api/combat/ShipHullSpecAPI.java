// Stand-in for the game's ShipHullSpecAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

public interface ShipHullSpecAPI {
    String getBaseHullId();
    String getHullName();
    String getHullNameWithDashClass();
    String getSpriteName();
    int getFleetPoints();
}
