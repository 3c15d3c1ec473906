// Stand-in for the game's FighterWingAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.FighterWingSpecAPI;
import com.fs.starfarer.api.loading.WingRole;

import java.util.List;

public interface FighterWingAPI {
    ShipAPI getLeader();
    boolean isLeader(ShipAPI ship);
    boolean isReturning(ShipAPI ship);
    void orderReturn(ShipAPI ship);
    List<ShipAPI> getWingMembers();
    ShipAPI getSourceShip();
    FighterLaunchBayAPI getSource();
    FighterWingSpecAPI getSpec();
    WingRole getRole();
    float getRange();
}
