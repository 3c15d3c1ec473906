// Stand-in for the game's TravelStage: keeps where the raid travels from and to (no fleets move here).
package com.fs.starfarer.api.impl.campaign.intel.raid;

import com.fs.starfarer.api.campaign.SectorEntityToken;

public class TravelStage extends BaseRaidStage {
    protected SectorEntityToken from;
    protected SectorEntityToken to;
    protected boolean requireNearTarget;

    public TravelStage(RaidIntel intel, SectorEntityToken from, SectorEntityToken to, boolean requireNearTarget) {
        super(intel);
        this.from = from;
        this.to = to;
        this.requireNearTarget = requireNearTarget;
    }
}
