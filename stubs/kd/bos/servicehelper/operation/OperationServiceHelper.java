// Stand-in for the platform's API: runs an operation; the code calls "save" only, which saves and reports the ids.
package kd.bos.servicehelper.operation;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        result.getSuccessPkIds().addAll(Arrays.asList(SaveServiceHelper.save(dataEntities)));
        return result;
    }
}
