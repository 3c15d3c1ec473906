// Stand-in for the game's StatBonus: flat, percent and mult modifiers by id applied to a given base.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.combat.MutableStat.StatMod;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatBonus {
    private final Map<String, StatMod> flat = new LinkedHashMap<>(), percent = new LinkedHashMap<>(), mult = new LinkedHashMap<>();

    public void modifyFlat(String id, float value) { flat.put(id, new StatMod(id, value)); }
    public void modifyPercent(String id, float value) { percent.put(id, new StatMod(id, value)); }
    public void modifyMult(String id, float value) { mult.put(id, new StatMod(id, value)); }
    public void unmodify(String id) { flat.remove(id); percent.remove(id); mult.remove(id); }
    public StatMod getFlatBonus(String id) { return flat.get(id); }
    public float computeEffective(float base) { return MutableStat.compute(base, flat, percent, mult); }
}
