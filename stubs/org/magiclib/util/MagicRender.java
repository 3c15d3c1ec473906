// Stand-in for MagicLib's MagicRender: one-frame sprite drawing, which keeps and draws nothing here.
package org.magiclib.util;

import com.fs.starfarer.api.graphics.SpriteAPI;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;

public class MagicRender {
    /**
     * Empty body, unlike MagicLib, which draws the sprite this frame.
     */
    public static void singleframe(SpriteAPI sprite, Vector2f loc, Vector2f size, float angle, Color color, boolean additive) {
    }
}
