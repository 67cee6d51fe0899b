package com.qiyukf.desk.ui.chat.activity.message;

import static start.DeskTestSupport.layout;
import static start.DeskTestSupport.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qiyukf.desk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DbgLayoutTest {
    static void dump(View v, String indent) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-";
        System.out.println("DBG " + indent + v.getClass().getSimpleName() + " " + id + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "] vis=" + v.getVisibility()
            + (v instanceof TextView ? " '" + ((TextView) v).getText() + "' color=" + Integer.toHexString(((TextView) v).getCurrentTextColor()) : "") + " lp=" + v.getLayoutParams().getClass().getSimpleName());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
    @Test
    public void dumpChat() throws Exception {
        ChatScreenTest.startStandIns();
        ChatScreenTest screen = new ChatScreenTest();
        VisitorMessageActivity chat = screen.openChat("看下这张图和视频");
        layout(chat);
        ListView list = chat.findViewById(R.id.ysf_message_list_view);
        for (int i = 0; i < list.getChildCount(); i++) dump(list.getChildAt(i), "");
    }
}
