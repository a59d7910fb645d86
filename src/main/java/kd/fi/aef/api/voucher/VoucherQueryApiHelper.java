/*
 * A POST endpoint that returns, page by page, the vouchers an org's account book holds for one
 * accounting period, for archiving. It resolves the org number to an id, then the book number
 * (with "gl_" removed, or "100001" if blank) to a book type id. From those it finds the account
 * book, which gives its period type and current period. It then finds the requested period within
 * that period type. Vouchers are read only for periods before the book's current one. Matches are
 * paged in memory and each is turned into id, fileSign and fileCode. A missing org, account book
 * or period raises KDBizException. doCustomService is a separate entry that only checks that
 * "data" is a non-blank string.
 */
package kd.fi.aef.api.voucher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

@ApiController(value = "aef", desc = "档案系统应归数据-凭证-查询")
public class VoucherQueryApiHelper implements IBillWebApiPlugin {

    private static final Log logger = LogFactory.getLog(VoucherQueryApiHelper.class);

    // 表
    private static final String orgTable = "bos_org";//组织表
    private static final String bookTypeTable = "bd_accountbookstype";//账簿类型
    private static final String accountBookTable = "gl_accountbook";//账簿
    private static final String periodTable = "bd_period";//会计期间
    // 字段
    private static final String fBillStatusC = "C";//审核凭证状态：已审核
    private static final String fBillStatusD = "D";//结转
    private static final Integer default_pageNum = 1;//当前页码 不传默认1
    private static final Integer default_pageSize = 10;//页面最大记录数 默认10个

    private static final String prefix_voucher = "gl_voucher";
    private static final String prefix_bookNo = "gl_";

    /**
     * A "data" value that is not a String fails with a format message, a blank string fails with
     * an empty-data message, and any exception is returned through ApiResult.ex.
     */
    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        try {
            Object paramObj = params.get("data");
            if (paramObj instanceof String) {
                String param = (String) paramObj;
                if (StringUtils.isBlank(param)) {
                    return ApiResult.fail(ResManager.loadKDString("数据为空。", "VoucherQueryApiHelper_0", "fi-aef-webapi", new Object[0]));
                }

                return ApiResult.success(JSONUtils.toString("{}"));//成功返回

            }
            return ApiResult.fail(ResManager.loadKDString("数据格式有误。", "VoucherQueryApiHelper_1", "fi-aef-webapi", new Object[0]));
        } catch (Exception e) {
            return ApiResult.ex(e);
        }
    }

    /**
     * @Description 档案系统应归数据-凭证-查询  post提交 当前页 pageNum ；每页记录数 pageSize
     * @Param Map<String, Object>params, pageNum, pageSize
     */
    @ApiPostMapping("/totalCount/docType/voucher")
    public CustomApiResult<Map<String, Object>> voucherQuery(@ApiRequestBody Map<String, Object> params) {
        // Status, message and data are all set inside processData, so the result is passed through
        // unchanged.
        return processData(params);
    }

    private CustomApiResult<Map<String, Object>> processData(Map<String, Object> params) {
        CustomApiResult<Map<String, Object>> result = new CustomApiResult<>();
        Map<String, Object> dataMap = new HashMap<>();

        //核算主体、会计账簿必填，期间必填，当前页选填，每页记录数选填
        String orgNumber = (String) params.get("orgNumber");// 核算主体 无"@"
        String bookNo = (String) params.get("bookNo");// 会计账簿编码 无"@"
        String period = (String) params.get("period");// 会计期间 "yyyy-MM"
        // Every '-' is removed, and the result is matched against bd_period numbers below.
        String periodNum = period.replace("-", "");// 期间number  "yyyyMM"
        // The values must arrive as Integer instances; absent keys fall back to page 1 and size
        // 10.
        int pageNum = Optional.ofNullable((Integer) params.get("pageNum")).orElse(default_pageNum);    // 当前页
        int pageSize = Optional.ofNullable((Integer) params.get("pageSize")).orElse(default_pageSize);    // 每页数量
        //核算主体
        QFilter orgNumberQfilter = new QFilter("number", "=", orgNumber);
        DynamicObject orgDyn = QueryServiceHelper.queryOne(orgTable, "id", new QFilter[]{orgNumberQfilter});
        // 0 stands for an org that was not found.
        long orgId = orgDyn == null ? 0 : orgDyn.getLong("id");
        if (orgId == 0) {
            throw new KDBizException(ResManager.loadKDString("“核算主体”为空。", "VoucherQueryApiHelper_2", "fi-aef-webapi", new Object[0]));
        }

        //账簿类型
        DynamicObject bookTypeDyn;
        // A blank book number falls back to the book type numbered "100001".
        if (StringUtils.isBlank(bookNo) || StringUtils.isNull(bookNo)) {
            bookNo = "100001";// 默认主账簿
            QFilter bookTypeQFilter = new QFilter("number", "=", bookNo);
            bookTypeDyn = QueryServiceHelper.queryOne(bookTypeTable, "id", new QFilter[]{bookTypeQFilter});
        } else {
            // Every "gl_" is removed, e.g. "gl_100001" becomes "100001" before the book type
            // lookup.
            bookNo = bookNo.replace(prefix_bookNo, "");
            QFilter bookTypeQFilter = new QFilter("number", "=", bookNo);
            bookTypeDyn = QueryServiceHelper.queryOne(bookTypeTable, "id", new QFilter[]{bookTypeQFilter});
        }
        // An unknown book type yields 0, and the account book query below still runs with it.
        long bookTypeId = bookTypeDyn == null ? 0 : bookTypeDyn.getLong("id");

        //会计账簿
        List<QFilter> qFilters = new ArrayList<>(1);
        QFilter qFBookTypeId = new QFilter("bookstype.id", "=", bookTypeId);
        qFilters.add(qFBookTypeId);
        QFilter qFOrgId = new QFilter("org.id", "=", orgId);
        qFilters.add(qFOrgId);
        // Org and book type together pick the account book, which supplies both the period type
        // and the current period under these aliases.
        DynamicObject accountBookDyn = QueryServiceHelper.queryOne(accountBookTable, "id,number,periodtype.id periodTypeId,curperiod.id curperiodId ", qFilters.toArray(new QFilter[0]));
        if (null == accountBookDyn) {
            throw new KDBizException(ResManager.loadKDString("“账簿”为空。", "VoucherQueryApiHelper_3", "fi-aef-webapi", new Object[0]));
        }
        long periodTypeId = accountBookDyn.getLong("periodTypeId");//期间类型id

        //根据期间 获取期间id
        List<QFilter> qFilterPeriods = new ArrayList<>(1);
        // The period number is matched only within the book's own period type.
        QFilter qFPeriodTypeId = new QFilter("periodtype", "=", periodTypeId);
        qFilterPeriods.add(qFPeriodTypeId);
        QFilter qFPeriodNum = new QFilter("number", "=", periodNum);
        qFilterPeriods.add(qFPeriodNum);
        DynamicObject periodDyn = QueryServiceHelper.queryOne(periodTable, "id,number", qFilterPeriods.toArray(new QFilter[0]));
        if (null == periodDyn) {
            throw new KDBizException(ResManager.loadKDString("“期间”为空。", "VoucherQueryApiHelper_4", "fi-aef-webapi", new Object[0]));
        }
        Long periodId = periodDyn.getLong("id"); // 会计期间id
        Long currentPeriodId = accountBookDyn.getLong("curperiodId");// 当前期间id

        //判断会计期间<当前期间
        int totalCount = 0;
        // Period ids are compared, so a lower id is taken as an earlier period. Only periods
        // before the current one return vouchers. Otherwise the list is empty, totalCount stays 0
        // and a not-closed message is set.
        if (periodId < currentPeriodId) {
            List<QFilter> filters = new ArrayList<>(1);
            QFilter qFilOrgId = new QFilter("org", "=", orgId);//核算主体id
            filters.add(qFilOrgId);
            QFilter qFilBookTypeId = new QFilter("booktype", "=", bookTypeId);//账簿类型
            filters.add(qFilBookTypeId);
            QFilter qFilPeriodId = new QFilter("period", "=", periodId);//会计期间id
            filters.add(qFilPeriodId);
            // billstatus is compared as a string, so ">= C" keeps "C" and later letters, and the
            // next filter then drops "D".
            QFilter qFBillStatusC = new QFilter("billstatus", ">=", fBillStatusC);//审核
            filters.add(qFBillStatusC);
            QFilter qFBillStatusD = new QFilter("billstatus", "!=", fBillStatusD);//结转
            filters.add(qFBillStatusD);
            // Only posted vouchers are counted.
            QFilter qFIsPost = new QFilter("ispost", "=", "1");//已过账
            filters.add(qFIsPost);

            //从凭证获取全部数据
            List<DynamicObject> allData = QueryServiceHelper.query(this.getClass().getName(), "gl_voucher", "id,vouchertype.name,vouchertype.number,billno", filters.toArray(new QFilter[0]), "id");
            //计算总的数量
            totalCount = allData.size();
            //计算当前页的数据区间
            int fromIndex = (pageNum - 1) * pageSize;
            // Example: pageNum 2, pageSize 10 and 15 rows give fromIndex 10 and toIndex min(20,
            // 15) = 15, so rows 10 to 14. pageNum 3 gives 20 and 15, which takes the empty branch.
            int toIndex = Math.min(fromIndex + pageSize, totalCount);
            // This early return still reports success. Its message carries the counts, but
            // totalCount is not put into the data map on this path.
            if (toIndex <= fromIndex) { //记录为空
                dataMap.put("item", Collections.EMPTY_LIST);//没有记录返回空
                result.setData(dataMap);
                result.setStatus(true);
                result.setMessage(String.format(ResManager.loadKDString("pageNum:%1$d,pageSize:%2$d,现有数据数量:%3$d,无数据可以返回。", "VoucherQueryApiHelper_6", "fi-aef-webapi", new Object[0]), pageNum, pageSize, totalCount));
                return result;
            }
            // subList is a view over allData, covering only the requested page.
            List<DynamicObject> currentPageData = allData.subList(fromIndex, toIndex);//截取当前页数据

            List<Map> itemList = new ArrayList<>(totalCount);
            //从返回的数据里面拿出数据
            for (DynamicObject item : currentPageData) {
                Map<String, Object> resItem = new LinkedHashMap<>();
                String vouchertypeName = item.getString("vouchertype.name");//凭证类型名称
                String billno = item.getString("billno");//凭证号

                // The id is prefixed with "gl_voucher", e.g. voucher 123 becomes "gl_voucher123".
                String billid = prefix_voucher + item.getLong("id");//凭证id
                List<String> fileSignParts = new ArrayList<>(2);
                fileSignParts.add(period);
                fileSignParts.add(vouchertypeName);
                // The file sign is the period as the caller sent it, with its hyphen, then "_" and
                // the voucher type name.
                String fileSign = String.join("_", fileSignParts);//组合文件分类

                resItem.put("id", billid);
                resItem.put("fileSign", fileSign);
                resItem.put("fileCode", billno);
                itemList.add(resItem);
            }
            dataMap.put("item", itemList);
        } else {
            // This branch also ends with status true, so callers must read the message to tell an
            // unclosed period from a period with no vouchers.
            dataMap.put("item", Collections.EMPTY_LIST);
            result.setMessage(ResManager.loadKDString("当前期间未结账，请结账后再查询凭证应归信息。", "VoucherQueryApiHelper_5", "fi-aef-webapi", new Object[0]));
        }

        // totalCount is the number of all matching vouchers, not the size of the returned page.
        dataMap.put("totalCount", totalCount);
        result.setStatus(true);
        result.setData(dataMap);
        return result;
    }

}
