/*
 * Passes material info ids and an entity number to MaterialAttrSyncHelper, which performs the
 * attribute synchronization. No checks are added here, so null or empty sets reach the helper as
 * given.
 */
package kd.bd.sbd.mservice;

import java.util.Set;

import kd.bd.sbd.business.pdm.helper.MaterialAttrSyncHelper;
import kd.bd.sbd.mservice.api.IMaterialBizInfoSyncService;

/**物料多业务属性同步服务impl
 *
 */
public class MaterialBizInfoSyncServiceImpl implements IMaterialBizInfoSyncService{

    /**
     * 根据物料信息id同步更新物料多业务属性
     * @param materialInfoIds 物料信息id集合
     * @param entityNumber 物料下业务形态的实体编码
     */
    @Override
    public void materialAttrSync(Set<Object> materialInfoIds, String entityNumber) {
        MaterialAttrSyncHelper.materialAttrSync(materialInfoIds, entityNumber);
    }
}
