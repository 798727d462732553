/*
 * Checks lot and serial number generation from code rules. Each rule is a list of segments, and
 * each bill row reaches a rule through its material's inventory info. rule() builds a rule and
 * bill() attaches it to an inbound bill. The codes from getLotCode and getSnCodeNum are compared
 * with strings built from today's date. Within one test the serial segment is expected to keep
 * counting across calls on the same rule, so the order of the calls matters.
 */
package kd.bd.sbd.mservice;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bd.sbd.mservice.api.LotCodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;

public class LotCodeRuleServiceImplTest {
    /**
     * The expected date text, in the same pattern the rules below give as the value of their B
     * segment.
     */
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());
    private final LotCodeRuleService service = new LotCodeRuleServiceImpl();

    /** A rule of segments given as type, value, length... */
    private static DynamicObject rule(Object... segments) {
        DynamicObject rule = Data.of("bd_lotcoderule");
        // Segments come in triples of type, value and length, so 9 arguments make 3 entryentity
        // rows, the first being type A, value LOT, length 0. An argument count not divisible by
        // three reads past the array and throws.
        for (int i = 0; i < segments.length; i += 3) Data.row(rule, "entryentity", "type", segments[i], "value", segments[i + 1], "length", segments[i + 2]);
        return Data.save(rule);
    }

    private static DynamicObject bill(DynamicObject... rule) {
        // Every bill carries a saved supplier numbered SUP1, which a C segment with value supplier
        // is expected to read.
        DynamicObject bill = Data.of("im_purinbill", "supplier", Data.save(Data.of("bd_supplier", "number", "SUP1")));
        // One billentry row per argument. A null argument gives a material with no rule, and
        // bill() with no arguments gives a bill without rows.
        for (DynamicObject r : rule) Data.row(bill, "billentry", "material", Data.save(Data.of("bd_materialinventoryinfo", "lotcoderule", r)));
        return bill;
    }

    @Test
    public void lotCodesContinueTheSerial() {
        DynamicObject rule = rule("A", "LOT", 0, "B", "yyyyMMdd", 0, "D", "", 3);
        DynamicObject bill = bill(rule, rule);
        // Both rows share one rule, so the 3-digit serial is expected to run 001 and then 002,
        // keyed by row index.
        Map<Integer, String> codes = service.getLotCode(bill, Map.of("entry", "billentry", "material", "material"));
        assertEquals(Map.of(0, "LOT" + TODAY + "001", 1, "LOT" + TODAY + "002"), codes);
        // This overload takes the rows directly. The serial goes on from the first call, giving
        // 003 and 004 rather than starting again.
        codes = service.getLotCode(bill, bill.getDynamicObjectCollection("billentry"), Map.of("material", "material"));
        assertEquals(Map.of(0, "LOT" + TODAY + "003", 1, "LOT" + TODAY + "004"), codes);
        // After four codes were issued, the sample is still expected to show the serial at 001.
        assertEquals("LOT" + TODAY + "001", service.buildExampleData(rule.getDynamicObjectCollection("entryentity")));
    }

    @Test
    public void fieldSegmentReadsTheNumberAndRowsWithoutRuleAreLeftOut() {
        // Row 0 has no rule and is expected to be missing from the map. Row 1 joins the supplier
        // number, a literal dash and a 2-digit serial: SUP1-01.
        DynamicObject bill = bill(null, rule("C", "supplier", 0, "A", "-", 0, "D", "", 2));
        assertEquals(Map.of(1, "SUP1-01"), service.getLotCode(bill, Map.of("entry", "billentry", "material", "material")));
    }

    @Test
    public void snCodesByRule() {
        DynamicObject rule = rule("A", "SN", 0, "D", "", 4, "C", "supplier", 0);
        // The rule is found by its id and two codes are requested. The 4-digit serial gives 0001
        // and 0002, and the supplier segment reads SUP1 from a bill that has no rows.
        assertEquals(List.of("SN0001SUP1", "SN0002SUP1"), service.getSnCodeNum(bill(), Map.of("rule", rule.getPkValue(), "count", 2)));
        // With no bill to read, the sample shows a field segment as its field name in brackets.
        assertEquals("SN0001[supplier]", service.buildExampleData(rule.getDynamicObjectCollection("entryentity")));
    }
}
