// Stand-in for BoxUtil's InstanceRenderAPI: an entity drawn once per instance-data element.
package org.boxutil.base.api;

import java.util.List;

public interface InstanceRenderAPI extends RenderDataAPI {
    void setUseInstanceData2D();

    void setUseNormalFormatFloatInstanceData();

    void setInstanceData(List<InstanceDataAPI> data);

    void setRenderingCount(int count);

    void setAlwaysRefreshInstanceData(boolean always);

    void setInstanceDataRefreshIndex(int index);

    void setInstanceDataRefreshSize(int size);

    /** 0 when the instance data was taken. */
    byte submitInstanceData();
}
