package kd.bd.sbd.mservice.api;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDException;

/**
 * 追踪号服务
 */
public interface TrackNumberService {

    /**
     * @param params "billno": the source bill's number; "entryids": the source entry ids (a list)
     * @return source entry id -> track number id
     */
    Map<String, Object> autoGenerateTrackNumber(Map params) throws KDException;

    /**
     * @param tackNumbers track number -> {field: value}
     */
    void updateTrackNumber(Map<String, Map<String, Object>> tackNumbers) throws KDException;

    /**
     * @return the deleted track numbers, joined with ","
     */
    String deleteTrackNumber(List<String> sourceBillEntryId) throws KDException;
}
