package com.qiyukf.desk.ui.main.staff.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;

import app.annotation.FieldTag;
import app.session2.PrefsStore;

/**
 * The settings page's About: the app's name and the version SplashActivity stores.
 */
public class AboutActivity extends BaseActivity {

    @FieldTag(R.id.about_version_text)
    private TextView versionText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.about_title);
        versionText.setText(getString(R.string.about_version, PrefsStore.getVersionName()));
    }
}
