/*
 * Builds lot and serial codes from a code rule whose segments are constants, dates, bill fields
 * and a zero-padded serial. getLotCode uses the lotcoderule of each row's material and
 * getSnCodeNum loads a rule by id. Both go through buildCodes, which turns the segments into one
 * format string and reserves a block of serials in bd_lotcodemaxseq, keyed by rule and by the text
 * before the serial segment. buildExampleData renders a rule with no bill, using serial 1 and
 * bracketed field names.
 */
package kd.bd.sbd.business.helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 批号及序列号编码规则：规则分录的类型 A 常量、B 日期、C 单据字段、D 流水号
 */
public class LotCodeRuleHelper {
    private static final String LOT_CODE_RULE = "bd_lotcoderule";
    private static final String MAX_SEQ = "bd_lotcodemaxseq";

    public static Map<Integer, String> getLotCode(DynamicObject dataEntity, Map<String, String> params) {
        // The params value "entry" names the bill's entry collection, and "material" names the
        // rows' material field.
        return getLotCode(dataEntity, dataEntity.getDynamicObjectCollection(params.get("entry")), params);
    }

    public static Map<Integer, String> getLotCode(DynamicObject dataEntity, DynamicObjectCollection entryEntitys, Map<String, String> returnParam) {
        Map<Integer, String> lotCodes = new LinkedHashMap<>();
        for (int i = 0; i < entryEntitys.size(); i++) {
            DynamicObject row = entryEntitys.get(i);
            // Each row with a rule calls buildCodes separately with a count of 1, so each row
            // reads and saves the max sequence once. The result is keyed by the row's position in
            // the collection.
            DynamicObject material = row.getDynamicObject(returnParam.get("material"));
            DynamicObject rule = material == null ? null : material.getDynamicObject("lotcoderule");
            if (rule != null) lotCodes.put(i, buildCodes(rule, dataEntity, row, 1).get(0));
        }
        return lotCodes;
    }

    public static List<String> getSnCodeNum(DynamicObject dataEntity, Map<String, Object> returnParam) {
        DynamicObject rule = BusinessDataServiceHelper.loadSingleFromCache(returnParam.get("rule"), LOT_CODE_RULE);
        // The count is parsed from its string form, so both 3 and "3" work. Field segments read
        // from the bill only, because no row is passed.
        return buildCodes(rule, dataEntity, null, Integer.parseInt(String.valueOf(returnParam.get("count"))));
    }

    public static String buildExampleData(DynamicObjectCollection doc) {
        StringBuilder example = new StringBuilder();
        for (DynamicObject segment : doc) {
            // A serial segment of length 4 shows as "0001".
            example.append("D".equals(segment.getString("type")) ? String.format("%0" + segment.getInt("length") + "d", 1) : getText(segment, null, null));
        }
        return example.toString();
    }

    /**
     * The serial continues from the rule's max sequence for the text before it, so no code repeats.
     */
    private static List<String> buildCodes(DynamicObject rule, DynamicObject bill, DynamicObject row, int count) {
        StringBuilder format = new StringBuilder();
        StringBuilder text = new StringBuilder();
        String prefix = null;
        for (DynamicObject segment : rule.getDynamicObjectCollection("entryentity")) {
            if ("D".equals(segment.getString("type"))) {
                // The prefix is the text of the segments before the first serial segment. Every
                // serial segment formats the same argument (%1$), so all of them print the same
                // number.
                if (prefix == null) prefix = text.toString();
                format.append("%1$0").append(segment.getInt("length")).append('d');
            } else {
                String segmentText = getText(segment, bill, row);
                text.append(segmentText);
                // Escaping % keeps segment text from being read as format specifiers. For example,
                // constant "A-" followed by a serial of length 3 gives the format "A-%1$03d" with
                // the prefix "A-".
                format.append(segmentText.replace("%", "%%"));
            }
        }
        long start = 0L;
        // Without a serial segment nothing is reserved, and every code is just the fixed text.
        if (prefix != null) {
            QFilter filter = new QFilter("rule", "=", rule.getPkValue()).and(new QFilter("prefix", "=", prefix));
            DynamicObject[] found = BusinessDataServiceHelper.load(MAX_SEQ, "maxseq", filter.toArray());
            DynamicObject maxSeq = found.length > 0 ? found[0] : BusinessDataServiceHelper.newDynamicObject(MAX_SEQ);
            start = maxSeq.getLong("maxseq");
            maxSeq.set("rule", rule.getPkValue());
            maxSeq.set("prefix", prefix);
            // This reserves count numbers after the stored value. For example, a stored value of 5
            // with a count of 3 saves 8 and yields "A-006", "A-007" and "A-008".
            maxSeq.set("maxseq", start + count);
            SaveServiceHelper.save(new DynamicObject[]{maxSeq});
        }
        List<String> codes = new ArrayList<>(count);
        for (int i = 1; i <= count; i++) {
            // The length is a minimum width, so a serial wider than it prints in full.
            codes.add(String.format(format.toString(), start + i));
        }
        return codes;
    }

    /**
     * The text of a constant, date or field segment; without a bill a field shows as its name in brackets.
     */
    private static String getText(DynamicObject segment, DynamicObject bill, DynamicObject row) {
        String value = segment.getString("value");
        switch (segment.getString("type")) {
            case "A":
                return value;
            case "B":
                // The segment value is a SimpleDateFormat pattern, applied to the current time on
                // each call.
                return new SimpleDateFormat(value).format(new Date());
            case "C":
                if (bill == null) return "[" + value + "]";
                Object fieldValue = LotHelper.getValue(value, row, bill);
                // Base data shows as its number and a missing value shows as an empty string. The
                // row is searched before the bill.
                return fieldValue instanceof DynamicObject ? ((DynamicObject) fieldValue).getString("number") : fieldValue == null ? "" : fieldValue.toString();
            default:
                // Any other type contributes nothing. Serial segments never reach this method.
                return "";
        }
    }
}
