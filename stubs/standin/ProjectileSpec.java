// Stand-in game's ProjectileSpecAPI: an id with width, type string and optional on-hit effect, kept as given.
package standin;

import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.loading.ProjectileSpecAPI;

public class ProjectileSpec implements ProjectileSpecAPI {
    public final String id;
    public float width = 5f;
    public String typeString = "MISSILE";
    public OnHitEffectPlugin onHitEffect;

    public ProjectileSpec(String id) { this.id = id; }

    public float getWidth() { return width; }
    public OnHitEffectPlugin getOnHitEffect() { return onHitEffect; }
    public String getTypeString() { return typeString; }
}
