/*
 * Creates, registers and logs a raid intel that sends a faction's fleet from a source market to a
 * target market, with its own attack stage. createRaid checks the markets and faction, builds an
 * HSISimpleRaidIntel with a five-day organize period, adds it to the intel manager, logs the pair
 * and fleet points, and returns it, or null on bad input. The intel's constructor queues organize,
 * assemble, optional travel and attack, and return stages in that order. HSIRaidActionStage waits
 * out its fifteen days, runs performRaid once, then reports success, and writes the attack's
 * progress into the stage tooltip.
 */
package org.soltelix.HaloDynamics.campaign.crisis;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.fleets.RouteLocationCalculator;
import com.fs.starfarer.api.impl.campaign.intel.raid.ActionStage;
import com.fs.starfarer.api.impl.campaign.intel.raid.AssembleStage;
import com.fs.starfarer.api.impl.campaign.intel.raid.OrganizeStage;
import com.fs.starfarer.api.impl.campaign.intel.raid.RaidIntel;
import com.fs.starfarer.api.impl.campaign.intel.raid.ReturnStage;
import com.fs.starfarer.api.impl.campaign.intel.raid.TravelStage;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;

/**
 * 简单的Raid生成器
 */
public class HSISimpleRaidGenerator {

    /**
     * 创建一个简单的Raid
     */
    public static HSISimpleRaidIntel createRaid(MarketAPI sourceMarket, MarketAPI targetMarket,
                                                 String factionId, float fp) {
        // Either market being null ends with a warning and null, before the constructor would read
        // the target's star system.
        if (sourceMarket == null || targetMarket == null) {
            Global.getLogger(HSISimpleRaidGenerator.class).warn("Source or target market is null");
            return null;
        }

        // 获取faction
        FactionAPI faction = Global.getSector().getFaction(factionId);
        if (faction == null) {
            Global.getLogger(HSISimpleRaidGenerator.class).warn("Faction not found: " + factionId);
            return null;
        }

        // 组织时间
        float organizeDays = 5f;

        // 创建RaidIntel
        HSISimpleRaidIntel raid = new HSISimpleRaidIntel(faction, sourceMarket, targetMarket, fp, organizeDays);
        Global.getSector().getIntelManager().addIntel(raid);

        // %.0f rounds the fleet points in the log, e.g. 149.6 prints as 150.
        Global.getLogger(HSISimpleRaidGenerator.class).info(
                String.format("Created raid: %s -> %s by %s (FP: %.0f)",
                        sourceMarket.getName(), targetMarket.getName(), factionId, fp)
        );

        return raid;
    }

    /**
     * 简单的Raid Intel实现
     */
    public static class HSISimpleRaidIntel extends RaidIntel {
        protected MarketAPI from;
        protected MarketAPI target;
        protected float fp;
        protected float orgDur;

        public HSISimpleRaidIntel(FactionAPI faction, MarketAPI from, MarketAPI target, float fp, float orgDur) {
            super(target.getStarSystem(), faction, null);
            this.from = from;
            this.target = target;
            this.fp = fp;
            this.orgDur = orgDur;

            // 创建阶段
            addStage(new OrganizeStage(this, from, orgDur));

            // The same 0.4 multiplier sets the abort threshold for assembling, travel and attack,
            // e.g. fp 200 gives 80, while assembly spawns the full fp.
            float successMult = 0.4f;
            AssembleStage assemble = new AssembleStage(this, from.getPrimaryEntity());
            assemble.addSource(from);
            assemble.setSpawnFP(fp);
            assemble.setAbortFP(fp * successMult);
            addStage(assemble);

            SectorEntityToken raidJump = RouteLocationCalculator.findJumpPointToUse(getFactionForUIColors(),
                    target.getPrimaryEntity());

            // Without a jump point near the target, no travel or attack stage is added, so
            // HSIRaidActionStage never runs and the raid goes from assembling to returning.
            if (raidJump != null) {
                TravelStage travel = new TravelStage(this, from.getPrimaryEntity(), raidJump, false);
                travel.setAbortFP(fp * successMult);
                addStage(travel);

                // 简单的攻击阶段
                HSIRaidActionStage action = new HSIRaidActionStage(this, target.getPrimaryEntity());
                action.setAbortFP(fp * successMult);
                addStage(action);
            }

            addStage(new ReturnStage(this));
        }

        @Override
        public boolean shouldSendUpdate() {
            // Always true, so every update of this raid is sent rather than filtered.
            return true;
        }

        @Override
        public String getName() {
            // The title is the faction's display name followed by the raid label.
            return faction.getDisplayName() + " 袭击";
        }
    }

    /**
     * 简单的攻击阶段实现
     */
    public static class HSIRaidActionStage extends ActionStage {
        protected SectorEntityToken targetEntity;
        /**
         * Keeps performRaid to a single run, since updateStatus keeps being called after the time
         * limit is reached.
         */
        protected boolean hasRaided = false;

        public HSIRaidActionStage(RaidIntel intel, SectorEntityToken target) {
            super(intel);
            this.targetEntity = target;
            // The attack lasts 15 days; updateStatus compares this with the stage's elapsed time.
            maxDays = 15f;
        }

        @Override
        public void notifyStarted() {
            CampaignFleetAPI playerFleet = Global.getSector().getPlayerFleet();
            // The target's dialog opens only when the player fleet exists, is in normal space and
            // is under 1000 units from the target when the stage starts; otherwise the start is
            // silent.
            if (playerFleet != null && !playerFleet.isInHyperspace()) {
                float dist = Misc.getDistance(playerFleet.getLocation(), targetEntity.getLocation());
                if (dist < 1000) {
                    Global.getSector().getCampaignUI().showInteractionDialog(targetEntity);
                }
            }
        }

        @Override
        public boolean isPlayerTargeted() {
            // Counts as targeting the player when the target entity is visible to the player fleet
            // and belongs to the player's faction.
            return targetEntity.isVisibleToPlayerFleet()
                    && targetEntity.getFaction() == Global.getSector().getPlayerFleet().getFaction();
        }

        @Override
        protected void updateStatus() {
            // 攻击阶段完成
            if (maxDays <= elapsed && !hasRaided) {
                // 这里应该有实际的攻击逻辑
                performRaid();
                // Setting the flag after performRaid means that, e.g., elapsed 15.2 of 15 days
                // runs the raid on this call, and later calls only keep the SUCCESS status.
                hasRaided = true;
            }

            if (hasRaided) {
                status = RaidIntel.RaidStageStatus.SUCCESS;
            }
        }

        /**
         * 执行实际的袭击
         */
        protected void performRaid() {
            // TODO: 实现实际的袭击逻辑
            // 1. 生成敌方舰队
            // 2. 开始战斗
            // 3. 战斗结束后计算结果
            // 4. 应用结果到市场

            Global.getLogger(HSISimpleRaidGenerator.class).info(
                    "Raid completed on " + targetEntity.getName()
            );
        }

        @Override
        public void showStageInfo(TooltipMakerAPI info) {
            Color h = Misc.getHighlightColor();
            float opad = 10f;

            String factionName = intel.getFaction().getDisplayName();
            // Only ONGOING and SUCCESS add a line, with the target name highlighted; other
            // statuses add nothing for this stage.
            if (status == RaidIntel.RaidStageStatus.ONGOING) {
                info.addPara(factionName + " 正在袭击 " + targetEntity.getName(),
                        opad, h, targetEntity.getName());
            } else if (status == RaidIntel.RaidStageStatus.SUCCESS) {
                info.addPara(factionName + " 已完成对 " + targetEntity.getName() + " 的袭击",
                        opad, h, targetEntity.getName());
            }
        }
    }
}
