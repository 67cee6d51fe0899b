/*
 * Shows the signed-in staff member's real name and username on a settings screen under a title
 * bar, and logs out once the user confirms in an OK/Cancel dialog. onCreateView supplies the
 * layout. onActivityCreated then sets the title, hides the back area and fills the views from
 * AppProfile's staff info.
 */
package com.qiyukf.desk.main.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.activity.BaseFragment;
import com.qiyukf.desk.application.AppProfile;
import com.qiyukf.desk.application.AppQuit;
import com.qiyukf.desk.ui.dialog.UnicornDialog;
import com.qiyukf.desk.utils.binding.Bind;

public class SettingFragment extends BaseFragment {

    @Bind(R.id.tv_name_label)
    private TextView staffName;

    @Bind(R.id.tv_account_label)
    private TextView staffAccount;

    @Bind(R.id.tv_logout)
    private TextView btnLogout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is not attached to the container (false). The view returned by
        // onCreateViewWithTitleBar becomes the fragment's root.
        return onCreateViewWithTitleBar(inflater.inflate(R.layout.fragment_setting, container, false));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(R.string.text_activity_desk_tv_tab_setting);
        showBackArea(false);

        // This runs after onCreateView, so the layout already exists when initViews sets text on
        // the bound views.
        initViews();
    }

    private void initViews() {
        staffName.setText(AppProfile.getStaffInfo().getRealname());
        staffAccount.setText(AppProfile.getStaffInfo().getUsername());
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is logged out until the user taps OK. Cancel does nothing and leaves the
                // current login in place.
                UnicornDialog.showOkCancelDialog(getContext(), "确定退出吗？", true, new UnicornDialog.OnDialogClickListener() {
                    @Override
                    public void onClickOk() {
                        AppQuit.logout();
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
            }
        });
    }
}
