/*
 * Particle control data for the shared flamethrower entity; its done state is just a flag changed
 * through setControlDone, and the constructor forwards its settings to SimpleParticleControlData
 * with the last argument fixed to false.
 */
package org.soltelix.HaloDynamics.weapons.scripts.beam.flamethrower;

import org.boxutil.base.SimpleParticleControlData;
import org.boxutil.base.api.RenderDataAPI;
import org.jetbrains.annotations.NotNull;

public class HSIFlameThrowerManager extends SimpleParticleControlData {
    private boolean controlDone = false;
    public HSIFlameThrowerManager(int particleSize, float maxDur, float updateIntervalDur, boolean inputEngineStatus) {
        super(particleSize, maxDur, updateIntervalDur, inputEngineStatus, false);
    }

    public boolean controlIsDone(@NotNull RenderDataAPI renderEntity) {
        return controlDone;
    }

    public void setControlDone(boolean controlDone) {
        this.controlDone = controlDone;
    }
}
