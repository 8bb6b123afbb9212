/*
 * SSLSocketFactory that delegates to a factory from a fresh TLS context with the given trust
 * managers and limits each SSL socket it returns to TLSv1.2. Each createSocket variant builds
 * through the delegate and passes the result through enableTls12, while cipher suite queries go
 * straight to the delegate.
 */
package app.billing;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TlsSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    public TlsSocketFactory(TrustManager[] trustManager) throws KeyManagementException, NoSuchAlgorithmException
    {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers and null randomness leave those to the provider's defaults.
        context.init(null, trustManager, null);
        delegate = context.getSocketFactory();
    }

    private Socket enableTls12(Socket socket)
    {
        // Null or non-SSL sockets are returned unchanged; for SSL sockets the enabled protocol
        // list is replaced, so other TLS versions are turned off even if supported.
        if (socket != null && (socket instanceof SSLSocket))
        {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
        }
        return socket;
    }

    /**
     * The unconnected socket is restricted too, so the limit holds when the caller connects it
     * later.
     */
    @Override
    public Socket createSocket() throws IOException
    {
        return enableTls12(delegate.createSocket());
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
    {
        return enableTls12(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
    {
        return enableTls12(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
    }
}
