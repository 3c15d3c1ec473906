// Stand-in for the game's RaidIntel: runs its stages one after another until one fails or all succeed.
package com.fs.starfarer.api.impl.campaign.intel.raid;

import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.util.ArrayList;
import java.util.List;

public class RaidIntel extends BaseIntelPlugin {
    /**
     * No FAILURE value in this stub, unlike the game's enum, so a stage here can only stay ongoing
     * or succeed.
     */
    public enum RaidStageStatus { ONGOING, SUCCESS }

    public interface RaidDelegate {}

    protected StarSystemAPI system;
    protected FactionAPI faction;
    protected RaidDelegate delegate;
    protected final List<BaseRaidStage> stages = new ArrayList<>();
    protected int currentStage;

    public RaidIntel(StarSystemAPI system, FactionAPI faction, RaidDelegate delegate) {
        this.system = system;
        this.faction = faction;
        this.delegate = delegate;
    }

    public void addStage(BaseRaidStage stage) { stages.add(stage); }
    public List<BaseRaidStage> getStages() { return stages; }
    public int getCurrentStage() { return currentStage; }
    public FactionAPI getFaction() { return faction; }
    public FactionAPI getFactionForUIColors() { return faction; }
    public boolean shouldSendUpdate() { return false; }
    public String getName() { return "Raid"; }

    /** The intel screen's text: each stage's own lines. */
    @Override
    public void createSmallDescription(TooltipMakerAPI info, float width, float height) { for (BaseRaidStage s : stages) s.showStageInfo(info); }

    @Override
    protected void advanceImpl(float amount) {
        if (currentStage >= stages.size()) { ended = true; return; }
        BaseRaidStage stage = stages.get(currentStage);
        if (!stage.started) { stage.started = true; stage.notifyStarted(); }
        stage.advance(amount);
        if (stage.getStatus() == RaidStageStatus.SUCCESS && ++currentStage >= stages.size()) ended = true;
    }
}
