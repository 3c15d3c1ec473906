// Stand-in game's interaction dialog (InteractionDialogAPI): runs its plugin, keeps options and the custom visual shown.
package standin;

import com.fs.starfarer.api.campaign.CustomVisualDialogDelegate;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;

public class Dialog implements InteractionDialogAPI {
    public final InteractionDialogPlugin plugin;
    public final SectorEntityToken target;
    public final OptionPanel optionPanel = new OptionPanel();
    public boolean textPanelHidden;
    public boolean dismissed;
    public CustomVisualDialogDelegate visual;
    public CustomPanel visualPanel;

    public Dialog(InteractionDialogPlugin plugin, SectorEntityToken target) {
        this.plugin = plugin;
        this.target = target;
    }

    /** What the player's click on an offered option does. */
    public void selectOption(Object data) {
        for (OptionPanel.Option o : optionPanel.options) {
            if (o.data() == data) { plugin.optionSelected(o.text(), data); return; }
        }
    }

    public OptionPanel getOptionPanel() { return optionPanel; }
    public void hideTextPanel() { textPanelHidden = true; }
    public void dismiss() { dismissed = true; }

    public void showCustomVisualDialog(float width, float height, CustomVisualDialogDelegate delegate) {
        visual = delegate;
        visualPanel = new CustomPanel(width, height, delegate.getCustomPanelPlugin());
        delegate.init(visualPanel, () -> {
            visual = null;
            visualPanel = null;
            delegate.reportDismissed(0);
        });
    }
}
