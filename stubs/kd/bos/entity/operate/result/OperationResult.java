// Stand-in for the platform's API: the result of an operation; saves in the stand-in do not fail.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final List<Object> successPkIds = new ArrayList<>();

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public boolean isSuccess() {
        return true;
    }

    public String getMessage() {
        return null;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return List.of();
    }
}
