package com.dalnofen.absdk;

/**
 * 红外码信息
 */
public class IrInfo {
    /**
     * 设备名称
     */
    private String irDevName;
    /**
     * 按键名称
     */
    private String key;
    /**
     * 红外码
     */
    private String code;
    /**
     * 下载结果，1成功，0失败
     */
    private String status;

    public String getIrDevName(){
        return irDevName;
    }

    public void setIrDevName(String irDevName){
        this.irDevName = irDevName;
    }

    public String getKey(){
        return key;
    }

    public void setKey(String key){
        this.key = key;
    }

    public String getCode(){
        return code;
    }

    public void setCode(String code){
        this.code = code;
    }

    public String getStatus(){
        return status;
    }

    public void setStatus(String status){
        this.status = status;
    }
}
