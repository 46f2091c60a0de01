/*
 * Drives the app's start-up path under Robolectric and prints, rather than asserts, what the main
 * screen shows. The splash's delayed start is released by advancing the main looper's clock, and
 * its started intent builds MainActivity. Two seconds of real time then pass before the visible
 * view tree and any showing alert are printed.
 */
package com.cn.telnoza.szdt_yzjy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start command (README): the stand-in server, then the app under Robolectric as Android
 * starts it: the splash, which opens the main screen after three seconds; prints what it shows.
 */
public class StartApp extends ServerTest {

    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(MyHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // getNextStartedActivity removes the intent from the splash's queue, so it is read once
        // here and passed straight to the controller.
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        long started = System.currentTimeMillis();
        until(() -> System.currentTimeMillis() > started + 2000);
        System.out.println("== " + main.getClass().getSimpleName());
        print(main.getWindow().getDecorView(), "");
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("== dialog: " + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        }
    }

    /**
     * Depth-first walk: a view that is not VISIBLE is skipped together with its whole subtree, and
     * each TextView subclass with non-empty text is printed two spaces deeper per level.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
