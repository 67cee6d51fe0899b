/*
 * Lets an admin choose which data items are visible across up to three tabs, each gated by an
 * account permission. onCreate fills each permitted list from string-array resources, which
 * parseItems turns into selectable items. An item's checked state comes from saved
 * AdminPreferences, or else from a default written in the resource. Tapping an item flips its
 * checked state and sets modified. Saving writes clicked items back to AdminPreferences and
 * returns RESULT_OK. Back with unsaved changes asks whether to save or discard, and tab selection
 * decides which list or placeholder shows.
 */
package com.qiyukf.desk.ui.main.admin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.widget.tabview.SwitchTabViewOld;

import java.util.ArrayList;
import java.util.List;

import app.ui.adapter.SelectableRecyclerAdapter;
import app.annotation.FieldTag;
import app.ui.dialog.DialogUtils;
import account.AdminPreferences;
import app.session.AccountSession;
import util2.ToastUtil;

public class AdminSettingActivity extends BaseActivity implements View.OnClickListener, SelectableRecyclerAdapter.ItemClickListener, SwitchTabViewOld.TabSelectListener {

    /**
     * Always created, so saveSettings can iterate it without a null check even when the account
     * lacks both primary permissions.
     */
    private List<SelectableRecyclerAdapter.SelectableItem> primaryItems = new ArrayList<>();
    /**
     * Stays null unless the account has service data permission; saveSettings checks for null
     * before iterating.
     */
    private List<SelectableRecyclerAdapter.SelectableItem> secondaryItems;
    /**
     * Stays null unless the account has sell data permission; saveSettings checks for null before
     * iterating.
     */
    private  List<SelectableRecyclerAdapter.SelectableItem> tertiaryItems;
    /**
     * Set by any item tap, even one that toggles an item back to its starting state, so back still
     * prompts afterwards.
     */
    private boolean modified;

    @FieldTag(R.id.tab_view)
    private SwitchTabViewOld tabView;
    @FieldTag(R.id.list_wangying_primary)
    private RecyclerView primaryRecycler;
    @FieldTag(R.id.list_wangying_secondary)
    private RecyclerView secondaryRecycler;
    @FieldTag(R.id.list_wangying_tertiary)
    private RecyclerView tertiaryRecycler;
    @FieldTag(R.id.btn_save)
    private Button saveButton;
    @FieldTag(R.id.container_content)
    private View contentContainer;

    /**
     * Each array entry is either "title", which gives an unchecked item with no key, or
     * "title#key#default", which gives an item whose subtitle is the key. Entries that split into
     * any other count, such as 2 or 4 parts, are skipped. For three parts, a stored preference for
     * the key wins; otherwise Boolean.valueOf parses the default. For example, "Sales#k1#true"
     * with nothing stored for k1 becomes checked, and any default other than "true" (ignoring
     * case) is unchecked.
     */
    private void parseItems(List<SelectableRecyclerAdapter.SelectableItem> list, int resId) {
        String[] keys = getResources().getStringArray(resId);
        for (String key: keys) {
            SelectableRecyclerAdapter.SelectableItem item = null;

            String[] splits = key.split("#");
            if (splits.length == 1) {
                item = new SelectableRecyclerAdapter.SelectableItem(splits[0], null, false);
            } else if (splits.length == 3) {
                boolean isItemVisible;
                if (AdminPreferences.hasItemVisible(splits[1])) {
                    isItemVisible = AdminPreferences.isItemVisible(splits[1]);
                } else {
                    isItemVisible = Boolean.valueOf(splits[2]);
                }
                // splits[1] becomes the subtitle, which saveSettings later uses as the preference
                // key.
                item = new SelectableRecyclerAdapter.SelectableItem(splits[0], splits[1], isItemVisible);
            }

            if (item != null) {
                list.add(item);
            }
        }
    }

    /**
     * Without service data permission the list stays null and the recycler gets no adapter or
     * layout manager.
     */
    private void initSecondaryList() {
        if (AccountSession.hasServiceDataPermission()) {
            secondaryItems = new ArrayList<>();
            SelectableRecyclerAdapter adapter = new SelectableRecyclerAdapter(secondaryItems, this);
            parseItems(secondaryItems, R.array.admin_setting_service_data_items);
            secondaryRecycler.setLayoutManager(new LinearLayoutManager(secondaryRecycler.getContext()));
            secondaryRecycler.setAdapter(adapter);
        }
    }

    private void initTertiaryList() {
        if (AccountSession.hasSellDataPermission()) {
            tertiaryItems = new ArrayList<>();
            SelectableRecyclerAdapter adapter = new SelectableRecyclerAdapter(tertiaryItems, this);
            parseItems(tertiaryItems, R.array.admin_setting_sell_data_items);
            tertiaryRecycler.setLayoutManager(new LinearLayoutManager(tertiaryRecycler.getContext()));
            tertiaryRecycler.setAdapter(adapter);
        }
    }

    /**
     * The primary tab can merge up to three arrays, in this order: data items and city service
     * items under data permission, and water data items (placed between them) under water
     * permission. The adapter is attached even when no permission added anything.
     */
    private void initPrimaryList() {
        if (AccountSession.hasDataPermission()) {
            parseItems(primaryItems, R.array.admin_setting_data_items);
        }
        if (AccountSession.hasWaterDataPermission()) {
            parseItems(primaryItems, R.array.admin_setting_water_data_items);
        }

        if (AccountSession.hasDataPermission()) {
            parseItems(primaryItems, R.array.admin_setting_city_service_data_items);
        }

        SelectableRecyclerAdapter adapter = new SelectableRecyclerAdapter(primaryItems, this);
        primaryRecycler.setLayoutManager(new LinearLayoutManager(primaryRecycler.getContext()));
        primaryRecycler.setAdapter(adapter);
    }

    /**
     * A which of 0 saves, which also finishes; any other value finishes at once without writing
     * preferences or setting a result.
     */
    private void handleSaveDialog(int whichButton) {
        if (whichButton == 0) {
            saveSettings();
        } else {
            finish();
        }
    }

    /**
     * Only items whose isClicked flag is set are written, so untouched items keep whatever their
     * preference already held. When nothing was modified, the toast still shows and the activity
     * finishes without calling setResult.
     */
    private void saveSettings() {
        if (modified) {
            setResult(RESULT_OK);
            for (SelectableRecyclerAdapter.SelectableItem item: primaryItems) {
                if (item.isClicked()) {
                    AdminPreferences.setItemVisible(item.getSubtitle(), item.isChecked());
                }
            }
            if (secondaryItems != null) {
                for (SelectableRecyclerAdapter.SelectableItem item: secondaryItems) {
                    if (item.isClicked()) {
                        AdminPreferences.setItemVisible(item.getSubtitle(), item.isChecked());
                    }
                }
            }
            if (tertiaryItems != null) {
                for (SelectableRecyclerAdapter.SelectableItem item: tertiaryItems) {
                    if (item.isClicked()) {
                        AdminPreferences.setItemVisible(item.getSubtitle(), item.isChecked());
                    }
                }
            }
        }

        ToastUtil.showShort("保存成功");
        finish();
    }

    /**
     * Tab 0 needs data or water permission, tab 1 service permission, and tab 2 sell permission.
     * Only the current tab's recycler can be visible. For example, position 1 without service
     * permission hides all three lists, makes hasContent false, and shows contentContainer. A
     * position outside 0..2 hides every list and leaves hasContent true, so the container is
     * hidden too.
     */
    private void updateTabVisibility(int position) {
        boolean wangyinV1 = AccountSession.hasDataPermission();
        boolean wangyinV2 = AccountSession.hasWaterDataPermission();
        boolean service = AccountSession.hasServiceDataPermission();
        boolean sell = AccountSession.hasSellDataPermission();

        primaryRecycler.setVisibility((position == 0 && (wangyinV1 || wangyinV2)) ? View.VISIBLE : View.GONE);
        secondaryRecycler.setVisibility((position == 1 && service) ? View.VISIBLE : View.GONE);
        tertiaryRecycler.setVisibility((position == 2 && sell) ? View.VISIBLE : View.GONE);

        // 当前页没有可显示的数据项时才显示
        boolean hasContent = (position != 0 || wangyinV1 || wangyinV2) && (position != 1 || service)
                && (position != 2 || sell);
        // contentContainer is the opposite of hasContent, so it shows only when the current tab's
        // permission is missing.
        contentContainer.setVisibility(hasContent ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onFirstStart() {
        // Listener wiring is done here rather than in onCreate.
        tabView.setOnTabSelectListener(this);
        saveButton.setOnClickListener(this);
    }

    // 选项点击处理
    @Override
    public void onItemClick(SelectableRecyclerAdapter adapter, View view, SelectableRecyclerAdapter.SelectableItem item) {
        // Flips the checked state but does not touch isClicked here; saveSettings relies on that
        // flag to pick items to write.
        modified = true;
        item.setChecked(!item.isChecked());
        // Refreshes the whole adapter rather than one position.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTabSelected(int position) {
        updateTabVisibility(position);
    }

    @Override
    public void onBackPressed() {
        if (modified) {
            // The dialog's callback routes the chosen button index to handleSaveDialog.
            DialogUtils.createTwoButtonDialog(this, null, "数据项尚未保存，是否保存？",
                    getString(R.string.button_save), getString(R.string.button_discard), true, which -> handleSaveDialog(which));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_save) {
            saveSettings();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_setting);
        // All three lists are built up front, so switching tabs only changes visibility.
        initPrimaryList();
        initSecondaryList();
        initTertiaryList();
        //选中可用的权限对应的项
        int selectedPosition = 0;
        // Picks the first tab the account can use. Tab 0 is used when data or water permission
        // exists; otherwise tab 1 with service permission, then tab 2 with sell permission. With
        // no permission at all, it falls back to 0, where updateTabVisibility shows the
        // placeholder.
        if (!AccountSession.hasDataPermission() && !AccountSession.hasWaterDataPermission()) {
            selectedPosition = AccountSession.hasServiceDataPermission() ? 1 : (AccountSession.hasSellDataPermission() ? 2 : 0);
        }
        tabView.setPosition(selectedPosition);
        updateTabVisibility(selectedPosition);
    }
}
