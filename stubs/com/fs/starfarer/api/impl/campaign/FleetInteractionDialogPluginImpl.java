// Stand-in for the game's FleetInteractionDialogPluginImpl: the members the mod uses, plain flow.
package com.fs.starfarer.api.impl.campaign;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.OptionPanelAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.combat.EngagementResultAPI;

import java.util.Map;

public class FleetInteractionDialogPluginImpl implements InteractionDialogPlugin {
    public static class FIDConfig {}

    public enum OptionId { CONTINUE_INTO_BATTLE, CLEAN_DISENGAGE }

    protected FIDConfig config;
    protected InteractionDialogAPI dialog;
    protected OptionPanelAPI options;
    protected FleetEncounterContext context = new FleetEncounterContext();

    public FleetInteractionDialogPluginImpl(FIDConfig params) { config = params; }

    public void init(InteractionDialogAPI dialog) {
        this.dialog = dialog;
        options = dialog.getOptionPanel();
        updatePreCombat();
    }

    /** The plain pre-combat choice: fight or leave. */
    protected void updatePreCombat() {
        options.addOption("Continue into battle", OptionId.CONTINUE_INTO_BATTLE, null);
        options.addOption("Leave", OptionId.CLEAN_DISENGAGE, null);
    }

    /**
     * Empty in this stub, so choosing to fight adds no options after the cleared ones; the game's
     * version fills the panel with the engagement choices.
     */
    protected void updateEngagementChoice(boolean withText) {}

    public void optionSelected(String optionText, Object optionData) {
        if (optionData == OptionId.CONTINUE_INTO_BATTLE) {
            options.clearOptions();
            updateEngagementChoice(true);
        } else if (optionData == OptionId.CLEAN_DISENGAGE) {
            dialog.dismiss();
        }
    }

    public void optionMousedOver(String optionText, Object optionData) {}
    public void advance(float amount) {}
    public void backFromEngagement(EngagementResultAPI battleResult) {}
    public Object getContext() { return context; }
    /**
     * Always null in this stub, unlike the game, which returns the memory map the dialog was
     * opened with.
     */
    public Map<String, MemoryAPI> getMemoryMap() { return null; }
}
