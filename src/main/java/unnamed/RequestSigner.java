/*
 * Signs a parameter map for the service. Names are sorted and paired with their values, which are
 * serialised to JSON text for lists and maps. The path, the time in seconds and a secret are
 * appended, and the result is MD5-hashed. The digits of the time are then spliced into the hex
 * digest at offsets derived from the time. The returned copy adds a "system" map with sign, time
 * and the static token, which ABSDK.loginWithUsername sets.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求签名
 * <p>
 * 签名结果与时间、token一起放入请求的 system 参数中
 */
public final class RequestSigner {
    /**
     * 用户登录token
     */
    public static String token = "";

    /**
     * 根据参数及URL给请求签名
     *
     * @param requestParams 请求参数
     * @param url           接口路径，如:abjhsdk/user/login
     * @return 对传入参数签名后的Map实例
     */
    public static Map<String, Object> sign(Map<String, Object> requestParams, String url){
        // Whole seconds; the same value feeds the signature source, the split offsets and
        // system.time.
        final long timestamp = System.currentTimeMillis() / 1000l;
        final String time = timestamp + "";
        List<String> paramNames = new ArrayList<String>(requestParams.keySet());
        // Sorting makes the signature independent of the HashMap's iteration order.
        Collections.sort(paramNames);
        StringBuilder sb = new StringBuilder();
        String value = "";
        for(String name : paramNames){
            // Null values are left out of the signature but are still copied into the returned map
            // by putAll.
            if(null == name || null == requestParams.get(name)){
                continue;
            }
            value = "";
            // A list becomes JSON array text and a map becomes JSON object text; if that
            // conversion throws, the value is signed as "".
            if(requestParams.get(name) instanceof List){
                try{
                    JSONArray object =
                            new JSONArray((List) requestParams.get(name));
                    value = object.toString();
                } catch(Exception e){
                }
            } else if(requestParams.get(name) instanceof Map){
                try{
                    JSONObject object =
                            new JSONObject((Map) requestParams.get(name));
                    value = object.toString();
                } catch(Exception e){
                }
            } else{
                value = requestParams.get(name) + "";
            }

            // E.g. {b: "x", a: 1} gives "a:1,b:x,".
            sb.append(name + ":" + value + ",");
        }

        String sortedParams = sb.toString();
        String signSource = sortedParams + "url:" + urlEncode(url) + ",time:" + time + ",secret:"
                +
                "00000";

        String sign = md5(signSource);


        // The offsets lie in 0..8, 0..6 and 0..3, summing to at most 17, so every substring below
        // stays within the 32-character digest.
        int r1 = (int) (timestamp % 9);
        int r2 = (int) (timestamp % 7);
        int r3 = (int) (timestamp % 4);

        // The time needs at least 9 digits; for t = 1234567890 the parts are "123", "456" and
        // "789", and the tenth digit is not inserted.
        String timePart1 = time.substring(0, 3);
        String timePart2 = time.substring(3, 6);
        String timePart3 = time.substring(6, 9);

        // For t = 1234567890, r1 = 0, r2 = 3 and r3 = 2, so the result is "abos" + "123" +
        // sign[0,3) + "456" + sign[3,5) + "789" + sign[5,32), which is 45 characters.
        String signPart1 = sign.substring(0, r1);
        String signPart2 = sign.substring(r1, r1 + r2);
        String signPart3 = sign.substring(r1 + r2, r1 + r2 + r3);
        String signPart4 = sign.substring(r1 + r2 + r3);

        // 把时间戳分段插入MD5结果中
        String fsign = "abos" + signPart1 + timePart1 + signPart2 + timePart2 + signPart3 + timePart3 + signPart4;

        // The token is "" until a login response sets it.
        Map<String, String> systemParams = new HashMap<String, String>();
        systemParams.put("sign", fsign);
        systemParams.put("time", time);
        systemParams.put("token", token);

        Map<String, Object> newParams = new HashMap<String, Object>();
        // A new map is returned, so the caller's map is not changed.
        newParams.putAll(requestParams);
        newParams.put("system", systemParams);
        return newParams;
    }

    /**
     * 字符串MD5加密
     *
     * @param in 输入字符串
     * @return MD5加密后的字符串
     */
    public static String md5(final String in){
	    MessageDigest digest;
	    try{
		    digest = MessageDigest.getInstance("MD5");
		    digest.update(in.getBytes("UTF-8"));
	    } catch(NoSuchAlgorithmException e){
		    throw new RuntimeException("Huh, MD5 should be supported?", e);
	    } catch(UnsupportedEncodingException e){
		    throw new RuntimeException("Huh, UTF-8 should be supported?", e);
	    }
	    // Each byte becomes two lowercase hex digits, padded with a leading zero, so the result is
	    // always 32 characters.
	    byte[] digested = digest.digest();
	    StringBuilder sb = new StringBuilder(digested.length * 2);
	    for(byte b : digested){
		    if((b & 0xff) < 0x10)
			    sb.append("0");
		    sb.append(Integer.toHexString(b & 0xff));
	    }

	    return sb.toString().toLowerCase();
    }

    /**
     * URL地址转码
     *
     * @param paramString 要转码的内容
     * @return 转码后的字符串，出错时为空字符串
     */
    private static String urlEncode(String paramString){
        try{
            // Encodes, then adjusts the output: "*" becomes %2A, "~" becomes %7E, "+" becomes a
            // space, and %2F goes back to "/", e.g. "a b/c" gives "a b/c". A literal "+" in the
            // input is encoded as %2B and stays that way.
            return URLEncoder.encode(paramString, "UTF-8").replace("*", "%2A").replace("~", "%7E").replace("+", " ").replace("%2F", "/");
        } catch(Exception localException){
        }
        return "";
    }

    /**
     * 十进制转换为十六进制
     *
     * @param str 十进制数
     * @return str对应的十六进制数
     */
    public static String toHex(String str){

        // Throws NumberFormatException for non-integer text; values below 16 get a leading zero,
        // e.g. 10 gives "0A" and 200 gives "C8".
        int i = Integer.parseInt(str);
        String hex = "";

        if(i < 16){
            hex = String.format("0%X", i);
        } else{
            hex = String.format("%X", i);
        }

        return hex;
    }


}
