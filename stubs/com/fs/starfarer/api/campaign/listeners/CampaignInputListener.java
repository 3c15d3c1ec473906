// Stand-in for the game's CampaignInputListener: the members the mod implements.
package com.fs.starfarer.api.campaign.listeners;

import com.fs.starfarer.api.input.InputEventAPI;

import java.util.List;

public interface CampaignInputListener {
    int getListenerInputPriority();
    void processCampaignInputPreCore(List<InputEventAPI> events);
    void processCampaignInputPreFleetControl(List<InputEventAPI> events);
    void processCampaignInputPostCore(List<InputEventAPI> events);
}
