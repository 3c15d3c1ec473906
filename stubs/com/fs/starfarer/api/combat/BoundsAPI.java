// Stand-in for the game's BoundsAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

import java.util.List;

public interface BoundsAPI {
    interface SegmentAPI {
        Vector2f getP1();
        Vector2f getP2();
    }

    List<SegmentAPI> getSegments();
    void update(Vector2f location, float facing);
}
