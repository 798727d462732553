/*
 * Acts as an upgrade hook that rebuilds the noupdateinvdim list on the loaded manufacturing
 * strategy records. It loads the strategies and every dimension record whose inventorydim is A.
 * For each strategy it clears noupdateinvdim and refills it with each such dimension not already
 * in that strategy's invisolation collection, then saves all strategies in one batch. Because the
 * list is cleared before it is refilled, a second run gives the same list rather than duplicates.
 */
package kd.bd.sbd.mservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ManuStrategyUpgradeServiceImpl implements IUpgradeService {
    private static final String BD_MANUSTRATEGYDIM = "bd_manustrategydim";
    private static final String BD_MANUSTRATEGY = "bd_manustrategy";
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String sourceVersion, String sourceIteration, String cloudAndAppName, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        QFilter[] qFilters = new QFilter[1];
        DynamicObject[] manStrs = BusinessDataServiceHelper.load(BD_MANUSTRATEGY, "invisolation,noupdateinvdim", qFilters);
        qFilters[0] = new QFilter("inventorydim", "=", "A");
        DynamicObject[] allDatas = BusinessDataServiceHelper.load(BD_MANUSTRATEGYDIM, "id,inventorydim", qFilters);
        // 历史数据指 invisolation 已经存在的数据
        for (DynamicObject ms : manStrs) {
            DynamicObjectCollection invisolations = ms.getDynamicObjectCollection("invisolation");
            DynamicObjectCollection noupdateinvdim = ms.getDynamicObjectCollection("noupdateinvdim");
            noupdateinvdim.clear();
            // 如果已存在历史数据，则只添加除存在的数据以外的所有数据
            for (DynamicObject data : allDatas) {
                // Example: dimensions with ids 1, 2 and 3 and an invisolation holding 2 leave
                // noupdateinvdim holding 1 and 3.
                long id = data.getLong("id");
                boolean isExist = false;
                for (DynamicObject invIsolation : invisolations) {
                    // Rows are matched by the referenced base data id. The inner scan is linear,
                    // so the cost grows with strategies × dimensions × isolation rows.
                    long existId = invIsolation.getLong("fbasedataid.id");
                    if (existId == id) {
                        isExist = true;
                        break;
                    }
                }
                if (isExist) {
                    continue;
                }
                DynamicObject noUpdateInv = noupdateinvdim.addNew();
                // The new row gets both the loaded dimension object and its id, so reference and
                // key agree when the row is saved.
                noUpdateInv.set("fbasedataid",data);
                noUpdateInv.set("fbasedataid.id",id);
            }
        }
        // The save is skipped when no strategy was loaded. The result reports success however many
        // rows changed.
        if (manStrs.length>0) {
            SaveServiceHelper.save(manStrs);
        }
        result.setSuccess(true);
        result.setLog("ManuStrategy hisData update success");
        return result;
    }
}
