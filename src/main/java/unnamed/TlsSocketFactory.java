/*
 * A socket factory whose TLS sockets come from its own SSLContext, initialised with the platform's
 * default key managers, trust managers and random source. The trust store passed in goes only to
 * the superclass. After wrapping a socket, the inherited hostname verifier checks the peer against
 * the requested host and throws if they do not match.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 使用系统默认证书校验的SSL套接字工厂
 */
public final class TlsSocketFactory extends SSLSocketFactory {

  private SSLContext sslContext;

  public TlsSocketFactory(final KeyStore truststore)
      throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException{
    super(truststore);
    this.sslContext = SSLContext.getInstance("TLS");
    // Null arguments make JSSE use its default key managers, trust managers and SecureRandom.
    this.sslContext.init(null, null, null);
  }

  public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
      throws IOException, UnknownHostException{
    // Layers TLS over an existing connected socket, such as one opened through a proxy.
    SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    // 校验证书与主机名是否匹配
    getHostnameVerifier().verify(host, sslSocket);
    return sslSocket;
  }

  /**
   * Returns an unconnected socket; the connection manager connects it afterwards.
   */
  public Socket createSocket() throws IOException{
    return sslContext.getSocketFactory().createSocket();
  }
}
