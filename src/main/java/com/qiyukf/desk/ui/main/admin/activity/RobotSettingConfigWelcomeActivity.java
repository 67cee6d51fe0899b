/*
 * Edits a robot's welcome message for one channel type and sends it to the server. It is launched
 * through start with a RobotInfo extra and finishes right away if that is missing. Save is enabled
 * only while the editor has text. Saving builds a RobotConfigRequest with the robot id and the
 * trimmed text placed under the field for the robot's type, serializes it with Gson, and posts it
 * as a JSON body. Success shows a toast and finishes; failure shows a dialog and keeps the screen
 * open for another try.
 */
package com.qiyukf.desk.ui.main.admin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.ActivityCallback;
import com.qiyukf.rpcinterface.request.RobotConfigRequest;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.admin.RobotInfo;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import app.annotation.FieldTag;
import app.ui.dialog.DialogUtils;
import app.ui.dialog.LoadingDialog;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import app.session2.PrefsStore;
import util2.ToastUtil;

public class RobotSettingConfigWelcomeActivity extends BaseActivity {

    @FieldTag(R.id.txt_type_name)
    private TextView typeNameView;
    @FieldTag(R.id.edit_content)
    private EditText contentEditor;
    @FieldTag(R.id.robot_config_save)
    private Button saveButton;

    /**
     * Set once in onCreate from the intent; the save click reads its value as the robot id and its
     * type to pick the request field.
     */
    private RobotInfo robotInfo;
    private LoadingDialog loadingDialog;

    /**
     * Cancels only a dialog that exists and is still showing.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    public static void start(Context context, RobotInfo data) {
        Intent intent = new Intent(context, RobotSettingConfigWelcomeActivity.class);
        intent.putExtra("KEY_ROBOT_WELCOME", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_setting_config_welcome);

        // Reads back the extra that start puts under KEY_ROBOT_WELCOME.
        robotInfo = (RobotInfo) getIntent().getExtras().get("KEY_ROBOT_WELCOME");
        if (robotInfo == null) {
            finish();
            return;
        }
        typeNameView.setText(robotInfo.getTypeName());

        // Created here but shown only when save is clicked.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setProgressVisible(true);
        loadingDialog.setMessage("正在加载");

        contentEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check uses the untrimmed text, so whitespace-only input enables save and is
                // then sent as an empty string after trim.
                saveButton.setEnabled(s.length() > 0);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until the callback calls dismissLoading.
                loadingDialog.show();
                ActivityCallback<QiyukfApiBase<Object>> dialogCallback = new ActivityCallback<QiyukfApiBase<Object>>
                        (RobotSettingConfigWelcomeActivity.this) {
                    @Override
                    public void onResponse(QiyukfApiBase<Object> response) {
                        dismissLoading();
                        // Only code 200 counts as success; a null response or any other code shows
                        // the failure dialog and leaves the screen open.
                        if (response != null && response.getCode() == 200) {
                            ToastUtil.showShort("修改成功");
                            RobotSettingConfigWelcomeActivity.this.finish();
                        } else {
                            DialogUtils.showOneButtonDialog(RobotSettingConfigWelcomeActivity.this, null,
                                    "修改失败，请稍后再试",
                                    false, null);
                        }
                    }
                };
                QiyukfApi api = RPCApiFactory.create(QiyukfApi.class);
                RobotConfigRequest request = new RobotConfigRequest();
                // The robot id is the RobotInfo value, which RobotSettingShowWelcomeActivity
                // copies from the chosen robot.
                request.setRobotId(robotInfo.getValue());
                RobotConfigRequest.TypeContent content = new RobotConfigRequest.TypeContent();
                content.setContent(contentEditor.getText().toString().trim());
                // The type string picks which channel field carries the content. A type matching
                // none of the seven strings leaves all channel fields unset, so the request
                // carries only the robot id.
                if (robotInfo.getType().equals("web")) {
                    request.setWeb(content);
                } else if (robotInfo.getType().equals("sdk")) {
                    request.setSdk(content);
                } else if (robotInfo.getType().equals("wx")) {
                    request.setWx(content);
                } else if (robotInfo.getType().equals("wxkf")) {
                    request.setWxkf(content);
                } else if (robotInfo.getType().equals("baidu")) {
                    request.setBaidu(content);
                } else if (robotInfo.getType().equals("weimob")) {
                    request.setWeimob(content);
                } else if (robotInfo.getType().equals("xiaohongshu")) {
                    request.setXiaohongshu(content);
                }
                // Gson leaves out null fields by default, so the JSON holds the robot id and only
                // the channel field that was set.
                Gson gson = new Gson();
                String json = gson.toJson(request);
                // The JSON string goes out as a request body with the application/json UTF-8 media
                // type, along with the stored token.
                api.setConfigWelcome(
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json),
                        PrefsStore.getTokenValue()).enqueue(dialogCallback);
            }
        });
    }
}
