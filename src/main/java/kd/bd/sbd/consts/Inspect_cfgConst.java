package kd.bd.sbd.consts;

import java.util.Map;

/**
 * 物料质检信息常量
 */
public class Inspect_cfgConst {

    /**
     * Inspect type id -> the flag (column alias of t_bd_inspect_cfg) that gives it.
     */
    public static final Map<Long, String> transMap = Map.of(
            959929527046481920L, "finishflg",
            959929179238017024L, "qcpflg",
            960042976074041344L, "osqcpflg",
            1157790804945938432L, "deliveryflg",
            1157791038325170176L, "returnsflg",
            1176040910430171136L, "stockflg",
            1377522299225319424L, "productretflg",
            1408539848628799488L, "prodpatrolflag");
}
