/*
 * Tests VoucherQueryApiHelper against one seeded in-memory database named voucher. voucherQuery
 * pages through a closed period's vouchers and answers a not-yet-closed period with an empty page
 * and a notice. It refuses an unknown org. doCustomService accepts only a non-blank string as
 * data.
 */
package kd.fi.aef.api.voucher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDBizException;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.fi.aef.api.TestDb;

class VoucherQueryApiHelperTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own helper.
     */
    private final VoucherQueryApiHelper helper = new VoucherQueryApiHelper();

    /**
     * Runs once before all tests, so every test reads the same rows. Period 902 (202307) is the
     * last value of the book row. Vouchers 1 to 6 lie in period 900 (202305) and 7 in period 901.
     */
    @BeforeAll
    static void rows() {
        TestDb.use("voucher",
                "INSERT INTO bos_org VALUES (100, 'org01', 'Org 1')",
                "INSERT INTO bd_accountbookstype VALUES (5, '100001', 'Main')",
                "INSERT INTO bd_period VALUES (700, '202305', 4), (900, '202305', 3), (901, '202306', 3),"
                        + " (902, '202307', 3)",
                "INSERT INTO gl_accountbook VALUES (50, '@book01', 'Book 1', 100, 5, 3, 902)",
                "INSERT INTO bd_vouchertype VALUES (1, 'J', '记账凭证')",
                "INSERT INTO gl_voucher VALUES (1, 100, 5, 900, 'C', '1', 'V001', 1), (2, 100, 5, 900, 'E', '1', 'V002', 1),"
                        + " (3, 100, 5, 900, 'C', '1', 'V003', 1), (4, 100, 5, 900, 'D', '1', 'V004', 1),"
                        + " (5, 100, 5, 900, 'A', '1', 'V005', 1), (6, 100, 5, 900, 'C', '0', 'V006', 1),"
                        + " (7, 100, 5, 901, 'C', '1', 'V007', 1)");
    }

    @Test
    void closedPeriodGivesTheRequestedPageOfArchivableVouchers() {
        // Page 2 of size 2 starts at the third voucher counted.
        CustomApiResult<Map<String, Object>> result = helper.voucherQuery(params("2023-05", 2, 2));

        assertTrue(result.getStatus());
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", "gl_voucher3");
        item.put("fileSign", "2023-05_记账凭证");
        item.put("fileCode", "V003");
        // Only three of the six vouchers of period 900 are counted, so page 2 holds one item,
        // V003. Its id is "gl_voucher" plus the voucher id 3. Its fileSign joins the period and
        // the voucher type name with "_".
        assertEquals(Collections.singletonList(item), result.getData().get("item"));
        assertEquals(3, result.getData().get("totalCount"));
    }

    @Test
    void currentPeriodGivesNoVouchersAndUnknownOrgIsRefused() {
        // Period 2023-07 is 202307, the period the book row carries last.
        CustomApiResult<Map<String, Object>> result = helper.voucherQuery(params("2023-07", 1, 10));

        // Status stays true here: the not-closed period gives an empty page, a zero count and a
        // notice message, not a failure.
        assertTrue(result.getStatus());
        assertEquals(Collections.emptyList(), result.getData().get("item"));
        assertEquals(0, result.getData().get("totalCount"));
        assertEquals("当前期间未结账，请结账后再查询凭证应归信息。", result.getMessage());

        Map<String, Object> unknownOrg = params("2023-05", 1, 10);
        unknownOrg.put("orgNumber", "no-such-org");
        assertThrows(KDBizException.class, () -> helper.voucherQuery(unknownOrg));
    }

    @Test
    void customServiceAcceptsOnlyANonBlankString() {
        // A blank string fails with its own message, and a non-string value such as 5 fails with a
        // different one.
        assertTrue(helper.doCustomService(Collections.singletonMap("data", "x")).getSuccess());
        ApiResult blank = helper.doCustomService(Collections.singletonMap("data", " "));
        assertFalse(blank.getSuccess());
        assertEquals("数据为空。", blank.getMessage());
        ApiResult notString = helper.doCustomService(Collections.singletonMap("data", 5));
        assertFalse(notString.getSuccess());
        assertEquals("数据格式有误。", notString.getMessage());
    }

    /**
     * A new mutable map each call, so a test may change a value, as the unknown org check does.
     * The book number carries the gl_ prefix before the book type number.
     */
    private static Map<String, Object> params(String period, int pageNum, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("orgNumber", "org01");
        params.put("bookNo", "gl_100001");
        params.put("period", period);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        return params;
    }
}
