// Stand-in game's default ShipAIPlugin: keeps its config and flags; steers nothing.
package standin;

import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;

public class ShipAI implements ShipAIPlugin {
    public final ShipAPI ship;
    private final ShipAIConfig config;
    private final ShipwideAIFlags flags = new ShipwideAIFlags();
    public float doNotFireDelay;

    public ShipAI(ShipAPI ship, ShipAIConfig config) {
        this.ship = ship;
        this.config = config == null ? new ShipAIConfig() : config;
    }

    public void setDoNotFireDelay(float amount) { doNotFireDelay = amount; }
    public void forceCircumstanceEvaluation() {}
    /**
     * Only ages the flags here; the game's AI also steers the ship and uses its weapons and
     * systems.
     */
    public void advance(float amount) { flags.advance(amount); }
    public boolean needsRefit() { return false; }
    public ShipwideAIFlags getAIFlags() { return flags; }
    public void cancelCurrentManeuver() {}
    public ShipAIConfig getConfig() { return config; }
}
