package kd.bd.sbd.mservice.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;

/**
 * 序列号主档服务
 */
public interface SnMainFileService {

    /**
     * Keeps one serial number file (bd_snmainfile) per serial number of the bills.
     * @param mainFields items {"source": bill field, "target": bd_snmainfile field}
     * @param material the field names: material and auxpty of the mainEntryKey rows, sn of their billSnEntryKey sub-rows
     * @return the saved file ids
     */
    Object[] saveSnMainFile(List<Map<String, Object>> mainFields, String material, String sn, String auxpty, String mainEntryKey, String billSnEntryKey, DynamicObject[] dataEntities) throws KDException;

    /**
     * Deletes the serial number files that the bills created.
     */
    void deleteSnMainFile(List<Object> billPks) throws KDException;

    /**
     * Sets the status (snstatus) of the bills' serial number files.
     * @param propMap "entry", "snentry", "material", "auxpty", "sn": the bill's field names as in saveSnMainFile; "status": the status
     */
    void dealSnStatus(DynamicObject[] dataEntities, Map<String, String> propMap) throws KDException;
}
