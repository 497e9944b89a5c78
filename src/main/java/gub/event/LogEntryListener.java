/*
 * Told when an event log entry is added, changed or deleted.
 */
package gub.event;

import java.util.EventListener;

public interface LogEntryListener extends EventListener {
  void logEntryEvent(LogEntryEvent event);
}
