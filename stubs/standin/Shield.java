// Stand-in game's shield (ShieldAPI): on/off, facing, arc and radius as kept values.
package standin;

import com.fs.starfarer.api.combat.ShieldAPI;

public class Shield implements ShieldAPI {
    public boolean on;
    public float facing, arc = 180f, activeArc, radius = 110f;

    public Shield(float arc, float radius) { this.arc = arc; this.radius = radius; }

    public boolean isOn() { return on; }
    public boolean isOff() { return !on; }
    /**
     * Full arc at once; the game's shield unfolds over time.
     */
    public void toggleOn() { on = true; activeArc = arc; }
    public void toggleOff() { on = false; activeArc = 0f; }
    public float getFacing() { return facing; }
    public float getActiveArc() { return activeArc; }
}
