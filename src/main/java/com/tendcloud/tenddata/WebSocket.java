/*
 * Declares the operations of one WebSocket connection: sending text, binary or raw frames, closing
 * with a status code, and querying its state, addresses and draft. ReadyState lists the connection
 * states in order from NOT_YET_CONNECTED to CLOSED, and Role tells client from server. Frame and
 * draft types come from the org.java_websocket library.
 */
package com.tendcloud.tenddata;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.Framedata;

public interface WebSocket {
    /**
     * These are the standard ports of the ws and wss URI schemes: 80 for plain connections and 443
     * for TLS.
     */
    public static final int DEFAULT_PORT = 80;
    public static final int DEFAULT_WSS_PORT = 443;

    public abstract void sendFrame(final Framedata frame);

    public abstract void send(final String text);

    public abstract void send(final byte[] bytes);

    public abstract void send(final ByteBuffer buffer);

    public abstract void close(final int code, final String message);

    public abstract void close(final int code);

    void closeConnection(final int code, final String message);

    public abstract ReadyState getReadyState();

    public abstract void flush();

    public abstract boolean isOpen();

    public abstract boolean isClosing();

    public abstract boolean isFlushAndClose();

    public abstract boolean isClosed();

    public abstract Draft getDraft();

    public abstract InetSocketAddress getRemoteSocketAddress();

    public abstract InetSocketAddress getLocalSocketAddress();

    public abstract boolean isConnecting();

    public abstract boolean hasBufferedData();

    public abstract String getResourceDescriptor();

    /**
     * fin marks whether this frame ends the message; false leaves the message open for
     * continuation frames.
     */
    void sendFrameData(final Framedata.Opcode opcode, final ByteBuffer buffer, final boolean fin);

    public static enum ReadyState {
        NOT_YET_CONNECTED,
        CONNECTING,
        OPEN,
        CLOSING,
        CLOSED;
    }

    public static enum Role {
        CLIENT,
        SERVER;
    }
}
