// Stand-in for the game's WeaponSpecAPI: the members the mod calls.
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.List;
import java.util.Set;

public interface WeaponSpecAPI {
    String getWeaponId();
    WeaponType getType();
    float getMaxRange();
    float getBurstDuration();
    Color getGlowColor();
    Set<String> getTags();
    boolean hasTag(String tag);
    List<Vector2f> getHardpointFireOffsets();
    List<Float> getHardpointAngleOffsets();
    List<Vector2f> getTurretFireOffsets();
    List<Float> getTurretAngleOffsets();
}
