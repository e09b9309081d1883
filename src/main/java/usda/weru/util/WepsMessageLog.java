package usda.weru.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages collected while a file is read, in order.
 */
public class WepsMessageLog {

    private final List<WepsMessage> c_messages = new ArrayList<>();

    /**
     * @param message a message
     */
    public void logMessage(WepsMessage message) {
        c_messages.add(message);
    }

    /**
     * @return whether any message was logged
     */
    public boolean hasMessage() {
        return !c_messages.isEmpty();
    }

    /**
     * @return the messages, in order
     */
    public List<WepsMessage> getMessages() {
        return c_messages;
    }
}
