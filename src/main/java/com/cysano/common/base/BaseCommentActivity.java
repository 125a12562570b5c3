package com.cysano.common.base;

/**
 * Adds nothing to BaseActivity; it behaves exactly like its parent.
 */
public class BaseCommentActivity extends BaseActivity {
}
