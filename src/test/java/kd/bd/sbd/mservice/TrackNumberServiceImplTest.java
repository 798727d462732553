/*
 * Checks track numbers built from a bill number and its entry ids: generate them, update them by
 * number, then delete them by entry id. A second autoGenerateTrackNumber call with the same
 * entries is expected to return the same id map, so the records are made only once.
 */
package kd.bd.sbd.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bd.sbd.mservice.api.TrackNumberService;
import kd.bos.exception.KDException;

public class TrackNumberServiceImplTest {
    private final TrackNumberService service = new TrackNumberServiceImpl();

    @Test
    public void generatesUpdatesAndDeletesTrackNumbers() {
        // Entries are numbered by position after the bill number, so e1 gives SO-7-1 and e2 gives
        // SO-7-2.
        Map<String, Object> ids = service.autoGenerateTrackNumber(Map.of("billno", "SO-7", "entryids", List.of("e1", "e2")));
        assertEquals(ids, service.autoGenerateTrackNumber(Map.of("billno", "SO-7", "entryids", List.of("e1", "e2"))));
        assertEquals(1, Data.count("bd_tracknumber", "id", ids.get("e2"), "number", "SO-7-2"));
        // Updates are keyed by the track number, not by the entry id.
        service.updateTrackNumber(Map.of("SO-7-2", Map.of("description", "rush")));
        assertEquals(1, Data.count("bd_tracknumber", "number", "SO-7-2", "description", "rush"));
        // Deleting by entry id is expected to return the number it removed, here SO-7-1.
        assertEquals("SO-7-1", service.deleteTrackNumber(List.of("e1")));
        assertEquals(0, Data.count("bd_tracknumber", "number", "SO-7-1"));
    }

    @Test
    public void missingInputOrUnknownNumberThrows() {
        // Generation is expected to throw when billno is missing, and also when entryids is
        // missing.
        assertThrows(KDException.class, () -> service.autoGenerateTrackNumber(Map.of("entryids", List.of("e3"))));
        assertThrows(KDException.class, () -> service.autoGenerateTrackNumber(Map.of("billno", "SO-8")));
        // Updating a number that was never generated is expected to throw.
        assertThrows(KDException.class, () -> service.updateTrackNumber(Map.of("SO-9-1", Map.of("description", "x"))));
    }
}
