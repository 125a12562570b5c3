package com.cysano.common.permission.bean;

/**
 * One row of the policy dialogs' permission list.
 */
public class PermissionBean {
    public String permissionName;
    public String permissionMessage;

    public PermissionBean(String permissionName, String permissionMessage) {
        this.permissionName = permissionName;
        this.permissionMessage = permissionMessage;
    }
}
