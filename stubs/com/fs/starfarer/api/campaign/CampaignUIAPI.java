// Stand-in for the game's CampaignUIAPI: the members the mod calls.
package com.fs.starfarer.api.campaign;

public interface CampaignUIAPI {
    boolean isShowingDialog();
    boolean isShowingMenu();
    CoreUITabId getCurrentCoreTab();
    boolean showInteractionDialog(InteractionDialogPlugin plugin, SectorEntityToken target);
    boolean showInteractionDialog(SectorEntityToken target);
}
