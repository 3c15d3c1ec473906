// Stand-in for the game's FactionAPI: the members the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;

public interface FactionAPI {
    String getId();
    String getDisplayName();
    String getCrest();
    MemoryAPI getMemoryWithoutUpdate();
}
