package kd.bos.logging;

/** Stand-in for the host platform (not part of the library): makes a Log per class. */
public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new Log(clazz);
    }
}
