// Stand-in for the game's ActionStage: the raid's action at the target.
package com.fs.starfarer.api.impl.campaign.intel.raid;

public class ActionStage extends BaseRaidStage {
    public ActionStage(RaidIntel intel) { super(intel); }
}
