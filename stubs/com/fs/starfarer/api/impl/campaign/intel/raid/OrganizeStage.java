// Stand-in for the game's OrganizeStage: the raid gets ready at its source market for the given days.
package com.fs.starfarer.api.impl.campaign.intel.raid;

import com.fs.starfarer.api.campaign.econ.MarketAPI;

public class OrganizeStage extends BaseRaidStage {
    protected MarketAPI market;

    public OrganizeStage(RaidIntel intel, MarketAPI market, float durDays) {
        super(intel);
        this.market = market;
        maxDays = durDays;
    }
}
