/*
 * Builds payment plan rows from a bd_paycondition record. The record's calculatetime picks one of
 * four bill dates as the reference date. Each condition entry becomes a map with itemname, ispre,
 * rate and amount (one taken from the entry, the other derived according to basis), and a date
 * computed from the entry's confirm type and its JSON settings. A missing id, record or entry list
 * yields null instead of a list.
 */
package kd.bd.sbd.mservice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bd.sbd.mservice.api.PayConditionService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 付款条件明细的计算结果
 */
public class PayConditionServiceImpl implements PayConditionService{

	private static final Log log = LogFactory.getLog(PayConditionServiceImpl.class);

	/**
	 * 获取付款计划分录数据
	 *
	 * @param payConditionId 付款条件id
	 * @param totalAmount    单据总金额
	 * @param purBillDate    采购订单开单时间
	 * @param recBillDate    收货通知单开单时间
	 * @param inBillDate     入库单开单时间
	 * @param apBillDate     应付单开单时间
	 * @return 付款计划分录的数据（ispre：是否预付；date:日期类型；rate:金额比例；amount：金额类型）
	 */
    @Override
    public List<Map<String, Object>> getPayPlanData(Long payConditionId, Date purBillDate, Date recBillDate, Date inBillDate, Date apBillDate, BigDecimal totalAmount) {
		// Zero is treated like null, so the caller gets null rather than an empty list.
		if (payConditionId == null || payConditionId.equals(0L)) {
			log.info("获取付款计划分录数据的接口参数付款条件ID(payConditionId)为空");
			return null;
		}
		Object[] args = new Object[6];
		args[0] = payConditionId;
		args[1] = purBillDate;
		args[2] = recBillDate;
		args[3] = inBillDate;
		args[4] = apBillDate;
		args[5] = totalAmount;
		log.info("获取付款计划分录数据的接口参数:-->" + Arrays.toString(args));
		DynamicObject dyn = BusinessDataServiceHelper.loadSingleFromCache(payConditionId, "bd_paycondition");
		if (dyn == null) {
			log.info("获取付款计划分录数据的接口参数付款条件ID(payConditionId)不存在");
			return null;
		}
		log.info("获取付款计划分录数据的接口参数付款条件ID获取的付款条件:-->" + dyn);

		//获取付款条件专用字段
		String basis = dyn.getString("basis");
		String calculateTime = dyn.getString("calculatetime");

		//策略选择参考日期
		Date calculateDate = null;
		// Codes A to D select the purchase, receipt, inbound and payable dates. Any other value
		// leaves calculateDate null, and every entry then gets a null date.
		if (calculateTime != null) {
			switch (calculateTime) {
				case "A":
					calculateDate = purBillDate;
					break;
				case "B":
					calculateDate = recBillDate;
					break;
				case "C":
					calculateDate = inBillDate;
					break;
				case "D":
					calculateDate = apBillDate;
					break;
				default:
					break;
			}
		}

		DynamicObjectCollection entrys = dyn.getDynamicObjectCollection("entry");

		if (entrys == null || entrys.size() == 0) {
			log.info("根据参数获取的付款条件没有分录明细");
			return null;
		}

		List<Map<String, Object>> list = new ArrayList<>(entrys.size());

		for (int i = 0; i < entrys.size(); i++) {
			DynamicObject entry = entrys.get(i);
			DynamicObject itemName = entry.getDynamicObject("itemname");
			BigDecimal rate = entry.getBigDecimal("rate");
			BigDecimal amount = entry.getBigDecimal("amount");
			boolean ispre = entry.getBoolean("ispre");
			String confirmType = entry.getString("confirmtype");
			String confirmTypeData = entry.getString("confirmtypedata");

			Map<String, Object> map = new HashMap<>();
			//付款类型
			map.put("itemname", itemName == null ? null : itemName.getPkValue());
			//是否预付款
			map.put("ispre", ispre);
			// With basis A the entry's rate is kept and the amount derived: a total of 900 at rate
			// 30 gives 900 × 30 / 100 = 270. Division by 100 always terminates, so the unscaled
			// divide cannot throw. A basis other than A or B puts neither rate nor amount into the
			// map.
			if ("A".equals(basis)) {
				//基于比例
				map.put("rate", rate);
				//金额= 单据总金额 * 比例 / 100
				if (rate != null && totalAmount != null) {
					map.put("amount", totalAmount.multiply(rate).divide(new BigDecimal(100)));
				} else {
					map.put("amount", null);
				}
			} else if ("B".equals(basis)) {
				//基于金额
				map.put("amount", amount);
				//比例 = 金额 / 单据总金额 * 100
				if (amount != null && totalAmount != null && totalAmount.compareTo(BigDecimal.ZERO) != 0) {
					// Basis B keeps the amount and derives the rate. The quotient is rounded
					// half-up to 4 places before scaling: 300/900 → 0.3333 → 33.3300. A
					// zero total gives a null rate.
					map.put("rate", amount.divide(totalAmount, 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100)));
				} else {
					map.put("rate", null);
				}
			}

			//付款日期，先赋值为空，单独计算日期
			Date date = null;
			// confirmtypedata is parsed from JSON, and its DETAIL.DATA object holds the numbers
			// the date types use. A blank string, a missing DETAIL or a missing DATA leaves the
			// date null.
			HashMap<String, Object> confirmTypeJson = StringUtils.isBlank(confirmTypeData) ? null : (HashMap) SerializationUtils.fromJsonString(confirmTypeData, Map.class);

			if (calculateDate != null && StringUtils.isNotBlank(confirmType) && confirmTypeJson != null) {
				//获取详情信息
				Map<String, Object> detail = confirmTypeJson.get("DETAIL") instanceof Map ? (Map) confirmTypeJson.get("DETAIL") : null;
				if (detail != null) {
					//获取详情里面的数据
					Map<String, Object> data = detail.get("DATA") instanceof Map ? (Map) detail.get("DATA") : null;
					if (data != null) {
						switch (confirmType) {
							//根据【预定义类型】选择计算结果
							case "A":
								// Type A pays on the reference date itself.
								date = calculateDate;
								break;
							//根据【偏移类型】选择计算结果
							case "B":
								// odmonth and odday must be present as integers in DATA, since the
								// cast unboxes them. Months are added before days, and Calendar
								// clamps the day: from day 31, one month forward into a 30-day
								// month gives day 30, and 5 more days then move to day 5 of the
								// following month.
								int odmonth = (int) data.get("odmonth");
								int odday = (int) data.get("odday");
								Calendar c = Calendar.getInstance();
								c.setTime(calculateDate);
								c.add(Calendar.MONTH, odmonth);
								c.add(Calendar.DAY_OF_MONTH, odday);
								date = c.getTime();
								break;
							//根据【期间类型】选择计算结果
							case "C":
								// Example: if offsets bring the date to day 20 and the settlement
								// day is 15, the date is past settlement, so it moves to the 15th
								// of the next month. A settlement day of 31 in a 30-day month
								// becomes the 30th.
								int settleDay = (int) data.get("monsettlementday");
								int monodmonth = (int) data.get("monodmonth");
								int monodday = (int) data.get("monodday");
								Calendar c1 = Calendar.getInstance();
								c1.setTime(calculateDate);
								c1.add(Calendar.MONTH, monodmonth);
								c1.add(Calendar.DAY_OF_MONTH, monodday);
								int day1 = c1.get(Calendar.DAY_OF_MONTH);
								if (settleDay < day1) {
									c1.add(Calendar.MONTH, 1);
								}
								int actualMaximum = c1.getActualMaximum(Calendar.DAY_OF_MONTH);
								if (settleDay <= actualMaximum) {
									c1.set(Calendar.DAY_OF_MONTH, settleDay);
								} else {
									c1.set(Calendar.DAY_OF_MONTH, actualMaximum);
								}
								date = c1.getTime();
								break;
							//自定义不需要设置日期
							case "D":
								// Type D and unknown types leave the date null.
								break;
							default:
								break;
						}
					}
				}
			}
			// Every entry produces a map, even when its date could not be computed.
			map.put("date", date);
			list.add(map);
		}
		log.info("获取付款计划分录数据的接口的返回值：-->" + list);
		return list;
	}
}
