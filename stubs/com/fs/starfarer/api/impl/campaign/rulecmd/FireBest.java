// Stand-in for the game's FireBest rule command: no rules are loaded, so a fire is only recorded.
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FireBest {
    /** Every trigger fired, in order, for a run to read. */
    public static final List<String> FIRED = new ArrayList<>();

    public static boolean fire(String ruleId, InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap, String params) {
        FIRED.add(params);
        // Always false in this stub; the game returns true when a matching rule fired.
        return false;
    }
}
