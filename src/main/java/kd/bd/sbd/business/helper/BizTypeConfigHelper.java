/*
 * Maps each material in a collection of items to the inspect types of its inspection config in the
 * item's org, using one query that adds an OR clause for each item. Rows come back in fseq order
 * and are appended to the list of their material.
 */
package kd.bd.sbd.business.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

/**
 * 物料业务类型
 */
public class BizTypeConfigHelper {

    /**
     * Per material id, the inspect types of its quality inspection config in the item's org, in fseq order.
     */
    public Map<Long, List<Long>> getBiztype(DynamicObjectCollection param) {
        Map<Long, List<Long>> bizTypes = new LinkedHashMap<>();
        SqlBuilder sql = new SqlBuilder();
        // The always-false "1 = 0" lets every item add its clause with " or", and with an empty
        // collection the query matches nothing and the map comes back empty.
        sql.append("select A.fmaterialid, B.finspecttype from t_bd_inspect_cfg A inner join t_bd_insptcfgentry B on A.fid = B.fid where 1 = 0");
        for (DynamicObject item : param) {
            Long material = Long.valueOf(LotHelper.getPk(item.get("material")).toString());
            // The empty list is put before querying, so a material without a config still appears
            // with an empty list.
            bizTypes.put(material, new ArrayList<>());
            sql.append(" or (A.fmaterialid = ? and A.forgid = ?)", material, LotHelper.getPk(item.get("org")));
        }
        sql.append(" order by B.fseq");
        try (DataSet dataSet = DB.queryDataSet(getClass().getName(), DBRoute.of("sys"), sql)) {
            for (Row row : dataSet) {
                // The get never returns null here, because every returned fmaterialid matched one
                // of the clauses built from the materials put above.
                bizTypes.get(row.getLong("fmaterialid")).add(row.getLong("finspecttype"));
            }
        }
        return bizTypes;
    }
}
