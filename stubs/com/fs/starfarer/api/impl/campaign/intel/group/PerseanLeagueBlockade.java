// Stand-in for the game's PerseanLeagueBlockade: the blockade under way, if any.
package com.fs.starfarer.api.impl.campaign.intel.group;

import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;

public class PerseanLeagueBlockade extends BaseIntelPlugin {
    private static PerseanLeagueBlockade current;

    public PerseanLeagueBlockade() { current = this; }

    public static PerseanLeagueBlockade get() { return current != null && !current.isEnded() ? current : null; }
}
