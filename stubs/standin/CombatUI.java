// Stand-in game's CombatUIAPI: keeps the ship-info and control flags it is given.
package standin;

import com.fs.starfarer.api.combat.CombatUIAPI;

public class CombatUI implements CombatUIAPI {
    public boolean shipInfoHidden, playerControlDisabled;
    public float shipInfoFanOutBrightness = 1f;

    public void hideShipInfo() { shipInfoHidden = true; }
    public void reFanOutShipInfo() { shipInfoHidden = false; }
    public void setShipInfoFanOutBrightness(float brightness) { shipInfoFanOutBrightness = brightness; }
    public void setDisablePlayerShipControlOneFrame(boolean disable) { playerControlDisabled = disable; }
}
