// Stand-in for MagicLib's PIDController: steers a ship by giving it ShipCommands.
package org.magiclib.util;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

/** Kp/Kd steer position (offset and velocity), Rp/Rd steer facing (angle error and its change). */
public class PIDController {
    private static final float DEADBAND = 1f;
    private final float kp, kd, rp, rd;
    private float lastError;
    private boolean hasLast;

    public PIDController(float Kp, float Kd, float Rp, float Rd) {
        kp = Kp; kd = Kd; rp = Rp; rd = Rd;
    }

    public void move(Vector2f dest, ShipAPI ship) {
        Vector2f loc = ship.getLocation(), vel = ship.getVelocity();
        float ax = kp * (dest.x - loc.x) - kd * vel.x, ay = kp * (dest.y - loc.y) - kd * vel.y;
        double f = Math.toRadians(ship.getFacing());
        float cos = (float) Math.cos(f), sin = (float) Math.sin(f);
        float forward = ax * cos + ay * sin, left = -ax * sin + ay * cos;
        if (forward > DEADBAND) ship.giveCommand(ShipCommand.ACCELERATE, null, 0);
        else if (forward < -DEADBAND) ship.giveCommand(ShipCommand.ACCELERATE_BACKWARDS, null, 0);
        if (left > DEADBAND) ship.giveCommand(ShipCommand.STRAFE_LEFT, null, 0);
        else if (left < -DEADBAND) ship.giveCommand(ShipCommand.STRAFE_RIGHT, null, 0);
    }

    public void rotate(float facing, ShipAPI ship) {
        float error = MathUtils.getShortestRotation(ship.getFacing(), facing);
        float dt = Global.getCombatEngine() == null ? 0f : Global.getCombatEngine().getElapsedInLastFrame();
        float change = hasLast && dt > 0f ? MathUtils.getShortestRotation(lastError, error) / dt : 0f;
        lastError = error;
        hasLast = true;
        float out = rp * error + rd * change;
        if (out > DEADBAND) ship.giveCommand(ShipCommand.TURN_LEFT, null, 0);
        else if (out < -DEADBAND) ship.giveCommand(ShipCommand.TURN_RIGHT, null, 0);
    }
}
