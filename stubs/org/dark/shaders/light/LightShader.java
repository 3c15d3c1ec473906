// Stand-in for GraphicsLib's LightShader: keeps the lights it is handed and draws nothing.
package org.dark.shaders.light;

import java.util.ArrayList;
import java.util.List;

public class LightShader {
    public static final List<StandardLight> LIGHTS = new ArrayList<>();

    public static void addLight(StandardLight light) {
        if (light != null && !LIGHTS.contains(light)) LIGHTS.add(light);
    }

    public static void removeLight(StandardLight light) {
        LIGHTS.remove(light);
    }
}
