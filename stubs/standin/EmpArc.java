// Stand-in game's EmpArcEntityAPI: an arc from one point to another, kept until the engine expires it.
package standin;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.EmpArcEntityAPI;
import org.lwjgl.util.vector.Vector2f;

public class EmpArc extends CombatEntity implements EmpArcEntityAPI {
    public final Vector2f to;
    public boolean singleFlicker;

    public EmpArc(Vector2f from, Vector2f to) {
        location.set(from);
        this.to = new Vector2f(to);
        collisionClass = CollisionClass.NONE;
    }

    public void setSingleFlickerMode() { singleFlicker = true; }
}
