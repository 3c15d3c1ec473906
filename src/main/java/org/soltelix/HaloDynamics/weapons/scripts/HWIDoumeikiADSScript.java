/*
 * Regenerates ammo up to a cap of 4, or 8 in a missile slot, while the ship has spare flux for at
 * least one shot; then, whenever it holds ammo, it calls HWIADSData.generateADSData for the ship.
 */
package org.soltelix.HaloDynamics.weapons.scripts;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.IntervalUtil;

public class HWIDoumeikiADSScript implements EveryFrameWeaponEffectPlugin {
    private float ammoRegen = 0.25f;
    private int ammoMax = 4;
    private IntervalUtil ammoReload = new IntervalUtil(1f, 1f);

    private IntervalUtil scan = new IntervalUtil(0.05f, 0.08f);

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        // The cap is raised once; the field then keeps 8, so this check stays false afterwards.
        if (ammoMax < 8 && weapon.getSlot().getWeaponType().equals(WeaponAPI.WeaponType.MISSILE))
            ammoMax = 8;

        // Spare flux is max minus current: max 1000 and current 900 leave 100, so a weapon costing
        // 150 to fire gets no regen.
        if (weapon.getAmmo() < ammoMax &&
                (weapon.getShip().getFluxTracker().getMaxFlux() - weapon.getShip().getCurrFlux()) >= weapon.getFluxCostToFire()) {

            // ammoRegen slows the 1 s interval, so at 0.25 one round takes 4 s.
            ammoReload.advance(amount * ammoRegen);
            if (ammoReload.intervalElapsed())
                weapon.getAmmoTracker().addOneAmmo();
        }

        if (weapon.getAmmoTracker().getAmmo() > 0) {
            HWIADSData data = HWIADSData.generateADSData(weapon.getShip(), engine);
            if (data.dataUnits.isEmpty()) return;
        }
    }
}
