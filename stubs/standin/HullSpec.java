// Stand-in game's hull spec (ShipHullSpecAPI): names, size and the base values a ship starts from.
package standin;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;

public class HullSpec implements ShipHullSpecAPI {
    /**
     * Every hull here is a cruiser with the same fixed values, whereas the game reads each hull's
     * size, designation and stats from its ship data.
     */
    public String hullId, baseHullId, hullName, designation = "Cruiser", spriteName;
    public HullSize hullSize = HullSize.CRUISER;
    public int fleetPoints = 10;
    public float hitpoints = 5000f, armorRating = 500f, fluxCapacity = 5000f, fluxDissipation = 300f,
            maxSpeed = 100f, acceleration = 100f, deceleration = 100f, maxTurnRate = 30f, turnAcceleration = 60f,
            collisionRadius = 100f, shieldRadius = 110f, shieldArc = 180f;

    public HullSpec(String hullId) {
        this.hullId = this.baseHullId = this.hullName = hullId;
        this.spriteName = "graphics/ships/" + hullId + ".png";
    }

    public String getBaseHullId() { return baseHullId; }
    public String getHullName() { return hullName; }
    public String getHullNameWithDashClass() { return hullName + " - " + designation; }
    public String getSpriteName() { return spriteName; }
    public int getFleetPoints() { return fleetPoints; }
}
