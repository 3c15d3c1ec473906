// Stand-in for BoxUtil's SpriteEntity: an instanced sprite entity that keeps its settings and draws nothing.
package org.boxutil.units.standard.entity;

import com.fs.starfarer.api.graphics.SpriteAPI;
import org.boxutil.base.BaseRenderEntity;
import org.boxutil.base.api.InstanceDataAPI;
import org.boxutil.base.api.InstanceRenderAPI;
import org.boxutil.units.standard.attribute.MaterialData;

import java.util.List;

public class SpriteEntity extends BaseRenderEntity implements InstanceRenderAPI {
    private final MaterialData material = new MaterialData();
    private final String path;
    private final SpriteAPI sprite;
    private String emissivePath;
    private int tilesX = 1, tilesY = 1, startIndex, renderingCount, refreshIndex, refreshSize;
    private float sizeX, sizeY;
    private boolean randomTile, randomTileEachInstance, alwaysRefresh;
    private List<InstanceDataAPI> instanceData;

    public SpriteEntity(String path) { this.path = path; sprite = null; }

    public SpriteEntity(SpriteAPI sprite) { this.sprite = sprite; path = null; }

    public MaterialData getMaterialData() { return material; }

    public void setEmissiveSprite(String path) { emissivePath = path; }

    public void setTileSize(int x, int y) { tilesX = x; tilesY = y; }

    public void setStartingFormIndex(int index) { startIndex = index; }

    public void setRandomTile(boolean random) { randomTile = random; }

    public void setRandomTileEachInstance(boolean random) { randomTileEachInstance = random; }

    public void setBaseSizePerTiles(float x, float y) { sizeX = x; sizeY = y; }

    public void setUseInstanceData2D() {}

    public void setUseNormalFormatFloatInstanceData() {}

    public void setInstanceData(List<InstanceDataAPI> data) { instanceData = data; }

    public void setRenderingCount(int count) { renderingCount = count; }

    public void setAlwaysRefreshInstanceData(boolean always) { alwaysRefresh = always; }

    public void setInstanceDataRefreshIndex(int index) { refreshIndex = index; }

    public void setInstanceDataRefreshSize(int size) { refreshSize = size; }

    public byte submitInstanceData() { return instanceData == null ? (byte) 1 : 0; }
}
