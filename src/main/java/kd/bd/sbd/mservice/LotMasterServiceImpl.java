/*
 * Saves and deletes lot master records by passing every argument straight to the static methods of
 * LotHelper. The Object array returned by saveLotMaster and any KDException come from the helper
 * unchanged.
 */
package kd.bd.sbd.mservice;

import java.util.List;
import java.util.Map;

import kd.bd.sbd.business.helper.LotHelper;
import kd.bd.sbd.mservice.api.LotMasterService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;

public class LotMasterServiceImpl implements LotMasterService {

    public void deleteLotMaster(List<Object> billPks) throws KDException {
        LotHelper.deleteLotMaster(billPks);
    }

    public Object[] saveLotMaster(List<Map<String, Object>> mainFields, List<Map<String, Object>> moveFields, String entryKey, boolean isSecond, DynamicObject[] dataEntitys) throws KDException {
        return LotHelper.saveLotMaster(mainFields, moveFields, entryKey, isSecond, dataEntitys);
    }
}
