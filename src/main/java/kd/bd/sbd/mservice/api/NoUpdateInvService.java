package kd.bd.sbd.mservice.api;

import java.util.Map;
import java.util.Set;

/**
 * 不允更新库存维度服务
 */
public interface NoUpdateInvService {

    /**
     * @return material id -> {"setnull":[field, ...]} as JSON, or "" when none
     */
    Map<Object, String> getNoUpdateFields(String entityType, String entryName, Set<Object> materialIds);
}
