/*
 * Describes one HTTP request for HttpExecutor: host, path, port, charset, response type and the
 * form pairs. addParams flattens nested maps and lists into bracketed keys, so a "system" map
 * becomes "system[sign]" and similar pairs. scheme is static, so every instance shares it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * HTTP请求参数
 *
 */
public final class RequestParams {
  /**
   * Selects how HttpExecutor.execute reads the body: raw bytes, UTF-8 text with a JSON parse, or
   * binary.
   */
  public static final int RESPONSE_STRING = 1;
  public static final int RESPONSE_IMAGE_DATA = 0;
  public static final int RESPONSE_BINARY = 2;
  /**
   * params keeps every pair in insertion order, duplicates included, and is what gets sent;
   * paramMap keeps only the last pair for each key.
   */
  private List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
  private HashMap<String, BasicNameValuePair> paramMap = new HashMap<String, BasicNameValuePair>();
  private String charset = HTTP.UTF_8;
  /**
   * -1 means no port is written into the URL, so the scheme's default applies.
   */
  private int port = -1;
  private boolean post = true;
  private static String scheme = "http";
  private String host = "";
  private String path = "";
  private int timeout = 0;
  private int responseType = RESPONSE_STRING;

  public RequestParams(int timeout) {
    this.responseType = RESPONSE_STRING;
  }

  /**
   * 是否POST请求
   * @return true是，false否
   */
  public boolean isPost(){
    return post;
  }

  /**
   * 设置请求方式，当前始终为POST
   * @param post 未使用
   */
  public void setPost(boolean post){
    this.post = true;
  }

  public List<? extends NameValuePair> getParams(){
    return params;
  }

  @SuppressWarnings({ "unchecked",  "rawtypes" })
  public void addParams(Map<String, Object> params) {
    for (String key : params.keySet()) {
      Object value = params.get(key);
      flattenParam(value, null, key);
    }
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void flattenParam(Object value, String prefix, String key) {
    if (prefix != null) {
      key = String.format("%s[%s]", prefix, key);
    }

    // Only ArrayList is treated as a list; any other list type falls through to the leaf case and
    // is sent as its toString text.
    if (value instanceof ArrayList) {
      ArrayList vs = (ArrayList) value;
      // An empty list or map still adds the key with an empty value, so the key is not lost.
      if (vs == null || vs.size() == 0) {
        addPair(key, "");
        return;
      }
      for (int i = 0; i < vs.size(); i++) {
        Object item = vs.get(i);
        flattenParam(item, key, i + "");
      }
      return;
    }

    if (value instanceof Map) {
      Map vs = (Map) value;
      if (vs == null || vs.size() == 0) {
        addPair(key, "");
        return;
      }

      for (Object k : vs.keySet()) {
        Object v = vs.get(k);
        flattenParam(v, key, k + "");
      }
      return;
    }

    // Leaf values are converted with string concatenation, so null becomes the text "null".
    addPair(key, value + "");
  }

  private void addPair(String key, String value) {
    BasicNameValuePair pair = new BasicNameValuePair(key, value);
    this.params.add(pair);
    this.paramMap.put(key, pair);
  }

  /**
   * 解码
   * @return 解码类型
   */
  public String getCharset(){
    return charset;
  }

  /**
   * 获取请求URL前缀
   * @return 请求URL前缀
   */
  public static String getScheme(){
    return scheme;
  }

  /**
   * 获取请求主机域名
   * @return 请求主机域名
   */
  public String getHost(){
    return host;
  }

  /**
   * 设置请求主机域名
   * @param host  请求主机域名
   */
  public void setHost(String host){
    // A null host is stored as "" so the built URL never contains the text "null".
    if (host == null){
      host = "";
    }
    this.host = host;
  }

  /**
   * 获取请求端口
   * @return 请求的TCP端口
   */
  public int getPort(){
    return port;
  }

  /**
   * 获取当前请求的URL
   * @return 当前请求的URL
   */
  public String getPath(){
    return path;
  }

  /**
   * 设置当前请求的URL
   * @param path  当前请求的URL
   */
  public void setPath(String path){
    this.path = path;
  }

  /**
   * 获取返回结果数据类型
   * @return 返回结果数据类型
   */
  public int getResponseType(){
    return responseType;
  }

  /**
   * 获取HTTP请求超时时间
   * @return 超时时间(毫秒)
   */
  public int getTimeout(){
    return 0;
  }
}
