/*
 * Sets each lot's current organisation in t_bd_lot from the source business org of that lot's
 * highest-id move track with movedirect A. One query groups those tracks by lot and keeps the
 * maximum track id. A second query reads every such track's srcbizorg, and a left join on track id
 * pairs each lot with that org. The pairs are then applied as one batch update in a new
 * transaction.
 */
package kd.bd.sbd.mservice.upgrade;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class LotAddCurrentOrgUpdateServiceImpl implements IUpgradeService {

    private final static Log logger = LogFactory.getLog(LotAddCurrentOrgUpdateServiceImpl.class);

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName){
        UpgradeResult result = new UpgradeResult();
        // 1.更新语句——使用字符串来定义更新SQL
        String updateSql = "update t_bd_lot set fcurrentorgid = ? where fid = ?";

        // 2.根据入库轨迹在T_BD_LOTMOVETRACK中查询到符合本次升级业务的批号ID
        logger.info("开始查询并组织需要更新的批号以及更新当前组织的值");
        // Each entry is ordered org then lot to match the two placeholders; for example, lot 5
        // with tracks 10 (org 100) and 12 (org 200) keeps track 12 and yields [200, 5].
        List<Object[]> params = new ArrayList<>();
        // 2.1查询符合条件的所有轨迹批号，先分组，取当前轨迹批号中ID最大的值lot 和trackid，用于后面精确取值
        try (DataSet lotTrackDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                "bd_lotmovetrack", "lot as lotid,id as trackid", new QFilter("movedirect", "=", "A").toArray(), "")
                .groupBy(new String[]{"lotid"}).max("trackid").finish();) {
            try (DataSet srcBizOrgData = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                    "bd_lotmovetrack", "id,srcbizorg", new QFilter("movedirect", "=", "A").toArray(), "");

                 // 2.2用批号和trackid，lot合并srcbizorg，最后使用合并后的srcbizorg组装params
                 DataSet finishData = lotTrackDataSet.leftJoin(srcBizOrgData).on("trackid", "id").select(new String[]{"lotid", "srcbizorg"}).finish()) {
                for (Row row : finishData) {
                    params.add(new Object[]{row.getLong("srcbizorg"), row.getLong("lotid")});
                }
            }
        }
        logger.info("完成查询并组织需要更新的批号以及更新当前组织的值");
        // 2.3在新事务中批量执行更新语句
        logger.info("批量数据更新开始");

        try (TXHandle handle = TX.requiresNew();){
            logger.info("开始执行更新，执行sql为：[" + updateSql + "]");
            if(!params.isEmpty()){
                DB.executeBatch(new DBRoute("sys"), updateSql, params);
            }
            logger.info("更新执行完成。");
        }
        // 3.返回结果
        result.setSuccess(true);
        // Success is reported whenever the queries and update finish without throwing, including
        // when no lot needed an update.
        result.setLog("data update successfully.");
        return result;
    }

}
