// Stand-in game's launch bay (FighterLaunchBayAPI): lands fighters at its carrier: keeps the ones that landed and takes them out of the battle.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.FighterLaunchBayAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import org.lwjgl.util.vector.Vector2f;

import java.util.ArrayList;
import java.util.List;

public class LaunchBay implements FighterLaunchBayAPI {
    public final ShipAPI carrier;
    public final List<ShipAPI> landed = new ArrayList<>();

    public LaunchBay(ShipAPI carrier) { this.carrier = carrier; }

    /**
     * Fighters land at the carrier's centre here, whereas the game lands them at the carrier's
     * launch bays.
     */
    public Vector2f getLandingLocation(ShipAPI fighter) { return new Vector2f(carrier.getLocation()); }
    public void land(ShipAPI fighter) { landed.add(fighter); Global.getCombatEngine().removeEntity(fighter); }
}
