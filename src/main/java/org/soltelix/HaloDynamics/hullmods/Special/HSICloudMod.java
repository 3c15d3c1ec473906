/*
 * Keeps a group of drone ships circling a mother ship in a shifting orbit, advanced once per
 * combat frame by a listener. Drones are registered through addParticleShip, which gives each one
 * random orbit settings and sets its collision class. On each frame the listener drops drones that
 * have left play, moves every remaining drone by writing its location directly, and then derives
 * its velocity and facing from that frame's displacement. When the mother ship is gone or wrecked,
 * it removes every drone from the engine and detaches itself from the mother ship.
 */
package org.soltelix.HaloDynamics.hullmods.Special;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lwjgl.util.vector.Vector2f;

public class HSICloudMod extends BaseHullMod {

    /**
     * 粒子云管理器，支持多自由度运动模式
     */
    public static class ParticleCloudManager implements AdvanceableListener {
        /**
         * Orbit centre, read fresh each frame so the drones follow it as it moves.
         */
        private ShipAPI motherShip;
        private List<ParticleDrone> drones = new ArrayList<>();

        /**
         * 无人机运动参数类
         */
        private static class ParticleDrone {
            ShipAPI ship;

            // 基础运动参数
            float angle;             // 当前角度(度)
            float baseAngularVel;    // 基础角速度(度/秒)
            float baseRadius;        // 基础距离

            // 动态运动参数
            float radiusVariance;    // 距离波动幅度
            float phase;             // 当前相位
            float phaseSpeed;        // 相位变化速度

            public ParticleDrone(ShipAPI ship) {
                this.ship = ship;
                this.angle = MathUtils.getRandomNumberInRange(0f, 360f);
                // The magnitude is 30 to 90 degrees per second with a random sign, so some drones
                // orbit clockwise and others counter-clockwise.
                this.baseAngularVel = MathUtils.getRandomNumberInRange(30f, 90f) *
                        (Math.random() > 0.5 ? 1 : -1);
                this.baseRadius = MathUtils.getRandomNumberInRange(150f, 300f);
                this.radiusVariance = MathUtils.getRandomNumberInRange(30f, 80f);
                // A random start anywhere in one sine cycle keeps the drones from pulsing in step.
                this.phase = MathUtils.getRandomNumberInRange(0f, (float) (Math.PI * 2));
                this.phaseSpeed = MathUtils.getRandomNumberInRange(1f, 3f);

                // 关键：只设置碰撞类，不禁用物理交互（让即时定位生效）
                this.ship.setCollisionClass(CollisionClass.FIGHTER);
            }
        }

        public ParticleCloudManager(ShipAPI motherShip) {
            this.motherShip = motherShip;
        }

        public void addParticleShip(ShipAPI ship) {
            drones.add(new ParticleDrone(ship));
        }

        @Override
        public void advance(float amount) {
            CombatEngineAPI engine = Global.getCombatEngine();
            // A null engine means no combat is running, and a paused engine gives no movement, so
            // the frame is skipped.
            if (engine == null || engine.isPaused()) return;

            // 检查母舰
            if (motherShip == null || !engine.isEntityInPlay(motherShip) || motherShip.isHulk()) {
                // Drone entities are removed before the listener detaches, because nothing else
                // tracks them afterwards.
                cleanupDrones();
                if (motherShip != null) motherShip.removeListener(this);
                return;
            }

            Vector2f center = motherShip.getLocation();

            // 更新每架无人机的运动和位置
            Iterator<ParticleDrone> iter = drones.iterator();
            while (iter.hasNext()) {
                ParticleDrone d = iter.next();

                // Dead or removed drones are dropped through the iterator, so the list can shrink
                // safely while it is being walked.
                if (d.ship == null || !engine.isEntityInPlay(d.ship) || d.ship.isHulk()) {
                    iter.remove();
                    continue;
                }

                // 更新相位（用于动态变化）
                d.phase += d.phaseSpeed * amount;

                // 计算动态角速度（基础速度 + 正弦波微调）
                float currentAngularVel = d.baseAngularVel +
                        (d.baseAngularVel * 0.5f) * (float) Math.sin(d.phase * 1.3f);
                // The sine term scales the base rate between 0.5x and 1.5x, so the direction never
                // flips; for example, a base of 60 varies between 30 and 90 degrees per second.
                d.angle += currentAngularVel * amount;

                // 计算动态半径（基础半径 + 多重正弦波叠加）
                float currentRadius = d.baseRadius +
                        d.radiusVariance * (float) Math.sin(d.phase) *
                                (float) Math.cos(d.phase * 0.618f);  // 使用黄金比例相位差

                // 计算目标位置
                float targetX = center.x + currentRadius * (float) Math.cos(Math.toRadians(d.angle));
                // The angle grows without bound, but cos and sin make it wrap naturally.
                float targetY = center.y + currentRadius * (float) Math.sin(Math.toRadians(d.angle));
                Vector2f targetLoc = new Vector2f(targetX, targetY);

                // 关键：直接设置位置，让CollisionClass.FIGHTER进行推挤
                Vector2f oldLoc = d.ship.getLocation();
                // The displacement is taken before the location is overwritten, so it measures
                // this frame's jump to the target.
                Vector2f movement = Vector2f.sub(targetLoc, oldLoc, new Vector2f());
                d.ship.getLocation().set(targetLoc);

                // 设置速度和角度供移动视觉同步使用（推挤仍由位置设置主导）
                if (amount > 0f) {
                    Vector2f simulatedVelocity = new Vector2f(movement);
                    // The guard on amount avoids dividing by zero; for example, a 5-unit jump in
                    // 0.016 s gives about 312 units per second.
                    simulatedVelocity.scale(1 / amount); // v = d/t
                    d.ship.getVelocity().set(simulatedVelocity);

                    // 同步朝向：沿运动方向，叠加动态摆动
                    float baseFacing = VectorUtils.getFacing(simulatedVelocity);
                    // Adds a sway of up to ±15 degrees to the travel heading.
                    float wobble = 15f * (float) Math.sin(d.phase * 2.7f);
                    d.ship.setFacing(baseFacing + wobble);
                }
            }
        }

        /**
         * Removes every tracked drone from the combat engine and then empties the list, so a later
         * frame has nothing left to move.
         */
        public void cleanupDrones() {
            for (ParticleDrone drone : drones) {
                Global.getCombatEngine().removeEntity(drone.ship);
            }
            drones.clear();
        }
    }
}
