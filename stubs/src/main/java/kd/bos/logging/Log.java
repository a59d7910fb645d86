/*
 * Stand-in for the host platform's log: hands each message on to an SLF4J logger.
 */
package kd.bos.logging;

import org.slf4j.Logger;

public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String message) {
        logger.info(message);
    }

    public void error(String format, Object... args) {
        logger.error(format, args);
    }
}
