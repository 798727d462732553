// Stand-in for the platform's API: a type's properties by name; an entry is an EntryProp, a plain field its name.
package kd.bos.dataentity.metadata.clr;

import java.util.LinkedHashMap;

public class DataEntityPropertyCollection extends LinkedHashMap<String, Object> {
}
