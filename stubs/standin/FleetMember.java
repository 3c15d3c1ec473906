// Stand-in game's fleet member (FleetMemberAPI): name and point costs.
package standin;

import com.fs.starfarer.api.fleet.FleetMemberAPI;

public class FleetMember implements FleetMemberAPI {
    private static int count;
    public String id = "member_" + (++count), shipName;
    public int fleetPointCost;
    public float deploymentPointsCost;

    public FleetMember(String shipName, int fleetPointCost, float deploymentPointsCost) {
        this.shipName = shipName;
        this.fleetPointCost = fleetPointCost;
        this.deploymentPointsCost = deploymentPointsCost;
    }

    public String getId() { return id; }
    public String getShipName() { return shipName; }
    public int getFleetPointCost() { return fleetPointCost; }
    public float getDeploymentPointsCost() { return deploymentPointsCost; }
}
