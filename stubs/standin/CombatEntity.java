// Stand-in game's combat entity: plain kept values for location, motion, hitpoints, owner and collision class.
package standin;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import org.lwjgl.util.vector.Vector2f;

public class CombatEntity implements CombatEntityAPI {
    protected final Vector2f location = new Vector2f(), velocity = new Vector2f();
    protected float facing, angularVelocity, collisionRadius = 10f, hitpoints = 100f, maxHitpoints = 100f;
    protected int owner;
    protected boolean expired, removed;
    protected CollisionClass collisionClass = CollisionClass.SHIP;

    public Vector2f getLocation() { return location; }
    public Vector2f getVelocity() { return velocity; }
    public float getFacing() { return facing; }
    public void setFacing(float facing) { this.facing = facing; }
    public float getAngularVelocity() { return angularVelocity; }
    public void setAngularVelocity(float angularVelocity) { this.angularVelocity = angularVelocity; }
    public float getCollisionRadius() { return collisionRadius; }
    public void setCollisionRadius(float collisionRadius) { this.collisionRadius = collisionRadius; }
    public float getHitpoints() { return hitpoints; }
    public float getMaxHitpoints() { return maxHitpoints; }
    public void setMaxHitpoints(float maxHitpoints) { this.maxHitpoints = maxHitpoints; }
    public void setHitpoints(float hitpoints) { this.hitpoints = hitpoints; }
    public int getOwner() { return owner; }
    public void setOwner(int owner) { this.owner = owner; }
    public boolean isExpired() { return expired; }
    public void setExpired(boolean expired) { this.expired = expired; }
    public boolean wasRemoved() { return removed; }
    public void setRemoved(boolean removed) { this.removed = removed; }
    public CollisionClass getCollisionClass() { return collisionClass; }
    public void setCollisionClass(CollisionClass collisionClass) { this.collisionClass = collisionClass; }
}
