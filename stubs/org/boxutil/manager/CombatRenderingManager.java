// Stand-in for BoxUtil's CombatRenderingManager: keeps the current battle's entities and draws nothing.
package org.boxutil.manager;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import org.boxutil.base.api.RenderDataAPI;

import java.util.ArrayList;
import java.util.List;

public class CombatRenderingManager {
    private static CombatEngineAPI engine;
    private static final List<RenderDataAPI> ENTITIES = new ArrayList<>();

    /** The byte is not used. Returns 0: the entity is kept. */
    public static byte addEntity(byte type, RenderDataAPI entity) {
        getEntities().add(entity);
        return 0;
    }

    /** The entities added in the current battle. */
    public static List<RenderDataAPI> getEntities() {
        if (engine != Global.getCombatEngine()) {
            engine = Global.getCombatEngine();
            ENTITIES.clear();
        }
        return ENTITIES;
    }
}
