// Stand-in for the game's EconomyAPI: the members the mod calls.
package com.fs.starfarer.api.campaign.econ;

public interface EconomyAPI {
    MarketAPI getMarket(String id);
}
