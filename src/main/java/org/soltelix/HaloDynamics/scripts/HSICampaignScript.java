/*
 * Per-sector singleton that queues rule firings with a countdown and, once each one is due, fires
 * the best matching rule for its trigger through FireBest. getInstance finds the existing script
 * among the sector's scripts or registers a new one, so going through it keeps a single queue.
 * addDelayFireRequest enqueues and advance drains.
 */
package org.soltelix.HaloDynamics.scripts;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.impl.campaign.rulecmd.FireBest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sector script that fires rule triggers into an open dialog after a delay. It runs while paused,
 * because the open dialog pauses the campaign.
 */
public class HSICampaignScript implements EveryFrameScript {
    protected static class DelayFireRequest {
        String trigger;
        InteractionDialogAPI dialog;
        String ruleId;
        Map<String, MemoryAPI> memoryMap;
        /**
         * Seconds still to wait; this can drop below zero before the request is taken out.
         */
        float remaining;
    }

    protected final List<DelayFireRequest> requests = new ArrayList<>();

    public static HSICampaignScript getInstance(SectorAPI sector) {
        for (EveryFrameScript script : sector.getScripts()) {
            if (script instanceof HSICampaignScript) return (HSICampaignScript) script;
        }
        HSICampaignScript script = new HSICampaignScript();
        sector.addScript(script);
        return script;
    }

    public void addDelayFireRequest(String trigger, InteractionDialogAPI dialog, String ruleId, Map<String, MemoryAPI> memoryMap, float delay) {
        DelayFireRequest request = new DelayFireRequest();
        request.trigger = trigger;
        request.dialog = dialog;
        request.ruleId = ruleId;
        request.memoryMap = memoryMap;
        // A delay of 0 or less fires on the next advance.
        request.remaining = delay;
        requests.add(request);
    }

    @Override
    public boolean isDone() {
        // Never done, so the script stays registered for the life of the sector.
        return false;
    }

    @Override
    public boolean runWhilePaused() {
        return true;
    }

    @Override
    public void advance(float amount) {
        // Due requests are taken out first, so a fired rule may queue a new request safely.
        List<DelayFireRequest> due = new ArrayList<>();
        for (DelayFireRequest request : requests) {
            // Every request counts down by the same frame time; for example delay 1.5 at 0.5 per
            // frame fires on the third advance.
            request.remaining -= amount;
            if (request.remaining <= 0f) due.add(request);
        }
        requests.removeAll(due);
        // Due requests fire in the order they were queued.
        for (DelayFireRequest request : due) {
            FireBest.fire(request.ruleId, request.dialog, request.memoryMap, request.trigger);
        }
    }
}
