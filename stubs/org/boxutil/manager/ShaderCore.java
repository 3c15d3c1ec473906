// Stand-in for BoxUtil's ShaderCore: the screen size in pixels, taken from the settings.
package org.boxutil.manager;

import com.fs.starfarer.api.Global;

public class ShaderCore {
    public static int getScreenWidth() {
        return Global.getSettings() == null ? 0 : (int) Global.getSettings().getScreenWidthPixels();
    }

    public static int getScreenHeight() {
        return Global.getSettings() == null ? 0 : (int) Global.getSettings().getScreenHeightPixels();
    }
}
