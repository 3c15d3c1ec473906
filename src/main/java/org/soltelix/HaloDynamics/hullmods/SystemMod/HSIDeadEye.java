/*
 * Adds a flat weapon damage bonus and a pierce effect: after each hit, part of the damage the
 * target resisted is dealt again. A per-ship DamageDealtModifier stores the last hit's damage,
 * point, parameter and shield flag in the attacker's custom data. One engine-wide DamageListener
 * then reads those values after the damage lands and works out what was not dealt. On shield hits
 * the leftover becomes extra flux; otherwise it is spread over the armor cells around the hit, and
 * any remainder goes to the hull. A Boolean under KEY in the attacker's custom data raises the
 * pierce fraction.
 */
package org.soltelix.HaloDynamics.hullmods.SystemMod;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ArmorGridAPI;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;
import com.fs.starfarer.api.combat.listeners.DamageDealtModifier;
import com.fs.starfarer.api.combat.listeners.DamageListener;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.TimeoutTracker;

import java.awt.Color;

import org.soltelix.HaloDynamics.kit.HSII18nUtil;
import org.soltelix.HaloDynamics.shipsystems.activators.HSIDeadEyeActivator;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.subsystems.MagicSubsystemsManager;

public class HSIDeadEye extends HSIBaseSystemMod {
    /**
     * Custom-data key read as a Boolean: when true, pierce is 15 + 45 = 60 percent; when absent or
     * false, it is 15 percent.
     */
    public static final String KEY = "HSIDeadEyeActive";

    /**
     * Pierce and damage constants are percents and are scaled by 0.01 where they are used.
     */
    protected static final float PIERCE_BASE = 15f;

    protected static final float PIERCE_EXTRA = 45f;
    /**
     * DAMAGE_BASE only feeds description parameter 1, while DAMAGE_EXTRA is applied to the stats.
     */
    protected static final float DAMAGE_BASE = 3f;
    public static final float DAMAGE_EXTRA = 3f;

    /**
     * Keys under which the modifier stores the latest hit for the damage listener to read.
     */
    protected static final String _DAMAGE = "HSIDeadEyeDamage";
    protected static final String _POINT = "HSIDeadEyePoint";
    protected static final String _PARAM = "HSIDeadEyeParam";
    protected static final String _SHIELDHIT = "HSIDeadEyeShieldHit";

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        super.applyEffectsAfterShipCreation(ship, id);
        // Only one damage listener may exist per engine; a second one would pierce every hit
        // twice, so it is added only when none of its class is present.
        if (Global.getCombatEngine() != null)
            if (!Global.getCombatEngine().getListenerManager().hasListenerOfClass(HSIDeadEyeEndDamageGetter.class)) {
                Global.getCombatEngine().getListenerManager().addListener(new HSIDeadEyeEndDamageGetter());
            }

        ship.addListener(new HSIDeadEyeDamageSave(ship));
        MagicSubsystemsManager.addSubsystemToShip(ship, new HSIDeadEyeActivator(ship, id));
        // Multiplies each weapon type's damage by 1 + 3 × 0.01 = 1.03, under id plus "_1" so it
        // does not share a key with other modifications made under id.
        ship.getMutableStats().getEnergyWeaponDamageMult().modifyMult(id+"_1", 1f + DAMAGE_EXTRA * 0.01f);
        ship.getMutableStats().getBallisticWeaponDamageMult().modifyMult(id+"_1", 1f + DAMAGE_EXTRA * 0.01f);
        ship.getMutableStats().getMissileWeaponDamageMult().modifyMult(id+"_1", 1f + DAMAGE_EXTRA * 0.01f);

    }




    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        if (index == 0) return (int) (PIERCE_BASE) + "%";
        if (index == 1) return (int) (DAMAGE_BASE) + "%";
        return super.getDescriptionParam(index, hullSize);
    }

    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {
        super.addPostDescriptionSection(tooltip, hullSize, ship, width, isForModSpec);
        float pad = 3f;
        float opad = 10f;
        Color h = Misc.getHighlightColor();
        Color bad = Misc.getNegativeHighlightColor();

        tooltip.addSectionHeading(HSII18nUtil.getHullModString("HSIDeadEyeSystemName"), Alignment.TMID, 4f);
        tooltip.addPara(HSII18nUtil.getHullModString("HSIDeadEyeSystemDesc"), opad, Misc.getHighlightColor(), new String[]{(int) (PIERCE_EXTRA + PIERCE_BASE) +"%", (int) (DAMAGE_EXTRA)+"%"});
    }

    public static class HSIDeadEyeDamageSave implements DamageDealtModifier{
        /**
         * This should be attached to the ship, not to the weapon
         */
        private ShipAPI ship;

        public HSIDeadEyeDamageSave(ShipAPI ship){
            this.ship = ship;
        }
        @Override
        public String modifyDamageDealt(Object param, CombatEntityAPI target, DamageAPI damage, Vector2f point, boolean shieldHit) {
            ship.getCustomData().put(_DAMAGE, damage);
            ship.getCustomData().put(_POINT, point);
            ship.getCustomData().put(_PARAM, param);
            ship.getCustomData().put(_SHIELDHIT, shieldHit);
            return "";
        }
    }

    public static class HSIDeadEyeEndDamageGetter implements DamageListener{
        /**
         * Holds targets whose next damage report comes from this listener's own applyDamage call,
         * so that report is skipped once and not pierced again.
         */
        private TimeoutTracker<CombatEntityAPI> stackProtection = new TimeoutTracker<>();
        @Override
        public void reportDamageApplied(Object source, CombatEntityAPI target, ApplyDamageResultAPI result) {


            ShipAPI targetShip = null;
            ShipAPI from = null;
            BeamAPI b = null;
            DamagingProjectileAPI p = null;

            if (target instanceof ShipAPI) targetShip = (ShipAPI) target;

            if (source instanceof ShipAPI){
                from = (ShipAPI) source;
            }

            // Pierce only applies to ship-on-ship damage where the source itself is a ShipAPI.
            if (from == null || targetShip == null) return;

            // The marked report is consumed, and the mark is cleared so that later hits are
            // processed normally.
            if (stackProtection.contains(targetShip)){
                stackProtection.remove(targetShip);
                return;
            }

            if (from.getVariant() == null) return;
            if (!from.getVariant().hasHullMod("HSI_DeadEyeMod")) {
                return;
            }

            String id = from.getId()+"_HSI_DeadEye";


            boolean isSystemActive = false;
            DamageAPI damage = null;
            // These are the fallbacks when custom data has no entry: the hit point is the target's
            // centre, and the shield flag comes from whether shields took damage.
            Vector2f point = targetShip.getLocation();
            boolean shieldHit = result.getDamageToShields() > 0f;
            Object param = null;

            if (from.getCustomData() != null){

                if (from.getCustomData().containsKey(KEY)) isSystemActive = (boolean)from.getCustomData().get(KEY);

                if (from.getCustomData().containsKey(_DAMAGE)) damage = (DamageAPI)from.getCustomData().get(_DAMAGE);

                if (from.getCustomData().containsKey(_PARAM)) param = from.getCustomData().get(_PARAM);

                if (from.getCustomData().containsKey(_SHIELDHIT)) shieldHit = (boolean)from.getCustomData().get(_SHIELDHIT);

                if (from.getCustomData().containsKey(_POINT)) point = (Vector2f) from.getCustomData().get(_POINT);

            }

            // For example, when the system is active, (45 + 15) × 0.01 gives 0.6 of the resisted
            // damage.
            float pierce = isSystemActive? PIERCE_EXTRA + PIERCE_BASE : PIERCE_BASE;
            pierce = pierce * 0.01f;


            Global.getLogger(getClass()).info(source);

            if (damage == null) return;
            DamageType type = damage.getType();
            float damageFactor = 1f;
            if (param instanceof BeamAPI) {
                // For a beam, the stored damage is scaled by its DPS duration so that it matches
                // the amount applied in this tick.
                damageFactor = damage.getDpsDuration();
            }
            if (damage.getDamage() <= 0.001f) return;

            if (shieldHit){
                // if this hit is a shield hit
                float damageToApply = Math.max(0f, damage.getDamage() * damageFactor * damage.getType().getShieldMult() - result.getDamageToShields()) * pierce;
                targetShip.getFluxTracker().increaseFlux(damageToApply, !damage.isSoftFlux());
            } else {
                // if it penetrate and hit the armor
                float damageToArmor = result.getTotalDamageToArmor();
                float damageToHull = result.getDamageToHull();


                // Armor damage is divided by the armor multiplier to get back raw damage; for
                // example, with 100 raw, 20 armor damage at multiplier 0.5 counts as 40, hull took
                // 30, leftover is 30, and at pierce 0.15 that gives 4.5.
                float damageReduction =
                        // The final damage it deal after deal with shields
                        (damage.getDamage() * damageFactor -
                                // remove the damage it cause to the armor
                                damageToArmor / damage.getType().getArmorMult() -
                                // remove the damage it cause to hull
                                damageToHull
                        );

                float damageToApply = (damageReduction)*pierce;

                // refuse tiny damage
                if (damageToApply <= 0.001f) return;

                // apply
                CombatEngineAPI engine = Global.getCombatEngine();

                // check if the armor still have enough armor
                float damageDealt = 0f;
                ArmorGridAPI grid = targetShip.getArmorGrid();
                // Converted to the armor scale so it can be compared directly with cell armor
                // values.
                damageToApply *= type.getArmorMult();

                if (grid != null) {
                    // With no grid or no cell at the point, damageDealt stays 0 and the whole
                    // amount falls through to the hull.
                    int[] cell = grid.getCellAtLocation(point);
                    if (cell != null) {

                        int gridWidth = grid.getGrid().length;        //number of grid cells in x axis
                        int gridHeight = grid.getGrid()[0].length;    //number of grid cells in y axis
                        //Does an inner damage application loop, with damage attenuating based on distance from the cell where it hits
                        for (int i = -2; i <= 2; i++) {
                            for (int j = -2; j <= 2; j++) {
                                if ((i == 2 || i == -2) && (j == 2 || j == -2)) {
                                    continue;
                                }
                                int cx = cell[0] + i;
                                int cy = cell[1] + j;
                                if (cx >= 0 && cx < gridWidth && cy >= 0 && cy < gridHeight) {
                                    float damMult = 1 / 30f;
                                    if (i == 0 && j == 0) damMult = 1 / 15f;
                                    else if (i <= 1 && i >= -1 && j <= 1 && j >= -1) damMult = 1 / 15f;
                                    else damMult = 1 / 30f;


                                    float armorInCell = grid.getArmorValue(cx, cy);
                                    float damageInCell = damageToApply * damMult;
                                    // Each cell's share is capped at its remaining armor so the
                                    // cell never goes negative, and empty cells are skipped; those
                                    // shortfalls remain for the hull.
                                    damageInCell = Math.min(damageInCell, armorInCell);
                                    if (damageInCell <= 0) continue;
                                    targetShip.getArmorGrid().setArmorValue(cx, cy, Math.max(0, armorInCell - damageInCell));
                                    damageDealt += damageInCell;
                                }
                            }
                        }
                    }
                }

                if (damageDealt > 0f ) {

                    if (Misc.shouldShowDamageFloaty(from, targetShip)) {
                        engine.addFloatingDamageText(point, damageDealt, Misc.FLOATY_ARMOR_DAMAGE_COLOR, targetShip, from);
                    }

                    // Armor was edited directly, so the ship is resynced with its grid state.
                    targetShip.syncWithArmorGridState();
                }
                // The part not absorbed by armor is turned back into raw damage and then scaled by
                // the hull multiplier.
                if (damageToApply - damageDealt > 0f) {
                    // Apply hull damage

                    float leftDamage = damageToApply - damageDealt;
                    // undo the armor multiplier and apply the hull multiplier instead
                    leftDamage = leftDamage / type.getArmorMult();
                    leftDamage = leftDamage * type.getHullMult();


                    // The damage-type taken multiplier times the hull damage taken multiplier
                    // gives the share the engine would let through.
                    float reduction = getDamageReduction(type, targetShip);
                    // hull damage taken multiplier combined with the damage type reduction
                    float totalReduction = targetShip.getMutableStats().getHullDamageTakenMult().getModifiedValue() *reduction;

                    // With a total reduction of 0 or less, the engine would deal nothing, so
                    // hitpoints are edited directly, but only for unphased, collidable
                    // non-stations above 100 hitpoints.
                    if (totalReduction <= 0f && !targetShip.isStation() && targetShip.getHitpoints() > 100f && !targetShip.isPhased() && !targetShip.getCollisionClass().equals(CollisionClass.NONE)){
                        // Hull damage is fully reduced, so change the hit points directly
                        if (leftDamage >= targetShip.getHitpoints()){
                            // Deal damage directly
                            targetShip.getMutableStats().getHullDamageTakenMult().unmodify();
                            engine.applyDamage(targetShip, point, leftDamage, damage.getType(), damage.getFluxComponent(), false, damage.isSoftFlux(), from, false);
                        } else {
                            // if the ship hit point is still greater than the left damage it wil cause, we just cause the damage.
                            targetShip.setHitpoints(targetShip.getHitpoints()-leftDamage);
                        }

                    } else if (totalReduction > 0f) {



                        // Skip the next reported hull damage, the defense of the stack damage
                        stackProtection.add(targetShip, 1f);

                        // Apply the left damage to the thing.
                        engine.applyDamage(targetShip, point, leftDamage / totalReduction, damage.getType(), damage.getFluxComponent(), false, damage.isSoftFlux(), from, false);
                    }


                }

            }

        }

    }

    /**
     * Returns the taken-damage multiplier for the given type; any type not listed keeps 1.
     */
    public static float getDamageReduction(DamageType type, ShipAPI ship){
        float reduction = 1f;
        switch (type){
            case ENERGY: reduction = ship.getMutableStats().getEnergyDamageTakenMult().getModifiedValue();break;
            case FRAGMENTATION: reduction = ship.getMutableStats().getFragmentationDamageTakenMult().getModifiedValue();break;
            case HIGH_EXPLOSIVE: reduction = ship.getMutableStats().getHighExplosiveDamageTakenMult().getModifiedValue();break;
            case KINETIC: reduction = ship.getMutableStats().getKineticDamageTakenMult().getModifiedValue();break;
        }
        return reduction;
    }
}
