// Stand-in for the game's FactoryAPI: the members the mod calls.
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.econ.MarketAPI;

public interface FactoryAPI {
    MarketAPI createMarket(String id, String name, int size);
}
