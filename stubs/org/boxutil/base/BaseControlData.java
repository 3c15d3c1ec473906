// Stand-in for BoxUtil's BaseControlData: per-frame control hooks of a render entity, plain bodies.
package org.boxutil.base;

import org.boxutil.base.api.RenderDataAPI;

public class BaseControlData {
    public void controlInit(RenderDataAPI renderEntity) {}

    public void controlAdvance(RenderDataAPI renderEntity, float amount) {}

    public boolean controlCanRenderNow(RenderDataAPI renderEntity) { return true; }

    public boolean controlRemoveBasedTimer(RenderDataAPI renderEntity) { return true; }

    public boolean controlAlphaBasedTimer(RenderDataAPI renderEntity) { return true; }

    public boolean controlIsDone(RenderDataAPI renderEntity) { return false; }
}
