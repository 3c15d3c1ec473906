// Stand-in game's weapon slot (WeaponSlotAPI): id, type, mount, angle, arc and ship-relative location as kept values.
package standin;

import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import org.lwjgl.util.vector.Vector2f;

public class WeaponSlot implements WeaponSlotAPI {
    public String id;
    public WeaponType weaponType;
    public boolean hardpoint;
    public float angle, arc = 360f;
    public final Vector2f location = new Vector2f();

    public WeaponSlot(String id, WeaponType weaponType, boolean hardpoint) { this.id = id; this.weaponType = weaponType; this.hardpoint = hardpoint; }

    public String getId() { return id; }
    public WeaponType getWeaponType() { return weaponType; }
    public boolean isHardpoint() { return hardpoint; }
    public float getAngle() { return angle; }
}
