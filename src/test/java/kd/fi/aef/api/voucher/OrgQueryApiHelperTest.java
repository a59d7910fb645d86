/*
 * Seeds an org, and a book numbered '@book01' whose book type number is 100001, in the in-memory
 * database named org. It then checks what orgAccountBookQuery gives for three inputs. An org
 * number gives back just that number. A book number gives its org's number with the book type
 * number as accountNo. Any other number throws.
 */
package kd.fi.aef.api.voucher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.fi.aef.api.TestDb;

class OrgQueryApiHelperTest {

    @Test
    void numberOfAnOrgOrOfABookGivesItsOrgAndAnyOtherNumberIsRefused() {
        TestDb.use("org",
                "INSERT INTO bos_org VALUES (100, 'org01', 'Org 1')",
                "INSERT INTO bd_accountbookstype VALUES (5, '100001', 'Main')",
                "INSERT INTO gl_accountbook VALUES (50, '@book01', 'Book 1', 100, 5, 3, 902)");
        OrgQueryApiHelper helper = new OrgQueryApiHelper();

        assertEquals(Collections.singletonMap("orgNumber", "org01"),
                helper.orgAccountBookQuery(Collections.singletonMap("orgNumber", "org01")).getData());
        Map<String, Object> book = new HashMap<>();
        book.put("orgNumber", "org01");
        book.put("accountNo", "100001");
        // The request sends book01 without the leading @ of the stored number and still finds the
        // book.
        assertEquals(book, helper.orgAccountBookQuery(Collections.singletonMap("orgNumber", "book01")).getData());
        KDBizException notFound = assertThrows(KDBizException.class,
                () -> helper.orgAccountBookQuery(Collections.singletonMap("orgNumber", "no-such-number")));
        // The message is compared in full, so a change to its wording breaks this test.
        assertEquals("未找到“核算组织”与“账簿”。", notFound.getMessage());
    }
}
