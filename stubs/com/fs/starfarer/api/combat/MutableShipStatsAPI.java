// Stand-in for the game's MutableShipStatsAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

public interface MutableShipStatsAPI {
    CombatEntityAPI getEntity();
    ShipVariantAPI getVariant();
    DynamicStatsAPI getDynamic();

    MutableStat getMaxSpeed();
    MutableStat getAcceleration();
    MutableStat getDeceleration();
    MutableStat getMaxTurnRate();
    MutableStat getTurnAcceleration();
    MutableStat getTimeMult();
    MutableStat getFluxCapacity();
    MutableStat getFluxDissipation();
    MutableStat getVentRateMult();
    StatBonus getPeakCRDuration();
    StatBonus getCRLossPerSecondPercent();
    StatBonus getArmorBonus();
    StatBonus getHullBonus();

    MutableStat getArmorDamageTakenMult();
    MutableStat getHullDamageTakenMult();
    MutableStat getShieldDamageTakenMult();
    MutableStat getWeaponDamageTakenMult();
    MutableStat getEnergyDamageTakenMult();
    MutableStat getKineticDamageTakenMult();
    MutableStat getHighExplosiveDamageTakenMult();
    MutableStat getFragmentationDamageTakenMult();

    MutableStat getBallisticWeaponDamageMult();
    MutableStat getEnergyWeaponDamageMult();
    MutableStat getMissileWeaponDamageMult();
    MutableStat getBallisticRoFMult();
    MutableStat getEnergyRoFMult();
    StatBonus getBallisticWeaponFluxCostMod();
    StatBonus getEnergyWeaponFluxCostMod();
    StatBonus getMissileWeaponFluxCostMod();
    StatBonus getBallisticWeaponRangeBonus();
    StatBonus getEnergyWeaponRangeBonus();
    MutableStat getCombatWeaponRepairTimeMult();
    MutableStat getWeaponMalfunctionChance();
    MutableStat getEngineMalfunctionChance();

    StatBonus getHitStrengthBonus();
    StatBonus getDamageToFighters();
    StatBonus getDamageToFrigates();
    StatBonus getDamageToDestroyers();
    StatBonus getDamageToCruisers();
    StatBonus getDamageToCapital();
    StatBonus getDamageToMissiles();
}
