// Stand-in for the game's DerelictShipEntityPlugin: the derelict data the mod builds.
package com.fs.starfarer.api.impl.campaign;

import com.fs.starfarer.api.impl.campaign.rulecmd.salvage.special.ShipRecoverySpecial.PerShipData;
import com.fs.starfarer.api.impl.campaign.rulecmd.salvage.special.ShipRecoverySpecial.ShipCondition;

import java.util.Random;

public class DerelictShipEntityPlugin {
    /**
     * Has no values in this stub, so only null can be passed as a type; the game's enum lists
     * several derelict kinds.
     */
    public enum DerelictType {}

    public static class DerelictShipData {
        public PerShipData ship;
        public boolean canHaveExtraCargo;

        public DerelictShipData(PerShipData ship, boolean canHaveExtraCargo) {
            this.ship = ship;
            this.canHaveExtraCargo = canHaveExtraCargo;
        }
    }

    public static float getDefaultSModProb() { return 0f; }

    /** A wrecked derelict; the stand-in has no faction hull lists, so no variant is picked. */
    public static DerelictShipData createRandom(String factionId, DerelictType type, Random random, float sModProb) {
        return new DerelictShipData(new PerShipData(null, ShipCondition.WRECKED, sModProb), false);
    }
}
