package kd.bd.sbd.mservice.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;

/**
 * 批号及序列号编码规则服务
 */
public interface LotCodeRuleService {

    /**
     * @param params "entry": the bill's entry; "material": the rows' material field (bd_materialinventoryinfo, whose lotcoderule is used)
     * @return row index -> new lot number; rows without a rule are left out
     */
    Map<Integer, String> getLotCode(DynamicObject dataEntity, Map<String, String> params) throws KDException;

    /**
     * @param returnParam "rule": the rule id; "count": how many codes
     * @return the new serial numbers
     */
    List<String> getSnCodeNum(DynamicObject dataEntity, Map<String, Object> returnParam) throws KDException;

    /**
     * @param returnParam "material": the rows' material field
     * @return index in entryEntitys -> new lot number; rows without a rule are left out
     */
    Map<Integer, String> getLotCode(DynamicObject dataEntity, DynamicObjectCollection entryEntitys, Map<String, String> returnParam) throws KDException;

    /**
     * @param doc a rule's rows
     * @return a sample code
     */
    String buildExampleData(DynamicObjectCollection doc);
}
