/*
 * Saves serial number master files, deletes them by bill keys and updates serial number status by
 * passing each call, with all its arguments, to the static methods of SnMainFileHelper. Return
 * values and any KDException come from the helper unchanged.
 */
package kd.bd.sbd.mservice;

import java.util.List;
import java.util.Map;

import kd.bd.sbd.business.helper.SnMainFileHelper;
import kd.bd.sbd.mservice.api.SnMainFileService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;

public class SnMainFileServiceImpl implements SnMainFileService {
    @Override
    public Object[] saveSnMainFile(List<Map<String, Object>> mainFields, String material, String sn, String auxpty, String mainEntryKey, String billSnEntryKey, DynamicObject[] dataEntities) throws KDException {
        return SnMainFileHelper.saveSnMainFile(mainFields, material, sn, auxpty, mainEntryKey, billSnEntryKey, dataEntities);
    }
    @Override
    public void deleteSnMainFile(List<Object> billPks) throws KDException {
        SnMainFileHelper.deleteSnMainFile(billPks);
    }
    @Override
    public void dealSnStatus(DynamicObject[] dataEntities, Map<String, String> propMap) throws KDException {
        SnMainFileHelper.dealSnStatus(dataEntities, propMap);
    }
}
