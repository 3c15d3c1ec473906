// Stand-in for the game's CampaignPlugin: only its PickPriority, which a PluginPick carries.
package com.fs.starfarer.api.campaign;

public interface CampaignPlugin {
    enum PickPriority { MOD_SPECIFIC }
}
