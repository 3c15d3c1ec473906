// Stand-in for the game's AssembleStage: keeps the gathering point, sources and fleet points (no fleets spawn here).
package com.fs.starfarer.api.impl.campaign.intel.raid;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

import java.util.ArrayList;
import java.util.List;

public class AssembleStage extends BaseRaidStage {
    protected SectorEntityToken gatheringPoint;
    protected final List<MarketAPI> sources = new ArrayList<>();
    protected float spawnFP;

    public AssembleStage(RaidIntel intel, SectorEntityToken gatheringPoint) {
        super(intel);
        this.gatheringPoint = gatheringPoint;
    }

    public void addSource(MarketAPI source) { sources.add(source); }
    public void setSpawnFP(float spawnFP) { this.spawnFP = spawnFP; }
}
