package com.qiyukf.common.util.inject;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.qiyukf.desk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.dialog.LoadingDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewInjectorTest {

    @Test
    public void loadingDialogFieldsAreFilledFromItsLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = new LoadingDialog(activity);

        // messageView is tagged with the pinned number 2131297966, progressBar with R.id.progress_bar
        dialog.setMessage("正在提交");
        dialog.setProgressVisible(false);
        dialog.show();

        TextView message = dialog.findViewById(2131297966);
        assertEquals("正在提交", message.getText().toString());
        assertEquals(R.id.loading_message, message.getId());
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_bar).getVisibility());
    }
}
