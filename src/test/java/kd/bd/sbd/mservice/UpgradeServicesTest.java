/*
 * Runs three upgrade services over records they are meant to fill in, then reads the results back.
 * Each service is started through beforeExecuteSqlWithResult. Two tests run a service twice to
 * check that the second run adds nothing. sql() returns each row as its map text, so the expected
 * rows are compared as strings.
 */
package kd.bd.sbd.mservice;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kd.bd.sbd.mservice.upgrade.InspectCfgBillUpdateServiceImpl;
import kd.bd.sbd.mservice.upgrade.LotAddCurrentOrgUpdateServiceImpl;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UpgradeServicesTest {

    private static List<String> sql(String query) {
        List<String> rows = new ArrayList<>();
        // Each row prints its columns in select order under lower-case names, as {a=101, b=...,
        // c=1}. The loop reads the whole DataSet.
        for (Row row : DB.queryDataSet("test", DBRoute.of("sys"), new SqlBuilder().append(query))) rows.add(row.toString());
        return rows;
    }

    @Test
    public void strategyGetsTheInventoryDimensionsItDoesNotIsolate() {
        // Two dimensions with inventorydim A, one isolated by the strategy and one not, plus one
        // with B that is expected to be ignored.
        DynamicObject isolated = Data.save(Data.of("bd_manustrategydim", "inventorydim", "A"));
        DynamicObject other = Data.save(Data.of("bd_manustrategydim", "inventorydim", "A"));
        Data.save(Data.of("bd_manustrategydim", "inventorydim", "B"));
        DynamicObject strategy = Data.of("bd_manustrategy");
        Data.row(strategy, "invisolation", "fbasedataid", isolated);
        Data.save(strategy);
        // Running twice checks that the second run adds no duplicate row.
        for (int run = 0; run < 2; run++) {
            assertEquals(true, new ManuStrategyUpgradeServiceImpl().beforeExecuteSqlWithResult(null, null, null, null).isSuccess());
        }
        DynamicObject upgraded = BusinessDataServiceHelper.loadSingleFromCache(strategy.getPkValue(), "bd_manustrategy");
        // Only the A dimension that the strategy does not isolate is expected in noupdateinvdim.
        assertEquals(1, upgraded.getDynamicObjectCollection("noupdateinvdim").size());
        assertEquals(other.getPkValue(), upgraded.getDynamicObjectCollection("noupdateinvdim").get(0).get("fbasedataid.id"));
    }

    @Test
    public void inspectEntriesFromFlagsOnceOnly() {
        // Config 101 sets three flags and config 102 sets one. Each set flag is expected to become
        // one entry row: three rows for 101 and one for 102.
        DB.execute(DBRoute.of("sys"), new SqlBuilder().append("insert into t_bd_inspect_cfg (fid, fqcpflg, fprocedureflg, fnocheckflg) values (101, '1', '1', '1');"
                + "insert into t_bd_inspect_cfg (fid, ffinishflg) values (102, '1')"));
        // The first run passes no ids and the second lists both ids. The expected four rows show
        // that the second run adds nothing.
        for (String idStr : new String[]{null, "101,102"}) {
            new InspectCfgBillUpdateServiceImpl().beforeExecuteSqlWithResult(idStr, null, null, null);
        }
        // Only the first entry of 101 carries the no-check flag 1, and the entries are ordered by
        // fid and then fseq.
        assertEquals(List.of("{a=101, b=959929179238017024, c=1}", "{a=101, b=960041773667747840, c=0}", "{a=101, b=960042738642880512, c=0}", "{a=102, b=959929527046481920, c=0}"),
                sql("select fid a, finspecttype b, fnocheckflag c from t_bd_insptcfgentry order by fid, fseq"));
    }

    @Test
    public void lotOrgFromTheLastInboundTrack() {
        DB.execute(DBRoute.of("sys"), new SqlBuilder().append("insert into t_bd_lot (fid) values (501), (502)"));
        // Lot 501 has two tracks with movedirect A, from orgs 1 and 2 and saved in that order, and
        // one with B from org 3. Lot 502 has no tracks.
        Data.save(Data.of("bd_lotmovetrack", "lot", 501L, "movedirect", "A", "srcbizorg", 1L));
        Data.save(Data.of("bd_lotmovetrack", "lot", 501L, "movedirect", "A", "srcbizorg", 2L));
        Data.save(Data.of("bd_lotmovetrack", "lot", 501L, "movedirect", "B", "srcbizorg", 3L));
        new LotAddCurrentOrgUpdateServiceImpl().beforeExecuteSqlWithResult(null, null, null, null);
        // 501 is expected to take org 2 from its last A track, ignoring the B track, and 502 stays
        // null.
        assertEquals(List.of("{a=501, b=2}", "{a=502, b=null}"), sql("select fid a, fcurrentorgid b from t_bd_lot order by fid"));
    }
}
