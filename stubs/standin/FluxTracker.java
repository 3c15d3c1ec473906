// Stand-in game's flux tracker (FluxTrackerAPI): current and hard flux against the stats' capacity, vent and overload as kept values.
package standin;

import com.fs.starfarer.api.combat.FluxTrackerAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;

public class FluxTracker implements FluxTrackerAPI {
    public final MutableShipStatsAPI stats;
    public float currFlux, hardFlux, overloadTimeRemaining, timeToVent;
    public boolean venting, overloaded;

    public FluxTracker(MutableShipStatsAPI stats) { this.stats = stats; }

    public float getMaxFlux() { return stats.getFluxCapacity().getModifiedValue(); }
    public float getCurrFlux() { return currFlux; }
    public float getHardFlux() { return hardFlux; }
    public float getDissipation() { return stats.getFluxDissipation().getModifiedValue(); }
    public float getFluxLevel() { float max = getMaxFlux(); return max <= 0f ? 0f : currFlux / max; }
    public void increaseFlux(float amount, boolean hardFlux) {
        float add = Math.max(0f, Math.min(amount, getMaxFlux() - currFlux));
        currFlux += add;
        if (hardFlux) this.hardFlux += add;
    }
    public void decreaseFlux(float amount) {
        float soft = currFlux - hardFlux, fromSoft = Math.min(soft, Math.max(0f, amount));
        float fromHard = Math.min(hardFlux, Math.max(0f, amount) - fromSoft);
        currFlux -= fromSoft + fromHard;
        hardFlux -= fromHard;
    }
    public boolean isOverloaded() { return overloaded; }
    public boolean isVenting() { return venting; }
    public boolean isOverloadedOrVenting() { return overloaded || venting; }
    public float getOverloadTimeRemaining() { return overloadTimeRemaining; }
    public float getTimeToVent() { return timeToVent; }
}
