// Stand-in for the Yunmai ID-card OCR SDK's com.yunmai.android.base.BaseActivity (outside code that can't be had):
// the base of ARecognize, a plain Activity.
package com.yunmai.android.base;

import android.app.Activity;

public class BaseActivity extends Activity {
}
