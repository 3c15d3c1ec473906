#version 110
uniform float u_time;
uniform float level;
varying vec2 fragUV;
void main() {
float dist = length((fragUV - 0.5) * 2.0);
float ring = 1.0 - abs(dist - 0.8) * 8.0;
float flicker = 0.75 + 0.25 * sin(u_time * 6.0 + dist * 20.0);
float alpha = clamp(ring, 0.0, 1.0) * flicker * level;
gl_FragColor = vec4(1.0, 0.45, 0.1, alpha);
}
