// Stand-in for the game's HullModSpecAPI: the members the mod calls.
package com.fs.starfarer.api.loading;

import com.fs.starfarer.api.combat.HullModEffect;

public interface HullModSpecAPI {
    String getId();
    String getDisplayName();
    HullModEffect getEffect();
}
