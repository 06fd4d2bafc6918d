/*
 * Turns a RequestParams into an Apache HttpClient request and reads the reply into an HttpResult.
 * get puts the flattened pairs in the query string, post sends them as a URL-encoded form body,
 * and both apply timeout and socket settings before calling execute. Those settings are written
 * into the client's own HttpParams, so they remain on the shared client for later requests.
 * execute retries once on a protocol error, keeps only 2xx replies, and decodes the body as bytes
 * or UTF-8 text with an attempted JSON parse, depending on the response type.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpExecutor {
    /**
     * 发送GET请求
     *
     * @param httpClient  httpClient
     * @param context     context
     * @param requestParams requestParams
     * @return HttpResult
     */
    public static HttpResult get(HttpClient httpClient, HttpContext context,
                                 RequestParams requestParams) throws IOException, URISyntaxException{
        // These are the client's own parameters, so what applyParams writes here also affects
        // every later request on the same client.
        final HttpParams params = httpClient.getParams();
        applyParams(params, requestParams);

        // The pairs are encoded with the request's charset; createURI gets a null fragment, so the
        // URI has none.
        String param =
                URLEncodedUtils.format(requestParams.getParams(), requestParams.getCharset());
        HttpUriRequest request = new HttpGet(URIUtils.createURI(RequestParams.getScheme(),
                requestParams.getHost(), requestParams.getPort(),
                requestParams.getPath(), param, null));

        return execute(httpClient, context, request, requestParams.getResponseType());
    }

    /**
     * 执行Post请求
     * @param httpClient httpClient
     * @param context context
     * @param requestParams requestParams
     * @return HttpResult
     */
    public static HttpResult post(HttpClient httpClient, HttpContext context,
                                  RequestParams requestParams) throws IOException{
        StringBuffer url = new StringBuffer();

        url.append(RequestParams.getScheme());
        url.append("://");
        url.append(requestParams.getHost());

	    if(-1 != requestParams.getPort()){
		    url.append(":");
		    url.append(requestParams.getPort());
	    }

	    url.append(requestParams.getPath());

        Log.v("Connection", "PostRequest: " + url.toString());

        HttpPost request = new HttpPost(url.toString());

        // The form body is built from the same flattened pairs that get would put in the query
        // string.
        request.setEntity(new UrlEncodedFormEntity(requestParams.getParams(),
                requestParams.getCharset()));

        final HttpParams params = httpClient.getParams();
        applyParams(params, requestParams);
        return execute(httpClient, context, request, requestParams.getResponseType());
    }

    /**
     * Sends the request, then fills an HttpResult according to the status and the response type;
     * I/O errors other than ClientProtocolException reach the caller.
     */
    private static HttpResult execute(HttpClient httpClient,
                                      HttpContext context, HttpUriRequest request, int type) throws IOException{
        HttpResult httpResult = new HttpResult();
        HttpResponse response = null;
        // retries starts at 0 on every call, so one retry is allowed each time.
        int retries = 0;

        try{
            response = httpClient.execute(request, context);
        } catch(ClientProtocolException e){
            // 协议异常时重试一次
            if(retries <= 0){
                retries++;
                try{
                    response = httpClient.execute(request, context);
                } catch (ClientProtocolException ex){
                    // A second protocol failure is passed on to the caller.
                    throw ex;
                }
            }
        } finally{
            retries = 0;
        }

        final StatusLine status = response.getStatusLine();
        if(status != null){
            httpResult.statusCode = status.getStatusCode();
        }
        // A missing status line leaves statusCode at 0. Any non-2xx code returns at once with no
        // body: 204 passes (204 / 100 == 2), 404 returns.
        if(HttpStatus.SC_OK != httpResult.statusCode && httpResult.statusCode / 100 != 2){
            // Aborting releases the connection without reading the unwanted body.
            request.abort();
            return httpResult;
        }

        final HttpEntity entityRet = response.getEntity();
        if(entityRet == null){
            return httpResult;
        }
        String content = null;
        if(type == RequestParams.RESPONSE_IMAGE_DATA){
            // The body bytes are copied into a new array that the result owns.
            byte[] bys = EntityUtils.toByteArray(entityRet);
            if(bys != null){
                httpResult.bytes = new byte[bys.length];
                System.arraycopy(bys, 0, httpResult.bytes, 0, bys.length);
            } else{
                httpResult.bytes = null;
            }

            httpResult.imageData = true;
        } else if(type == RequestParams.RESPONSE_BINARY){
            // For binary responses the stream is opened but nothing is stored, so bytes, content
            // and json stay unset.
            if(entityRet.isStreaming()){
                entityRet.getContent();

                httpResult.imageData = false;
            }
        } else{
            // Text is decoded as UTF-8 whatever charset the request used.
            content = EntityUtils.toString(entityRet, "UTF-8");
            httpResult.content = content;

            if(content != null){
                try{
                    // A body that is not a JSON object leaves json null, while content still holds
                    // the raw text.
                    httpResult.json = new JSONObject(content);
                } catch(JSONException ex){
                    httpResult.json = null;
                }
            }
            httpResult.imageData = false;
        }

        // The entity is consumed before the abort so the pooled connection is not held by an
        // unread body.
        entityRet.consumeContent();

        request.abort();
        return httpResult;
    }

    private static void applyParams(HttpParams httpParams, RequestParams requestParams){
        // A timeout of 0 selects defaults: 15 s to connect, 15 s of read inactivity, and 15 min to
        // wait for a pooled connection.
        if(requestParams.getTimeout() == 0){
            httpParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15 * 1000);
            httpParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 15 * 1000);
            httpParams.setLongParameter(ConnManagerPNames.TIMEOUT, 15 * 60 * 1000);
        } else{
            // A non-zero timeout, in milliseconds, is used for all three limits alike.
            httpParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                    requestParams.getTimeout());
            httpParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT,
                    requestParams.getTimeout());
            httpParams.setLongParameter(ConnManagerPNames.TIMEOUT,
                    requestParams.getTimeout());
        }

        // Sets a 4 KiB socket buffer on every call.
        httpParams.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 4 * 1024);

        //不设置TCP_NODELAY，保留Nagle算法
        httpParams.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, false);
    }
}
