// The host's part, done by hand: puts a payment condition into the stand-in store as a user would, asks
// PayConditionService for its payment plan, runs the three upgrade services on a few seeded rows and prints the results.
package kd.bd.sbd.example;

import java.math.BigDecimal;
import java.util.Date;

import kd.bd.sbd.mservice.ManuStrategyUpgradeServiceImpl;
import kd.bd.sbd.mservice.PayConditionServiceImpl;
import kd.bd.sbd.mservice.api.PayConditionService;
import kd.bd.sbd.mservice.upgrade.InspectCfgBillUpdateServiceImpl;
import kd.bd.sbd.mservice.upgrade.LotAddCurrentOrgUpdateServiceImpl;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class Example {
    public static void main(String[] args) {
        // The condition has basis "A", calculatetime "A" and one entry at rate 30, whose confirm
        // type "C" carries its details as JSON in confirmtypedata.
        DynamicObject condition = BusinessDataServiceHelper.newDynamicObject("bd_paycondition");
        condition.set("basis", "A");
        condition.set("calculatetime", "A");
        DynamicObject entry = condition.getDynamicObjectCollection("entry").addNew();
        entry.set("rate", new BigDecimal("30"));
        entry.set("confirmtype", "C");
        entry.set("confirmtypedata", "{\"DETAIL\":{\"DATA\":{\"monsettlementday\":25,\"monodmonth\":1,\"monodday\":0}}}");
        // The track's lot 7 matches the lot row that the SQL below inserts.
        DynamicObject track = BusinessDataServiceHelper.newDynamicObject("bd_lotmovetrack");
        track.set("lot", 7L);
        track.set("movedirect", "A");
        track.set("srcbizorg", 100L);
        // Both objects are saved in one call, before the condition's primary key is read for the
        // plan request.
        SaveServiceHelper.save(new DynamicObject[]{condition, track});
        PayConditionService payConditionService = new PayConditionServiceImpl();
        // Only the order date is given, the other three dates are null, and 1000 is the total to
        // split. The printed list holds one map per entry.
        System.out.println("payment plan of 1000 ordered today: "
                + payConditionService.getPayPlanData((Long) condition.getPkValue(), new Date(), null, null, null, new BigDecimal("1000")));

        // Two statements, joined by ";", seed inspect config 1 with fqcpflg and fstockflg set to
        // '1', and lot 7.
        DB.execute(DBRoute.of("sys"), new SqlBuilder().append("insert into t_bd_inspect_cfg (fid, fqcpflg, fstockflg) values (1, '1', '1');"
                + "insert into t_bd_lot (fid) values (7)"));
        for (IUpgradeService upgrade : new IUpgradeService[]{new ManuStrategyUpgradeServiceImpl(), new InspectCfgBillUpdateServiceImpl(), new LotAddCurrentOrgUpdateServiceImpl()}) {
            // Each upgrade runs against the seeded rows with all four arguments null, and only its
            // success flag is printed.
            System.out.println(upgrade.getClass().getSimpleName() + " success: " + upgrade.beforeExecuteSqlWithResult(null, null, null, null).isSuccess());
        }
        // The union prints the number of inspect entries and then the current org of each lot row.
        String sql = "select 'inspect entries' name, count(*) v from t_bd_insptcfgentry union all select 'lot 7 org', fcurrentorgid from t_bd_lot";
        DB.queryDataSet("example", DBRoute.of("sys"), new SqlBuilder().append(sql)).forEach(System.out::println);
    }
}
