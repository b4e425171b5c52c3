package com.raldarel.watch.activity;

import com.raldarel.watch.BaseActivity;

/** Not part of this code: a bare screen that the tools and map screens open. */
public class InsuranceActivity extends BaseActivity {
}
