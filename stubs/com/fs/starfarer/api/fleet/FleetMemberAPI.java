// Stand-in for the game's FleetMemberAPI: the members the mod calls.
package com.fs.starfarer.api.fleet;

public interface FleetMemberAPI {
    String getId();
    String getShipName();
    int getFleetPointCost();
    float getDeploymentPointsCost();
}
