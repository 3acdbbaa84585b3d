package com.jixiang.module_base.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen sets itself up; it calls initListener() and loadData() when it is ready for them.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected abstract void initListener();

    protected abstract void loadData();
}
