package usda.weru.util;

/**
 * A message for the user about a file the program read.
 */
public class WepsMessage {

    /** How serious a message is. */
    public enum MessageType {
        /** Something the user should look at. */
        WARNING
    }

    private final MessageType c_type;
    private final String c_text;

    /**
     * Private: warningMessage is the only way to make one.
     */
    private WepsMessage(MessageType type, String text) {
        c_type = type;
        c_text = text;
    }

    /**
     * @param text the message
     * @return a warning
     */
    public static WepsMessage warningMessage(String text) {
        return new WepsMessage(MessageType.WARNING, text);
    }

    /**
     * @return how serious the message is
     */
    public MessageType getType() {
        return c_type;
    }

    /**
     * @return the message's text
     */
    @Override
    public String toString() {
        // Only the text, without the type, so lists and log files show just the text.
        return c_text;
    }
}
