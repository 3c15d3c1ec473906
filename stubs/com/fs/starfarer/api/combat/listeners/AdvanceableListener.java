// Stand-in for the game's AdvanceableListener: a ship listener advanced every frame.
package com.fs.starfarer.api.combat.listeners;

public interface AdvanceableListener {
    void advance(float amount);
}
