/*
 * Writes new material attribute values into bd_materialmftinfo records and reports which ids were
 * saved and why others failed. It loads the records keyed by the map's ids and sets materialattr
 * on each one, except where the new value is 10060. It then runs the save operation on the changed
 * records. The result holds successIds from the operation and an errorMap keyed by id, filled from
 * the operation's detailed errors or, when there are none, from its overall message.
 */
package kd.bd.sbd.mservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bd.sbd.mservice.api.IMaterialMftInfoService;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**物料生产信息同步物料属性服务impl
 *
 */
public class MaterialMftInfoServiceImpl implements IMaterialMftInfoService{

    @Override
    public Map<String, Object> materialMftInfoAttrSync(Map<Long, String> updateMaterialIdAttrMap) {
        Map<String, Object> result = new HashMap<>(2);
        Map<Long, String> errorMap = new HashMap<>(updateMaterialIdAttrMap.size());
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("bd_materialmftinfo");
        // Only ids that match existing records are returned, so keys without a record are neither
        // updated nor listed in successIds.
        DynamicObject[] datas = BusinessDataServiceHelper.load(updateMaterialIdAttrMap.keySet().toArray(new Object[0]), dataEntityType);
        List<DynamicObject> updateDatas = new ArrayList<>(16);
        for (DynamicObject data : datas) {
            // getLong returns a primitive that is boxed to Long, which matches the map's Long keys
            // for the lookup.
            Long id = data.getLong("id");
            String newMaterialattr = updateMaterialIdAttrMap.get(id);
            //新物料属性为10060时不同步
            if ("10060".equals(newMaterialattr)) continue;
            data.set("materialattr",newMaterialattr);
            updateDatas.add(data);
        }
        // The save operation is called even when no record was changed.
        OperationResult or = OperationServiceHelper.executeOperate("save", "bd_materialmftinfo", updateDatas.toArray(new DynamicObject[0]) , OperateOption.create());
        // 保存成功的物料id带到结果中
        List<Object> successPkIds = or.getSuccessPkIds();
        result.put("successIds", successPkIds);
        // When the save is not fully successful, each failed id's message starts with the
        // localized heading followed by the operation's overall message, when that message is not
        // blank.
        if (!or.isSuccess()){
            StringBuilder error = new StringBuilder();
            error.append(ResManager.loadKDString("物料生产信息同步物料属性保存失败：","IMaterialMftInfoServiceImplImpl_0","bd-sbd-mservice"));
            if (StringUtils.isNotBlank(or.getMessage())) {
                error.append(or.getMessage());
            }
            List<IOperateInfo> allErrors = or.getAllErrorOrValidateInfo();
            if(allErrors != null && allErrors.size() != 0){
                for (IOperateInfo info : allErrors) {
                    Object pkValue = info.getPkValue();
                    // Rows that were saved are skipped. The primary key is parsed through its
                    // string form, so it must be numeric.
                    if (successPkIds.contains(pkValue)) continue;
                    Long errorId = Long.valueOf(pkValue.toString());
                    StringBuilder infoerror = new StringBuilder();
                    // Several errors for one id are joined. For errors A then B, the first stores
                    // heading, overall message, A and a \n\r break, and the second appends B and
                    // another break to that text.
                    String errorMessage = errorMap.get(errorId);
                    if (StringUtils.isNotBlank(errorMessage)){
                        errorMap.put(errorId,infoerror.append(errorMessage).
                                append(info.getMessage()).append("\n\r").toString());
                    }else {
                        errorMap.put(errorId,infoerror.append(error).
                                append(info.getMessage()).append("\n\r").toString());
                    }
                }
            }else {
                //没有明细错误信息时，直接使用操作结果的整体信息
                String errorStr = or.getMessage();
                // In this branch every requested id that is not in successIds receives the overall
                // message, including ids that were skipped or not loaded.
                for (Long id : updateMaterialIdAttrMap.keySet()) {
                    if (successPkIds.contains(id)) continue;
                    errorMap.put(id,errorStr);
                }
            }
        }
        result.put("errorMap", errorMap);
        return result;
    }
}
