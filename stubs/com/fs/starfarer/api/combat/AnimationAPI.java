// Stand-in for the game's AnimationAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

public interface AnimationAPI {
    void setFrame(int frame);
}
