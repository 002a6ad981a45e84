package com.ralleto.platform.android;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.ralleto.platform.ISocket;

/**
 * ISocket over java.net.Socket. The target is kept apart from the socket, so a template can be
 * set up once and cloned into unconnected sockets to the same target.
 */
public class AndroidSocket implements ISocket
{
    /** Connect timeout in milliseconds used by <code>connect()</code>. */
    private static final int CONNECT_TIMEOUT = 10000;

    private String host;
    private int port;
    private Socket socket;

    public AndroidSocket()
    {
        socket = new Socket();
    }

    @Override
    public ISocket clone()
    {
        AndroidSocket s = new AndroidSocket();
        s.setHostPort(host, port);
        return s;
    }

    @Override
    public void setHostPort(String host, int port)
    {
        this.host = host;
        this.port = port;
    }

    @Override
    public String getHost()
    {
        return host;
    }

    @Override
    public int getPort()
    {
        return port;
    }

    @Override
    public boolean isConnected()
    {
        return socket.isConnected() && !socket.isClosed();
    }

    @Override
    public boolean connect() throws IOException
    {
        return connect(host, port, CONNECT_TIMEOUT);
    }

    @Override
    public boolean connect(String host, int port, int timeout) throws IOException
    {
        setHostPort(host, port);
        socket.connect(new InetSocketAddress(host, port), timeout);
        return socket.isConnected();
    }

    @Override
    public void close() throws IOException
    {
        socket.close();
    }

    @Override
    public boolean getKeepAlive() throws IOException
    {
        return socket.getKeepAlive();
    }

    @Override
    public void setKeepAlive(boolean keepAlive) throws IOException
    {
        socket.setKeepAlive(keepAlive);
    }

    @Override
    public InputStream getInputStream() throws IOException
    {
        return socket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException
    {
        return socket.getOutputStream();
    }

    @Override
    public boolean getTcpNoDelay() throws IOException
    {
        return socket.getTcpNoDelay();
    }

    @Override
    public void setSoTimeout(int timeout) throws IOException
    {
        socket.setSoTimeout(timeout);
    }

    @Override
    public void setTcpNoDelay(boolean on) throws IOException
    {
        socket.setTcpNoDelay(on);
    }
}
