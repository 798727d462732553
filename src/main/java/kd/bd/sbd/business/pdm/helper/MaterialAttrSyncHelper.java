/*
 * Copies each material business info record's enable flag onto its master material, into the
 * business attribute that ATTRS names for the record's entity. An unknown entity throws before
 * anything is loaded, and all changed materials are saved in one call.
 */
package kd.bd.sbd.business.pdm.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 物料多业务属性同步
 */
public class MaterialAttrSyncHelper {

    /**
     * 业务信息实体 -> 物料上的业务属性
     */
    private static final Map<String, String> ATTRS = Map.of(
            "bd_materialpurchaseinfo", "enablepur",
            "bd_materialsalinfo", "enablesale",
            "bd_materialinventoryinfo", "enableinv",
            "bd_materialmftinfo", "enableproduct");

    public static void materialAttrSync(Set<Object> materialInfoIds, String entityNumber) {
        String attr = ATTRS.get(entityNumber);
        if (attr == null) {
            throw new KDException(String.format(ResManager.loadKDString("不支持的物料业务信息：%s。", "MaterialAttrSyncHelper_0", "bd-sbd-business"), entityNumber));
        }
        List<DynamicObject> materials = new ArrayList<>();
        // Only masterid and enable are loaded, which is all the copy needs.
        for (DynamicObject info : BusinessDataServiceHelper.load(entityNumber, "masterid,enable", new QFilter("id", "in", materialInfoIds).toArray())) {
            DynamicObject material = info.getDynamicObject("masterid");
            // Only the string "1" counts as enabled, and anything else, null included, sets false.
            material.set(attr, "1".equals(info.getString("enable")));
            materials.add(material);
        }
        SaveServiceHelper.save(materials.toArray(new DynamicObject[0]));
    }
}
