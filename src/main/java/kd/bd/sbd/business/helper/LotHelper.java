/*
 * Maintains lot masters (bd_lot) and their move tracks (bd_lotmovetrack) from bill rows.
 * saveLotMaster maps each row's fields into a candidate lot, reuses a stored or already-seen lot
 * with the same number and material, and writes one track per row that points to it.
 * deleteLotMaster removes the bills' tracks, then the lots that no remaining track refers to.
 * getValue and setFields resolve a field from the row first and the header second.
 */
package kd.bd.sbd.business.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 批号主档及批号轨迹
 */
public class LotHelper {
    private static final String LOT = "bd_lot";
    private static final String MOVE_TRACK = "bd_lotmovetrack";

    public static Object[] saveLotMaster(List<Map<String, Object>> mainFields, List<Map<String, Object>> moveFields, String entryKey, boolean isSecond, DynamicObject[] dataEntitys) {
        // A first call drops the bills' existing tracks, so saving again does not duplicate them.
        // With isSecond true the new tracks are added to the old ones.
        if (!isSecond) {
            List<Object> billPks = new ArrayList<>();
            for (DynamicObject bill : dataEntitys) billPks.add(bill.getPkValue());
            DeleteServiceHelper.delete(MOVE_TRACK, new QFilter("billid", "in", billPks).toArray());
        }
        // 编号+物料 -> 批号，按首次使用的顺序
        Map<String, DynamicObject> lots = new LinkedHashMap<>();
        List<DynamicObject> tracks = new ArrayList<>();
        for (DynamicObject bill : dataEntitys) {
            for (DynamicObject row : bill.getDynamicObjectCollection(entryKey)) {
                // This candidate is kept only if no stored lot matches and it is the first row
                // with its key.
                DynamicObject mapped = BusinessDataServiceHelper.newDynamicObject(LOT);
                setFields(mainFields, mapped, row, bill);
                String number = mapped.getString("number");
                // Rows without a lot number get neither a lot nor a track.
                if (StringUtils.isBlank(number)) continue;
                Object material = getPk(mapped.get("material"));
                if (material == null) {
                    throw new KDException(String.format(ResManager.loadKDString("批号%s没有物料。", "LotHelper_0", "bd-sbd-business"), number));
                }
                // The key is number then material id, such as "L01|5". The store is searched once
                // per key. A found lot, loaded with only its id, replaces the candidate, and later
                // rows with the same key share that lot, so their mainFields values are not
                // written.
                DynamicObject lot = lots.computeIfAbsent(number + "|" + material, key -> {
                    DynamicObject[] found = BusinessDataServiceHelper.load(LOT, "id",
                            new QFilter("number", "=", number).and(new QFilter("material", "=", material)).toArray());
                    return found.length > 0 ? found[0] : mapped;
                });
                DynamicObject track = BusinessDataServiceHelper.newDynamicObject(MOVE_TRACK);
                setFields(moveFields, track, row, bill);
                track.set("lot", lot);
                track.set("billid", bill.getPkValue());
                track.set("billentryid", row.getPkValue());
                tracks.add(track);
            }
        }
        // Lots are saved before the tracks that reference them, and the returned ids give one per
        // distinct key in first-use order.
        Object[] lotIds = SaveServiceHelper.save(lots.values().toArray(new DynamicObject[0]));
        SaveServiceHelper.save(tracks.toArray(new DynamicObject[0]));
        return lotIds;
    }

    public static void deleteLotMaster(List<Object> billPks) {
        QFilter[] billFilter = new QFilter("billid", "in", billPks).toArray();
        Set<Object> lotIds = new HashSet<>();
        // The lot ids are collected before the tracks are deleted, because the link is gone
        // afterwards.
        QueryServiceHelper.query(MOVE_TRACK, "lot", billFilter).forEach(track -> lotIds.add(track.get("lot")));
        DeleteServiceHelper.delete(MOVE_TRACK, billFilter);
        // Lots still referenced by other bills' tracks are removed from the set, so only orphaned
        // lots are deleted.
        QueryServiceHelper.query(MOVE_TRACK, "lot", new QFilter("lot", "in", lotIds).toArray()).forEach(track -> lotIds.remove(track.get("lot")));
        DeleteServiceHelper.delete(LOT, new QFilter("id", "in", lotIds).toArray());
    }

    /**
     * The value of a bill field from the first of the objects (row, then header) that has it.
     */
    public static Object getValue(String field, DynamicObject... objects) {
        for (DynamicObject object : objects) {
            // Only a field declared by the entity type counts, so a row field shadows a header
            // field of the same name. Null objects are skipped, and the result is null if no
            // object has the field.
            if (object != null && object.getDataEntityType().getProperties().containsKey(field)) return object.get(field);
        }
        return null;
    }

    /**
     * Sets each mapping's target from its source, {"source": bill field, "target": field}.
     */
    public static void setFields(List<Map<String, Object>> fields, DynamicObject target, DynamicObject... objects) {
        for (Map<String, Object> field : fields) {
            // A source that no object has sets the target to null.
            target.set((String) field.get("target"), getValue((String) field.get("source"), objects));
        }
    }

    /**
     * The id of a base data value given as an object or as its id.
     */
    public static Object getPk(Object value) {
        // Anything that is not a DynamicObject, null included, is returned unchanged.
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
