// Stand-in for BoxUtil's TransformUtil: matrix helpers.
package org.boxutil.util;

import org.boxutil.manager.ShaderCore;
import org.lwjgl.util.vector.Matrix4f;

public class TransformUtil {
    /** Orthographic projection of the window (0..width, 0..height in pixels) onto -1..1, into dest (new when null). */
    public static Matrix4f createWindowOrthoMatrix(Matrix4f dest) {
        if (dest == null) dest = new Matrix4f();
        dest.setIdentity();
        float w = Math.max(1, ShaderCore.getScreenWidth()), h = Math.max(1, ShaderCore.getScreenHeight());
        dest.m00 = 2f / w;
        dest.m11 = 2f / h;
        dest.m22 = -1f;
        dest.m30 = -1f;
        dest.m31 = -1f;
        return dest;
    }
}
