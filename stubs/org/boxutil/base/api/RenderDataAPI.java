// Stand-in for BoxUtil's RenderDataAPI: what the rendering manager takes.
package org.boxutil.base.api;

public interface RenderDataAPI {
}
