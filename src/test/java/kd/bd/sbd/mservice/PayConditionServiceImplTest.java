/*
 * Checks payment plan rows from a payment condition with one entry. The entry holds 30 percent or
 * 300 of a 900 total, paid in advance, and is due by a date rule stored as JSON. plan() saves the
 * condition and calls getPayPlanData with only the receivable bill date and the total set. Dates
 * are compared as midnights built by date().
 */
package kd.bd.sbd.mservice;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bd.sbd.mservice.api.PayConditionService;
import kd.bos.dataentity.entity.DynamicObject;

public class PayConditionServiceImplTest {
    private final PayConditionService service = new PayConditionServiceImpl();

    private static Date date(String text) {
        // Midnight in the system time zone, the form the expected due dates are compared in.
        return Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private List<Map<String, Object>> plan(String basis, String confirmType, String data, Date recBillDate) {
        DynamicObject condition = Data.of("bd_paycondition", "basis", basis, "calculatetime", "B");
        Data.row(condition, "entry", "rate", new BigDecimal("30"), "amount", new BigDecimal("300"), "ispre", true,
                "confirmtype", confirmType, "confirmtypedata", "{\"DETAIL\":{\"DATA\":" + data + "}}");
        Data.save(condition);
        // 900 is the total that the rate or the fixed amount is applied to. The null arguments are
        // inputs these tests leave unset.
        return service.getPayPlanData((Long) condition.getPkValue(), null, recBillDate, null, null, new BigDecimal("900"));
    }

    @Test
    public void rateBasisWithOffsetDateClampsTheMonth() {
        // Basis A uses the rate, and 30% of 900 is 270. An offset of one month and two days from
        // 2024-01-31 is expected to clamp the month to 2024-02-29, then add two days to reach
        // 2024-03-02.
        Map<String, Object> row = plan("A", "B", "{\"odmonth\":1,\"odday\":2}", date("2024-01-31")).get(0);
        assertEquals(new BigDecimal("270"), row.get("amount"));
        assertEquals(new BigDecimal("30"), row.get("rate"));
        assertEquals(true, row.get("ispre"));
        assertEquals(date("2024-03-02"), row.get("date"));
    }

    @Test
    public void amountBasisWithPeriodDate() {
        Map<String, Object> row = plan("B", "C", "{\"monsettlementday\":31,\"monodmonth\":0,\"monodday\":0}", date("2024-04-10")).get(0);
        // Basis B uses the fixed amount, and 300 of 900 is expected as the rate 33.3300. This
        // matches the ratio cut to four places, 0.3333, times 100.
        assertEquals(new BigDecimal("33.3300"), row.get("rate"));
        // Settlement day 31 with no offset: the April 10 date is expected to settle on April 30,
        // the last day of a 30-day month.
        assertEquals(date("2024-04-30"), row.get("date"));
        // Settlement day 5 has already passed on April 10, so the due date is expected in the next
        // month, May 5.
        assertEquals(date("2024-05-05"), plan("B", "C", "{\"monsettlementday\":5,\"monodmonth\":0,\"monodday\":0}", date("2024-04-10")).get(0).get("date"));
    }
}
