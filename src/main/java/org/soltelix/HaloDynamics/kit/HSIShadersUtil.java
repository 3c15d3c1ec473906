/*
 * Holds GLSL 1.10 source for a shield effect as string constants and loads shader text through the
 * game settings by path. The vertex stage passes the first texture coordinate through to the
 * fragment stage. The fragment stage shows the shield texture only inside a ring that moves
 * outward as the life value in state.y grows.
 */
package org.soltelix.HaloDynamics.kit;

import com.fs.starfarer.api.Global;

import java.io.IOException;

public class HSIShadersUtil {
    public class HSIShield{
        public static final String vert = """
                #version 110
                varying vec2 fragUV;
                void main() {
                gl_Position = ftransform();
                fragUV = gl_MultiTexCoord0.xy;
                }""";
        public static final String frag = """
                #version 110
                uniform sampler2D shieldTex;
                uniform sampler2D fxTex;
                uniform vec4 state;
                varying vec2 fragUV;
                void main() {
                vec4 col = texture2D(shieldTex,fragUV);
                float alpha = 0.0; \s
                float life = state.y;
                float dist = length((fragUV - 0.5) * 2.0)*256.0;
                float bandSize = state.z/10.0;
                float startDist = life*state.z*1.415;
                if(dist<startDist){
                alpha = 0.0;
                }else if(dist>startDist+bandSize){
                alpha = 0.0;
                }else{
                alpha = sin((dist-startDist)/bandSize*3.14159265);
                }
                gl_FragColor = col*alpha;
                }
                """;
    }
    public static String getShader(String path){
        String shader = "";
        try {
            shader = Global.getSettings().loadText(path);
        } catch (IOException ex) {
            // an unreadable shader file yields an empty source
        } return shader;
    }
}
