// Stand-in for the game's CampaignFleetAPI: the members the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.listeners.FleetEventListener;

import java.util.List;

public interface CampaignFleetAPI extends SectorEntityToken {
    List<FleetEventListener> getEventListeners();
    void addEventListener(FleetEventListener listener);
}
