package kd.bos.dataentity.resource;

/** Stand-in for the host platform (not part of the library): returns the text that it is given. */
public class ResManager {

    /**
     * Returns the text unchanged and ignores key and project; the platform looks up a translated
     * text by its key.
     */
    public static String loadKDString(String text, String key, String project) {
        return text;
    }
}
