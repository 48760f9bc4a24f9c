package com.dorrovo.batterycharger;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galneren.smartcharger.R;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the screen tests read off the screen. */
final class Ui {

    private Ui() {
    }

    static void idle() {
        // Moves the main looper's clock on by 100 ms and runs whatever falls due, including the
        // paused choreographer's frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper and lets worker threads go on until the condition holds, for up to thirty seconds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 300 rounds of 100 ms sleep give the thirty seconds. Each round also moves the looper
        // clock on by 100 ms.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(100);
        }
        // Checked once more after the loop, so a condition met in the last round still passes.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Lets the looper and worker threads run for a second, so an answer the stand-ins have given lands. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(100);
        }
    }

    /** Every text shown by the latest dialog, its title, message, custom view and buttons, one per line. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog, or a dismissed one, gives "". A contains() check then fails instead of
        // throwing.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    /** Every text shown under the view, one per line. */
    static String texts(View root) {
        return texts(root, new StringBuilder()).toString();
    }

    /** Picks the entry with this label in the home screen's menu drawer. */
    static void menu(HomeScreenActivity home, String label) {
        ListView list = home.findViewById(R.id.menu_drawer_listview);
        // The label must match an entry of menu_array_list exactly. getChildAt counts only
        // laid-out rows, so the entry's row must be on screen.
        int position = Arrays.asList(home.getResources().getStringArray(R.array.menu_array_list)).indexOf(label);
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // Buttons are TextViews, so their labels are included. A view that is not VISIBLE hides
        // its whole subtree.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
