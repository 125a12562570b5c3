/*
 * Empty subclass of BaseActivity that adds no behaviour of its own.
 */
package com.cysano.common.base;

import com.cysano.common.BaseActivity;

public class BaseCommentActivity extends BaseActivity {
}
