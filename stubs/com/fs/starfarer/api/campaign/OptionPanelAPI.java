// Stand-in for the game's OptionPanelAPI: the members the mod calls.
package com.fs.starfarer.api.campaign;

public interface OptionPanelAPI {
    void clearOptions();
    void addOption(String text, Object data, String tooltip);
}
