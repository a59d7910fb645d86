/*
 * Writes callback statuses back onto archive log rows. callBackStatus groups incoming rows by
 * businessType and sends each group to one of three handlers. Each handler builds parameter arrays
 * for a batch UPDATE on t_aef_archive_log: bill types match on fbillid, and report types match on
 * fbilltype plus a composite unique key. The report handlers make two passes: the first collects
 * codes so QueryUtils can resolve them to ids in bulk, and the second builds the keys. The
 * response starts as success and turns to error only when a group has an unsupported type.
 */
package kd.fi.aef.api.callback.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.fi.aef.api.callback.constant.CallBackConstant;
import kd.fi.aef.api.callback.response.CallBackResponse;
import kd.fi.aef.api.callback.utils.QueryUtils;
import kd.fi.aef.common.util.LogUtil;

/**
 * 归档记录回调帮助类
 *
 */
public class CallBackHelper {
    /**
     * The single database route that both batch updates write through.
     */
    private static final DBRoute FA_DB_ROUTE = DBRoute.of("fa");

    private static final Log log = LogFactory.getLog(CallBackHelper.class);

    /**
     * Groups run in HashMap order, and an unsupported group does not stop the others, so every
     * valid group is still written even when the response reports an error.
     */
    public static CallBackResponse callBackStatus(List<Map<String, Object>> request) {
        CallBackResponse callBackResponse = new CallBackResponse();
        callBackResponse.setCode(CallBackConstant.RESULT_SUCCESS_CODE);

        LogUtil.printLog(log, "call back archive log status request JSON：" + SerializationUtils.toJsonString(request));

        // A row without a businessType, or with a null one, falls into the "" group, which leaves
        // businessType at 0 and reaches the error branch.
        Map<Object, List<Map<String, Object>>> groupByBusinessType = request.stream().collect(Collectors.groupingBy(
                        map -> map.get(CallBackConstant.REQUEST_PARAM_BUSINESS_TYPE) == null ? "" :
                                map.get(CallBackConstant.REQUEST_PARAM_BUSINESS_TYPE)));
        for (Map.Entry<Object, List<Map<String, Object>>> entry : groupByBusinessType.entrySet()) {
            Object businessTypeObj = entry.getKey();
            List<Map<String, Object>> reverseRequestData = entry.getValue();

            int businessType = 0;
            if (Objects.nonNull(businessTypeObj) && StringUtils.isNotEmpty(businessTypeObj.toString())) {
                businessType = Integer.parseInt(businessTypeObj.toString());
            }
            if (CollectionUtils.isEmpty(reverseRequestData)) {
                continue;
            }
            // Types 1, 3 and 7 update by bill id, 8 and 9 go to the ledger report handler, and 17
            // and 18 go to the cash report handler.
            switch (businessType) {
                case 1:
                case 3:
				case 7:
                    reverseByBillId(reverseRequestData, businessType);
					break;
				case 8:
				case 9:
					reverseGlRpt(reverseRequestData, businessType);
					break;
				case 17:
				case 18:
					reverseCasRpt(reverseRequestData, businessType);
					break;
				default:
					callBackResponse.setCode(CallBackConstant.RESULT_ERROR_CODE);
					// The set is replaced each time rather than added to, so several unsupported
					// groups still produce a single message.
					callBackResponse.setErrorMsgSet(Collections.singleton(
									ResManager.loadKDString("非法businessType。", "CallBackHelper_0",
											"fi-aef-webapi", new Object[0])));
					break;
			}
        }
        return callBackResponse;
    }

	private static void reverseCasRpt(List<Map<String, Object>> reverseRequest, int businessType) {
		LogUtil.printLog(log, "call back cas rpt request：" + SerializationUtils.toJsonString(reverseRequest));

		// Type 18 keeps this default and type 17 switches to the bank form.
		String billType = "cas_cashjournalformrpt";
		if (businessType == 17) {
			billType = "cas_bankjournalformrpt";
		}

		List<Object[]> updateParams = new ArrayList<>(reverseRequest.size());
		Set<String> orgNumberSet = new HashSet<>(reverseRequest.size());
		// Distinct org codes are gathered first so that QueryUtils resolves them all in one call.
		for (Map<String, Object> map : reverseRequest) {
			String orgNumber = map.get("accountBookNo") == null ? "" : map.get("accountBookNo").toString();
			orgNumberSet.add(orgNumber);
		}
		// 核算主体
		Map<String, Long> orgNumber2IdMap = QueryUtils.getOrgNumber2IdMap(orgNumberSet);

		for (Map<String, Object> map : reverseRequest) {
			// 核算主体
			String orgNumber = map.get("accountBookNo") == null ? "" : map.get("accountBookNo").toString();
			// A missing or unknown org code gives 0, so the key becomes "0-<billId>" and matches
			// only rows stored with that key.
			Long orgId = orgNumber2IdMap.getOrDefault(orgNumber, 0L);

			// 业务数据ID
			String periodId = map.get("billId") == null ? "0" : map.get("billId").toString();

			// 反写状态
			String reverseStatus = map.get("reverseStatus") == null ? "" : map.get("reverseStatus").toString();
			// 错误信息
			String errorMsg = map.get("errorMsg") == null ? "" : map.get("errorMsg").toString();
			errorMsg = handleErrorMsg(errorMsg);

			// 唯一主键：核算主体ID-业务数据 ID
			String uniqueKey = orgId + "-" + periodId;

			// The element order must follow the placeholders of batchUpdateArchiveLogByUniqueKey:
			// status, failure reason, bill type, key.
			updateParams.add(new Object[] { reverseStatus, errorMsg, billType, uniqueKey });
		}

		batchUpdateArchiveLogByUniqueKey(updateParams);
	}

	private static void reverseGlRpt(List<Map<String, Object>> reverseRequest, int businessType) {
		LogUtil.printLog(log, "call back gl rpt request json：" + SerializationUtils.toJsonString(reverseRequest));

		String billType = "gl_rpt_generalledger";
		// Type 8 keeps the general ledger form and type 9 switches to the subledger form.
		if (9 == businessType) {
			billType = "gl_rpt_subledger";
		}

		Set<String> bookTypeNumberSet = new HashSet<>(reverseRequest.size());
		Set<String> orgNumberSet = new HashSet<>(reverseRequest.size());
		Set<String> periodNumberSet = new HashSet<>(reverseRequest.size());
		List<Object[]> updateParams = new ArrayList<>(reverseRequest.size());

		// The period code is normalized here in the same way as in the second pass, so that the
		// bulk lookup finds the periods the keys will need.
		for (Map<String, Object> map : reverseRequest) {
			String bookTypeNumber = map.get("institutionIssuesNo") == null ? "" :
					map.get("institutionIssuesNo").toString();
			String orgNumber = map.get("accountBookNo") == null ? "" : map.get("accountBookNo").toString();

			orgNumberSet.add(orgNumber);
			bookTypeNumberSet.add(bookTypeNumber);
			String periodNumber = getPeriodNumber(map);

			periodNumberSet.add(periodNumber);
		}

		// 核算主体、账簿类型、会计期间
		Map<String, Long> orgNumber2IdMap = QueryUtils.getOrgNumber2IdMap(orgNumberSet);
		Map<String, Long> glBookTypeNumber2IdMap = QueryUtils.getGlBookTypeNumber2IdMap(bookTypeNumberSet);
		// The lookups chain together: org and book type ids give a period type for each pair, and
		// those period types plus the period codes give the period rows.
		Map<String, Long> orgIdBookTypeId2PeriodTypeIdMap = QueryUtils.getOrgIdBookTypeId2PeriodTypeIdMap(
				new HashSet<>(orgNumber2IdMap.values()), new HashSet<>(glBookTypeNumber2IdMap.values()));
		Map<Long, List<DynamicObject>> periodTypeId2PeriodListMap =
				QueryUtils.getPeriodTypeId2PeriodListMap(periodNumberSet, new HashSet<>(
						orgIdBookTypeId2PeriodTypeIdMap.values()));

		for (Map<String, Object> map : reverseRequest) {
			String bookTypeNumber = map.get("institutionIssuesNo") == null ? "" :
					map.get("institutionIssuesNo").toString();
			String orgNumber = map.get("accountBookNo") == null ? "" : map.get("accountBookNo").toString();
			// 核算主体
			Long orgId = orgNumber2IdMap.getOrDefault(orgNumber, 0L);
			// 账簿类型
			Long bookTypeId = glBookTypeNumber2IdMap.getOrDefault(bookTypeNumber, 0L);
			// 唯一主键：核算主体ID-账簿类型ID，【会计期间-科目】
			String uniqueKey = orgId + "-" + bookTypeId;

			if ("gl_rpt_generalledger".equals(billType)) {
				String periodId = map.get("billId") == null ? "0" : map.get("billId").toString();
				// For the general ledger, billId is appended directly, so billId "77" gives
				// "100-5-77".
				uniqueKey += "-" + periodId;
			} else {
				// 会计期间
				String periodNumber = getPeriodNumber(map);
				// 会计科目
				String accountId = map.get("billId") == null ? "0" : map.get("billId").toString();
				// This call has to run before the key is extended, because the period type map is
				// looked up with the bare "orgId-bookTypeId" value. With period id 900 and billId
				// "3001" the final key is "100-5-900-3001".
				long periodId = getPeriodId(uniqueKey, orgIdBookTypeId2PeriodTypeIdMap,
						periodTypeId2PeriodListMap, periodNumber);
				uniqueKey += "-" + periodId + "-" + accountId;
			}

			// 反写状态
			String reverseStatus = map.get("reverseStatus") == null ? "" : map.get("reverseStatus").toString();
			// 错误信息
			String errorMsg = map.get("errorMsg") == null ? "" : map.get("errorMsg").toString();
			errorMsg = handleErrorMsg(errorMsg);

			updateParams.add(new Object[] { reverseStatus, errorMsg, billType, uniqueKey });
		}

		batchUpdateArchiveLogByUniqueKey(updateParams);
	}

	/**
	 * A 600-character message becomes its first 497 characters plus "...", which is 500 in total.
	 * A message of exactly 500 characters stays unchanged.
	 */
	private static String handleErrorMsg(String errorMsg) {
		// 处理错误信息，超过500个字符时截断并以省略号结尾
		if (errorMsg.length() > 500) {
			errorMsg = errorMsg.substring(0, 497) + "...";
		}
		return errorMsg;
	}

	/**
	 * Returns 0 when the org/book pair has no period type, when that type has no periods, or when
	 * no period number matches. The 0 then becomes part of the unique key.
	 */
	private static long getPeriodId(String orgIdBookTypeId,
									Map<String, Long> orgIdBookTypeId2PeriodTypeIdMap,
									Map<Long, List<DynamicObject>> periodTypeId2PeriodListMap,
									String periodNumber) {
		Long periodTypeId = orgIdBookTypeId2PeriodTypeIdMap.getOrDefault(orgIdBookTypeId, 0L);
		List<DynamicObject> periodDynList = periodTypeId2PeriodListMap.get(periodTypeId);
		if (CollectionUtils.isEmpty(periodDynList)) {
			return 0L;
		}
		for (DynamicObject dyn : periodDynList) {
			if (periodNumber.equals(dyn.getString("number"))) {
				return dyn.getLong("id");
			}
		}
		return 0L;
	}

	private static String getPeriodNumber(Map<String, Object> map) {
		// Only the first two hyphen parts count: "2023-05" gives "202305", "2023-05-01" also gives
		// "202305", and "2023-13" gives "202313T". "2023-13T" keeps its T and gives "202313T", and
		// a value with no hyphen such as "202305" is returned as is. A missing period gives "0".
		String periodNumber = map.get("period") == null ? "0" : map.get("period").toString();
		String[] split = periodNumber.split("-");
		if (split.length >= 2) {
			String periodYear = split[0];
			String periodMonth = split[1];
			if (!periodMonth.contains("T")) {
				// A month part that is not numeric and has no T makes parseInt throw, and the
				// exception leaves the handler.
				int i = Integer.parseInt(periodMonth);
				if (i > 12) {
					periodMonth = periodMonth + "T";
				}
			}
			periodNumber = periodYear + periodMonth;
		}
		return periodNumber;
	}

	private static void reverseByBillId(List<Map<String, Object>> reverseRequest, int businessType) {
        LogUtil.printLog(log, String.format("businessType：%s，reverseByBillId request json：%s",
                businessType, SerializationUtils.toJsonString(reverseRequest)));

        List<Object[]> updateParams = new ArrayList<>(reverseRequest.size());
        for (Map<String, Object> map : reverseRequest) {
            // 单据主键ID
            String billIdStr = map.get("billId") == null ? "0" : map.get("billId").toString();
            // 凭证类型批量更新时，批量id包含billType (格式 billType_billId)
            billIdStr = billIdStr.replace("gl_voucher", "");
			String[] billArray = billIdStr.split("_");
			String billId = billArray[billArray.length - 1];
			long billIdLong = 0;
			try {
				billIdLong = Long.parseLong(billId);
			} catch (Exception e) {
				log.error("反写场景，转换单据ID: {} 类型出错", billId, e);
			}

            // 反写状态
            String reverseStatus = map.get("reverseStatus") == null ? "" : map.get("reverseStatus").toString();
            // 错误信息
            String errorMsg = map.get("errorMsg") == null ? "" : map.get("errorMsg").toString();
            errorMsg = handleErrorMsg(errorMsg);

            // The order matches the placeholders: status, failure reason, fbillid.
            updateParams.add(new Object[] { reverseStatus, errorMsg, billIdLong });
        }

        batchUpdateArchiveLogByBillId(updateParams);
    }

    private static void batchUpdateArchiveLogByUniqueKey(List<Object[]> updateParams) {
        // An empty list skips the database call entirely.
        if (updateParams.size() > 0) {
            String updateSql = "UPDATE t_aef_archive_log SET fcallbackstatus = ? , fcallbackfailreason = ?" + "WHERE fbilltype = ? AND funiquekey = ?";
            DB.executeBatch(FA_DB_ROUTE, updateSql, updateParams);
        }
    }

    private static void batchUpdateArchiveLogByBillId(List<Object[]> updateParams) {
        if (updateParams.size() > 0) {
            String updateSql = "UPDATE t_aef_archive_log SET fcallbackstatus = ? , fcallbackfailreason = ?" + "WHERE fbillid = ?";
            DB.executeBatch(FA_DB_ROUTE, updateSql, updateParams);
        }
    }
}
