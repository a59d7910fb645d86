/*
 * Writes the project's log messages to the log it is given, at info level.
 */
package kd.fi.aef.common.util;

import kd.bos.logging.Log;

public class LogUtil {

    public static void printLog(Log log, String message) {
        log.info(message);
    }
}
