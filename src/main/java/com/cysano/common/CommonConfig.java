package com.cysano.common;

/**
 * The app's market and addresses, filled by the application when it starts.
 */
public class CommonConfig {

    public static CommonConfig sharedCommonConfig = new CommonConfig();

    public String market = "";

    /**
     * 用户协议
     */
    public String mProtocol_cn;
    public String mProtocol_en;

    /**
     * 隐私政策
     */
    public String mPolicyUrl_cn;
    public String mPolicyUrl_en;

    /**
     * 远程配置
     */
    public String remoteCommonConfigUrl;
}
