/*
 * Splits a list into consecutive chunks of at most a given size.
 */
package kd.bd.sbd.utils;

import java.util.ArrayList;
import java.util.List;

public class AverageAssignUtil {

    /**
     * Consecutive sublists of at most maxSize elements.
     */
    public static <T> List<List<T>> getAssignListByMaxSize(List<T> list, int maxSize) {
        List<List<T>> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i += maxSize) {
            // The chunks are subList views of the input, for example five elements with a maximum
            // of 2 give [0,1], [2,3] and [4].
            result.add(list.subList(i, Math.min(i + maxSize, list.size())));
        }
        return result;
    }
}
