package kd.bd.sbd.mservice.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;

/**
 * 批号主档服务
 */
public interface LotMasterService {

    /**
     * Deletes the move tracks of the bills, then the lot masters left without a track.
     */
    void deleteLotMaster(List<Object> billPks) throws KDException;

    /**
     * Keeps the lot masters (bd_lot) and one move track (bd_lotmovetrack) per row with a lot number.
     * @param mainFields items {"source": bill field, "target": bd_lot field}; the targets "number" and "material" find the lot
     * @param moveFields items {"source": bill field, "target": bd_lotmovetrack field}
     * @param entryKey the bill's entry that holds the rows
     * @param isSecond true keeps the bills' earlier tracks (a second call for the same bills)
     * @return the lot ids, each once
     */
    Object[] saveLotMaster(List<Map<String, Object>> mainFields, List<Map<String, Object>> moveFields, String entryKey, boolean isSecond, DynamicObject[] dataEntitys) throws KDException;
}
