/*
 * Turns the ship into a decoy and its twin: once the system reaches full effect, it moves the
 * ship, spawns a copy run by reckless AI nearby, and wraps both in a particle burst. While the
 * effect builds, both fade out, slow down and jitter. The particle control data is built once per
 * script instance and shared with each copy's timer listener, which plays a second burst when the
 * copy despawns. The once flag limits spawning to one copy per activation, and unapply resets it
 * and drops the copy reference so the next activation can spawn again.
 */
package org.soltelix.HaloDynamics.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;

import org.soltelix.HaloDynamics.hullmods.HSITurbulanceShieldListenerV2;
import org.boxutil.base.SimpleParticleControlData;
import org.boxutil.manager.CombatRenderingManager;
import org.boxutil.units.standard.attribute.Instance2Data;
import org.boxutil.units.standard.entity.SpriteEntity;
import org.lwjgl.util.vector.Vector2f;

public class HSIPhantom extends BaseShipSystemScript {
	/**
	 * Multiplier on hull, armor and shield damage the copy takes, so it takes twice the damage.
	 */
	protected final static float DAMAGE_TAKEN_DEBUFF = 2f;
	/**
	 * Multiplier on the copy's damage to every hull size, fighters and missiles, so it deals one
	 * tenth.
	 */
	protected final static float DAMAGE_DEBUFF = 0.1f;
	public static final Color JITTER_COLOR = new Color(225,171,229,125);
	/**
	 * Guards against a second copy while effectLevel stays at 1 over several frames; only unapply
	 * sets it back to true.
	 */
	private boolean once=true;
	private ShipAPI ship=null;
	private ShipAPI phantom=null;
	/**
	 * Seconds a copy lives before its listener starts fading it out.
	 */
	public static final float TIMER = 30f;
	private SimpleParticleControlData particle=null;
	public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
		if (!(stats.getEntity() instanceof ShipAPI)) {
			return;
		}
		ship = (ShipAPI)stats.getEntity();
		// The particle emitter is created and registered with the renderer only on the first
		// apply, so every later copy and burst reuses it.
		if(particle==null){
			final int amount = 512;
			final float area = 3f;
			final float height = -5120f;
			final boolean directional = false;
			particle = new SimpleParticleControlData(amount, area, height, directional);
			SpriteEntity entity = new SpriteEntity("graphics/fx/nebula_colorless.png");
			entity.getMaterialData().setColor(new Color(135,175,255,185));
			entity.getMaterialData().setColorAlpha(0.4f);
			entity.getMaterialData().setColorToEmissive(0.2f);
			entity.getMaterialData().setAlphaToEmissive(0f);
			entity.getMaterialData().setGlowPower(0.2f);
			entity.setTileSize(4,4);
			entity.setBaseSizePerTiles(16,16);
			entity.setRandomTile(true);
			entity.setRandomTileEachInstance(true);
			entity.setAdditiveBlend();
			entity.setLayer(CombatEngineLayers.ABOVE_PARTICLES_LOWER);
			entity.setControlData(particle);
			CombatRenderingManager.addEntity((byte) 1, entity);
		}
		// Runs on the first frame at full effect in each activation, because once is cleared right
		// away.
		if (effectLevel >=1f&&once){
			once=false;
			phantom=spawnPhantom(ship,id);
			Vector2f location = new Vector2f(ship.getLocation());
			// The ship jumps to a point one collision radius from where it stood.
			final Vector2f sLoc = Misc.getPointAtRadius(location,ship.getCollisionRadius());
			ship.setCustomData("HSI_DeepDive_Key", true);
			HSIDeepDiveEnginePlugin.getInstance(Global.getCombatEngine());
			ship.getLocation().set(sLoc);
			// The copy goes two collision radii from the ship's new position, so for a radius of
			// 100 the copy lands 200 units away.
			final Vector2f pLoc = Misc.getPointAtRadius(sLoc,ship.getCollisionRadius()*2);
			Global.getCombatEngine().addEntity(phantom);
			phantom.getLocation().set(pLoc);
			spawnEffect(ship);
			spawnEffect(phantom);
		}
		// Squared inverse of the effect level, so the jitter fades fast as the system powers up:
		// effectLevel 0.5 gives 0.25 with a range of 0.75, and full effect gives none.
		final float jitterLevel = (float) Math.pow((1f-effectLevel), 2);
		ship.setJitter(this, JITTER_COLOR, jitterLevel, 2, 0f, jitterLevel * 3f);
		// Max speed and alpha scale by 1 - effectLevel, so at full effect both ship and copy are
		// stopped and fully transparent until unapply restores them.
		ship.getMutableStats().getMaxSpeed().modifyMult(id,1-effectLevel);
		ship.setExtraAlphaMult2(1f-effectLevel);
		if (phantom!=null){
			phantom.setJitter(this, JITTER_COLOR, jitterLevel, 2, 0f, jitterLevel * 3f);
			phantom.getMutableStats().getMaxSpeed().modifyMult(id,1-effectLevel);
			phantom.setExtraAlphaMult2(1f-effectLevel);
		}
	}

	/**
	 * Emits up to 120 particles on a ring 100 to 150 units outside the ship's collision radius,
	 * all moving inward. For a radius of 100, spawnRad falls between 200 and 250, and a particle
	 * at 225 moves at 150 units per second toward the centre. Particles the emitter cannot supply
	 * are skipped.
	 */
	protected void spawnEffect(ShipAPI ship){
		if(particle==null) return;
		final int count = 120;
		for (int q = 0; q < count; q++){
			Instance2Data addedParticle=particle.addParticle();
			if(addedParticle!=null){
				final float spawnRad = ship.getCollisionRadius() + 100f + 50f * (float) Math.random();
				addedParticle.setLocation(Misc.getPointAtRadius(ship.getLocation(), spawnRad));
				addedParticle.setScaleAll(0.1f);
				addedParticle.setScaleRateAll(1.5f);
				addedParticle.setLowColor(new Color(135,175,255,185));
				addedParticle.setAlpha((float) Math.random() * 0.6f + 0.2f);
				addedParticle.setVelocity((Vector2f) Misc.getUnitVector(addedParticle.getLocation(), ship.getLocation()).scale(spawnRad / 1.5f));
				addedParticle.setTimer(0.2f, 1.0f, 0.3f);
			}
		}
	}

	/**
	 * Resets once before the entity check, so the next activation can spawn a copy even if this
	 * call returns early.
	 */
	public void unapply(MutableShipStatsAPI stats, String id) {
		super.unapply(stats, id);
		once=true;
		if (!(stats.getEntity() instanceof ShipAPI)) {
			return;
		}
		ship = (ShipAPI)stats.getEntity();
		ship.setCustomData("HSI_DeepDive_Key", false);
		ship.getMutableStats().getMaxSpeed().unmodify(id);
		ship.setExtraAlphaMult2(1f);
		if (phantom!=null){
			phantom.setExtraAlphaMult2(1f);
			phantom.getMutableStats().getMaxSpeed().unmodify(id);
		}
		phantom=null;
	}
	/**
	 * Builds the copy from a clone of the ship's variant with the same owner, ally status and
	 * facing. It gets the damage multipliers, a timer listener that sharing the particle emitter,
	 * and a disabled ship system. It also gets the ship's turbulence shield level and its
	 * remaining ammo.
	 */
	protected ShipAPI spawnPhantom(final ShipAPI ship, String id) {
		ShipAPI phantom=null;
		final ShipVariantAPI variant = ship.getVariant().clone();
		phantom = Global.getCombatEngine().createFXDrone(variant);
		phantom.setOwner(ship.getOwner());
		phantom.setAlly(ship.isAlly());
		// The AI config makes the copy fight aggressively and never back off, and the flag below
		// keeps DO_NOT_BACK_OFF set for 9999 seconds.
		final ShipAIConfig config = new ShipAIConfig();
		config.personalityOverride = "reckless";
		config.alwaysStrafeOffensively = true;
		config.backingOffWhileNotVentingAllowed = false;
		config.turnToFaceWithUndamagedArmor = false;
		phantom.setShipAI(Global.getSettings().createDefaultShipAI(phantom, config));
		if(phantom.getAIFlags() != null){
			ShipwideAIFlags flags = phantom.getAIFlags();
			flags.setFlag(ShipwideAIFlags.AIFlags.DO_NOT_BACK_OFF, 9999);
		}
		phantom.getMutableStats().getHullDamageTakenMult().modifyMult(id,DAMAGE_TAKEN_DEBUFF);
		phantom.getMutableStats().getArmorDamageTakenMult().modifyMult(id,DAMAGE_TAKEN_DEBUFF);
		phantom.getMutableStats().getShieldDamageTakenMult().modifyMult(id,DAMAGE_TAKEN_DEBUFF);
		phantom.getMutableStats().getDamageToCapital().modifyMult(id,DAMAGE_DEBUFF);
		phantom.getMutableStats().getDamageToCruisers().modifyMult(id,DAMAGE_DEBUFF);
		phantom.getMutableStats().getDamageToDestroyers().modifyMult(id,DAMAGE_DEBUFF);
		phantom.getMutableStats().getDamageToFrigates().modifyMult(id,DAMAGE_DEBUFF);
		phantom.getMutableStats().getDamageToFighters().modifyMult(id,DAMAGE_DEBUFF);
		phantom.getMutableStats().getDamageToMissiles().modifyMult(id,DAMAGE_DEBUFF);
		phantom.addListener(new HSIPhantomTimer(phantom,particle));
		phantom.setShipSystemDisabled(true);
		phantom.setFacing(ship.getFacing());
		// The copy starts as an FX drone and is then marked as not a drone.
		phantom.setDrone(false);
		// Shield level is copied only when both the copy and the ship carry the turbulence shield.
		if(HSITurbulanceShieldListenerV2.hasShield(phantom)&&HSITurbulanceShieldListenerV2.hasShield(ship)){
			final HSITurbulanceShieldListenerV2 shieldP=HSITurbulanceShieldListenerV2.getInstance(phantom);
			final HSITurbulanceShieldListenerV2 shieldO=HSITurbulanceShieldListenerV2.getInstance(ship);
			shieldP.getShield().setCurrent(shieldO.getShield().getCurrent());
		}
		// copy remaining ammo from the original ship's matching slots
		for (WeaponAPI weapon : phantom.getAllWeapons()) {
			WeaponSlotAPI slot = weapon.getSlot();
			for (WeaponAPI sw : ship.getAllWeapons()){
				// Matches weapons by slot id and copies ammo only when both weapons use ammo.
				if (sw.getSlot().getId().equals(slot.getId()) && sw.usesAmmo() && weapon.usesAmmo()){
					weapon.setAmmo(sw.getAmmo());
				}
			}
		}
		return phantom;
	}
	/**
	 * Counts each copy down from TIMER, then fades it over 0.75 seconds and removes it from
	 * combat.
	 */
	public static class HSIPhantomTimer implements AdvanceableListener {
		private float timer = TIMER;
		private ShipAPI ship;
		private float fadeOut = 0.75f;
		private SimpleParticleControlData particle;

		public HSIPhantomTimer(ShipAPI ship, SimpleParticleControlData particle){
			this.particle=particle;
			this.ship = ship;
		}

		public void advance(float amount) {
			// A destroyed or hulked copy sets the timer to zero, so its fade starts on this frame.
			if (ship.isHulk()||!ship.isAlive()){
				this.timer=0f;
			}
			timer -= amount;
			if (timer <= 0f) {
				// Alpha takes fadeOut before it is reduced by the frame time, so the fade runs
				// from 0.75 down to zero. With 0.375 left, the jitter level is (0.5)^2 = 0.25.
				ship.setAlphaMult(fadeOut);
				fadeOut -= amount;
				final float jitterLevel = (float) Math.pow((fadeOut/0.75f), 2);
				ship.setJitter(this, JITTER_COLOR, jitterLevel, 2, 0f, jitterLevel * 3f);
				if (fadeOut <= 0f){
					// The listener is removed before the burst and entity removal, so it never
					// advances again on a removed ship.
					ship.removeListener(this);
					despawnEffect(ship);
					Global.getCombatEngine().removeEntity(ship);
				}
			}
		}
		protected void despawnEffect(ShipAPI despawn){
			if(particle==null) return;
			final int count = 120;
			for (int q = 0; q < count; q++){
				Instance2Data addedParticle=particle.addParticle();
				if(addedParticle!=null){
					final float spawnRad = ship.getCollisionRadius() + 100f + 50f * (float) Math.random();
					addedParticle.setLocation(Misc.getPointAtRadius(ship.getLocation(), spawnRad));
					addedParticle.setScaleAll(0.1f);
					addedParticle.setScaleRateAll(1.5f);
					addedParticle.setLowColor(new Color(135,175,255,185));
					addedParticle.setAlpha((float) Math.random() * 0.6f + 0.2f);
					addedParticle.setVelocity((Vector2f) Misc.getUnitVector(addedParticle.getLocation(), ship.getLocation()).scale(spawnRad / 1.5f));
					addedParticle.setTimer(0.2f, 1.0f, 0.3f);
				}
			}
		}
	}
}
