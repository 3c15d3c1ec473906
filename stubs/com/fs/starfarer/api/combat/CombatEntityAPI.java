// Stand-in for the game's CombatEntityAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface CombatEntityAPI {
    Vector2f getLocation();
    Vector2f getVelocity();
    float getFacing();
    void setFacing(float facing);
    void setAngularVelocity(float angVel);
    float getCollisionRadius();
    float getHitpoints();
    float getMaxHitpoints();
    void setHitpoints(float hitpoints);
    int getOwner();
    void setOwner(int owner);
    boolean isExpired();
    boolean wasRemoved();
    CollisionClass getCollisionClass();
    void setCollisionClass(CollisionClass collisionClass);
}
