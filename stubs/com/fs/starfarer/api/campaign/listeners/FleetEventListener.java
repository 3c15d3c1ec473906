// Stand-in for the game's FleetEventListener: the members the mod implements.
package com.fs.starfarer.api.campaign.listeners;

import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;

/**
 * The game's FleetEventListener also declares reportFleetDespawnedToListener; this stub has only
 * the battle hook.
 */
public interface FleetEventListener {
    void reportBattleOccurred(CampaignFleetAPI loser, CampaignFleetAPI primaryWinner, BattleAPI battle);
}
