// Stand-in for the game's IntelManagerAPI: the members the mod calls.
package com.fs.starfarer.api.campaign.comm;

public interface IntelManagerAPI {
    void addIntel(IntelInfoPlugin plugin);
}
