// Stand-in game's damage: amount, type and flux traits, scaled by its modifier stat.
package standin;

import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.MutableStat;

public class Damage implements DamageAPI {
    private final float baseDamage, fluxComponent, dpsDuration;
    private final DamageType type;
    private final boolean softFlux;
    private final MutableShipStatsAPI stats;
    private final MutableStat modifier = new MutableStat(1f);
    private boolean forceHardFlux;

    /** dpsDuration > 0 marks damage given per second (beams). */
    public Damage(float baseDamage, DamageType type, float fluxComponent, boolean softFlux, float dpsDuration, MutableShipStatsAPI stats) {
        this.baseDamage = baseDamage;
        this.type = type;
        this.fluxComponent = fluxComponent;
        this.softFlux = softFlux;
        this.dpsDuration = dpsDuration;
        this.stats = stats;
    }

    public float getDamage() { return baseDamage * modifier.getModifiedValue(); }
    public float getBaseDamage() { return baseDamage; }
    public DamageType getType() { return type; }
    public float getFluxComponent() { return fluxComponent; }
    public boolean isSoftFlux() { return softFlux && !forceHardFlux; }
    public void setForceHardFlux(boolean forceHardFlux) { this.forceHardFlux = forceHardFlux; }
    public float getDpsDuration() { return dpsDuration; }
    public float computeDamageDealt(float elapsed) { return dpsDuration > 0f ? getDamage() * elapsed : getDamage(); }
    public MutableStat getModifier() { return modifier; }
    public MutableShipStatsAPI getStats() { return stats; }
}
