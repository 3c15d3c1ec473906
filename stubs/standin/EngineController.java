// Stand-in game's engine controller (ShipEngineControllerAPI): flameout and shown-accelerating as kept flags.
package standin;

import com.fs.starfarer.api.combat.ShipEngineControllerAPI;

public class EngineController implements ShipEngineControllerAPI {
    public boolean flamedOut, showAccelerating;

    /**
     * Only the flag is set here; in the game a forced flameout also puts the ship's engines out.
     */
    public void forceFlameout() { flamedOut = true; }
    public void forceShowAccelerating() { showAccelerating = true; }
}
