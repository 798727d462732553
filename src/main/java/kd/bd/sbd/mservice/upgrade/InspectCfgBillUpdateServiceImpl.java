/*
 * Fills the material quality inspection entry table t_bd_insptcfgentry from the boolean flag
 * columns of its header table t_bd_inspect_cfg during an upgrade. The upgrade hook hands the
 * version string to repairDatas. That method either repairs every header lacking entries while the
 * entry table is still empty, or repairs an explicit comma-separated id list minus ids that
 * already have entries. Each batch of ids is read back with its flags, turned into an ordered list
 * of inspect type ids, and written as one insert per type inside a new transaction. Enabled custom
 * business types from the qmc database are appended to every header's list and cached in a static
 * field after the first lookup.
 */
package kd.bd.sbd.mservice.upgrade;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.sbd.consts.Inspect_cfgConst;
import kd.bd.sbd.utils.AverageAssignUtil;
import kd.bd.sbd.utils.IDGenerator;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.threads.ThreadPools;
import kd.bos.util.ExceptionUtils;

/**
 * 物料质检信息分录数据修复升级服务
 */
public class InspectCfgBillUpdateServiceImpl implements IUpgradeService {
    private final static Log logger = LogFactory.getLog(InspectCfgBillUpdateServiceImpl.class);

    /**
     * Inspect type id whose entry row copies the header's fnocheckflg; every other type's entry
     * gets 0.
     */
    private final static Long QCP_FLG = 959929179238017024L;

    /**
     * Flag aliases in the order they are checked, which also fixes the fseq order of the generated
     * entries; the names must match the aliases selected in getCfgDataSet and the values in
     * Inspect_cfgConst.transMap.
     */
    String[] TYPEARR = new String[]{"finishflg", "qcpflg", "osqcpflg", "procedureflg", "deliveryflg", "returnsflg", "stockflg", "productretflg", "prodpatrolflag"};

    /**
     * Filled on the first call to getCustomBizTypeIdList and reused by every later call, even when
     * it stays empty.
     */
    private static List<Long> customBizTypeIdList;

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        String className = getClass().getName();
        // 按类名只执行一次修复
        ThreadPools.executeOnce(className, () -> {
            try {
                // ver is passed on as the comma-separated id list, and any failure is only logged,
                // not rethrown.
                this.repairDatas(ver, sqlFileName);
            } catch (Exception e) {
                logger.error("Abnormal repair of material quality inspection information data：" + ExceptionUtils.getExceptionStackTraceMessage(e));
            }
        });
        // A new UpgradeResult is returned without being filled in, whatever the repair did.
        return new UpgradeResult();
    }

    private void repairDatas(String idStr, String sqlFileName) {

        String dbKey = "sys";
        DBRoute dbRoute = new DBRoute(dbKey);

        logger.info(String.format("repairDatas idStr=%s||sqlFileName=%s", idStr, sqlFileName));

        if (!DB.exitsTable(dbRoute, "t_bd_inspect_cfg") || !DB.exitsTable(dbRoute, "t_bd_insptcfgentry")) {
            logger.info("table is not exist...");
            return;
        }

        // A non-blank sqlFileName discards the id list, so only the standard repair can run, and
        // only if the entry table is empty.
        if (StringUtils.isNotBlank(sqlFileName)) {
            idStr = null;
        }

        // Standard repair runs only while no entry row exists at all; headers without entries are
        // processed in shards of at most 1000 ids, each in its own transaction.
        if (StringUtils.isBlank(idStr) && isTableEmpty()) {
            logger.info("Starting to perform standard data repair for material quality inspection information...");
            List<Object> idList = getCfgIdList();
            List<List<Object>> shardList = AverageAssignUtil.getAssignListByMaxSize(idList, 1000);
            for (List<Object> subList : shardList) {
                excuteUpdate(subList);
            }
            logger.info("Material quality inspection information execution standard data repair completed...");
        } else if (idStr != null) {
            logger.info("Starting to perform accurate data repair for material quality inspection information...");
            List<Object> selectedIdList = new ArrayList<>(16);
            // Each comma-separated part must parse as a Long; ids that already have entries are
            // dropped so no header gets a second set of entries.
            String[] idArr = idStr.split(",");
            for (String str : idArr) {
                selectedIdList.add(Long.valueOf(str));
            }
            List<Object> idList = filterIds(selectedIdList);
            if (!idList.isEmpty()) {
                this.excuteUpdate(idList);
            }
            logger.info("Material quality inspection information execution precision data repair completed...");
        }

    }

    /**
     * Uses a new transaction per shard, and errors while reading or inserting are logged, not
     * rethrown, so the next shard still runs.
     */
    private void excuteUpdate(List<Object> selectedIdList) {
        // 开启事务
        try (TXHandle txHandle = TX.requiresNew()) {
            UpgradeResult result = new UpgradeResult();
            //查询物料质检信息
            try (DataSet cfgDataSet = getCfgDataSet(selectedIdList);
                 DataSet dataSet1 = cfgDataSet.copy()) {
                // Counting runs on the copy so cfgDataSet's rows are still left for updateValue to
                // iterate.
                int count = dataSet1.count("fid", false);

                logger.info("excuteUpdate...");
                this.updateValue(cfgDataSet, count);
            } catch (Exception exception) {
                logger.error("excuteUpdate exception：" + ExceptionUtils.getExceptionStackTraceMessage(exception));
            } finally {
                if (!result.isSuccess()) {
                    logger.info("rollback data...");
                    // 事务回滚
                    txHandle.markRollback();
                }
            }
        }
    }

    private List<Object> getCfgIdList() {
        List<Object> idList = new ArrayList<>(10);
        SqlBuilder sql = new SqlBuilder();
        // The left join with the null check keeps only headers that have no entry row.
        sql.append("select A.fid from t_bd_inspect_cfg A left join t_bd_insptcfgentry B on A.fid = B.fid where B.fid is null;");
        try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), new DBRoute("sys"), sql)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                idList.add(row.getLong("fid"));
            }
        }
        return idList;
    }

    private DataSet getCfgDataSet(List<Object> subList) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Columns are aliased without their leading f so rows can be read by the TYPEARR names;
        // fnocheckflg keeps its column name.
        sqlBuilder.append("select fid,ffinishflg finishflg,fqcpflg qcpflg,fosqcpflg osqcpflg,fprocedureflg procedureflg,fdeliveryflg deliveryflg,freturnsflg returnsflg,fstockflg stockflg,fproductretflg productretflg,fprodpatrolflag prodpatrolflag,fnocheckflg from t_bd_inspect_cfg where ");
        sqlBuilder.appendIn("fid", subList);
        sqlBuilder.append(";");
        return DB.queryDataSet(this.getClass().getName(), new DBRoute("sys"), sqlBuilder);
    }

    /**
     * Builds every insert for the data set into one SqlBuilder and runs it in a single call,
     * skipped when no row produced an insert. Each header gets fseq 1, 2, and so on in list order,
     * plus a fresh global entry id; for example, a header with finishflg and procedureflg set and
     * no custom types gets three rows with fseq 1 to 3.
     */
    private void updateValue(DataSet dataSet, int count) {
        SqlBuilder insertSql = new SqlBuilder();
        IDGenerator idGenerator = new IDGenerator();
        for (int i = 0; i <= count / 1000; i++) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                List<Long> inspectTypeList = getInspectTypeList(row);
                for (int seq = 0; seq < inspectTypeList.size(); seq++) {
                    String noCheckFlg = row.getBoolean("fnocheckflg") ? "1" : "0";
                    insertSql.append("insert into t_bd_insptcfgentry (fid,fseq,fentryid,finspecttype,fnocheckflag) values (");
                    insertSql.append("?,", row.getLong("fid"));
                    insertSql.append("?,", seq + 1);
                    insertSql.append("?,", idGenerator.getGlobalId());
                    insertSql.append("?,", inspectTypeList.get(seq));
                    // Only the QCP_FLG type carries the header's no-check flag as 1 or 0.
                    if (QCP_FLG.equals(inspectTypeList.get(seq))) {
                        insertSql.append("?", noCheckFlg);
                    } else {
                        insertSql.append("?", "0");
                    }
                    insertSql.append(");");
                }
            }
        }
        if (!insertSql.isEmpty()) {
            DB.execute(new DBRoute("sys"), insertSql);
        }
    }

    private List<Long> getInspectTypeList(Row row) {
        List<Long> inspectTypeList = new ArrayList<>(16);
        for (String s : TYPEARR) {
            Boolean flag = row.getBoolean(s);
            if (flag) {
                // Procedure inspection expands to two fixed type ids; any other set flag maps to
                // the transMap key whose value is the flag name, which is null if none matches.
                if ("procedureflg".equals(s)) {
                    inspectTypeList.add(960041773667747840L);
                    inspectTypeList.add(960042738642880512L);
                    continue;
                }
                inspectTypeList.add(getKey(Inspect_cfgConst.transMap, s));
            }
        }
        // Custom business type ids follow the standard ones, so they receive the highest fseq
        // values.
        inspectTypeList.addAll(getCustomBizTypeIdList());
        return inspectTypeList;
    }

    /**
     * Reverse lookup by linear scan: returns the first key in the map's iteration order whose
     * value equals the given one, or null.
     */
    private <K, V> K getKey(Map<K, V> map, V value) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private Boolean isTableEmpty() {
        Boolean isEmpty = true;
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fid from t_bd_insptcfgentry");
        // top(1) limits the read to one row, since only existence matters.
        try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), new DBRoute("sys"), sql).top(1)) {
            if (!dataSet.isEmpty()) {
                isEmpty = false;
            }
        }
        logger.info("is table empty：" + isEmpty);
        return isEmpty;
    }


    /**
     * Removes from the given list, in place, every id that already has a row in t_bd_insptcfgentry
     * and returns that same list.
     */
    private List<Object> filterIds(List<Object> idList) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("SELECT FID FROM T_BD_INSPTCFGENTRY where");
        sqlBuilder.appendIn("FID", idList);
        // 调用query方法处理结果
        Set<Object> dataSet = DB.query(DBRoute.of("sys"), sqlBuilder, new ResultSetHandler<Set<Object>>() {
            @Override
            public Set<Object> handle(ResultSet resultSet) throws Exception {
                Set<Object> dataSet = new HashSet<>(16);
                while (resultSet.next()) {
                    dataSet.add(resultSet.getObject("FID"));
                }
                return dataSet;
            }
        });
        for (Object obj : dataSet) {
            idList.remove(obj);
        }
        return idList;
    }

    private static List<Long> getCustomBizTypeIdList() {
        // The list is assigned before the table check, so a missing t_qcbd_biztype table caches an
        // empty list and the table is not checked again.
        if (null == customBizTypeIdList) {
            customBizTypeIdList = new LinkedList<>();

            DBRoute dbRoute = new DBRoute("qmc");
            if (!DB.exitsTable(dbRoute, "t_qcbd_biztype")) {
                return customBizTypeIdList;
            }

            SqlBuilder sqlBuilder = new SqlBuilder();
            // Keeps enabled biz types with status C other than the listed fixed ids, which include
            // QCP_FLG and the two procedure type ids added from the flag columns.
            sqlBuilder.append("select fid from t_qcbd_biztype where fid not in (959929179238017024,960041773667747840,960042738642880512,960042976074041344,1157790804945938432,1157791038325170176,1176040910430171136,1377522299225319424,1408539848628799488,959929527046481920) and fstatus = 'C' and fenable = '1';");
            try (DataSet customeBiztypeIdSet = DB.queryDataSet(InspectCfgBillUpdateServiceImpl.class.getName(), dbRoute, sqlBuilder)) {
                while (customeBiztypeIdSet.hasNext()) {
                    customBizTypeIdList.add(customeBiztypeIdSet.next().getLong("fid"));
                }
            }

        }
        return customBizTypeIdList;
    }
}
