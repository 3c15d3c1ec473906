// Stand-in game's ship stats (MutableShipStatsAPI): one real MutableStat or StatBonus per stat the mod touches.
package standin;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DynamicStatsAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.StatBonus;

import java.util.HashMap;
import java.util.Map;

public class Stats implements MutableShipStatsAPI, DynamicStatsAPI {
    public CombatEntityAPI entity;
    public ShipVariantAPI variant;
    public final Map<String, MutableStat> dynamic = new HashMap<>();
    public final MutableStat maxSpeed, acceleration, deceleration, maxTurnRate, turnAcceleration, fluxCapacity, fluxDissipation,
            timeMult = new MutableStat(1f), ventRateMult = new MutableStat(1f),
            armorDamageTakenMult = new MutableStat(1f), hullDamageTakenMult = new MutableStat(1f), shieldDamageTakenMult = new MutableStat(1f),
            weaponDamageTakenMult = new MutableStat(1f), energyDamageTakenMult = new MutableStat(1f), kineticDamageTakenMult = new MutableStat(1f),
            highExplosiveDamageTakenMult = new MutableStat(1f), fragmentationDamageTakenMult = new MutableStat(1f),
            ballisticWeaponDamageMult = new MutableStat(1f), energyWeaponDamageMult = new MutableStat(1f), missileWeaponDamageMult = new MutableStat(1f),
            ballisticRoFMult = new MutableStat(1f), energyRoFMult = new MutableStat(1f), combatWeaponRepairTimeMult = new MutableStat(1f),
            weaponMalfunctionChance = new MutableStat(0f), engineMalfunctionChance = new MutableStat(0f);
    public final StatBonus peakCRDuration = new StatBonus(), crLossPerSecondPercent = new StatBonus(), armorBonus = new StatBonus(),
            hullBonus = new StatBonus(), ballisticWeaponFluxCostMod = new StatBonus(), energyWeaponFluxCostMod = new StatBonus(),
            missileWeaponFluxCostMod = new StatBonus(), ballisticWeaponRangeBonus = new StatBonus(), energyWeaponRangeBonus = new StatBonus(),
            hitStrengthBonus = new StatBonus(), damageToFighters = new StatBonus(), damageToFrigates = new StatBonus(),
            damageToDestroyers = new StatBonus(), damageToCruisers = new StatBonus(), damageToCapital = new StatBonus(), damageToMissiles = new StatBonus();

    public Stats(CombatEntityAPI entity, ShipVariantAPI variant) {
        this.entity = entity;
        this.variant = variant;
        // Base speed, turning and flux values come from this package's HullSpec, so a variant
        // whose hull spec is another class, or a null variant, gets the bases of HullSpec("none"),
        // whereas the game builds them from the ship's actual hull spec.
        HullSpec h = variant != null && variant.getHullSpec() instanceof HullSpec ? (HullSpec) variant.getHullSpec() : new HullSpec("none");
        maxSpeed = new MutableStat(h.maxSpeed); acceleration = new MutableStat(h.acceleration); deceleration = new MutableStat(h.deceleration);
        maxTurnRate = new MutableStat(h.maxTurnRate); turnAcceleration = new MutableStat(h.turnAcceleration);
        fluxCapacity = new MutableStat(h.fluxCapacity); fluxDissipation = new MutableStat(h.fluxDissipation);
    }

    public CombatEntityAPI getEntity() { return entity; }
    public ShipVariantAPI getVariant() { return variant; }
    public DynamicStatsAPI getDynamic() { return this; }
    public MutableStat getStat(String id) { return dynamic.computeIfAbsent(id, k -> new MutableStat(1f)); }
    public MutableStat getMaxSpeed() { return maxSpeed; }
    public MutableStat getAcceleration() { return acceleration; }
    public MutableStat getDeceleration() { return deceleration; }
    public MutableStat getMaxTurnRate() { return maxTurnRate; }
    public MutableStat getTurnAcceleration() { return turnAcceleration; }
    public MutableStat getTimeMult() { return timeMult; }
    public MutableStat getFluxCapacity() { return fluxCapacity; }
    public MutableStat getFluxDissipation() { return fluxDissipation; }
    public MutableStat getVentRateMult() { return ventRateMult; }
    public StatBonus getPeakCRDuration() { return peakCRDuration; }
    public StatBonus getCRLossPerSecondPercent() { return crLossPerSecondPercent; }
    public StatBonus getArmorBonus() { return armorBonus; }
    public StatBonus getHullBonus() { return hullBonus; }
    public MutableStat getArmorDamageTakenMult() { return armorDamageTakenMult; }
    public MutableStat getHullDamageTakenMult() { return hullDamageTakenMult; }
    public MutableStat getShieldDamageTakenMult() { return shieldDamageTakenMult; }
    public MutableStat getWeaponDamageTakenMult() { return weaponDamageTakenMult; }
    public MutableStat getEnergyDamageTakenMult() { return energyDamageTakenMult; }
    public MutableStat getKineticDamageTakenMult() { return kineticDamageTakenMult; }
    public MutableStat getHighExplosiveDamageTakenMult() { return highExplosiveDamageTakenMult; }
    public MutableStat getFragmentationDamageTakenMult() { return fragmentationDamageTakenMult; }
    public MutableStat getBallisticWeaponDamageMult() { return ballisticWeaponDamageMult; }
    public MutableStat getEnergyWeaponDamageMult() { return energyWeaponDamageMult; }
    public MutableStat getMissileWeaponDamageMult() { return missileWeaponDamageMult; }
    public MutableStat getBallisticRoFMult() { return ballisticRoFMult; }
    public MutableStat getEnergyRoFMult() { return energyRoFMult; }
    public StatBonus getBallisticWeaponFluxCostMod() { return ballisticWeaponFluxCostMod; }
    public StatBonus getEnergyWeaponFluxCostMod() { return energyWeaponFluxCostMod; }
    public StatBonus getMissileWeaponFluxCostMod() { return missileWeaponFluxCostMod; }
    public StatBonus getBallisticWeaponRangeBonus() { return ballisticWeaponRangeBonus; }
    public StatBonus getEnergyWeaponRangeBonus() { return energyWeaponRangeBonus; }
    public MutableStat getCombatWeaponRepairTimeMult() { return combatWeaponRepairTimeMult; }
    public MutableStat getWeaponMalfunctionChance() { return weaponMalfunctionChance; }
    public MutableStat getEngineMalfunctionChance() { return engineMalfunctionChance; }
    public StatBonus getHitStrengthBonus() { return hitStrengthBonus; }
    public StatBonus getDamageToFighters() { return damageToFighters; }
    public StatBonus getDamageToFrigates() { return damageToFrigates; }
    public StatBonus getDamageToDestroyers() { return damageToDestroyers; }
    public StatBonus getDamageToCruisers() { return damageToCruisers; }
    public StatBonus getDamageToCapital() { return damageToCapital; }
    public StatBonus getDamageToMissiles() { return damageToMissiles; }
}
