package kd.bd.sbd.mservice.api;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 物料业务类型服务
 */
public interface IBizTypeConfigService {

    /**
     * @param param items with "org" and "material" (id or object)
     * @return {"respCode":"0000","data":{material id: [inspect type id, ...]}} or {"respCode":"9999","respMsg":...}
     */
    JSONObject getBiztypeByDynamicObjects(DynamicObjectCollection param);
}
