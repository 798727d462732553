/*
 * Checks serial number master files made from the serial sub-rows of an inbound bill. It saves one
 * file per number with the warehouse copied through MAIN, sets the files' status from the bill,
 * and deletes them by bill id. PROPS tells dealSnStatus which entry, sub-entry and fields hold the
 * material and the number. Two cases are expected to throw KDException: a duplicate number within
 * one save, and a status change for a number that has no file.
 */
package kd.bd.sbd.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bd.sbd.mservice.api.SnMainFileService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;

public class SnMainFileServiceImplTest {
    private static final List<Map<String, Object>> MAIN = List.of(Map.of("source", "warehouse", "target", "warehouse"));
    /**
     * Maps role names to this bill's entry and field names, and gives B as the status value to
     * set.
     */
    private static final Map<String, String> PROPS = Map.of("entry", "billentry", "snentry", "snentry", "material", "material", "sn", "sn", "status", "B");
    private final SnMainFileService service = new SnMainFileServiceImpl();
    private final DynamicObject material = Data.save(Data.of("bd_material", "number", "M1"));

    private DynamicObject bill(String[]... rowsSns) {
        // Warehouse 3 is copied onto each file through MAIN.
        DynamicObject bill = Data.of("im_purinbill", "warehouse", 3L);
        for (String[] sns : rowsSns) {
            DynamicObject row = Data.row(bill, "billentry", "material", material);
            // Each number becomes a snentry sub-row under its bill row.
            for (String sn : sns) Data.row(row, "snentry", "sn", sn);
        }
        return Data.save(bill);
    }

    private Object[] save(DynamicObject bill) {
        // Passes material and sn as the row fields, null as the fourth argument, and the bill in a
        // one-element array.
        return service.saveSnMainFile(MAIN, "material", "sn", null, "billentry", "snentry", new DynamicObject[]{bill});
    }

    @Test
    public void savesSetsStatusAndDeletesTheBillsFiles() {
        // Four sub-rows, one with an empty number, so three files are expected.
        DynamicObject bill = bill(new String[]{"S1", "S2"}, new String[]{"S3", ""});
        assertEquals(3, save(bill).length);
        service.dealSnStatus(new DynamicObject[]{bill}, PROPS);
        // All three files are expected with status B and warehouse 3, tied to the bill through
        // srcbillid.
        assertEquals(3, Data.count("bd_snmainfile", "srcbillid", bill.getPkValue(), "snstatus", "B", "warehouse", 3L));
        service.deleteSnMainFile(List.of(bill.getPkValue()));
        assertEquals(0, Data.count("bd_snmainfile", "srcbillid", bill.getPkValue()));
    }

    @Test
    public void numberTwiceSavesNothing() {
        // S4 on two rows of one bill is expected to fail the whole save, leaving no file with that
        // number.
        assertThrows(KDException.class, () -> save(bill(new String[]{"S4"}, new String[]{"S4"})));
        assertEquals(0, Data.count("bd_snmainfile", "number", "S4"));
    }

    @Test
    public void statusOfNumberWithoutFileThrows() {
        // No file was saved for S5, and the error message is expected to name it.
        KDException e = assertThrows(KDException.class, () -> service.dealSnStatus(new DynamicObject[]{bill(new String[]{"S5"})}, PROPS));
        assertTrue(e.getMessage().contains("S5"));
    }
}
