// Stand-in for the game's CombatListenerManagerAPI: the engine-wide listeners the mod adds and looks up.
package com.fs.starfarer.api.combat.listeners;

public interface CombatListenerManagerAPI {
    void addListener(Object listener);
    boolean hasListenerOfClass(Class<?> c);
}
