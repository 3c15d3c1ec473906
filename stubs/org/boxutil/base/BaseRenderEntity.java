// Stand-in for what BoxUtil's render entities share: layer, timer, location, blend, control data, deletion; nothing is drawn.
package org.boxutil.base;

import com.fs.starfarer.api.combat.CombatEngineLayers;
import org.boxutil.base.api.RenderDataAPI;
import org.lwjgl.util.vector.Vector2f;

public abstract class BaseRenderEntity implements RenderDataAPI {
    protected final Vector2f location = new Vector2f();
    protected CombatEngineLayers layer;
    protected float timerIn, timerFull, timerOut;
    protected boolean additive, deleted;
    protected BaseControlData controlData;

    public void setLayer(CombatEngineLayers layer) { this.layer = layer; }

    public void setGlobalTimer(float in, float full, float out) { timerIn = in; timerFull = full; timerOut = out; }

    public void setLocation(Vector2f loc) { location.set(loc); }

    public void setAdditiveBlend() { additive = true; }

    public void setNormalBlend() { additive = false; }

    public void setControlData(BaseControlData data) { controlData = data; }

    public BaseControlData getControlData() { return controlData; }

    public void delete() { deleted = true; }

    public boolean hasDelete() { return deleted; }
}
