/*
 * Holds the outcome of one request as filled by HttpExecutor.execute; the fields are
 * package-private, and statusCode stays 0 when no reply arrived.
 */
package unnamed;

import org.json.JSONObject;

/**
 * HttpResult
 *
 */
public final class HttpResult {

  /**
   * 请求返回的数据体
   */
  byte[] bytes;
  /**
   * 请求的STATUS
   */
  int statusCode;
  /**
   * 请求结果的String值
   */
  String content = null;
  /**
   * 请求结果的JSONObject
   */
  JSONObject json;
  /**
   * 是否图片
   */
  boolean imageData = false;


  @Override
  public String toString(){

    String s = super.toString();
    s += "StatusCode:" + statusCode + ", result:" + content + "isImageDatas:" + imageData;
    return s;
  }

}
