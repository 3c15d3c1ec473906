// Stand-in for BoxUtil's InstanceDataAPI: one instance of an instanced entity.
package org.boxutil.base.api;

public interface InstanceDataAPI {
}
