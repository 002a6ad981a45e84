package com.ralleto.platform;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The interface differs from java.net.Socket. It's a limited version. Besides, it provides <code>connect()</code>
 * with a specified timeout. It's not bound to a port after construction.
 * 
 */
public interface ISocket
{
    /** Return a new instance of the same type and content of this socket. */
    ISocket clone();

    /** Set the target host and port of this socket. */
    void setHostPort(String host, int port);

    /** Return the host of target. */
    String getHost();

    /** Return the port of target. */
    int getPort();

    /** Whether this socket is connected or not. */
    boolean isConnected();

    /** Connect to the target that has been set with <code>setHostPort</code>. */
    boolean connect() throws IOException;

    /** Connect to the specified target. */
    boolean connect(String host, int port, int timeout) throws IOException;

    /**
     * Closes this socket.
     * <p>
     * Once the socket is closed, it is <em>not</em> possible to send more data over it or to receive more data from it.
     * 
     * @throws IOException
     *             if an error occurs while closing the socket.
     */
    void close() throws IOException;

    /**
     * Returns the socket option {@code SO_KEEPALIVE}.
     * 
     * @throws IOException
     *             if reading the option fails.
     */
    boolean getKeepAlive() throws IOException;

    /**
     * Enables or disables the socket option {@code SO_KEEPALIVE}.
     * 
     * @param keepAlive
     *            whether to enable or disable {@code SO_KEEPALIVE}.
     * @throws IOException
     *             if setting the option fails.
     */
    void setKeepAlive(boolean keepAlive) throws IOException;

    /**
     * Returns an InputStream for this socket.
     * 
     * @return the InputStream.
     * @throws IOException
     *             if an error occurs while creating the InputStream.
     */
    InputStream getInputStream() throws IOException;

    /**
     * Returns an OutputStream for this socket.
     * 
     * @return the OutputStream.
     * @throws IOException
     *             if an error occurs while creating the OutputStream.
     */
    OutputStream getOutputStream() throws IOException;

    /**
     * Returns the value of the socket option {@code TCP_NODELAY} which can be used to disable Nagle's algorithm for the
     * socket.
     * 
     * @return {@code true} if {@code TCP_NODELAY} is enabled, {@code false} if it is disabled.
     * @throws IOException
     *             if an error occurs while reading the option.
     */
    boolean getTcpNoDelay() throws IOException;

    /**
     * Sets the socket option {@code SO_TIMEOUT}.
     * 
     * @param timeout
     *            the milliseconds to wait before blocked access throws SocketTimeoutException.
     */
    void setSoTimeout(int timeout) throws IOException;

    /**
     * Sets the value of the socket option {@code TCP_NODELAY} which can be used to disable Nagle's algorithm for the
     * socket.
     * 
     * @param on
     *            true to disable the Nagle's algorithm, false otherwise
     * @throws IOException
     *             if an error occurs while setting the option.
     */
    void setTcpNoDelay(boolean on) throws IOException;
}
