// Stand-in for the game's CustomVisualDialogDelegate: the members the mod implements.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.ui.CustomPanelAPI;

public interface CustomVisualDialogDelegate {
    interface DialogCallbacks {
        void dismissDialog();
    }

    void init(CustomPanelAPI panel, DialogCallbacks callbacks);
    CustomUIPanelPlugin getCustomPanelPlugin();
    float getNoiseAlpha();
    void advance(float amount);
    void reportDismissed(int option);
}
