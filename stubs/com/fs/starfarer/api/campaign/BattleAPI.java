// Stand-in for the game's BattleAPI: the members the mod calls.
package com.fs.starfarer.api.campaign;

import java.util.List;

public interface BattleAPI {
    boolean isPlayerInvolved();
    List<CampaignFleetAPI> getNonPlayerSideSnapshot();
}
