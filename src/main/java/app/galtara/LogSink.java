package app.galtara;

/**
 * Receives log events to forward, tagged with the logger name and level.
 */
public interface LogSink {
    void sendLogEvent(String name, String level, String message);
}
