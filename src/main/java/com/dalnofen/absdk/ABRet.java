package com.dalnofen.absdk;

import java.util.Map;

/**
 * 接口返回结果
 */
public class ABRet {
    /**
     * 返回码，00000为成功
     */
    private String code;
    /**
     * 返回信息
     */
    private String msg;
    /**
     * 返回数据
     */
    private Map<String, ?> dicDatas;

    public String getCode(){
        return code;
    }

    public void setCode(String code){
        this.code = code;
    }

    public String getMsg(){
        return msg;
    }

    public void setMsg(String msg){
        this.msg = msg;
    }

    public Map<String, ?> getDicDatas(){
        return dicDatas;
    }

    public void setDicDatas(Map<String, ?> dicDatas){
        this.dicDatas = dicDatas;
    }
}
