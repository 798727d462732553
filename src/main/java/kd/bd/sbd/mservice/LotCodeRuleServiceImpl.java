/*
 * Exposes lot code and serial number code generation by passing each call unchanged to the static
 * methods of LotCodeRuleHelper. No logic or state lives here, so return values and any KDException
 * are exactly those of the helper.
 */
package kd.bd.sbd.mservice;

import java.util.List;
import java.util.Map;

import kd.bd.sbd.business.helper.LotCodeRuleHelper;
import kd.bd.sbd.mservice.api.LotCodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;

public class LotCodeRuleServiceImpl implements LotCodeRuleService {

    public Map<Integer, String> getLotCode(DynamicObject dataEntity, Map<String, String> params) throws KDException {
        return LotCodeRuleHelper.getLotCode(dataEntity, params);
    }

    public List<String> getSnCodeNum(DynamicObject dataEntity, Map<String, Object> returnParam) throws KDException {
        return LotCodeRuleHelper.getSnCodeNum(dataEntity, returnParam);
    }

    /**
     * Differs from the two-argument form only in also passing entryEntitys through; the helper
     * decides how those entries are used.
     */
    public Map<Integer, String> getLotCode(DynamicObject dataEntity, DynamicObjectCollection entryEntitys, Map<String, String> returnParam) throws KDException {
        return LotCodeRuleHelper.getLotCode(dataEntity, entryEntitys, returnParam);
    }

    public String buildExampleData(DynamicObjectCollection doc) {
        return LotCodeRuleHelper.buildExampleData(doc);
    }
}
