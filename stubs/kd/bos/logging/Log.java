package kd.bos.logging;

import java.util.logging.Logger;

/** Stand-in for the host platform (not part of the library): writes through java.util.logging. */
public class Log {

    private final Logger logger;

    Log(Class<?> clazz) {
        logger = Logger.getLogger(clazz.getName());
    }

    public void info(String message) {
        logger.info(message);
    }
}
