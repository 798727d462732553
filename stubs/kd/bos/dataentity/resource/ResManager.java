// Stand-in for the platform's API: localized texts; returns the text as given.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String projectName) {
        return text;
    }
}
