/*
 * A raid attack stage that lasts a fixed ten days and then reports success, without acting on the
 * target itself. Starting it may open the target's interaction dialog for a nearby player fleet,
 * and while it runs its tooltip names the target.
 */
package org.soltelix.HaloDynamics.campaign.crisis;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.impl.campaign.intel.raid.ActionStage;
import com.fs.starfarer.api.impl.campaign.intel.raid.RaidIntel;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;

public class SimpleRaidActionStage extends ActionStage {
    protected SectorEntityToken targetEntity;

    public SimpleRaidActionStage(RaidIntel intel, SectorEntityToken target) {
        super(intel);
        this.targetEntity = target;
        maxDays = 10f;
    }

    @Override
    public void notifyStarted() {
        // 显示攻击对话框
        CampaignFleetAPI playerFleet = Global.getSector().getPlayerFleet();
        // The dialog opens only for a player fleet in normal space within 1000 units of the target
        // at the moment the stage starts.
        if (playerFleet != null && !playerFleet.isInHyperspace()) {
            float dist = Misc.getDistance(playerFleet.getLocation(), targetEntity.getLocation());
            if (dist < 1000) {
                Global.getSector().getCampaignUI().showInteractionDialog(targetEntity);
            }
        }
    }

    @Override
    public boolean isPlayerTargeted() {
        // Always false, so this stage never counts as targeting the player.
        return false;
    }


    @Override
    protected void updateStatus() {
        // 简单的时间检查
        if (maxDays <= elapsed) {
            status = RaidIntel.RaidStageStatus.SUCCESS;
        }
    }


    /**
     * 显示阶段信息
     */
    @Override
    public void showStageInfo(TooltipMakerAPI info) {
        Color h = Misc.getHighlightColor();
        float opad = 10f;

        // Once the stage has succeeded, no line is added.
        if (status == RaidIntel.RaidStageStatus.ONGOING) {
            info.addPara("袭击舰队正在攻击 " + targetEntity.getName() + "！",
                    opad, h, targetEntity.getName());
        }
    }
}
