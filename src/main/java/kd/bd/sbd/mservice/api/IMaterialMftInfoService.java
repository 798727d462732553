package kd.bd.sbd.mservice.api;

import java.util.Map;

/**
 * 物料生产信息同步物料属性服务
 */
public interface IMaterialMftInfoService {

    /**
     * @param updateMaterialIdAttrMap bd_materialmftinfo id -> new materialattr (10060 is not synced)
     * @return "successIds": the saved ids; "errorMap": id -> error text
     */
    Map<String, Object> materialMftInfoAttrSync(Map<Long, String> updateMaterialIdAttrMap);
}
