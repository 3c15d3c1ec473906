/*
 * Attaches to the turbulence shield listener. Once the shield exists, it lowers shield efficiency
 * and capacity by fixed fractions and adds the Echo activator subsystem to the ship. Its per-hit
 * and per-frame shield hooks pass damage through unchanged or do nothing. The mod can only be
 * fitted, and only appears in the refit picker, when the variant also has HSI_Halo, and it stays
 * hidden from the main hull mod's list.
 */
package org.soltelix.HaloDynamics.hullmods.SystemMod;

import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;

import org.soltelix.HaloDynamics.hullmods.HSITurbulanceShieldListenerV2;
import org.soltelix.HaloDynamics.hullmods.ShieldMod.HSIShieldModEffect;
import org.soltelix.HaloDynamics.kit.HSII18nUtil;
import org.soltelix.HaloDynamics.shipsystems.activators.HSIEchoActivator;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.subsystems.MagicSubsystemsManager;

public class HSIEcho extends HSIBaseSystemMod implements HSIShieldModEffect {
    // stats
    protected static final float SHIELD_CAP_REDUCTION = 0.08f;
    protected static final float SHIELD_EFFICIENCY = 0.1f;


    @Override
    public float getApplicationOrder() {
        return 1;
    }

    @Override
    public float processShieldEffectBeforeShieldProcess(float baseDamage, HSITurbulanceShieldListenerV2.ParamType type, DamageAPI damage, Vector2f point, ShipAPI ship) {
        // Both damage hooks return their input unchanged, so this mod never alters shield damage
        // per hit.
        return baseDamage;
    }

    @Override
    public float processShieldEffect(float processedDamage, HSITurbulanceShieldListenerV2.ParamType type, DamageAPI damage, Vector2f point, ShipAPI ship) {
        return processedDamage;
    }

    @Override
    public void applyShieldModificationsAfterShipCreation(HSITurbulanceShieldListenerV2 shield) {
        // The id combines the ship id with the spec id, so each ship and mod gets its own key, and
        // re-applying replaces the value instead of stacking another one.
        shield.getStats().getShieldEffciency().modifyMult(getStandardId(shield), 1-SHIELD_EFFICIENCY);
        shield.getStats().getShieldCap().modifyMult(getStandardId(shield), 1-SHIELD_CAP_REDUCTION);
        // The activator gets the shield listener as well as the ship, so the subsystem can act on
        // this shield.
        MagicSubsystemsManager.addSubsystemToShip(shield.getShip(), new HSIEchoActivator(shield.getShip(), shield));

    }

    @Override
    public void processEveryFrameShieldEffects(ShipAPI ship, float amount) {
    }

    @Override
    public HullModSpecAPI getSpec() {
        return spec;
    }

    @Override
    public boolean showInRefitScreenModPickerFor(ShipAPI ship) {
        // Both the picker and applicability checks require HSI_Halo in addition to the base class
        // conditions.
        return ship.getVariant().hasHullMod("HSI_Halo") && super.showInRefitScreenModPickerFor(ship);
    }

    @Override
    public boolean isApplicableToShip(ShipAPI ship) {
        return ship.getVariant().hasHullMod("HSI_Halo") && super.isApplicableToShip(ship);
    }

    @Override
    public String getUnapplicableReason(ShipAPI ship) {
        // A missing HSI_Halo is reported first; any other reason comes from the base class.
        if (!ship.getVariant().hasHullMod("HSI_Halo")) return HSII18nUtil.getHullModString("HSINoTurbulanceWarning");
        return super.getUnapplicableReason(ship);
    }

    protected String getStandardId(HSITurbulanceShieldListenerV2 shield){
        return shield.getShip().getId() + spec.getId();
    }

    @Override
    public boolean shouldShowInMainHullmod() {
        return false;
    }

    @Override
    public void notifyWhenTakeDamage(HSITurbulanceShieldListenerV2.ParamType type, DamageAPI damage, Vector2f point, ShipAPI ship) {

    }

    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize, ShipAPI ship) {
        if (index == 0) return (int)(SHIELD_CAP_REDUCTION * 100) + "%";
        if (index == 1) return (int)(SHIELD_EFFICIENCY * 100) + "%";
        return null;
    }

    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {
        float pad = 3f;
        float opad = 10f;
        Color h = Misc.getHighlightColor();
        Color bad = Misc.getNegativeHighlightColor();

        tooltip.addSectionHeading(HSII18nUtil.getShipSystemString("HSIEchoTitle"), Alignment.TMID, 4f);
        // The highlighted "2500" and "5%" are fixed strings and are not tied to any constant in
        // this class.
        tooltip.addPara(HSII18nUtil.getShipSystemString("HSIEchoContent0"),  opad, Misc.getHighlightColor(), new String[]{"2500", "5%"});
    }
}
