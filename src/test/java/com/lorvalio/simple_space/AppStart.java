/*
 * A single Robolectric test used to run the app and print what the main screen shows. After
 * agreeAndStart it lays out each list row and prints its title, date, time and picture count, then
 * the version state text, each showing alert dialog's title and message, and the latest toast if
 * there is one. It asserts nothing, so it fails only if startup or a view lookup throws.
 */
package com.lorvalio.simple_space;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvalio.simple_space.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 启动应用（宿主是 Robolectric）：mvn -q test -Dtest=AppStart
 * 首次启动点“同意”，然后打印主界面显示的内容、对话框和提示
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        MainActivity mainActivity = AppDriver.agreeAndStart();
        RecyclerView recyclerView = mainActivity.findViewById(R.id.recyclerview);
        System.out.println("== 主界面 ==");
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            // row lays the list out first, so every row has a bound view to read.
            android.view.View row = AppDriver.row(recyclerView, i);
            RecyclerView pictures = row.findViewById(R.id.rv_picture);
            System.out.println(text(row, R.id.tv_title) + "  " + text(row, R.id.tv_date) + " "
                    + text(row, R.id.tv_time) + "  图片 " + pictures.getAdapter().getItemCount() + " 张");
        }
        System.out.println("版本状态: " + text(mainActivity.getWindow().getDecorView(), R.id.tv_versition_state));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing; ShadowDialog also lists dismissed ones.
            if (dialog.isShowing() && dialog instanceof android.app.AlertDialog) {
                System.out.println("对话框: " + shadowOf((android.app.AlertDialog) dialog).getTitle()
                        + " / " + shadowOf((android.app.AlertDialog) dialog).getMessage());
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("提示: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static String text(android.view.View parent, int id) {
        // Throws if the view under id is missing or not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
