// Stand-in for the game's BeamAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

import java.awt.Color;
import org.lwjgl.util.vector.Vector2f;

public interface BeamAPI {
    Vector2f getFrom();
    Vector2f getTo();
    Vector2f getRayEndPrevFrame();
    float getBrightness();
    float getWidth();
    Color getFringeColor();
    DamageAPI getDamage();
    CombatEntityAPI getDamageTarget();
    ShipAPI getSource();
    WeaponAPI getWeapon();
}
