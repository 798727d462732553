/*
 * Checks how lot records and their movement tracks are saved from receipt bill rows and removed
 * when the bill is deleted. MAIN maps row fields onto the lot record, and MOVE maps the bill's org
 * onto each track. save() passes both mappings and the entry name to saveLotMaster. Its isSecond
 * flag is expected to decide whether a resave replaces the bill's tracks or adds to them.
 */
package kd.bd.sbd.mservice;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bd.sbd.mservice.api.LotMasterService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;

public class LotMasterServiceImplTest {
    /**
     * Each map names a source field on the bill row and a target field on the lot: lotnumber fills
     * number, and material is copied as material.
     */
    private static final List<Map<String, Object>> MAIN = List.of(Map.of("source", "lotnumber", "target", "number"), Map.of("source", "material", "target", "material"));
    private static final List<Map<String, Object>> MOVE = List.of(Map.of("source", "org", "target", "srcbizorg"));
    private final LotMasterService service = new LotMasterServiceImpl();
    private final DynamicObject material = Data.save(Data.of("bd_material", "number", "M1"));

    private DynamicObject bill(Object material, String... lotNumbers) {
        // Org 7 is what every track is expected to carry as srcbizorg, through MOVE.
        DynamicObject bill = Data.of("im_purreceivebill", "org", 7L);
        for (String lotNumber : lotNumbers) Data.row(bill, "billentry", "lotnumber", lotNumber, "material", material);
        return Data.save(bill);
    }

    private Object[] save(boolean isSecond, DynamicObject... bills) {
        return service.saveLotMaster(MAIN, MOVE, "billentry", isSecond, bills);
    }

    @Test
    public void savesOneLotPerNumberAndDeletesThemWithTheBill() {
        // Four rows: the duplicate L1 is expected to make one lot and the empty number none, so
        // two lots in all.
        DynamicObject bill = bill(material, "L1", "L1", "L2", "");
        assertEquals(2, save(false, bill).length);
        assertEquals(1, Data.count("bd_lot", "number", "L2"));
        // Tracks are expected one per row that has a lot number, which makes three here, not one
        // per lot.
        assertEquals(3, Data.count("bd_lotmovetrack", "billid", bill.getPkValue(), "srcbizorg", 7L));
        service.deleteLotMaster(List.of(bill.getPkValue()));
        // The two counts are summed, so the sum is zero only if both the lots and the tracks are
        // gone.
        assertEquals(0, Data.count("bd_lot", "material", material) + Data.count("bd_lotmovetrack", "billid", bill.getPkValue()));
    }

    @Test
    public void resaveReplacesTheBillsTracksUnlessSecond() {
        DynamicObject bill = bill(material, "L3", "L4");
        save(false, bill);
        // Saving the same bill twice without the second flag is expected to leave two tracks, not
        // four.
        save(false, bill);
        assertEquals(2, Data.count("bd_lotmovetrack", "billid", bill.getPkValue()));
        // With isSecond true, the two new tracks are added to the two kept ones, giving four.
        save(true, bill);
        assertEquals(4, Data.count("bd_lotmovetrack", "billid", bill.getPkValue()));
    }

    @Test
    public void lotUsedByAnotherBillSurvivesDelete() {
        DynamicObject first = bill(material, "L5");
        DynamicObject second = bill(material, "L5");
        // Both bills use L5 in one save, so deleting the first bill is expected to keep the lot
        // that the second still uses.
        save(false, first, second);
        service.deleteLotMaster(List.of(first.getPkValue()));
        assertEquals(1, Data.count("bd_lot", "number", "L5"));
    }

    @Test(expected = KDException.class)
    public void lotNumberWithoutMaterialThrows() {
        // A lot number on a row whose material is null is expected to raise KDException.
        save(false, bill(null, "L6"));
    }
}
