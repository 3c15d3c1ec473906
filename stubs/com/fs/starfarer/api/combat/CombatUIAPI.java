// Stand-in for the game's CombatUIAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

public interface CombatUIAPI {
    void hideShipInfo();
    void reFanOutShipInfo();
    void setShipInfoFanOutBrightness(float brightness);
    void setDisablePlayerShipControlOneFrame(boolean disable);
}
