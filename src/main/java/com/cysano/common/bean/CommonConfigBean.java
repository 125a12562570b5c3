/*
 * Mutable holder for two settings: an int policy code defaulting to 1 and a boolean flag
 * defaulting to true. Each setting is read and written through a plain getter and setter pair.
 */
package com.cysano.common.bean;

public class CommonConfigBean {
    private int policyCode=1;
    private boolean isExitWhenDisagreePrivacyPolicy=true;

    public int getPolicyCode() {
        return policyCode;
    }

    public void setPolicyCode(int policyCode) {
        this.policyCode = policyCode;
    }

    public boolean isExitWhenDisagreePrivacyPolicy() {
        return isExitWhenDisagreePrivacyPolicy;
    }

    public void setExitWhenDisagreePrivacyPolicy(boolean exitWhenDisagreePrivacyPolicy) {
        isExitWhenDisagreePrivacyPolicy = exitWhenDisagreePrivacyPolicy;
    }
}
