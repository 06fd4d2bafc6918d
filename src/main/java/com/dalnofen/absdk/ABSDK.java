/*
 * A singleton facade over the room-control service. Each public method puts its arguments in a
 * parameter map and passes it, with an endpoint path, to RequestSigner.sign. sign returns a copy
 * that also holds a "system" entry with signature, time and token. ApiService.request then sends
 * that copy and returns its ABRet. loginWithUsername stores the returned token in the static
 * RequestSigner.token, and every later signed request carries it, so login has to come before
 * calls that need an authenticated token.
 */
package com.dalnofen.absdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiService;
import unnamed.RequestSigner;

/**
 * ABJHSDK 接口实现类
 */
public class ABSDK {
    /**
     * Compared with the returned code in downloadIrCode, and set by downloadIrCodes when every
     * item succeeded.
     */
    private static final String SUCCESS_CODE = "00000";
    /**
     * Created lazily by getInstance; the class has no other instance state, so all callers share
     * RequestSigner's static token.
     */
    private static ABSDK absdk = null;

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both passed the outer check from each creating an instance.
     */
    public static ABSDK getInstance(){
        if(absdk == null){
            synchronized (ABSDK.class){
                if(absdk == null){
                    absdk = new ABSDK();
                }
            }
        }
        return absdk;
    }

    /**
     * 登录
     *
     * @param username 用户名
     * @param password 密码
     * @return 数据
     */
    public ABRet loginWithUsername(String username, String password){
        // The same path feeds the signature source inside sign and names the endpoint for
        // ApiService, so the two must stay identical.
        String url = "abjhsdk/user/login";
        Map<String, Object> params;

        params = new HashMap<String, Object>();
        params.put("username", username);
        // The password is hashed before signing, so both the signature and the request carry the
        // hex digest rather than the plain text.
        params.put("password", RequestSigner.md5(password));
        // sign returns a new map with a "system" entry added; reassigning makes the signed copy
        // the one that is sent.
        params = RequestSigner.sign(params, url);
        ABRet abRet = ApiService.request(url, params);
        // The token changes only when the response carries a data map; if that map has no "token"
        // key, the stored token becomes null.
        if(null != abRet.getDicDatas()){
            // Stored statically so that every later sign call places it in system.token.
            RequestSigner.token = (String) abRet.getDicDatas().get("token");
        }
        return abRet;
    }

    /**
     * 验证token是否有效
     *
     * @return 不需要传入token
     */
    public ABRet isValidateToken(){
        String url = "abjhsdk/user/validate";
        Map<String, Object> params;

        params = new HashMap<String, Object>();
        // The token goes both here as an ordinary parameter and in system.token added by sign.
        params.put("token", RequestSigner.token);
        params = RequestSigner.sign(params, url);
        return ApiService.request(url, params);
    }


    /**
     * 初始化
     */
    public ABRet setHostInfo(String url_, String hotelName, String roomNo, String apikey){
        String url = "abjhsdk/init";
        Map<String, Object> params;

        params = new HashMap<>();
        // url_ is a value sent to the service, unlike the local url, which is the endpoint path.
        params.put("url", url_);
        params.put("hotelName", hotelName);
        params.put("roomNo", roomNo);
        params.put("apikey", apikey);
        params = RequestSigner.sign(params, url);
        return ApiService.request(url, params);
    }

    /**
     * 红外控制
     *
     * @param irDevName 设备名称
     * @param key      操作key
     */
    public ABRet sendIr(String irDevName, String key){
        // The device name goes into the path as given, e.g. "tv" gives "abjhsdk/ir/tv/send"; the
        // signer URL-encodes the whole path only inside the signature source.
        String url = "abjhsdk/ir/%devName%/send".replace("%devName%", irDevName);
        Map<String, Object> params;

        params = new HashMap<String, Object>();
        params.put("irKey", key);
        params = RequestSigner.sign(params, url);
        return ApiService.request(url, params);
    }

    /**
     * 批量下载红外码库
     *
     * @param ir_infos 要下载的红外码信息
     * @return dicDatas 中 ret 为各项结果，status 1成功，0失败
     */
    public ABRet downloadIrCodes(List<IrInfo> ir_infos){
        // Each result bean copies the item's device name and key, not its code, and adds a status
        // of "1" or "0".
        List<IrInfo> beans = new ArrayList<>();

        // flag holds only the latest item's result; num_s counts the successes used for the
        // overall code.
        boolean flag = true;
        int num_s = 0;
        // A null or empty list sends no requests.
        if(ir_infos != null && ir_infos.size() > 0){
            for(IrInfo item : ir_infos){
                IrInfo bean = new IrInfo();
                bean.setIrDevName(item.getIrDevName());
                bean.setKey(item.getKey());
                // One request per item, in list order; a failed item does not stop the items after
                // it.
                flag = downloadIrCode(item.getIrDevName(), item.getKey(), item.getCode());

                if(flag){
                    num_s++;
                    bean.setStatus("1");
                } else{
                    bean.setStatus("0");
                }
                beans.add(bean);
            }
        }

        ABRet ret = new ABRet();
        // Worked cases: null input or an empty list (0 successes of 0) give SUCCESS_CODE with an
        // empty list; three items with two successes give 2 != 3, so "20204".
        if(ir_infos == null || num_s == ir_infos.size()){
            ret.setCode(SUCCESS_CODE);
        } else{
            ret.setCode("20204");
            ret.setMsg("红外码库导入失败");
        }

        // The per-item list is attached on success and failure alike, so callers can see which
        // items failed.
        Map<String, Object> datas = new HashMap<>();
        datas.put("ret", beans);
        ret.setDicDatas(datas);
        return ret;
    }

    /**
     * 红外码下载
     *
     * @return 是否成功
     */
    private boolean downloadIrCode(String irDevName, String key, String code){
        String url = "abjhsdk/ir/%devName%/download".replace("%devName%", irDevName);
        Map<String, Object> params;

        params = new HashMap<String, Object>();
        params.put("irKey", key);
        params.put("irCode", code);
        params = RequestSigner.sign(params, url);
        ABRet ret = ApiService.request(url, params);
        // Success means the returned code equals SUCCESS_CODE exactly; any other code counts as
        // failure.
        return ret.getCode().equals(SUCCESS_CODE);
    }

    /**
     * 窗帘控制
     *
     * @param ctDevName 设备名称
     * @param action    操作类型
     * @param position  百分比
     * @return 不支持的操作类型返回null
     */
    @SuppressWarnings("unchecked")
    public ABRet curtainCtrl(String ctDevName, AB_CT_ACTION action, int position){

        // position is used only for OPEN; ADJUST and PAUSE ignore it.
        if(action == AB_CT_ACTION.OPEN){
            return openCurtain(ctDevName, position);
        } else if(action == AB_CT_ACTION.ADJUST){
            return adjustCurtain(ctDevName);
        } else if(action == AB_CT_ACTION.PAUSE){
            return pauseCurtain(ctDevName);
        }
        // All three enum values are handled above, so this is reached only when action is null.
        return null;
    }

    /**
     * 打开窗帘
     */
    @SuppressWarnings("unchecked")
    private ABRet openCurtain(String ctDevName, int position){
        String url = "abjhsdk/curtain/%devName%/open".replace("%devName%", ctDevName);
        Map<String, Object> params, subParam;
        List<Map<String, Object>> subParams;

        // The payload is a list holding one key/type/val map; sign serialises that list to JSON
        // text for the signature source.
        subParam = new HashMap<String, Object>();
        subParam.put("key", "0x00");
        subParam.put("type", "uint8");
        // position is sent as decimal text with no range check here, e.g. 50 becomes "50".
        subParam.put("val", position + "");

        subParams = new ArrayList<Map<String, Object>>();
        subParams.add(subParam);

        params = new HashMap<String, Object>();
        // All three curtain operations share cmd0; cmd1 tells them apart: "0x00" here, "0x08" for
        // adjust and "0x04" for pause.
        params.put("cmd0", "0x10");
        params.put("cmd1", "0x00");
        params.put("payload", subParams);

        params = RequestSigner.sign(params, url);
        return ApiService.request(url, params);
    }

    /**
     * 调整窗帘
     */
    @SuppressWarnings("unchecked")
    private ABRet adjustCurtain(String ctDevName){
        String url = "abjhsdk/curtain/%devName%/adjust".replace("%devName%", ctDevName);
        Map<String, Object> params, subParam;
        List<Map<String, Object>> subParams;

        subParam = new HashMap<String, Object>();
        subParam.put("key", "0x00");
        // Adjust carries no value, but type and val are still sent as empty strings, so they
        // appear in the signed payload.
        subParam.put("type", "");
        subParam.put("val", "");

        subParams = new ArrayList<Map<String, Object>>();
        subParams.add(subParam);

        params = new HashMap<String, Object>();
        params.put("cmd0", "0x10");
        params.put("cmd1", "0x08");
        params.put("payload", subParams);
        params = RequestSigner.sign(params, url);
        return ApiService.request(url, params);
    }

    /**
     * 暂停窗帘
     */
    @SuppressWarnings("unchecked")
    private ABRet pauseCurtain(String ctDevName){
        // Identical to adjustCurtain except for the path and cmd1.
        String url = "abjhsdk/curtain/%devName%/pause".replace("%devName%", ctDevName);
        Map<String, Object> params, subParam;
        List<Map<String, Object>> subParams;

        subParam = new HashMap<String, Object>();
        subParam.put("key", "0x00");
        subParam.put("type", "");
        subParam.put("val", "");

        subParams = new ArrayList<Map<String, Object>>();
        subParams.add(subParam);

        params = new HashMap<String, Object>();
        params.put("cmd0", "0x10");
        params.put("cmd1", "0x04");
        params.put("payload", subParams);
        params = RequestSigner.sign(params, url);
        return ApiService.request(url, params);
    }

    /**
     * ZigBee插座
     *
     * @param sockName 设备名称
     * @param status   状态
     */
    public ABRet sockCtrl(String sockName, String status){
        // status is passed through unchanged under the key "status".
        String url = "abjhsdk/zigbee/sock/%devName%".replace("%devName%", sockName);
        Map<String, Object> params;

        params = new HashMap<String, Object>();
        params.put("status", status);
        params = RequestSigner.sign(params, url);
        return ApiService.request(url, params);
    }

    /**
     * ZigBee开关控制
     *
     * @param switchName 设备名称
     * @param status     状态
     * @param no         开关序号，可为null
     */
    public ABRet switchCtrl(String switchName, String status, String no){
        String url = "abjhsdk/zigbee/switch/%devName%".replace("%devName%", switchName);
        Map<String, Object> params;

        params = new HashMap<String, Object>();
        params.put("status", status);
        // A null switch number becomes "" because sign skips null values in the signature source;
        // an empty string keeps the key in both the signature and the request.
        params.put("no", no == null ? "" : no);
        params = RequestSigner.sign(params, url);
        return ApiService.request(url, params);
    }

    /**
     * ZigBee灯光控制
     *
     * @param lightName 设备名称
     * @param status    状态
     */
    public ABRet lightStatusCtrl(String lightName, String status){
        // The three light methods share this path; "action" selects the operation: "1" on/off
        // status, "2" hue and saturation, "3" brightness.
        String url = "abjhsdk/zigbee/light/%devName%".replace("%devName%", lightName);
        Map<String, Object> params;

        params = new HashMap<String, Object>();
        params.put("status", status);
        params.put("action", "1");

        params = RequestSigner.sign(params, url);
        return ApiService.request(url, params);
    }

    /**
     * ZigBee灯光控制（色相饱和度）
     *
     * @param lightName 设备名称
     * @param hue       色相
     * @param sat       饱和度
     */
    public ABRet lightHSCtrl(String lightName, String hue, String sat){
        String url = "abjhsdk/zigbee/light/%devName%".replace("%devName%", lightName);
        Map<String, Object> params;
        // toHex throws NumberFormatException on non-decimal text before any request is sent; e.g.
        // hue "10" and sat "200" give "0A" + "C8" = "0AC8".
        hue = RequestSigner.toHex(hue);
        sat = RequestSigner.toHex(sat);

        params = new HashMap<String, Object>();
        params.put("hs", hue + sat);
        params.put("action", "2");

        params = RequestSigner.sign(params, url);
        return ApiService.request(url, params);
    }

    /**
     * ZigBee灯光控制（亮度）
     *
     * @param lightName 设备名称
     * @param v         亮度
     */
    public ABRet lightVCtrl(String lightName, String v){
        String url = "abjhsdk/zigbee/light/%devName%".replace("%devName%", lightName);
        Map<String, Object> params;
        // Brightness is sent as hex, e.g. "5" becomes "05" and "255" becomes "FF".
        v = RequestSigner.toHex(v);

        params = new HashMap<String, Object>();
        params.put("v", v);
        params.put("action", "3");

        params = RequestSigner.sign(params, url);
        return ApiService.request(url, params);
    }

    /**
     * 获取开关状态
     *
     * @param switchName 设备名称
     */
    public ABRet getSwitchStatus(String switchName){
        // Status queries use a fixed path and send the device name as the "name" parameter, unlike
        // control calls, which put the name in the path.
        String url = "abjhsdk/switch/properties";
        Map<String, Object> params;

        params = new HashMap<String, Object>();
        params.put("name", switchName);
        params = RequestSigner.sign(params, url);
        return ApiService.request(url, params);
    }

    /**
     * 获取插座状态
     *
     * @param sockName 设备名称
     */
    public ABRet getSockStatus(String sockName){
        String url = "abjhsdk/sock/properties";
        Map<String, Object> params;

        params = new HashMap<String, Object>();
        params.put("name", sockName);
        params = RequestSigner.sign(params, url);
        return ApiService.request(url, params);
    }

    /**
     * 获取门状态
     *
     * @param doorName 设备名称
     */
    public ABRet getDoorStatus(String doorName){
        // Same request shape as the other status queries; only the endpoint differs.
        String url = "abjhsdk/do/properties";
        Map<String, Object> params;

        params = new HashMap<String, Object>();
        params.put("name", doorName);
        params = RequestSigner.sign(params, url);
        return ApiService.request(url, params);
    }

    /**
     * 获取温湿度
     *
     * @param thName 设备名称
     */
    public ABRet getThStatus(String thName){
        String url = "abjhsdk/th/properties";
        Map<String, Object> params;

        params = new HashMap<String, Object>();
        params.put("name", thName);
        params = RequestSigner.sign(params, url);
        return ApiService.request(url, params);
    }

    /**
     * 获取人体雷达是否经过
     *
     * @param hdName 设备名称
     */
    public ABRet getHdStatus(String hdName){
        String url = "abjhsdk/hd/properties";
        Map<String, Object> params;

        params = new HashMap<String, Object>();
        params.put("name", hdName);
        params = RequestSigner.sign(params, url);
        return ApiService.request(url, params);
    }

    /**
     * 获取co值
     *
     * @param coName 设备名称
     */
    public ABRet getCoStatus(String coName){
        String url = "abjhsdk/co/properties";
        Map<String, Object> params;

        params = new HashMap<String, Object>();
        params.put("name", coName);
        params = RequestSigner.sign(params, url);
        return ApiService.request(url, params);
    }

    /**
     * 控制CO传感器最大间隔
     *
     * @param devName   设备名称
     * @param intervals 间隔
     */
    public ABRet coCtrlBySoDevName(String devName, String intervals){
        // The argument is sent under the singular key "interval", unchanged.
        String url = "abjhsdk/zigbee/co/%devName%".replace("%devName%", devName);
        Map<String, Object> params;

        params = new HashMap<String, Object>();
        params.put("interval", intervals);
        params = RequestSigner.sign(params, url);
        return ApiService.request(url, params);
    }

    /**
     * 学习红外按键
     *
     * @param irDevName 设备名称 小孩房/白天/灯
     * @param key       按键名称 开
     */
    public ABRet studyIrByIrDevName(String irDevName, String key){
        // Names with slashes, such as "小孩房/白天/灯", add path segments; the signer's encoding keeps
        // "/" as "/" so the signed path matches.
        String url = "abjhsdk/ir/%devName%/study".replace("%devName%", irDevName);
        Map<String, Object> params;

        params = new HashMap<String, Object>();
        params.put("irKey", key);
        params = RequestSigner.sign(params, url);
        return ApiService.request(url, params);
    }


    /**
     * 窗帘操作
     */
    public static enum AB_CT_ACTION{
        /**
         * Dispatched on by curtainCtrl.
         */
        OPEN, ADJUST, PAUSE
    }
}
