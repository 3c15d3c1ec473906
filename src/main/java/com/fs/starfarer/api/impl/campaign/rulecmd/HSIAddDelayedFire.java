/*
 * A rule command that reads a trigger name and a delay from its tokens and queues a delayed fire
 * of that trigger on the shared campaign script, passing along the dialog and the memory map. It
 * then logs the request and empties the dialog's option panel.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.Misc;

import java.util.List;
import java.util.Map;

import org.soltelix.HaloDynamics.scripts.HSICampaignScript;

public class HSIAddDelayedFire extends BaseCommandPlugin {
    public HSIAddDelayedFire() {
    }

    @Override
    public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap)
    {
        // Expects the trigger at index 0 and the delay at index 1. Fewer tokens throws
        // IndexOutOfBoundsException before anything is queued.
        String trigger = params.get(0).getString(memoryMap);
        float delay = params.get(1).getFloat(memoryMap);
        HSICampaignScript.getInstance(Global.getSector()).addDelayFireRequest(trigger,dialog, "\"\"", memoryMap,delay);
        Global.getLogger(this.getClass()).info("Added Delayed Fire");
        // Options are cleared only after the request is queued, so the dialog is left with no
        // choices until something else adds them.
        dialog.getOptionPanel().clearOptions();
        return false;
    }
}
