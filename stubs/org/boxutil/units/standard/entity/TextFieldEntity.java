// Stand-in for BoxUtil's TextFieldEntity: a text field that keeps its fonts, text and placement and draws nothing.
package org.boxutil.units.standard.entity;

import org.boxutil.base.BaseRenderEntity;
import org.boxutil.units.standard.attribute.FontMapData;
import org.lwjgl.util.vector.Matrix4f;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextFieldEntity extends BaseRenderEntity {
    public enum Alignment { RIGHT }

    private static int nextId = 0;
    private final int fontFieldID = ++nextId;
    private final Map<Integer, FontMapData> fonts = new HashMap<>();
    private final List<String> texts = new ArrayList<>();
    private final float[] globalColor = {1f, 1f, 1f, 1f}, facingScale = {0f, 1f, 1f};
    private Alignment alignment;
    private float spaceX, spaceY, fieldWidth, fieldHeight;
    private Matrix4f primeMatrix;
    private boolean customPrimeMatrix;

    public TextFieldEntity(FontMapData font) { fonts.put(0, font); }

    public int getFontFieldID() { return fontFieldID; }

    public void setFontMap(FontMapData font, byte slot) { fonts.put((int) slot, font); }

    public void setAlignment(Alignment alignment) { this.alignment = alignment; }

    public void setFontSpace(float x, float y) { spaceX = x; spaceY = y; }

    public void setFieldSize(float width, float height) { fieldWidth = width; fieldHeight = height; }

    public void addText(String text, float spacing, Color color, boolean f1, boolean f2, boolean f3,
                        boolean f4, int fontSlot) { texts.add(text); }

    public void setTextDataRefreshAllFromCurrentIndex() {}

    /** 0: the text was taken. */
    public byte submitText() { return 0; }

    public void setCustomPrimeMatrix() { customPrimeMatrix = true; }

    public void setPrimeMatrix(Matrix4f matrix) { primeMatrix = matrix; }

    public void setFacingScale(float facing, float scaleX, float scaleY) { facingScale[0] = facing; facingScale[1] = scaleX; facingScale[2] = scaleY; }

    public float getCurrentVisualHeight() { return 0f; }

    public void setLocation(float x, float y) { location.set(x, y); }

    public void setGlobalColor(float r, float g, float b, float a) { globalColor[0] = r; globalColor[1] = g; globalColor[2] = b; globalColor[3] = a; }

    public void directDraw(boolean flag) {}
}
