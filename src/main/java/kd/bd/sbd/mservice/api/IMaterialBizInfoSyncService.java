package kd.bd.sbd.mservice.api;

import java.util.Set;

/**
 * 物料多业务属性同步服务
 */
public interface IMaterialBizInfoSyncService {

    /**
     * Sets enablepur / enablesale / enableinv / enableproduct of each record's material (masterid) from its enable.
     * @param entityNumber bd_materialpurchaseinfo, bd_materialsalinfo, bd_materialinventoryinfo or bd_materialmftinfo
     */
    void materialAttrSync(Set<Object> materialInfoIds, String entityNumber);
}
