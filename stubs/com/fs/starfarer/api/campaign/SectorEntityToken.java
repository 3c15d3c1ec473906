// Stand-in for the game's SectorEntityToken: the members the mod calls.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;

import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

public interface SectorEntityToken {
    String getId();
    String getName();
    Vector2f getLocation();
    void setLocation(float x, float y);
    float getRadius();
    Map<String, Object> getCustomData();
    MemoryAPI getMemoryWithoutUpdate();
    void addTag(String tag);
    boolean hasTag(String tag);
    MarketAPI getMarket();
    void setMarket(MarketAPI market);
    FactionAPI getFaction();
    LocationAPI getContainingLocation();
    StarSystemAPI getStarSystem();
    boolean isInHyperspace();
    boolean isVisibleToPlayerFleet();
    void setDiscoverable(Boolean discoverable);
    void setOrbit(OrbitAPI orbit);
    void setCircularOrbit(SectorEntityToken focus, float angle, float orbitRadius, float orbitDays);
}
