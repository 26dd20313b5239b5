package net.velvemex.ui;

// Define the listener interface
public interface ProtocolListener {
    /**
     * The argument is a ProtocolType value, not a spinner position.
     */
    void onProtocolChanged(int protocol);
}
