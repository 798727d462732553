/*
 * Checks a collection of material records and, if the check passes, asks BizTypeConfigHelper for
 * the business type data and wraps the result in a JSON response. Validation runs first and
 * returns early when it fails. A failure gives respCode 9999 with the localized message and no
 * data. Success gives respCode 0000 with the helper's result under data.
 */
package kd.bd.sbd.mservice;

import com.alibaba.fastjson.JSONObject;

import java.util.Objects;

import kd.bd.sbd.business.helper.BizTypeConfigHelper;
import kd.bd.sbd.mservice.api.IBizTypeConfigService;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;

public class BizTypeConfigServiceImpl implements IBizTypeConfigService {
    /**
     * 通过主业务组织以及一组物料基本信息参数获取物料业务类型
     * @param param 主业务组织以及一组物料基本信息参数
     * @return
     * 成功：{"respCode":"0000","data":...}
     * 如果失败：
     * {"respCode":"9999","respMsg":"请求参数不能为null。"}
     */
    public JSONObject getBiztypeByDynamicObjects(DynamicObjectCollection param) {
        // The true argument makes fastjson keep insertion order, so respCode is serialized before
        // respMsg or data.
        JSONObject result = new JSONObject(true);
        // validParam returns null when the input passes, so an empty or null message means the
        // call goes on, and any text is the error returned to the caller.
        String errMsg = validParam(param);
        if(!StringUtils.isEmpty(errMsg)){
            result.put("respCode","9999");
            result.put("respMsg",errMsg);
            return result;
        }
        result.put("respCode","0000");

        // The helper is reached only after validation, so it never receives a null or empty
        // collection.
        BizTypeConfigHelper bizTypeConfigHelper = new BizTypeConfigHelper();
        result.put("data",bizTypeConfigHelper.getBiztype(param));
        return result;
    }

    /**
     * 校验参数
     * @param param 请求参数
     * @return 错误信息，校验通过时为null
     */
    private String validParam(DynamicObjectCollection param){
        // Null is checked before isEmpty because calling isEmpty on a null collection would throw.
        // Each case has its own resource key, so the two messages can differ.
        if(Objects.isNull(param))
            return ResManager.loadKDString("请求参数不能为null。","BizTypeConfigServiceImpl_0","qmc-qcbd-mservice");
        if (param.isEmpty())
            return ResManager.loadKDString("请求参数不能为空。","BizTypeConfigServiceImpl_1","qmc-qcbd-mservice");
        return null;
    }
}
