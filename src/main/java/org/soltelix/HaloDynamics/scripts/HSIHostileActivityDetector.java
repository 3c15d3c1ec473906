/*
 * Marks the HSI faction as betrayed after a battle. The battle must involve the player, the HSI
 * faction must exist, and sector memory must hold $HSI_Traitor_Base. Then, if any HSI fleet on the
 * non-player side lacks the $HSI_HostileActivityException flag, $HSIisTraitor is set to true in
 * HSI faction memory, stopping at the first such fleet.
 */
package org.soltelix.HaloDynamics.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.listeners.BaseFleetEventListener;

public class HSIHostileActivityDetector extends BaseFleetEventListener {
    @Override
    public void reportBattleOccurred(CampaignFleetAPI loser, CampaignFleetAPI primaryWinner, BattleAPI battle) {
        if (battle == null || !battle.isPlayerInvolved()) return;
        if (Global.getSector().getFaction("HSI") == null) return;
        if (!Global.getSector().getMemoryWithoutUpdate().contains("$HSI_Traitor_Base")) return;

        for (CampaignFleetAPI fleet : battle.getNonPlayerSideSnapshot()) {
            if (fleet.getFaction().getId().equals("HSI") && !fleet.getMemoryWithoutUpdate().contains("$HSI_HostileActivityException")) {
                Global.getSector().getFaction("HSI").getMemoryWithoutUpdate().set("$HSIisTraitor", true);
                return;
            }
        }

    }
}
