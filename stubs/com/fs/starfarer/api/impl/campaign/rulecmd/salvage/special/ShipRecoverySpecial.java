// Stand-in for the game's ShipRecoverySpecial: the per-ship data the mod builds.
package com.fs.starfarer.api.impl.campaign.rulecmd.salvage.special;

public class ShipRecoverySpecial {
    /**
     * Only WRECKED in this stub; the game's enum also has better conditions.
     */
    public enum ShipCondition { WRECKED }

    public static class PerShipData {
        public String variantId;
        public ShipCondition condition;
        public float sModProb;

        public PerShipData(String variantId, ShipCondition condition, float sModProb) {
            this.variantId = variantId;
            this.condition = condition;
            this.sModProb = sModProb;
        }
    }
}
