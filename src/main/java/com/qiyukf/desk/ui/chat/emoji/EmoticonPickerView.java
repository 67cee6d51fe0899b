package com.qiyukf.desk.ui.chat.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.qiyukf.desk.ui.chat.module.input.BottomLayoutHelper;

import emoji.InputInsertListener;
import util2.ScreenUtil;

/**
 * The emoji panel of the chat input: a grid of emoji characters and a delete key. A tap inserts
 * the emoji (or "/DEL") through the bound InputInsertListener.
 */
public class EmoticonPickerView extends GridView {

    static final String DELETE = "/DEL";
    private static final String[] EMOJI = {
            "😀", "😁", "😂", "😊", "😍", "😘", "😜", "😎", "🤔", "😢", "😭", "😡",
            "👍", "👎", "👏", "🙏", "💪", "👌", "🌹", "🎉", "❤", "💔", "☕", "⌫"};

    private InputInsertListener listener;

    public EmoticonPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(8);
        setGravity(Gravity.CENTER);
        setVerticalSpacing(ScreenUtil.dpToPx(8));
        setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, EMOJI) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = (TextView) super.getView(position, convertView, parent);
                cell.setPadding(0, 0, 0, 0); // a list row's side padding leaves an eighth of the width no room
                cell.setGravity(Gravity.CENTER);
                return cell;
            }
        });
        setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.insertText(position == EMOJI.length - 1 ? DELETE : EMOJI[position]);
            }
        });
    }

    public void bind(InputInsertListener listener) {
        this.listener = listener;
    }

    /** Takes the panel height (the keyboard's, less the tool bar) once MessageRootLayout learns the keyboard height. */
    public void refreshHeight() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null && layoutParams.height != BottomLayoutHelper.getPanelHeight()) {
            layoutParams.height = BottomLayoutHelper.getPanelHeight();
            setLayoutParams(layoutParams);
        }
    }
}
