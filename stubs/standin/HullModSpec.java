// Stand-in game's hull mod spec (HullModSpecAPI): id, name and the mod's effect, which it inits as the game does at load.
package standin;

import com.fs.starfarer.api.combat.HullModEffect;
import com.fs.starfarer.api.loading.HullModSpecAPI;

public class HullModSpec implements HullModSpecAPI {
    public String id, displayName;
    public HullModEffect effect;

    public HullModSpec(String id, HullModEffect effect) {
        // The display name is the id here, whereas the game reads a hull mod's name from its data.
        this.id = this.displayName = id;
        this.effect = effect;
        if (effect != null) effect.init(this);
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public HullModEffect getEffect() { return effect; }
}
