/*
 * Lists error codes, each pairing a Chinese description with a two-digit string code, and getName
 * looks up a description by its code.
 */
package common.constants;

public enum CerErrorCodeEnum {

    E50("发送内容不能为空","50"),
    E51("发送消息到缴款平台报错","51"),
    E52("缴款平台返回消息为空","52"),
    E53("缴款平台返回报文验签失败","53"),
    E54("获取缴款平台数字证书失败","54"),

    E55("获取密钥库失败","55"),
    E56("获取私钥失败","56"),

    E57("获取证书失败","57"),
    E58("加密失败","58"),
    E59("加签失败","59"),

    E60("缴款平台返回报文为空","60"),

    E61("签名字符串是空","61"),
    E62("密钥库私钥密码不能为空","62"),
    E63("密钥库私钥路径不能为空","63"),
    E64("数字证书密码不能为空","64"),
    E65("缴款平台证书路径不能为空","65"),
    E66("请求参数不能为空","66"),
    E67("请求Uri不能为空","67"),
    /**
     * The code 00 stands for a successful response and is not an error.
     */
    E00("响应成功","00"),
    ;

    /**
     * 描述
     */
    private String value;

    /**
     * 索引定义
     */
    private String index;

    public String getValue() {
        return value;
    }

    public String getIndex() {
        return index;
    }

    /**
     * Takes the description first and the code second, so each constant lists its text before its
     * code.
     */
    CerErrorCodeEnum(String value, String index) {
        this.index=index;
        this.value=value;
    }

    /**
     * Scans the constants in declaration order and returns the first description whose code
     * matches, or null when none does, which includes a null index.
     */
    public static String getName(String index) {
        for (CerErrorCodeEnum c : CerErrorCodeEnum.values()) {
            if (c.getIndex().equals(index)) {
                return c.value;
            }
        }
        return null;
    }


    public static void main(String[] args) {
        Double d = 0d;
        System.out.println(d);

        Object o = new Integer(1);
        System.out.println(o.getClass());
    }



}
