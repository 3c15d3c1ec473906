/*
 * Builds and registers a raid intel whose stages move a faction's fleet from a source market to a
 * target market and back. generateRaidWithIntel checks its inputs, creates a SimpleRaidIntel with
 * a fixed five-day organize period, adds it to the sector's intel manager and returns it; the
 * crisis manager treats a null return as no raid. The intel's constructor queues its stages in run
 * order and uses SimpleRaidActionStage as the attack stage.
 */
package org.soltelix.HaloDynamics.campaign.crisis;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.fleets.RouteLocationCalculator;
import com.fs.starfarer.api.impl.campaign.intel.raid.AssembleStage;
import com.fs.starfarer.api.impl.campaign.intel.raid.OrganizeStage;
import com.fs.starfarer.api.impl.campaign.intel.raid.RaidIntel;
import com.fs.starfarer.api.impl.campaign.intel.raid.ReturnStage;
import com.fs.starfarer.api.impl.campaign.intel.raid.TravelStage;

public class HSIRaidFleetGenerator {
    public static RaidIntel generateRaidWithIntel(MarketAPI sourceMarket, MarketAPI targetMarket,
                                                   String factionId, float fp) {
        // Either market being null ends with a warning and a null result, before the constructor
        // would read the target's star system.
        if (sourceMarket == null || targetMarket == null) {
            Global.getLogger(HSIRaidFleetGenerator.class).warn("Source or target market is null");
            return null;
        }

        // 获取faction
        FactionAPI faction = Global.getSector().getFaction(factionId);
        if (faction == null) {
            Global.getLogger(HSIRaidFleetGenerator.class).warn("Faction not found: " + factionId);
            return null;
        }

        // 组织时间
        float organizeDays = 5f;

        // 创建RaidIntel
        SimpleRaidIntel raid = new SimpleRaidIntel(faction, sourceMarket, targetMarket, fp, organizeDays);
        // The raid is added to the intel manager before it is returned, so any non-null result is
        // already registered.
        Global.getSector().getIntelManager().addIntel(raid);

        return raid;
    }

    /**
     * 简单的Raid Intel实现
     */
    public static class SimpleRaidIntel extends RaidIntel {
        protected MarketAPI from;
        protected MarketAPI target;
        protected float fp;
        protected float orgDur;

        public SimpleRaidIntel(FactionAPI faction, MarketAPI from, MarketAPI target, float fp, float orgDur) {
            super(target.getStarSystem(), faction, null);
            this.from = from;
            this.target = target;
            this.fp = fp;
            this.orgDur = orgDur;

            // 创建阶段
            addStage(new OrganizeStage(this, from, orgDur));

            // The assemble, travel and action stages each get fp * 0.4 as their abort threshold,
            // e.g. fp 100 gives 40, while assembly spawns the full fp.
            float successMult = 0.4f;
            AssembleStage assemble = new AssembleStage(this, from.getPrimaryEntity());
            assemble.addSource(from);
            assemble.setSpawnFP(fp);
            assemble.setAbortFP(fp * successMult);
            addStage(assemble);

            SectorEntityToken raidJump = RouteLocationCalculator.findJumpPointToUse(getFactionForUIColors(),
                    target.getPrimaryEntity());

            // With no jump point found near the target, no travel or action stage is added, so the
            // raid goes straight from assembling to returning.
            if (raidJump != null) {
                TravelStage travel = new TravelStage(this, from.getPrimaryEntity(), raidJump, false);
                travel.setAbortFP(fp * successMult);
                addStage(travel);

                // 简单的攻击阶段
                SimpleRaidActionStage action = new SimpleRaidActionStage(this, target.getPrimaryEntity());
                action.setAbortFP(fp * successMult);
                addStage(action);
            }

            addStage(new ReturnStage(this));
        }

        @Override
        public boolean shouldSendUpdate() {
            return true;
        }

    }
}
