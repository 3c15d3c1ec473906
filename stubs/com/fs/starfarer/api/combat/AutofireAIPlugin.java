// Stand-in for the game's AutofireAIPlugin: the member the mod calls.
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

public interface AutofireAIPlugin {
    Vector2f getTarget();
}
