/*
 * Hull mod that siphons off flux when a ship runs hot and turns it into a charge that gives buffs
 * and drawbacks. After the ship is built, it attaches one listener per ship. Each frame the
 * listener drains the charge at a hull-size rate and absorbs a share of max flux when flux passes
 * 80%, but only off cooldown. It then scales weapon damage, damage taken, mobility and repair
 * stats by the charge, and past the safe charge it burns the ship's own hull while damaging nearby
 * enemies and missiles. The tooltip draws a shared background panel behind its text, and the S-mod
 * version trades higher weapon flux cost for slower drain.
 */
package org.soltelix.HaloDynamics.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.SpecialItemData;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.LabelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.soltelix.HaloDynamics.kit.AjimusUtils;
import org.soltelix.HaloDynamics.kit.HSII18nUtil;
import org.soltelix.HaloDynamics.scripts.HSIRenderer.HSIBurstFireBackgroundPanelPlugin;
import org.soltelix.HaloDynamics.scripts.HSIRenderer.HSICombatRendererV2;
import org.soltelix.HaloDynamics.scripts.HSIRenderer.HSIFlameRingObject;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class HSIBurstFire extends BaseHullMod
{
    public static final float CHARGE_INTERVAL = 15f;
    /**
     * Safe charge per hull size; the listener doubles it for the hard cap, so a cruiser is safe to
     * 3500 and capped at 7000.
     */
    protected static Map<HullSize, Float> MAX_CHARGE         = new HashMap<HullSize, Float>();
    /**
     * Charge drained per second for each hull size; the S-mod cuts it by a quarter, so a capital
     * drops from 160 to 120.
     */
    protected static Map<HullSize, Float> DISPASS            = new HashMap<HullSize, Float>();
    /**
     * Seconds the listener waits after one absorption before it can absorb again.
     */
    protected static final float COOLDOWN                    = 20f;
    /**
     * Flux fraction that triggers absorption; it is also reused as the most the visual level may
     * move per second.
     */
    protected static final float ABSORB_LEVEL                = 0.8f;
    /**
     * Share of max flux taken per absorption; it also scales the visual level while charge is
     * below safe.
     */
    protected static final float ABSORB_AMOUNT_MAX           = 0.33f;
    /**
     * Percent per 100-charge step: at a chargeLevel of 20, weapon damage rises 7% and damage taken
     * rises 5%.
     */
    protected static final float DAMAGE_BUFF                 = 0.35f;
    protected static final float DAMAGE_TAKEN_DEBUFF         = 0.25f;
    protected static final float SPEED_BUFF                  = 1f;
    protected static final float MANUVER_BUFF                = 2f;
    protected static final float WEAPON_REPAIR_BUFF          = 1f;
    protected static final float WEAPON_DAMAGE_TAKEN_DEBUFF = 2f;
    /**
     * Percent of max hull lost per second for each charge step, applied only above safe charge.
     */
    protected static final float HITPOINT_LOSS_PER_SECOND    = 0.01f;
    /**
     * Damage per second for each charge step, dealt to enemy ships and missiles within RANGE while
     * above safe charge.
     */
    protected static final float DAMAGE_PER_SECOND           = 2f;
    protected static final float RANGE                       = 600;

    protected static final float SMOD_DIS_DEBUFF          = 0.25f;
    /**
     * Shown as a percentage in the S-mod description.
     */
    protected static final float SMOD_WEAPON_FLUX_DEBUFF  = 0.10f;
    

    static
    {
        MAX_CHARGE.put(HullSize.FIGHTER, 1500f);
        MAX_CHARGE.put(HullSize.FRIGATE, 1500f);
        MAX_CHARGE.put(HullSize.DESTROYER, 2500f);
        MAX_CHARGE.put(HullSize.CRUISER, 3500f);
        MAX_CHARGE.put(HullSize.CAPITAL_SHIP, 4000f);

        DISPASS.put(HullSize.FIGHTER, 50f);
        DISPASS.put(HullSize.FRIGATE, 50f);
        DISPASS.put(HullSize.DESTROYER, 100f);
        DISPASS.put(HullSize.CRUISER, 120f);
        DISPASS.put(HullSize.CAPITAL_SHIP, 160f);
    }

    /**
     * One plugin and one panel are shared by every tooltip; the panel is created lazily on first
     * use.
     */
    private static final HSIBurstFireBackgroundPanelPlugin fxPlugin = new HSIBurstFireBackgroundPanelPlugin();
	private static CustomPanelAPI panel = null;


    @Override
	public void addPostDescriptionSection(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {
		final float opad = 10f;
		final Color h = Misc.getHighlightColor();
		final Color f = new Color(75,75,175,200);
        final Color textColor = new Color(225,225,255,225);
        final Color subColor = new Color(175,175,225,225);
        final Color dangerColor = new Color(255,75,75,255);
        LabelAPI desc;

        // Attached before any heading or paragraph is added.
        addBackgroundPanel(tooltip);

        tooltip.addSectionHeading(HSII18nUtil.getHullModString("HSIBurstFireTitle"), Alignment.MID, opad);
        desc = tooltip.addPara(HSII18nUtil.getHullModString("HSIBurstFireDesc1"), opad, h, "80%","33%","20");
        desc.setColor(textColor);
        // Fills in the per-hull-size safe charge and drain values by formatting the two maps.
        desc = tooltip.addPara(HSII18nUtil.getHullModString("HSIBurstFireDesc2"), opad, h, AjimusUtils.FormatMapOutPut(MAX_CHARGE), AjimusUtils.FormatMapOutPut(DISPASS));
        desc.setColor(textColor);
        tooltip.addSectionHeading(HSII18nUtil.getHullModString("HSIBurstFireBuffTitle"), Alignment.MID, opad+7f);
        LabelAPI desc2 = tooltip.addPara(HSII18nUtil.getHullModString("HSIBurstFireBuffDesc1"), opad);
        desc2.setColor(subColor);
        desc2 = tooltip.addPara(HSII18nUtil.getHullModString("HSIBurstFireBuffDesc2"), opad, h, String.format("%.2f", DAMAGE_BUFF)+"%", String.format("%.2f", DAMAGE_TAKEN_DEBUFF)+"%");
        desc2.setColor(textColor);
        desc2 = tooltip.addPara(HSII18nUtil.getHullModString("HSIBurstFireBuffDesc3"), opad, h,"1%","2%");
        desc2.setColor(textColor);
        desc2 = tooltip.addPara(HSII18nUtil.getHullModString("HSIBurstFireBuffDesc4"), opad, h,"2%","1%");
        desc2.setColor(textColor);
        desc2 = tooltip.addPara(HSII18nUtil.getHullModString("HSIBurstFireBuffDesc5"), opad);
        desc2.setColor(subColor);
        desc2 = tooltip.addPara(HSII18nUtil.getHullModString("HSIBurstFireBuffDesc6"), opad, h, String.format("%.2f", HITPOINT_LOSS_PER_SECOND)+"%");
        desc2.setColor(dangerColor);
        desc2 = tooltip.addPara(HSII18nUtil.getHullModString("HSIBurstFireBuffDesc7"), opad, h, "600","2%");
        desc2.setColor(dangerColor);
    }

    public static void addBackgroundPanel(TooltipMakerAPI tooltip)
	{
		// The zero-size panel is built once and reused; removing and re-adding it around init
		// reattaches the same component to the tooltip now being built.
		if(panel == null)
			panel = Global.getSettings().createCustom(0, 0, fxPlugin);

		tooltip.removeComponent(panel);
		fxPlugin.init(tooltip);
		tooltip.addComponent(panel);
	}

    @Override
    public boolean hasSModEffectSection(HullSize hullSize, ShipAPI ship, boolean isForModSpec)
    {
        return true;
    }

    @Override
    public boolean hasSModEffect() {
        return true;
    }

    @Override
    public boolean isSModEffectAPenalty()
    {
        return true;
    }

    @Override
    public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id)
    {
        // The S-mod raises energy, ballistic and missile flux costs by 10 percent each.
        if (isSMod(stats))
        {
            stats.getEnergyWeaponFluxCostMod().modifyPercent(id, 10f);
            stats.getBallisticWeaponFluxCostMod().modifyPercent(id, 10f);
            stats.getMissileWeaponFluxCostMod().modifyPercent(id, 10f);
        }
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id)
    {
        super.applyEffectsAfterShipCreation(ship, id);

        // Both maps hold all five sizes from the static block, and a size missing from a map would
        // fail when its null is unboxed.
        float dispass = DISPASS.get(ship.getHullSize());
        if (isSMod(ship)) dispass *= (1f - SMOD_DIS_DEBUFF);
        float safeCharge = MAX_CHARGE.get(ship.getHullSize());

        // The mod id is handed on so every stat change the listener makes is keyed to this hull
        // mod.
        ship.addListener(new HSIBurstFireListener(ship, safeCharge, dispass, id));
    }

    @Override
    public CargoStackAPI getRequiredItem() {

        return Global.getSettings().createCargoStack(CargoAPI.CargoItemType.SPECIAL,
                new SpecialItemData("HSI_FakeStar", null),null);
    }

    @Override
    public String getSModDescriptionParam(int index, HullSize hullSize) {
        // Index 0 gives "25%" and index 1 gives "10%"; any other index falls back to the base
        // class.
        if (index == 0)
        {
            return "" + (int)(SMOD_DIS_DEBUFF * 100) + "%";
        }
        else if (index == 1)
        {
            return "" + (int) (SMOD_WEAPON_FLUX_DEBUFF * 100f) + "%";
        }
        return super.getSModDescriptionParam(index, hullSize);
    }


    /**
     * Per-ship state machine run every combat frame; it owns the charge, the cooldown and the
     * flame ring effect for one ship.
     */
    public static class HSIBurstFireListener implements AdvanceableListener
    {
        private ShipAPI ship;

        /**
         * Kept between 0 and maxCharge: decay floors it at zero, and absorption never adds past
         * the cap.
         */
        private float currCharge = 0f;
        private final float safeCharge;
        private final float maxCharge;
        private final float dispass;
        private float cooldown = 0f;
        /**
         * Last visual level, used to limit how fast the ring level may change.
         */
        private float prevLevel = 0f;

        private HSIFlameRingObject fxObject;
        private String id = "HSI_BurstFire";
        /**
         * Fixed 0.1 s interval for the area damage ticks.
         */
        private IntervalUtil damageTimer = new IntervalUtil(0.1f,0.1f);
        public HSIBurstFireListener(ShipAPI ship, float safeCharge, float dispass, String id)
        {
            this.ship = ship;
            this.safeCharge = safeCharge;
            this.maxCharge = 2f * safeCharge;
            this.dispass = dispass;
            // The ring effect is registered with the shared combat renderer as soon as the
            // listener is built.
            this.fxObject = new HSIFlameRingObject(ship);
            HSICombatRendererV2.getInstance().addFxObject(this.fxObject);
            this.id = id;
            

        }

        @Override
        public void advance(float amount) {

            if (cooldown > 0f)
            {
                cooldown -= amount;
                cooldown = Math.max(0f, cooldown);
            }

            // Decay runs every frame, before the liveness check and even during cooldown.
            currCharge = Math.max(0f, currCharge - dispass * amount);

            // Once the ship dies or leaves play, the listener removes itself and skips the rest of
            // the frame.
            if (!ship.isAlive() || !Global.getCombatEngine().isEntityInPlay(ship))
            {
                ship.removeListener(this);
                return;
            }

            // Absorption is capped by the room left: with max flux 10000 and charge 6000 of a 7000
            // cap, only 1000 is taken, and the cooldown still restarts even if nothing fits.
            if (cooldown <= 0f && ship.getFluxLevel() > ABSORB_LEVEL)
            {
                float toReduce = Math.min(ship.getMaxFlux() * ABSORB_AMOUNT_MAX, maxCharge - currCharge);
                ship.getFluxTracker().decreaseFlux(toReduce);
                currCharge += toReduce;
                cooldown = COOLDOWN;
            }

            // Below safe, the raw fraction is scaled by 0.33; at or above safe it is used in full,
            // so a cruiser at 3400 shows about 0.16 and at 3500 shows 0.5. The clamp lets the
            // level move at most 0.8 per second, which smooths that jump.
            float level = MathUtils.clamp(currCharge / maxCharge * (currCharge < safeCharge ? ABSORB_AMOUNT_MAX : 1f),
                     prevLevel - ABSORB_LEVEL * amount, prevLevel + ABSORB_LEVEL * amount);
            fxObject.setLevel(level);
            prevLevel = level;

            // Steps of 100 charge, rounded up: a charge of 1 gives 1, and 3500 gives 35.
            int chargeLevel = (int)Math.ceil(currCharge / 100f);
            
            MutableShipStatsAPI stats = ship.getMutableStats();
            if (chargeLevel > 0)
            {
                
                // Percent modifiers grow linearly with steps, so 35 steps give +12.25% weapon
                // damage.
                stats.getEnergyWeaponDamageMult().modifyPercent(id, DAMAGE_BUFF * chargeLevel);
                stats.getBallisticWeaponDamageMult().modifyPercent(id, DAMAGE_BUFF * chargeLevel);
                stats.getMissileWeaponDamageMult().modifyPercent(id, DAMAGE_BUFF * chargeLevel);

                stats.getShieldDamageTakenMult().modifyPercent(id, DAMAGE_TAKEN_DEBUFF * chargeLevel);
                stats.getArmorDamageTakenMult().modifyPercent(id, DAMAGE_TAKEN_DEBUFF * chargeLevel);
                stats.getHullDamageTakenMult().modifyPercent(id, DAMAGE_TAKEN_DEBUFF * chargeLevel);

                // Each step adds 1% top speed and 2% to each handling stat.
                stats.getMaxSpeed().modifyPercent(id, SPEED_BUFF * chargeLevel);
                stats.getAcceleration().modifyPercent(id, MANUVER_BUFF * chargeLevel);
                stats.getTurnAcceleration().modifyPercent(id, MANUVER_BUFF * chargeLevel);
                stats.getMaxTurnRate().modifyPercent(id, MANUVER_BUFF * chargeLevel);
                stats.getDeceleration().modifyPercent(id, MANUVER_BUFF * chargeLevel);

                stats.getWeaponDamageTakenMult().modifyPercent(id, WEAPON_DAMAGE_TAKEN_DEBUFF * chargeLevel);

                // A multiplier rather than a percent: at 35 steps, repair time is 0.65 of normal,
                // and at a capital's 80-step cap it is 0.2.
                stats.getCombatWeaponRepairTimeMult().modifyMult(id, 1f - (WEAPON_REPAIR_BUFF * 0.01f) * chargeLevel);

                if (currCharge > safeCharge)
                {
                    // Loss per second is chargeLevel × 0.01% of max hull, so 40 steps cost 0.4% of
                    // max hull per second; the floor of 1 hitpoint means this drain alone never
                    // destroys the ship.
                    ship.setHitpoints(Math.max(1f, ship.getHitpoints() - ship.getMaxHitpoints() * (HITPOINT_LOSS_PER_SECOND * chargeLevel * 0.01f * amount)));
                    // Each 0.1 s tick deals 2 × chargeLevel × 0.1, which adds up to 2 damage per
                    // step per second.
                    damageTimer.advance(amount);
                    if (damageTimer.intervalElapsed()) {
                    for (ShipAPI enemy : AIUtils.getNearbyEnemies(ship, RANGE))
                    {
                        // Ships without exact bounds are skipped, as are ships where no bound
                        // point is found in range.
                        if (enemy.getExactBounds() == null) continue;
                        Vector2f point = AjimusUtils.getClosestPointOnBound(ship.getLocation(), RANGE, enemy.getExactBounds());
                        if (point != null)
                        {
                            Global.getCombatEngine().applyDamage(enemy, point,
                                    DAMAGE_PER_SECOND * chargeLevel * damageTimer.getIntervalDuration(),
                                    DamageType.ENERGY, 0f, false, false, ship, false);
                        }
                    }

                    // Missiles take the same tick damage at their own location, with no bounds
                    // check.
                    for (MissileAPI missile : AIUtils.getNearbyEnemyMissiles(ship, RANGE))
                    {
                        Global.getCombatEngine().applyDamage(missile, missile.getLocation(),
                                    DAMAGE_PER_SECOND * chargeLevel * damageTimer.getIntervalDuration(),
                                    DamageType.ENERGY, 0f, false, false, ship, false);
                    }
                    }

                    // A flat malfunction chance for weapons and engines holds only while the
                    // charge stays above safe.
                    stats.getWeaponMalfunctionChance().modifyFlat(id,0.0025f);
                    stats.getEngineMalfunctionChance().modifyFlat(id, 0.0025f);
                }

                else
                {
                    stats.getWeaponMalfunctionChance().unmodify(id);
                    stats.getEngineMalfunctionChance().unmodify(id);
                }
            }
            else
            {
                // All buffs and penalties from the charge are cleared once the charge reaches
                // zero.
                stats.getEnergyWeaponDamageMult().unmodify(id);
                stats.getBallisticWeaponDamageMult().unmodify(id);
                stats.getMissileWeaponDamageMult().unmodify(id);

                stats.getShieldDamageTakenMult().unmodify(id);
                stats.getArmorDamageTakenMult().unmodify(id);
                stats.getHullDamageTakenMult().unmodify(id);

                stats.getMaxSpeed().unmodify(id);
                stats.getAcceleration().unmodify(id);
                stats.getTurnAcceleration().unmodify(id);
                stats.getMaxTurnRate().unmodify(id);
                stats.getDeceleration().unmodify(id);

                stats.getWeaponDamageTakenMult().unmodify(id);

                stats.getCombatWeaponRepairTimeMult().unmodify(id);
            }
            // The status line shows the whole charge and the ready or cooldown state, and it is
            // flagged as a debuff while above safe charge.
            if (Global.getCombatEngine().getPlayerShip() == ship)
            {
                Global.getCombatEngine().maintainStatusForPlayerShip("HSI_BurstFire",
                Global.getSettings().getSpriteName("ui","HSI_BurstFire"), Global.getSettings().getHullModSpec("HSI_BurstFire").getDisplayName(),
                HSII18nUtil.getHullModString("HSIBurstFireCharge") + (int)currCharge + "||" +
                HSII18nUtil.getHullModString("HSIBurstFireState") + (cooldown > 0f ? HSII18nUtil.getHullModString("HSIBurstFireCooldown")
                : HSII18nUtil.getHullModString("HSIBurstFireReady")), currCharge > safeCharge);
            }

        }
        
    }
}
