// Stand-in for the game's ShipwideAIFlags: timed flags with optional custom data that run out as they advance.
package com.fs.starfarer.api.combat;

import java.util.HashMap;
import java.util.Map;

public class ShipwideAIFlags {
    public enum AIFlags { MANEUVER_TARGET, CARRIER_FIGHTER_TARGET, BACK_OFF, DO_NOT_BACK_OFF, PHASE_ATTACK_RUN, PHASE_ATTACK_RUN_IN_GOOD_SPOT }

    private final Map<AIFlags, Float> timeouts = new HashMap<>();
    private final Map<AIFlags, Object> custom = new HashMap<>();

    public void advance(float amount) {
        timeouts.replaceAll((f, t) -> t - amount);
        timeouts.entrySet().removeIf(e -> {
            if (e.getValue() > 0f) return false;
            custom.remove(e.getKey());
            return true;
        });
    }

    public void setFlag(AIFlags flag, float duration) { setFlag(flag, duration, null); }

    public void setFlag(AIFlags flag, float duration, Object data) {
        timeouts.put(flag, duration);
        if (data == null) custom.remove(flag); else custom.put(flag, data);
    }

    public void removeFlag(AIFlags flag) {
        timeouts.remove(flag);
        custom.remove(flag);
    }

    public boolean hasFlag(AIFlags flag) { return timeouts.containsKey(flag); }

    public Object getCustom(AIFlags flag) { return custom.get(flag); }
}
