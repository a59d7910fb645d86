/*
 * Holds the result codes that the callback API reports and the request keys it reads. The helper
 * reads most request maps with literal strings equal to these key values, so a renamed key must
 * change in both places.
 */
package kd.fi.aef.api.callback.constant;

public class CallBackConstant {

	// 返回结果-成功
	public static final String RESULT_SUCCESS_CODE = "SUCCESS";
	// 返回结果-错误
	public static final String RESULT_ERROR_CODE = "ERROR";

	// 请求参数-业务类型
	public static final String REQUEST_PARAM_BUSINESS_TYPE = "businessType";
	// 请求参数-单据id/唯一标识
	public static final String REQUEST_PARAM_BILL_ID = "billId";
	// 请求参数-反写状态
	public static final String REQUEST_PARAM_REVERSE_STATUS = "reverseStatus";
	// 请求参数-错误信息
	public static final String REQUEST_PARAM_ERROR_MSG = "errorMsg";
	// 请求参数-账簿类型编码
	public static final String REQUEST_PARAM_INSTITUTION_ISSUES_NO = "institutionIssuesNo";
	// 请求参数-会计期间
	public static final String REQUEST_PARAM_PERIOD = "period";
	// 请求参数-核算主体编码
	public static final String REQUEST_PARAM_ACCOUNT_BOOK_NO = "accountBookNo";
}
