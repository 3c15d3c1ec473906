/*
 * Shows the safety settings as a custom panel in place of the normal option list and text. `init`
 * sizes the panel to the screen and passes the config and the dialog to `AgeisSafetyPanelPlugin`,
 * wrapped in a delegate. The outer dialog is dismissed when an option is picked or when the custom
 * visual reports that it was dismissed.
 */
package org.soltelix.HaloDynamics.campaign.AgeisSafety;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CustomUIPanelPlugin;
import com.fs.starfarer.api.campaign.CustomVisualDialogDelegate;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.combat.EngagementResultAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;

import java.util.Map;

public final class AgeisSafetyInteractionDialog implements InteractionDialogPlugin {

    private final AgeisSafetyUI.Config config;
    private InteractionDialogAPI dialog;

    public AgeisSafetyInteractionDialog(AgeisSafetyUI.Config config) {
        this.config = config;
    }

    @Override
    public void init(InteractionDialogAPI dialog) {
        this.dialog = dialog;
        // Clearing the options and hiding the text panel leaves the custom panel as the only
        // visible content.
        dialog.getOptionPanel().clearOptions();
        dialog.hideTextPanel();

        // Width is the screen width minus 80, clamped to 720..1080; a 1024-wide screen gives 944.
        // Height is clamped the same way to 520..680.
        float width = Math.max(720f, Math.min(1080f, Global.getSettings().getScreenWidth() - 80f));
        float height = Math.max(520f, Math.min(680f, Global.getSettings().getScreenHeight() - 80f));
        AgeisSafetyPanelPlugin panelPlugin = new AgeisSafetyPanelPlugin(config, dialog);
        dialog.showCustomVisualDialog(width, height, new PanelDelegate(panelPlugin, dialog));
    }

    @Override
    public void optionSelected(String optionText, Object optionData) {
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public void optionMousedOver(String optionText, Object optionData) {
    }

    @Override
    public void advance(float amount) {
    }

    @Override
    public void backFromEngagement(EngagementResultAPI battleResult) {
    }

    @Override
    public Object getContext() {
        // The config is exposed as the dialog context.
        return config;
    }

    @Override
    public Map<String, MemoryAPI> getMemoryMap() {
        return null;
    }

    /**
     * Bridges the custom visual API to the panel plugin. It draws no noise background, and closing
     * the panel also closes the surrounding interaction dialog.
     */
    private static final class PanelDelegate implements CustomVisualDialogDelegate {
        private final AgeisSafetyPanelPlugin panelPlugin;
        private final InteractionDialogAPI dialog;

        private PanelDelegate(AgeisSafetyPanelPlugin panelPlugin, InteractionDialogAPI dialog) {
            this.panelPlugin = panelPlugin;
            this.dialog = dialog;
        }

        @Override
        public void init(CustomPanelAPI panel, DialogCallbacks callbacks) {
            panelPlugin.init(panel, callbacks);
        }

        @Override
        public CustomUIPanelPlugin getCustomPanelPlugin() {
            return panelPlugin;
        }

        @Override
        public float getNoiseAlpha() {
            return 0f;
        }

        @Override
        public void advance(float amount) {
        }

        @Override
        public void reportDismissed(int option) {
            if (dialog != null) dialog.dismiss();
        }
    }
}
