// Stand-in for the game's InteractionDialogAPI: the members the mod calls.
package com.fs.starfarer.api.campaign;

public interface InteractionDialogAPI {
    OptionPanelAPI getOptionPanel();
    void hideTextPanel();
    void showCustomVisualDialog(float width, float height, CustomVisualDialogDelegate delegate);
    void dismiss();
}
