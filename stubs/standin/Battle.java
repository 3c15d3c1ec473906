// Stand-in game's campaign battle (BattleAPI): the two sides as kept lists.
package standin;

import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;

import java.util.ArrayList;
import java.util.List;

public class Battle implements BattleAPI {
    public boolean playerInvolved;
    public final List<CampaignFleetAPI> nonPlayerSide = new ArrayList<>();

    public Battle(boolean playerInvolved, List<CampaignFleetAPI> nonPlayerSide) {
        this.playerInvolved = playerInvolved;
        this.nonPlayerSide.addAll(nonPlayerSide);
    }

    public boolean isPlayerInvolved() { return playerInvolved; }
    public List<CampaignFleetAPI> getNonPlayerSideSnapshot() { return new ArrayList<>(nonPlayerSide); }
}
