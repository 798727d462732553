/*
 * Implements TrackNumberService by handing each call, with its arguments unchanged, to the
 * matching static method of TrackNumberHelper and returning its result; no state is kept, and a
 * KDException from the helper passes straight to the caller.
 */
package kd.bd.sbd.mservice;

import java.util.List;
import java.util.Map;

import kd.bd.sbd.business.helper.TrackNumberHelper;
import kd.bd.sbd.mservice.api.TrackNumberService;
import kd.bos.exception.KDException;

/**
 * 追踪号服务实现
 */
public class TrackNumberServiceImpl implements TrackNumberService {

	@Override
	public Map<String, Object> autoGenerateTrackNumber(Map params) throws KDException {
		return TrackNumberHelper.autoGenerateTrackNumber(params);
	}

	@Override
	public void updateTrackNumber(Map<String, Map<String, Object>> tackNumbers) throws KDException {
		TrackNumberHelper.updateTrackNumber(tackNumbers);
	}

	@Override
	public String deleteTrackNumber(List<String> sourceBillEntryId) throws KDException {
		return TrackNumberHelper.deleteTrackNumber(sourceBillEntryId);
	}

}
