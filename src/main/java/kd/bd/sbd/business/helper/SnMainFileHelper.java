/*
 * Keeps serial number files (bd_snmainfile) for the serial sub-rows of the bills' entry rows.
 * getSnRows flattens the bills into {sub-row, row, bill} triples, and the other methods walk
 * these. saveSnMainFile finds or creates one file per serial number, material and auxpty, then
 * copies the mapped fields. dealSnStatus sets snstatus on files that must already exist, and
 * deleteSnMainFile removes files by their source bill.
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
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 序列号主档
 */
public class SnMainFileHelper {
    private static final String SN_MAIN_FILE = "bd_snmainfile";

    public static Object[] saveSnMainFile(List<Map<String, Object>> mainFields, String material, String sn, String auxpty, String mainEntryKey, String billSnEntryKey, DynamicObject[] dataEntities) {
        Map<String, DynamicObject> files = new LinkedHashMap<>();
        for (DynamicObject[] snRow : getSnRows(dataEntities, mainEntryKey, billSnEntryKey)) {
            DynamicObject snEntry = snRow[0], row = snRow[1], bill = snRow[2];
            String number = snEntry.getString(sn);
            // Sub-rows with a blank serial number are skipped.
            if (StringUtils.isBlank(number)) continue;
            Object materialValue = row.get(material);
            // With no auxpty field name the value is null, so the key ends in "|null" and the
            // lookup matches files whose auxpty is null.
            Object auxptyValue = auxpty == null ? null : row.get(auxpty);
            String key = number + "|" + LotHelper.getPk(materialValue) + "|" + LotHelper.getPk(auxptyValue);
            // For example, the key "SN1|5|null" seen twice throws before any save, so nothing from
            // the call is stored.
            if (files.containsKey(key)) {
                throw new KDException(String.format(ResManager.loadKDString("序列号%s重复。", "SnMainFileHelper_0", "bd-sbd-business"), number));
            }
            DynamicObject file = find(number, materialValue, auxptyValue);
            if (file == null) {
                file = BusinessDataServiceHelper.newDynamicObject(SN_MAIN_FILE);
                file.set("number", number);
                file.set("material", materialValue);
                file.set("auxpty", auxptyValue);
                // srcbillid is set only on new files. A file found from an earlier bill keeps that
                // bill, so deleting a later bill leaves it.
                file.set("srcbillid", bill.getPkValue());
            }
            // Mapped fields are written on found and new files alike, after the key fields, so a
            // mapping that targets number or material overwrites them.
            LotHelper.setFields(mainFields, file, snEntry, row, bill);
            files.put(key, file);
        }
        // The returned ids are in the order each serial number was first seen.
        return SaveServiceHelper.save(files.values().toArray(new DynamicObject[0]));
    }

    public static void deleteSnMainFile(List<Object> billPks) {
        DeleteServiceHelper.delete(SN_MAIN_FILE, new QFilter("srcbillid", "in", billPks).toArray());
    }

    public static void dealSnStatus(DynamicObject[] dataEntities, Map<String, String> propMap) {
        List<DynamicObject> files = new ArrayList<>();
        String auxpty = propMap.get("auxpty");
        for (DynamicObject[] snRow : getSnRows(dataEntities, propMap.get("entry"), propMap.get("snentry"))) {
            String number = snRow[0].getString(propMap.get("sn"));
            if (StringUtils.isBlank(number)) continue;
            // The lookup uses the same number, material and auxpty triple as saving. A missing
            // file throws before anything is saved, so no status changes.
            DynamicObject file = find(number, snRow[1].get(propMap.get("material")), auxpty == null ? null : snRow[1].get(auxpty));
            if (file == null) {
                throw new KDException(String.format(ResManager.loadKDString("序列号%s没有序列号主档。", "SnMainFileHelper_1", "bd-sbd-business"), number));
            }
            file.set("snstatus", propMap.get("status"));
            files.add(file);
        }
        SaveServiceHelper.save(files.toArray(new DynamicObject[0]));
    }

    /**
     * Each serial number sub-row of the bills, as {sub-row, row, bill}.
     */
    private static List<DynamicObject[]> getSnRows(DynamicObject[] bills, String entryKey, String snEntryKey) {
        List<DynamicObject[]> snRows = new ArrayList<>();
        for (DynamicObject bill : bills) {
            for (DynamicObject row : bill.getDynamicObjectCollection(entryKey)) {
                for (DynamicObject snEntry : row.getDynamicObjectCollection(snEntryKey)) {
                    snRows.add(new DynamicObject[]{snEntry, row, bill});
                }
            }
        }
        return snRows;
    }

    private static DynamicObject find(String number, Object material, Object auxpty) {
        // A null material or auxpty is matched with "= null" in the filter.
        QFilter filter = new QFilter("number", "=", number).and(new QFilter("material", "=", material)).and(new QFilter("auxpty", "=", auxpty));
        DynamicObject[] files = BusinessDataServiceHelper.load(SN_MAIN_FILE, "id", filter.toArray());
        return files.length == 0 ? null : files[0];
    }
}
