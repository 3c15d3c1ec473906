// Stand-in for BoxUtil's FontMapData: a font map named by its .fnt path (no texture is loaded).
package org.boxutil.units.standard.attribute;

public class FontMapData {
    private final String path;

    public FontMapData(String path) { this.path = path; }

    public boolean isValid() { return path != null && !path.isEmpty(); }
}
