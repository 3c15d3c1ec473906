// Stand-in for BoxUtil's BoxConfigs: there is no GL here, so shaders and texture buffers are reported off.
package org.boxutil.config;

/**
 * Both checks always return false here, unlike BoxUtil, which reports the real shader and
 * texture-buffer support.
 */
public class BoxConfigs {
    public static boolean isShaderEnable() { return false; }

    public static boolean isTBOSupported() { return false; }
}
