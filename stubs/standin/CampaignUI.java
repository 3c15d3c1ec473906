// Stand-in game's campaign UI (CampaignUIAPI): opens dialogs and keeps them; menu and core tab are plain fields.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignUIAPI;
import com.fs.starfarer.api.campaign.CoreUITabId;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.listeners.CampaignInputListener;
import com.fs.starfarer.api.input.InputEventAPI;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CampaignUI implements CampaignUIAPI {
    public final List<Dialog> dialogs = new ArrayList<>();
    public boolean showingMenu;
    public CoreUITabId currentCoreTab;

    /** The open dialog, or null. */
    public Dialog getCurrentDialog() {
        Dialog d = dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
        return d == null || d.dismissed ? null : d;
    }

    public boolean isShowingDialog() { return getCurrentDialog() != null; }
    public boolean isShowingMenu() { return showingMenu; }
    public CoreUITabId getCurrentCoreTab() { return currentCoreTab; }

    public boolean showInteractionDialog(InteractionDialogPlugin plugin, SectorEntityToken target) {
        if (isShowingDialog()) return false;
        Dialog d = new Dialog(plugin, target);
        dialogs.add(d);
        if (plugin != null) plugin.init(d);
        return true;
    }

    /** What the game does with a frame's input: hands it to the campaign input listeners, highest priority first. */
    public void processInput(InputEventAPI... input) {
        List<InputEventAPI> events = List.of(input);
        List<CampaignInputListener> ls = ((Sector) Global.getSector()).listenerManager.getListeners(CampaignInputListener.class);
        ls.sort(Comparator.comparingInt(CampaignInputListener::getListenerInputPriority).reversed());
        for (CampaignInputListener l : ls) l.processCampaignInputPreCore(events);
        for (CampaignInputListener l : ls) l.processCampaignInputPreFleetControl(events);
        for (CampaignInputListener l : ls) l.processCampaignInputPostCore(events);
    }

    /** The entity's own interaction; no rules are loaded, so the dialog opens with no plugin. */
    public boolean showInteractionDialog(SectorEntityToken target) { return showInteractionDialog(null, target); }
}
