/*
 * Stand-in for the host platform's web API plug-in interface: the custom service entry that a
 * plug-in may override. A plug-in that does not override it answers success with no data.
 */
package kd.bos.bill;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

public interface IBillWebApiPlugin {

    default ApiResult doCustomService(Map<String, Object> params) {
        return ApiResult.success(null);
    }
}
