package kd.bd.sbd.mservice.api;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 付款条件服务
 */
public interface PayConditionService {

    /**
     * @return one map per entry of the condition: "itemname", "ispre", "rate", "amount", "date"
     */
    List<Map<String, Object>> getPayPlanData(Long payConditionId, Date purBillDate, Date recBillDate, Date inBillDate, Date apBillDate, BigDecimal totalAmount);
}
