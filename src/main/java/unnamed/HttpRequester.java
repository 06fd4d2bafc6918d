/*
 * Builds one shared HttpClient and HttpContext in a static initializer. Plain http uses port 80,
 * and https uses port 443 through TlsSocketFactory over an empty key store. A thread-safe
 * connection manager lets concurrent calls share the client. send picks post or get from the
 * parameters and turns any exception into an empty HttpResult, so callers receive a result object
 * rather than an exception.
 */
package unnamed;

import java.security.KeyStore;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public final class HttpRequester {

  private static HttpClient client = null;
  /**
   * One context shared by all requests; it carries the expect-continue setting below.
   */
  private static final HttpContext httpContext = new BasicHttpContext();

  static {
    try{
      Scheme httpScheme = new Scheme("http",
                                     PlainSocketFactory.getSocketFactory(),
                                     80);

      // The key store is created empty by loading it with null input and password, then passed to
      // TlsSocketFactory.
      KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
      trustStore.load(null, null);
      SSLSocketFactory sslSchemeFactory = new TlsSocketFactory(trustStore);

      //https
      Scheme httpsScheme = new Scheme("https", sslSchemeFactory, 443);


      SchemeRegistry schemeRegistry = new SchemeRegistry();
      schemeRegistry.register(httpScheme);
      schemeRegistry.register(httpsScheme);

      HttpParams params = new BasicHttpParams();
      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
      HttpProtocolParams.setUserAgent(params, "Android-BOX");

      // The thread-safe manager pools connections so concurrent send calls can use the single
      // client.
      ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
      if (client == null){
        client = new DefaultHttpClient(ccm, params);

      }

      client.getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);

      // Turns off "Expect: 100-continue", so POST bodies are sent without waiting for an interim
      // reply.
      httpContext.setAttribute(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

    } catch (Exception e){
    }
  }


  /**
   * 发送请求
   *
   * @param requestParams 请求参数
   * @return 请求解析结果
   */
  public static HttpResult send(final RequestParams requestParams){
    HttpResult httpResult = null;

    try{
      // RequestParams starts with post set to true, so the post branch is the usual path.
      if(requestParams.isPost()){
        httpResult = HttpExecutor.post(client, httpContext, requestParams);
      } else{
        httpResult = HttpExecutor.get(client, httpContext, requestParams);
      }
    } catch (Exception ex){
		    // Any failure gives an empty result (statusCode 0, no content, no json), so callers
		    // cannot tell the cause but never receive null.
		    httpResult = new HttpResult();
    }

    return httpResult;
  }


}
