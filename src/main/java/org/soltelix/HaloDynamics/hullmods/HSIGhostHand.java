/*
 * Each ship with this hullmod gets a listener that, once two seconds have passed, picks the most
 * threatening enemy missile or wing fighter within 900 units and acts on it for one second.
 * Ordinary missiles are turned away from the ship at unchanged speed, bomb-type missiles are
 * pushed outward and exploded when the second ends if still in play, and fighters are flamed out,
 * jittered and driven away. A weapon with id HSI_Sorcerer_LA is swung during the action and eased
 * back afterwards. The listener goes active when a target is chosen and idle again, starting the
 * return swing, when the target leaves play or the second is up.
 */
package org.soltelix.HaloDynamics.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class HSIGhostHand extends BaseHullMod {

	/**
	 * Seconds before target search starts; the timer resets only when a target is taken, so after
	 * that the search runs every frame until one is found.
	 */
	public static final float INTERVAL = 2f;
	public static final float RANGE = 900f;
    /**
     * Length of one action in seconds; the push, fade and swing all scale by actionTime against
     * it.
     */
    public static final float DURATION = 1.0f;
	
	public enum Mode {
		MISSILE,BOMB,FIGHTER
	}
	
	/**
	 * isActive, target and currentMode are set together on selection and cleared together when the
	 * action ends.
	 */
	public static class GhostHandData implements AdvanceableListener {
		
		private final ShipAPI ship;
		private float elapsed = 0f;
		private float actionTime = 0f;
	
		private Mode currentMode = null;
		private CombatEntityAPI target = null;
		private boolean isActive = false;
        private WeaponAPI LA = null;
        private float LA_baseAngle = 0f;  // LA原始角度
        private boolean LA_returning = false;  // LA是否正在返回
        private float LA_returnProgress = 0f;  // LA返回进度
		
		/**
		 * LA stays null when no weapon matches; the base angle read here is replaced by facing
		 * plus slot angle each frame it is used.
		 */
		public GhostHandData(ShipAPI ship) {
			this.ship = ship;
            for (WeaponAPI weapon : ship.getAllWeapons()){
                // If several weapons match, the last one wins.
                if (weapon.getSpec().getWeaponId().equals("HSI_Sorcerer_LA")) {
                    this.LA = weapon;
                    this.LA_baseAngle = weapon.getCurrAngle(); 
                }
            }
		}
		
		public void advance(float amount) {
			// A dead or null ship stops all updates, including the LA return.
			if (ship == null || !ship.isAlive()) return;
			
			if (isActive) {
				actionTime += amount;

                // 效果完成，重置 LA 返回流程
                if (actionTime >= DURATION) {
                    // 导弹引爆
                    if (currentMode == Mode.BOMB && target instanceof MissileAPI) {
                        MissileAPI bomb = (MissileAPI) target;
                        if (Global.getCombatEngine().isEntityInPlay(bomb)) {
                            bomb.explode();
                        }
                    }

                    // Ending the action clears the target and starts the LA return; the swing code
                    // below still runs once this frame.
                    isActive = false;
                    target = null;
                    currentMode = null;
                    LA_returning = true;
                    LA_returnProgress = 0f;

                } else {
                    applyEffect();
                }

                // LA 摆动动画
                LA_baseAngle = ship.getFacing() + LA.getSlot().getAngle();
                float LA_angle = LA_baseAngle;
                // Over the first 0.3 s the weapon turns back to −22.5°, then over 0.7 s sweeps to
                // +22.5°; at 0.65 s, level 0.5 gives exactly the base angle.
                if (actionTime <= 0.3f) {
                    float level = actionTime / 0.3f;
                    LA_angle -= level * 22.5f;
                } else {
                    float level = (actionTime - 0.3f) / (0.7f);
                    LA_angle += level * 45f - 22.5f;
                }
                LA.setCurrAngle(LA_angle);
				// Returning here skips the interval timer, so elapsed does not grow during an
				// action.
				return;
			}

            if (LA_returning) {
                LA_baseAngle = ship.getFacing() + LA.getSlot().getAngle();
                // Progress reaches 1 after two seconds; each frame closes that fraction of the
                // remaining gap, so the approach speeds up before snapping to base.
                LA_returnProgress += amount * 0.5f;
                if (LA_returnProgress >= 1f) {
                    LA_returning = false;
                    LA_returnProgress = 0f;
                    LA.setCurrAngle(LA_baseAngle);
                } else {
                    float currentAngle = LA.getCurrAngle();
                    float targetAngle = LA_baseAngle;
                    LA.setCurrAngle(currentAngle + (targetAngle - currentAngle) * LA_returnProgress);
                }
            }
			
			// 间隔结束后选择目标
			elapsed += amount;
			// elapsed keeps growing during the LA return, so a new action can start while it is
			// still easing back.
			if (elapsed >= INTERVAL) {
                selectTargetAndAct();
                if (isActive) {
                    elapsed = 0f;
                }
            
			}
		}
		
		/**
		 * Exact match of the missile spec's type string against BOMB_TYPES.
		 */
		private boolean isBomb(MissileAPI missile) {
			String typeString = missile.getSpec().getTypeString();
			// 简单枚举一下"不会追着护盾跑"的
			for (String bombType : BOMB_TYPES) {
				if (typeString.equals(bombType)) return true;
			}
			return false;
		}
		
		private void selectTargetAndAct() {
			CombatEntityAPI bestTarget = findHighestThreatTarget();
			if (bestTarget == null) return;
			
			target = bestTarget;

			if (bestTarget instanceof MissileAPI) {
				MissileAPI missile = (MissileAPI) bestTarget;
				
				if (isBomb(missile)) {
					currentMode = Mode.BOMB;
				} else {
					currentMode = Mode.MISSILE;
				}
			} else if (bestTarget instanceof ShipAPI) {
				ShipAPI targetShip = (ShipAPI) bestTarget;
				if (!targetShip.isFighter()) return;
				currentMode = Mode.FIGHTER;
			} else {
				return;
			}
			
			// The action clock restarts for the new target.
			isActive = true;
			actionTime = 0f;
		}
		
		private CombatEntityAPI findHighestThreatTarget() {
			// Starting from zero means an entity with zero threat is never chosen; ties keep the
			// earlier entity, so missiles win ties with fighters.
			float bestThreat = 0f;
			CombatEntityAPI bestTarget = null;
			
			List<MissileAPI> missiles = Global.getCombatEngine().getMissiles();
			for (MissileAPI missile : missiles) {
				float dist = Misc.getDistance(ship.getLocation(), missile.getLocation());
				if (dist > RANGE) continue;

				// Skips own-side missiles and those whose owner is 100.
				if (missile.getOwner() == ship.getOwner() || missile.getOwner() == 100) continue;
				
				float threat = calculateThreat(missile);
				if (threat > bestThreat) {
					bestThreat = threat;
					bestTarget = missile;
				}
			}

			List<ShipAPI> ships = Global.getCombatEngine().getShips();
			for (ShipAPI shipEntity : ships) {
				float dist = Misc.getDistance(ship.getLocation(), shipEntity.getLocation());
				if (dist > RANGE) continue;
				if (shipEntity.getOwner() == ship.getOwner() || shipEntity.getOwner() == 100) continue;
				
				// Only fighters that belong to a wing are scored.
				if (shipEntity.isFighter() && shipEntity.getWing() != null) {
					float threat = calculateThreat(shipEntity);
					if (threat > bestThreat) {
						bestThreat = threat;
						bestTarget = shipEntity;
					}
				}
			}
			
			return bestTarget;
		}
		
		private float calculateThreat(CombatEntityAPI entity) {
			if (entity instanceof MissileAPI) {
				MissileAPI missile = (MissileAPI) entity;
				if (isBomb(missile)) {
					// Bombs count double their damage and any fighter counts 50, so a 30-damage
					// missile loses to a fighter while a 30-damage bomb, at 60, beats it.
					return missile.getDamageAmount() * 2f;
				}
				return missile.getDamageAmount();
				
			} else if (entity instanceof ShipAPI) {
				ShipAPI shipEntity = (ShipAPI) entity;
				if (shipEntity.isFighter()) {
					return 50f;
				}
			}
			return 0f;
		}
		
		private void applyEffect() {
			// A target that has left play ends the action early, without the bomb detonation, and
			// starts the LA return.
			if (target == null || !Global.getCombatEngine().isEntityInPlay(target)) {
				isActive = false;
				LA_returning = true;
				LA_returnProgress = 0f;
				return;
			}
			
			// currentMode is always set while active, because selectTargetAndAct assigns it before
			// setting isActive.
			switch (currentMode) {
				case MISSILE:
					applyMissileEffect();
					break;
				case BOMB:
					applyBombEffect();
					break;
				case FIGHTER:
					applyFighterEffect();
					break;
			}
		}
		
		private void applyMissileEffect() {
			if (!(target instanceof MissileAPI)) return;
			
			MissileAPI missile = (MissileAPI) target;
			
			Vector2f awayDir = Vector2f.sub(missile.getLocation(), ship.getLocation(), null);
			awayDir = (Vector2f) awayDir.normalise();
			
			Vector2f velocity = missile.getVelocity();
			float speed = velocity.length();
			// Near-stationary missiles are left alone, which also keeps the rescale below away
			// from a near-zero vector.
			if (speed < 1f) return;

			// The outward push fades linearly from 200 to 0 over the action, 100 at 0.5 s; the sum
			// is rescaled to the old speed, so only the heading changes.
			float pushStrength = 200f * (1.0f - actionTime / DURATION);
			Vector2f push = (Vector2f) awayDir.scale(pushStrength);
			
			Vector2f newVel = Vector2f.add(velocity, push, null);
			newVel = (Vector2f) newVel.normalise();
			newVel = (Vector2f) newVel.scale(speed);
			
			missile.getVelocity().set(newVel);
		}
		
		private void applyBombEffect() {
			if (!(target instanceof MissileAPI)) return;
			
			MissileAPI bomb = (MissileAPI) target;
			
			Vector2f pushDir = Vector2f.sub(bomb.getLocation(), ship.getLocation(), null);
			pushDir = (Vector2f) pushDir.normalise();
			// Adds 300 outward to the bomb's velocity every frame, so its speed keeps growing for
			// the whole second.
			pushDir = (Vector2f) pushDir.scale(300f);
			
			Vector2f currentVel = bomb.getVelocity();
			Vector2f newVel = Vector2f.add(currentVel, pushDir, null);
			
			bomb.getVelocity().set(newVel);
		}
        
		private void applyFighterEffect() {
			if (target instanceof ShipAPI) {
				ShipAPI fighter = (ShipAPI) target;
				
				Vector2f retreatDir = Vector2f.sub(fighter.getLocation(), ship.getLocation(), null);

				retreatDir = (Vector2f) retreatDir.normalise();
				
				// Flameout is forced again on each frame of the action.
				fighter.getEngineController().forceFlameout();
				
                // 线性淡入淡出系数
                float fadeFactor = 1.0f;
                // fadeFactor ramps from 0 to 1 over the first 0.2 s and back toward 0 after 0.8 s;
                // at 0.9 s it is 0.5.
                if (actionTime < 0.2f) {
                    fadeFactor = actionTime / 0.2f;
                } else if (actionTime > 0.8f) {
                    fadeFactor = (1.0f - actionTime) / 0.2f;
                }

                Color adjustedColor = 
                new Color(
                    FIGHTER_JITTER_COLOR.getRed(),
                    FIGHTER_JITTER_COLOR.getGreen(),
                    FIGHTER_JITTER_COLOR.getBlue(),
                    (int)(FIGHTER_JITTER_COLOR.getAlpha() * fadeFactor)
                );
                
				// Jitter alpha and intensity both follow fadeFactor.
				fighter.setJitterUnder(this, adjustedColor, fadeFactor, 3, 0f, 15f);
				
				// Velocity is set outright, not added: with max speed 200 it is 160 at full fade
				// and 120 at fade 0.5.
				float speed = fighter.getMaxSpeed() * 0.8f * (0.5f + 0.5f * fadeFactor);
				Vector2f velocity = (Vector2f) retreatDir.scale(speed);
				
				fighter.getVelocity().set(velocity);
				
			}
		}

	}

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        GhostHandData data = new GhostHandData(ship);
        ship.addListener(data);
    }

    @Override
    public String getDescriptionParam(int index, ShipAPI.HullSize hullSize) {
        // Only the first description parameter is filled, with RANGE as a whole number: 900.
        if (index == 0) return (int) RANGE + "";
        return null;
    }
	
	private static final Color FIGHTER_JITTER_COLOR = new Color(255, 100, 255, 175);

	/**
	 * Missile type strings treated as bombs, matched exactly by isBomb.
	 */
	private static final String[] BOMB_TYPES = {
		"BOMB", "BOMB_WITH_SLOW", "PHASE_MINE", "PHASE_CHARGE", "NO_AI"
	};
	
}
