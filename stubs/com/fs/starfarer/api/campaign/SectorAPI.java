// Stand-in for the game's SectorAPI: the members the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.comm.IntelManagerAPI;
import com.fs.starfarer.api.campaign.econ.EconomyAPI;
import com.fs.starfarer.api.campaign.listeners.ListenerManagerAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;

import java.util.List;
import java.util.Map;

public interface SectorAPI {
    StarSystemAPI createStarSystem(String name);
    List<StarSystemAPI> getStarSystems();
    LocationAPI getHyperspace();
    List<EveryFrameScript> getScripts();
    void addScript(EveryFrameScript script);
    List<EveryFrameScript> getTransientScripts();
    void addTransientScript(EveryFrameScript script);
    MemoryAPI getMemoryWithoutUpdate();
    EconomyAPI getEconomy();
    ImportantPeopleAPI getImportantPeople();
    FactionAPI getFaction(String id);
    CampaignFleetAPI getPlayerFleet();
    CampaignUIAPI getCampaignUI();
    IntelManagerAPI getIntelManager();
    ListenerManagerAPI getListenerManager();
    Map<String, Object> getPersistentData();
}
