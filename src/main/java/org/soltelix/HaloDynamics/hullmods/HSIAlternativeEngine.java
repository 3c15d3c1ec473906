/*
 * Hull mod that may spawn a flare field behind the ship on each combat frame, more often the
 * faster the ship moves.
 */
package org.soltelix.HaloDynamics.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ShipAPI;

import java.awt.Color;

import org.boxutil.util.RenderingUtil;
import org.lwjgl.util.vector.Vector4f;

public class HSIAlternativeEngine extends BaseHullMod {
    @Override
    public void advanceInCombat(ShipAPI ship, float amount) {
        if (ship.isAlive() || !ship.isHulk()){
            // The chance per frame is 8% times speed over max speed: 8% at full speed, 4% at half
            // speed, and none when still.
            if(Math.random() < (0.08f * ship.getVelocity().length() / ship.getMaxSpeed()))
            {
                RenderingUtil.addCombatFlareField(ship.getLocation(), 2, ship.getFacing() + 180f, 30f, 30f, new Vector4f(15,3,2,5),new Color(100, 165, 255, 255), Color.WHITE, 0.3F, 0.2F, CombatEngineLayers.ABOVE_PARTICLES);
            }
        }

    }
}
