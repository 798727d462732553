/*
 * Creates, updates and deletes track numbers (bd_tracknumber) linked to source bill entries.
 * autoGenerateTrackNumber returns, for each entry id, the id of its existing track number or of a
 * new one, numbered from the bill number and the entry's position. updateTrackNumber sets fields
 * on track numbers found by number. deleteTrackNumber removes them by source entry id and reports
 * the numbers it removed.
 */
package kd.bd.sbd.business.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
 * 追踪号
 */
public class TrackNumberHelper {
    private static final String TRACK_NUMBER = "bd_tracknumber";

    public static Map<String, Object> autoGenerateTrackNumber(Map params) {
        Object billNo = params.get("billno");
        List<?> entryIds = (List<?>) params.get("entryids");
        // An empty id list passes this check and yields an empty result.
        if (billNo == null || StringUtils.isBlank(billNo.toString()) || entryIds == null) {
            throw new KDException(ResManager.loadKDString("单据编号和分录id不能为空。", "TrackNumberHelper_0", "bd-sbd-business"));
        }
        Map<String, Object> trackNumbers = new LinkedHashMap<>();
        QueryServiceHelper.query(TRACK_NUMBER, "id,srcbillentryid", new QFilter("srcbillentryid", "in", entryIds).toArray())
                .forEach(trackNumber -> trackNumbers.put(trackNumber.getString("srcbillentryid"), trackNumber.get("id")));
        Map<String, Object> result = new LinkedHashMap<>();
        List<DynamicObject> created = new ArrayList<>();
        for (int i = 0; i < entryIds.size(); i++) {
            String entryId = String.valueOf(entryIds.get(i));
            // New entries are put with null first to keep the list order, and their ids are filled
            // in after saving.
            result.put(entryId, trackNumbers.get(entryId));
            if (trackNumbers.containsKey(entryId)) continue;
            DynamicObject trackNumber = BusinessDataServiceHelper.newDynamicObject(TRACK_NUMBER);
            // The suffix is the 1-based list position, for example "PO1-3" for the third id, even
            // when earlier entries already had numbers.
            trackNumber.set("number", billNo + "-" + (i + 1));
            trackNumber.set("srcbillentryid", entryId);
            created.add(trackNumber);
        }
        SaveServiceHelper.save(created.toArray(new DynamicObject[0]));
        // A repeated entry id creates two track numbers, and the later one's id ends up in the
        // result.
        created.forEach(trackNumber -> result.put(trackNumber.getString("srcbillentryid"), trackNumber.getPkValue()));
        return result;
    }

    public static void updateTrackNumber(Map<String, Map<String, Object>> tackNumbers) {
        List<DynamicObject> updated = new ArrayList<>();
        tackNumbers.forEach((number, fields) -> {
            // If several track numbers share a number, the first one loaded is updated.
            DynamicObject[] found = BusinessDataServiceHelper.load(TRACK_NUMBER, "id", new QFilter("number", "=", number).toArray());
            if (found.length == 0) {
                // A missing number throws before saving, so none of the others is updated either.
                throw new KDException(String.format(ResManager.loadKDString("追踪号%s不存在。", "TrackNumberHelper_1", "bd-sbd-business"), number));
            }
            fields.forEach(found[0]::set);
            updated.add(found[0]);
        });
        SaveServiceHelper.save(updated.toArray(new DynamicObject[0]));
    }

    public static String deleteTrackNumber(List<String> sourceBillEntryId) {
        QFilter[] filters = new QFilter("srcbillentryid", "in", sourceBillEntryId).toArray();
        List<String> numbers = new ArrayList<>();
        // The numbers are read before deletion, since they cannot be read afterwards. No match
        // gives "".
        QueryServiceHelper.query(TRACK_NUMBER, "number", filters).forEach(trackNumber -> numbers.add(trackNumber.getString("number")));
        DeleteServiceHelper.delete(TRACK_NUMBER, filters);
        return String.join(",", numbers);
    }
}
