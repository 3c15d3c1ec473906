// Stand-in for the game's BaseFleetEventListener: the hook the mod overrides.
package com.fs.starfarer.api.campaign.listeners;

import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;

public class BaseFleetEventListener implements FleetEventListener {
    public void reportBattleOccurred(CampaignFleetAPI loser, CampaignFleetAPI primaryWinner, BattleAPI battle) {}
}
