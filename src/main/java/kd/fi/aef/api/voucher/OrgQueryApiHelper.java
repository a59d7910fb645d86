/*
 * A POST endpoint that takes a number in "orgNumber" and tells which accounting org it belongs to.
 * If the number matches an org in bos_org, it is echoed back as orgNumber. Otherwise every account
 * book is scanned and the first whose number, with '@' removed, equals the input gives the owning
 * org number as orgNumber and its book type number as accountNo. When nothing matches,
 * KDBizException is raised. A found map is wrapped in a success result.
 */
package kd.fi.aef.api.voucher;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

@ApiController(value = "aef", desc = "档案系统应归数据-组织账簿查询")
public class OrgQueryApiHelper implements IBillWebApiPlugin {

    private static final Log logger = LogFactory.getLog(OrgQueryApiHelper.class);

    // 表
    private static final String orgTable = "bos_org";//组织表
    private static final String accountBookTable = "gl_accountbook";//账簿

    /**
     * 核算组织账簿查询
     */
    @ApiPostMapping("/totalCount/orgAccountBook")
    public CustomApiResult<Map<String, Object>> orgAccountBookQuery(@ApiRequestBody Map<String, Object> params) {
        // Any exception from the lookups propagates instead of being turned into a failed result.
        Map<String, Object> result = processData(params);
        return CustomApiResult.success(result);
    }

    private Map<String, Object> processData(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>();

        String orgNumber = (String) params.get("orgNumber");

        QFilter orgNumberQfilter = new QFilter("number", "=", orgNumber);
        DynamicObject orgDyn = QueryServiceHelper.queryOne(orgTable, "id,number,name" , new QFilter[]{orgNumberQfilter});
        // A missing org is mapped to 0, which is what selects the account-book fallback below.
        long orgId = orgDyn == null ? 0L : orgDyn.getLong("id");

        // 编号不是组织时，按账簿编号查找所属核算组织与账簿类型
        if (orgId == 0L) {
            // The null filter array loads every account book, so the match is done in memory.
            DynamicObjectCollection accountBookDynList = QueryServiceHelper.query(accountBookTable,
                    "id, number,name,org.number orgNumber ,bookstype.number bookstypeNum", null);

            for (DynamicObject accountBook : accountBookDynList) {
                // Every '@' is removed before comparing, e.g. a stored "@1001" matches an input of
                // "1001".
                String accountBookNum = accountBook.getString("number").replace("@", "");//账套number
                String org = accountBook.getString("orgNumber");//核算组织number
                String bookstype = accountBook.getString("bookstypeNum");//账簿类型

                // The break keeps only the first matching book in query order.
                if (orgNumber.equals(accountBookNum)) {
                    result.put("orgNumber", org);
                    result.put("accountNo", bookstype);
                    break;
                }
            }

            if (result.isEmpty()) {
                throw new KDBizException(ResManager.loadKDString("未找到“核算组织”与“账簿”。", "OrgQueryApiHelper_0", "fi-aef-webapi", new Object[0]));
            }
            return result;
        }

        // When the input is an org number, no accountNo is returned.
        result.put("orgNumber", orgNumber);

        return result;
    }

}
