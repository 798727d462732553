/*
 * Checks three material services. The first looks up inspection business types per material and
 * org. The second copies the enable flag of a purchase info record onto its material. The third
 * writes manufacturing attributes to manufacturing info records. Inspection configs go straight
 * into the sys route's tables by SQL, the other records go through Data, and results are compared
 * as JSON text or as maps.
 */
package kd.bd.sbd.mservice;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

/** Material business types, business info sync and manufacturing info sync. */
public class MaterialServicesTest {
    private final BizTypeConfigServiceImpl bizTypeService = new BizTypeConfigServiceImpl();

    @Test
    public void inspectTypesOfEachMaterialInItsOrg() {
        // Material 11 has config 1 in org 21. Its two entries have fseq 2 and 1, so the order by
        // fseq is expected to put 501 before 502. Config 2 belongs to org 22, so its 509 must not
        // appear for org 21.
        DB.execute(DBRoute.of("sys"), new SqlBuilder().append("insert into t_bd_inspect_cfg (fid, fmaterialid, forgid) values (1, 11, 21), (2, 11, 22);"
                + "insert into t_bd_insptcfgentry (fentryid, fid, fseq, finspecttype) values (1, 1, 2, 502), (2, 1, 1, 501), (3, 2, 1, 509)"));
        DynamicObjectCollection param = new DynamicObjectCollection(new DynamicObjectType("param"));
        // The param rows give the material either as a plain id (11) or as a material object (id
        // 12). Both forms are expected to appear as the id key in the result.
        DynamicObject first = param.addNew();
        first.set("material", 11L);
        first.set("org", 21L);
        DynamicObject second = param.addNew();
        second.set("material", Data.save(Data.of("bd_material", "id", 12L)));
        second.set("org", 21L);
        // Material 12 has no config and is expected as an empty list rather than being left out.
        assertEquals("{\"respCode\":\"0000\",\"data\":{11:[501,502],12:[]}}", bizTypeService.getBiztypeByDynamicObjects(param).toJSONString());
    }

    @Test
    public void nullOrEmptyParamAnswers9999() {
        // A null collection gives code 9999 with this message, and an empty collection also gives
        // 9999.
        assertEquals("{\"respCode\":\"9999\",\"respMsg\":\"请求参数不能为null。\"}", bizTypeService.getBiztypeByDynamicObjects(null).toJSONString());
        assertEquals("9999", bizTypeService.getBiztypeByDynamicObjects(new DynamicObjectCollection(new DynamicObjectType("param"))).get("respCode"));
    }

    @Test
    public void enableOfTheRecordSetsTheMaterialsFlag() {
        DynamicObject material = Data.save(Data.of("bd_material", "number", "M1"));
        // enable holds the text 1 or 0. The sync is expected to turn it into the boolean enablepur
        // on the material that masterid points to.
        DynamicObject info = Data.save(Data.of("bd_materialpurchaseinfo", "masterid", material, "enable", "1"));
        MaterialBizInfoSyncServiceImpl syncService = new MaterialBizInfoSyncServiceImpl();
        syncService.materialAttrSync(Set.of(info.getPkValue()), "bd_materialpurchaseinfo");
        assertEquals(1, Data.count("bd_material", "id", material.getPkValue(), "enablepur", true));
        info.set("enable", "0");
        // The record is saved again after the change, so the second sync reads 0 and clears the
        // flag.
        syncService.materialAttrSync(Set.of(Data.save(info).getPkValue()), "bd_materialpurchaseinfo");
        assertEquals(1, Data.count("bd_material", "id", material.getPkValue(), "enablepur", false));
    }

    @Test
    public void savesNewAttributesButNot10060() {
        // Both records start at 10030. The map asks to change one to 10040 and the other to 10060.
        DynamicObject synced = Data.save(Data.of("bd_materialmftinfo", "materialattr", "10030"));
        DynamicObject kept = Data.save(Data.of("bd_materialmftinfo", "materialattr", "10030"));
        Map<String, Object> result = new MaterialMftInfoServiceImpl().materialMftInfoAttrSync(
                Map.of((Long) synced.getPkValue(), "10040", (Long) kept.getPkValue(), "10060"));
        // Only the id set to 10040 is expected in successIds. The 10060 request gets no errorMap
        // entry, and that record keeps 10030.
        assertEquals(Map.of("successIds", List.of(synced.getPkValue()), "errorMap", Map.of()), result);
        assertEquals(1, Data.count("bd_materialmftinfo", "id", synced.getPkValue(), "materialattr", "10040"));
        assertEquals(1, Data.count("bd_materialmftinfo", "id", kept.getPkValue(), "materialattr", "10030"));
    }
}
