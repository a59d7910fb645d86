/*
 * Stand-in for the host platform's multilingual text lookup: gives back the text it is passed,
 * which its callers format themselves.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String resourceName, Object... args) {
        return text;
    }
}
