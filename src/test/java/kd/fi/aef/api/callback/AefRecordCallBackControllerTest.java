/*
 * Seeds an in-memory database named callback with an org, a book type, a book, periods and four
 * archive log rows, then sends one callback request with rows of types 7, 8, 9 and 17 and an
 * unsupported type 99. It checks that the call as a whole fails with the error for the bad type.
 * It also checks that the log rows of the supported types still carry the status and reason each
 * request row sent.
 */
package kd.fi.aef.api.callback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.aef.api.TestDb;

class AefRecordCallBackControllerTest {

    @Test
    void writesEverySupportedGroupAndFailsOnAnUnsupportedType() {
        // The log rows are found by different keys: the voucher by fbillid 123, the others by
        // funiquekey. In '100-5-77' the numbers are the org id, the book type id and the bill id.
        // '100-5-900-3001' adds period 900, the 202305 period of type 3 as the book row carries,
        // not 800 of type 4. '100-55' is the org id and the bill id.
        TestDb.use("callback",
                "INSERT INTO bos_org VALUES (100, 'org01', 'Org 1')",
                "INSERT INTO bd_accountbookstype VALUES (5, 'BT01', 'Main')",
                "INSERT INTO gl_accountbook VALUES (50, 'book01', 'Book 1', 100, 5, 3, 901)",
                "INSERT INTO bd_period VALUES (800, '202305', 4), (900, '202305', 3)",
                "INSERT INTO t_aef_archive_log (fbillid, fbilltype, funiquekey) VALUES (123, 'gl_voucher', NULL),"
                        + " (NULL, 'gl_rpt_generalledger', '100-5-77'), (NULL, 'gl_rpt_subledger', '100-5-900-3001'),"
                        + " (NULL, 'cas_bankjournalformrpt', '100-55')");
        // Six hundred characters, so the stored reason must be cut: 497 of them plus "...", 500 in
        // all.
        String longReason = String.join("", Collections.nCopies(600, "x"));
        // Types 8 and 9 give the org and book type by number (org01, BT01), which must resolve to
        // ids 100 and 5. The period "2023-05" must match '202305'.
        List<Map<String, Object>> request = Arrays.asList(
                row("businessType", 7, "billId", "gl_voucher_123", "reverseStatus", "1", "errorMsg", longReason),
                row("businessType", 8, "accountBookNo", "org01", "institutionIssuesNo", "BT01", "billId", "77",
                        "reverseStatus", "2"),
                row("businessType", 9, "accountBookNo", "org01", "institutionIssuesNo", "BT01", "billId", "3001",
                        "period", "2023-05", "reverseStatus", "3", "errorMsg", "failed"),
                row("businessType", 17, "accountBookNo", "org01", "billId", "55", "reverseStatus", "4"),
                row("businessType", 99, "billId", "1", "reverseStatus", "5"));

        CustomApiResult<String> result = new AefRecordCallBackController().callBackStatus(request);

        // The whole call fails because of type 99, yet the assertions below show that the rows of
        // supported types were still written.
        assertFalse(result.getStatus());
        assertEquals("ERROR", result.getErrorCode());
        assertEquals("非法businessType。", result.getMessage());
        Map<String, String> statusByType = new HashMap<>();
        Map<String, String> reasonByType = new HashMap<>();
        // Null filters read every log row; keying by bill type works because each type occurs
        // once.
        for (DynamicObject log : QueryServiceHelper.query("t_aef_archive_log",
                "fbilltype,fcallbackstatus,fcallbackfailreason", null)) {
            statusByType.put(log.getString("fbilltype"), log.getString("fcallbackstatus"));
            reasonByType.put(log.getString("fbilltype"), log.getString("fcallbackfailreason"));
        }
        assertEquals("1", statusByType.get("gl_voucher"));
        assertEquals(longReason.substring(0, 497) + "...", reasonByType.get("gl_voucher"));
        assertEquals("2", statusByType.get("gl_rpt_generalledger"));
        assertEquals("3", statusByType.get("gl_rpt_subledger"));
        assertEquals("failed", reasonByType.get("gl_rpt_subledger"));
        assertEquals("4", statusByType.get("cas_bankjournalformrpt"));
    }

    /**
     * Pairs alternate key, value; every key must be a String, and an odd count runs past the array
     * end.
     */
    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }
}
