// Stand-in for BoxUtil's SimpleParticleControlData: a bounded particle pool that keeps what is added and draws nothing.
package org.boxutil.base;

import com.fs.starfarer.api.Global;
import org.boxutil.units.standard.attribute.Instance2Data;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.ArrayDeque;

public class SimpleParticleControlData extends BaseControlData {
    private final int maxParticles;
    private final float maxDur;
    public final ArrayDeque<Instance2Data> particles = new ArrayDeque<>();
    private final ArrayDeque<Float> addedAt = new ArrayDeque<>();

    public SimpleParticleControlData(int maxParticles, float maxDur, float dataDur, boolean ignorePaused) {
        this(maxParticles, maxDur, dataDur, ignorePaused, false);
    }

    public SimpleParticleControlData(int maxParticles, float maxDur, float dataDur, boolean ignorePaused, boolean use3D) {
        this.maxParticles = maxParticles;
        this.maxDur = maxDur;
    }

    /** A new particle, or null when the pool is full; particles older than maxDur leave the pool. */
    public Instance2Data addParticle() {
        float now = Global.getCombatEngine() == null ? 0f : Global.getCombatEngine().getTotalElapsedTime(false);
        while (!addedAt.isEmpty() && now - addedAt.peekFirst() > maxDur) { addedAt.pollFirst(); particles.pollFirst(); }
        if (particles.size() >= maxParticles) return null;
        Instance2Data p = new Instance2Data();
        particles.addLast(p);
        addedAt.addLast(now);
        return p;
    }

    public Instance2Data addParticle(Vector2f loc, float facing, float turnRate, Vector2f vel, Vector2f scale, Vector2f scaleRate,
                                     Color base, Color emissive, float in, float full, float out) {
        Instance2Data p = addParticle();
        if (p == null) return null;
        p.setLocation(loc);
        p.setFacing(facing);
        p.setTurnRate(turnRate);
        p.setVelocity(vel);
        p.setScaleAll(scale.x);
        p.setScaleRateAll(scaleRate.x);
        p.setLowColor(base);
        p.setTimer(in, full, out);
        return p;
    }
}
