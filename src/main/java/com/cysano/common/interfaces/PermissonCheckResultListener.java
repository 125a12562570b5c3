/*
 * Reports whether a permission was granted, with the caller's request code.
 */
package com.cysano.common.interfaces;

public interface PermissonCheckResultListener {

    void checkResult(boolean isGranted, int requestCode);
}
