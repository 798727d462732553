/*
 * Checks which bill fields a material's manufacturing strategy keeps from updating inventory. A
 * config ties strategy dimensions to field paths on the purchase order bill, and a strategy lists
 * the dimensions it does not update. For each inventory info id, getNoUpdateFields is expected to
 * give a JSON list of fields to set null, or an empty string when the strategy lists none.
 */
package kd.bd.sbd.mservice;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.Set;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;

public class NoUpdateInvServiceImplTest {

    @Test
    public void fieldsOfTheEntryConfigOfTheMaterialsEntry() {
        // the bill's rows hold a sub-entry, so only the config whose material sits in billentry applies
        Data.row(Data.row(Data.of("pm_purorderbill"), "billentry"), "subentry");
        DynamicObject material = Data.save(Data.of("bd_manustrategydim", "number", "GZ007"));
        DynamicObject lot = Data.save(Data.of("bd_manustrategydim", "number", "GZ001"));
        DynamicObject config = Data.of("bd_manustrconfig", "status", "C", "enable", "1");
        // Two config entries for the same bill: the first maps material and lot to paths in
        // billentry, the second to paths in billentry.subentry.
        for (String[] fields : new String[][]{{"billentry.material", "billentry.lot.id"}, {"billentry.subentry.material", "billentry.subentry.sublot.id"}}) {
            DynamicObject entry = Data.row(config, "entryentity", "billentity", "pm_purorderbill");
            Data.row(entry, "subentryentity", "dimension", material, "field", fields[0]);
            Data.row(entry, "subentryentity", "dimension", lot, "field", fields[1]);
        }
        Data.save(config);
        DynamicObject strategy = Data.of("bd_manustrategy");
        // The strategy does not update the lot dimension GZ001. Its configured path
        // billentry.lot.id is expected to come back as the bare field name lot.
        Data.row(strategy, "noupdateinvdim", "fbasedataid", lot);
        DynamicObject withDimension = Data.save(Data.of("bd_materialinventoryinfo", "manustrategy", Data.save(strategy)));
        DynamicObject without = Data.save(Data.of("bd_materialinventoryinfo", "manustrategy", Data.save(Data.of("bd_manustrategy"))));
        // Both inventory info ids are asked for the billentry entry of the purchase order bill.
        // One strategy lists a dimension and the other lists none.
        Map<Object, String> fields = new NoUpdateInvServiceImpl().getNoUpdateFields("pm_purorderbill", "billentry", Set.of(withDimension.getPkValue(), without.getPkValue()));
        assertEquals(Map.of(withDimension.getPkValue(), "{\"setnull\":[\"lot\"]}", without.getPkValue(), ""), fields);
    }
}
