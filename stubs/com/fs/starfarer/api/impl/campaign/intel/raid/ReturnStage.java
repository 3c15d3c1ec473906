// Stand-in for the game's ReturnStage: the raid's way home (no fleets here, so it ends at once).
package com.fs.starfarer.api.impl.campaign.intel.raid;

public class ReturnStage extends BaseRaidStage {
    public ReturnStage(RaidIntel intel) { super(intel); }
}
