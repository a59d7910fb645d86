/*
 * Exposes a POST endpoint at /record/status that takes a list of callback rows, hands them to
 * CallBackHelper.callBackStatus and turns the returned response into the API result.
 */
package kd.fi.aef.api.callback;

import java.util.List;
import java.util.Map;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.fi.aef.api.callback.constant.CallBackConstant;
import kd.fi.aef.api.callback.helper.CallBackHelper;
import kd.fi.aef.api.callback.response.CallBackResponse;

@ApiController(value = "/", desc = "归档记录回调Api2.0")
public class AefRecordCallBackController {
	@ApiPostMapping("/record/status")
	public CustomApiResult<String> callBackStatus(
			@ApiParam(value = "请求参数", required = true) List<Map<String, Object>> request) {
		CallBackResponse callBackResponse = CallBackHelper.callBackStatus(request);
		return getCustomApiResult(callBackResponse);
	}

	private CustomApiResult<String> getCustomApiResult(CallBackResponse callBackResponse) {
		String code = callBackResponse.getCode();
		// An ERROR code becomes a failure whose message joins every error message with a
		// full-width semicolon; any other code is returned as the success payload.
		if (CallBackConstant.RESULT_ERROR_CODE.equals(code)) {
			return CustomApiResult.fail(code, String.join("；", callBackResponse.getErrorMsgSet()));
		}
		return CustomApiResult.success(code);
	}
}
