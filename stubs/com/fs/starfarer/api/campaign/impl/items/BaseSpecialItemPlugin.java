// Stand-in for the game's BaseSpecialItemPlugin: the member the mod overrides.
package com.fs.starfarer.api.campaign.impl.items;

public class BaseSpecialItemPlugin {
    public void performRightClickAction() {}
}
