// Stand-in for the game's RouteLocationCalculator: the member the mod calls.
package com.fs.starfarer.api.impl.campaign.fleets;

import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;

public class RouteLocationCalculator {
    /** The stand-in's systems have no jump points to choose from, so raids travel to the target itself. */
    public static SectorEntityToken findJumpPointToUse(FactionAPI faction, SectorEntityToken target) {
        return target;
    }
}
