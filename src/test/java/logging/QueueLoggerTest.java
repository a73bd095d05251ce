package logging;

import static org.junit.Assert.*;

import java.util.ArrayDeque;
import java.util.Queue;
import org.junit.Test;

public class QueueLoggerTest {

    @Test
    public void eventsAreQueuedWithTheirSource() {
        Queue<LogEvent> queue = new ArrayDeque<>();
        logsupport.LoggerConfig config = () -> "auth";
        QueueLogger logger = new QueueLogger(config, queue);
        logger.info("one");
        logger.error("two");
        assertEquals("auth", logger.getName());
        assertEquals(2, queue.size());
        assertSame(config, queue.poll().getSource());
    }
}
