// Stand-in for the game's BaseRaidStage: a stage that succeeds once its days have passed.
package com.fs.starfarer.api.impl.campaign.intel.raid;

import com.fs.starfarer.api.impl.campaign.intel.raid.RaidIntel.RaidStageStatus;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

public class BaseRaidStage {
    protected RaidIntel intel;
    protected float maxDays;
    protected float elapsed;
    protected float abortFP;
    protected RaidStageStatus status = RaidStageStatus.ONGOING;
    boolean started;

    public BaseRaidStage(RaidIntel intel) { this.intel = intel; }

    public void advance(float amount) {
        elapsed += amount / 10f; // a game day is 10 campaign seconds
        updateStatus();
    }

    /**
     * Only elapsed days decide status; abortFP is never read, so stages never fail, unlike the
     * game's.
     */
    protected void updateStatus() { if (elapsed >= maxDays) status = RaidStageStatus.SUCCESS; }

    public RaidStageStatus getStatus() { return status; }
    public float getElapsed() { return elapsed; }
    public void setAbortFP(float abortFP) { this.abortFP = abortFP; }
    public void notifyStarted() {}
    public boolean isPlayerTargeted() { return false; }
    public void showStageInfo(TooltipMakerAPI info) {}
}
