// Stand-in for the game's MutableStat: a base value with flat, percent and mult modifiers by id.
package com.fs.starfarer.api.combat;

import java.util.LinkedHashMap;
import java.util.Map;

public class MutableStat {
    public static class StatMod {
        public final String source;
        public final float value;
        public StatMod(String source, float value) { this.source = source; this.value = value; }
        public float getValue() { return value; }
    }

    private float base;
    private final Map<String, StatMod> flat = new LinkedHashMap<>(), percent = new LinkedHashMap<>(), mult = new LinkedHashMap<>();

    public MutableStat(float base) { this.base = base; }

    public float getBaseValue() { return base; }
    public void setBaseValue(float base) { this.base = base; }
    public void modifyFlat(String id, float value) { flat.put(id, new StatMod(id, value)); }
    public void modifyPercent(String id, float value) { percent.put(id, new StatMod(id, value)); }
    public void modifyMult(String id, float value) { mult.put(id, new StatMod(id, value)); }
    public void unmodify() { flat.clear(); percent.clear(); mult.clear(); }
    public void unmodify(String id) { flat.remove(id); percent.remove(id); mult.remove(id); }
    public float getModifiedValue() { return compute(base, flat, percent, mult); }

    static float compute(float base, Map<String, StatMod> flat, Map<String, StatMod> percent, Map<String, StatMod> mult) {
        float f = 0f, p = 0f, m = 1f;
        for (StatMod s : flat.values()) f += s.value;
        for (StatMod s : percent.values()) p += s.value;
        for (StatMod s : mult.values()) m *= s.value;
        return (base + base * p / 100f + f) * m;
    }
}
