/*
 * Drives a date-range picker: clicking the text view toggles a popup list of preset ranges
 * followed by a final custom entry, and the chosen entry is written to AdminPreferences and shown
 * in the text view. A preset click maps the popup index to a day-count type, saves it, and reports
 * it through SelectionListener. The last entry only reports onCustomizeItemClick; custom start and
 * end days arrive later through restoreFromIntent. The items list and selectedIndex are the shared
 * state, and after construction only updateSelection changes them before refreshText redraws the
 * label. The constructor sets no label text, so call refresh, setDefaultType or restoreFromIntent
 * first.
 */
package app.calendar.ui;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import account.AdminPreferences;
import app.ui.popup.PopupMenu;
import util.DateTextFormatter;
import util2.TimeUtil;

public class DateRangeSelector {
    private FrameLayout container;
    private TextView textView;
    /**
     * Extra views shown while the popup is open and hidden when it is dismissed; clicking any of
     * them closes the popup. Never null, because a null varargs array becomes an empty one.
     */
    private View[] views;
    /**
     * Non-null only while a popup is showing; the label click uses it to decide between opening
     * and closing.
     */
    private PopupMenu popup;
    private int defaultType;
    /**
     * Index into items of the highlighted entry, which is also the label text; it ranges over 0..4
     * with customizeEnabled, else 0..3.
     */
    private int selectedIndex = 0;
    /**
     * Popup labels in display order; the last entry is always the custom range, and
     * updateSelection rewrites it.
     */
    private List<String> items;
    private boolean keepFullText;
    /**
     * Adds a leading today entry that shifts every other index up by one, which is why each index
     * mapping below has two variants.
     */
    private boolean customizeEnabled;
    private SelectionListener listener;

    public interface SelectionListener {
        void onCustomizeItemClick();

        void onNormalItemClick(int type);
    }

    public DateRangeSelector(TextView dateRangeText,
                             FrameLayout container,
                             boolean keepFullText,
                             boolean customizeEnabled,
                             int defaultType,
                             View... dismissViews) {
        this.textView = dateRangeText;
        this.container = container;
        this.keepFullText = keepFullText;
        this.defaultType = defaultType;
        this.views = dismissViews == null ? new View[0] : dismissViews;
        this.customizeEnabled = customizeEnabled;
        // Builds the items list; the label itself stays empty until a selection method runs.
        bindClickListener();
    }

    /**
     * Fills items with today (only with customizeEnabled), yesterday, last week, last month, and
     * then the custom entry formatted without dates, so the list holds 5 or 4 entries.
     */
    private void bindClickListener() {
        items = new ArrayList<>();
        if (customizeEnabled) items.add(DateTextFormatter.getTodayRange(container.getContext()));
        items.add(DateTextFormatter.getYesterdayRange(container.getContext()));
        items.add(DateTextFormatter.getLastWeekRange(container.getContext()));
        items.add(DateTextFormatter.getLastMonthRange(container.getContext()));
        items.add(DateTextFormatter.formatRange(container.getContext(), null, null));

        // A second click on the label closes the open popup instead of stacking another one.
        textView.setOnClickListener(v -> {
            if (popup != null) {
                dismissPopup();
            } else {
                showPopup();
            }
        });
    }

    private void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    /**
     * Builds a new PopupMenu on each opening, checks the entry at selectedIndex, and shows the
     * dismiss views until the menu's dismiss listener hides them and clears popup.
     */
    private void showPopup() {

        // Registered again on each opening; each click closes the popup, and its dismiss listener
        // then hides these views.
        for (int i = 0; i < views.length; i++) {
            views[i].setOnClickListener(view -> {
                if (popup != null) {
                    dismissPopup();
                }
            });
        }

        popup = new PopupMenu();
        popup.setContainer(container);
        popup.setItemListener(new PopupMenu.ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // With no listener set, a click changes nothing, not even the stored selection.
                if (listener != null) {
                    // The last index is the custom entry in both layouts (4 with customizeEnabled,
                    // 3 without); choosing it leaves selectedIndex unchanged.
                    if (index == items.size() - 1) {
                        // 点击自定义
                        listener.onCustomizeItemClick();
                    } else {

                        // 条目对应的时间范围类型
                        int type;
                        // Index to type when the today entry is present: 0→0, 1→1, 2→7, 3→30. For
                        // example, index 2 (last week) yields 7.
                        if (customizeEnabled) {
                            switch (index) {
                                case 1:
                                    type = 1;
                                    break;
                                case 2:
                                    type = 7;
                                    break;
                                case 3:
                                    type = 30;
                                    break;
                                default:
                                    type = 0;
                            }
                        } else {
                            // Without the today entry: 0→1, 1→7, 2→30, so index 2 here gives the
                            // same last-month type that index 3 gives above.
                            switch (index) {
                                case 1:
                                    type = 7;
                                    break;
                                case 2:
                                    type = 30;
                                    break;
                                default:
                                    type = 1;
                            }
                        }

                        // Saves and redraws before notifying, so the listener sees the preferences
                        // already updated.
                        applySelection(type);
                        // 点击常用条目
                        listener.onNormalItemClick(type);
                    }
                }
            }
        });

        // The number of added items must match items; asking for index 4 without the today entry
        // would throw IndexOutOfBoundsException.
        if (customizeEnabled) {
            popup.addItem(items.get(0), selectedIndex == 0, 0)
                    .addItem(items.get(1), selectedIndex == 1, 0)
                    .addItem(items.get(2), selectedIndex == 2, 0)
                    .addItem(items.get(3), selectedIndex == 3, 0)
                    .addItemWithFlag(items.get(4), selectedIndex == 4, R.drawable.ic_arrow_right, true).setDismissListener(new PopupMenu.DismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    // Clearing popup here lets the next label click open a new menu even when
                    // something other than dismissPopup closed this one.
                    popup = null;
                    for (int i = 0; i < views.length; i++) {
                        views[i].setVisibility(View.GONE);
                    }
                }
            });
        } else {
            popup.addItem(items.get(0), selectedIndex == 0, 0)
                    .addItem(items.get(1), selectedIndex == 1, 0)
                    .addItem(items.get(2), selectedIndex == 2, 0)
                    .addItemWithFlag(items.get(3), selectedIndex == 3, R.drawable.ic_arrow_right, true).setDismissListener(new PopupMenu.DismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    popup = null;
                    for (int i = 0; i < views.length; i++) {
                        views[i].setVisibility(View.GONE);
                    }
                }
            });
        }

        popup.show();
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.VISIBLE);
        }

        // The background change applies only when the label is shortened, and it runs after show.
        if (!keepFullText) {
            popup.setMenuBackground(10, container.getContext().getResources().getDrawable(R.drawable.admin_card_bottom_bg));
        }
    }

    /**
     * With no dates, maps the type back to an index and resets the custom entry to its undated
     * text. With both dates, selects the custom entry and writes the formatted range into it.
     */
    private void updateSelection(int type, Calendar startDay, Calendar endDay) {
        if (startDay == null || endDay == null) {
            if (customizeEnabled) {
                // Inverse of the click mapping; unknown types fall back to the last-month index.
                // For example, type 14 gives 3 here.
                switch (type) {
                    case 1:
                        selectedIndex = 1;
                        break;
                    case 7:
                        selectedIndex = 2;
                        break;
                    case 30:
                        selectedIndex = 3;
                        break;
                    case 0:
                        selectedIndex = 0;
                        break;
                    default:
                        selectedIndex = 3;
                }
                String text = DateTextFormatter.formatRange(container.getContext(), null, null);
                items.set(4, text);
            } else {
                // Here type 0 and any unknown type also land on index 2 (last month), because this
                // layout has no today entry.
                switch (type) {
                    case 1:
                        selectedIndex = 0;
                        break;
                    case 7:
                        selectedIndex = 1;
                        break;
                    default:
                        selectedIndex = 2;
                }
                String text = DateTextFormatter.formatRange(container.getContext(), null, null);
                items.set(3, text);
            }
        } else {
            if (customizeEnabled) {
                selectedIndex = 4;
                String text = DateTextFormatter.formatRange(container.getContext(), startDay, endDay);
                items.set(4, text);
            } else {
                selectedIndex = 3;
                String text = DateTextFormatter.formatRange(container.getContext(), startDay, endDay);
                items.set(3, text);
            }
        }

        refreshText();
    }

    /**
     * Sets the label to the selected entry, shortened unless keepFullText is set.
     */
    private void refreshText() {
        String text = items.get(selectedIndex);
        text = keepFullText ? text : stripSuffix(text);
        textView.setText(text);
    }

    /**
     * Cuts the text at the first occurrence of the date_range_open string, dropping it and
     * everything after it; text without that string is returned whole.
     */
    private String stripSuffix(String text) {
        String suffix = container.getResources().getString(R.string.date_range_open);
        int index = text.indexOf(suffix);
        if (index != -1) {
            return text.substring(0, index);
        }
        return text;
    }

    /**
     * Stores a preset as days and clears the custom flag, so a later refresh shows this selection
     * rather than stored custom dates.
     */
    private void applySelection(int type) {
        AdminPreferences.setCalendarDays(type);
        AdminPreferences.setCalendarCustomizeType(false);
        updateSelection(type, null, null);
    }

    /**
     * Re-reads AdminPreferences. A stored custom range wins; otherwise defaultType is shown, not
     * the stored preset days.
     */
    public void refresh() {
        if (AdminPreferences.isCalendarCustomizeType()) {
            Calendar startDay = TimeUtil.calendarOf(AdminPreferences.getCalendarStartDay());
            Calendar endDay = TimeUtil.calendarOf(AdminPreferences.getCalendarEndDay());

            updateSelection(0, startDay, endDay);
        } else {
            updateSelection(defaultType, null, null);
        }
    }

    /**
     * Takes effect immediately through refresh.
     */
    public void setDefaultType(int defaultType) {
        this.defaultType = defaultType;
        refresh();
    }

    /**
     * Call this last: the selection, label and popup methods all use these two fields.
     */
    public void release() {
        this.textView = null;
        this.container = null;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * @return 恢复返回true，否则false
     */
    public boolean restoreFromIntent(Intent data) {
        // Both extras must be present; if either is missing, nothing is stored or changed and
        // false is returned.
        Calendar startDay = (Calendar) data.getSerializableExtra("calendar_customize_start_day");
        Calendar endDay = (Calendar) data.getSerializableExtra("calendar_customize_end_day");

        if (startDay != null && endDay != null) {
            AdminPreferences.setCalendarStartDay(startDay);
            AdminPreferences.setCalendarEndDay(endDay);
            // Sets the custom flag so a later refresh reloads these dates.
            AdminPreferences.setCalendarCustomizeType(true);
            updateSelection(0, startDay, endDay);

            return true;
        }

        return false;
    }
}
