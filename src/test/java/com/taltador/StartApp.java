/*
 * A Robolectric test used as an entry point: it starts the app from its launcher and prints the
 * visible text of the screen it lands on. If the account system property is set, the seeded
 * account is stored first, so the launcher skips sign-up.
 */
package com.taltador;

import android.app.Activity;
import android.graphics.Rect;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the app under Robolectric against the stand-in backend and
 * prints what the first screen shows. With -Daccount=<mobile> that account is stored first, as
 * sign-up stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        TestSupport.backend();
        // Only the presence of the property is checked; signIn() always stores TestSupport.MOBILE.
        if (System.getProperty("account") != null) {
            TestSupport.signIn();
        }
        Activity screen = TestSupport.launch();
        // A condition that is already true runs one pass: the services started so far are launched
        // and the main looper runs for 10 ms.
        TestSupport.waitFor(() -> true);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
        TestSupport.stopCallService();
    }

    private static void print(View view, String indent) {
        // Skips views that are hidden or off screen, along with all of their children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint in brackets, so an empty field still shows what it
            // is for.
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString() : "[" + text.getHint() + "]";
            if (view instanceof CompoundButton) {
                shown = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + shown;
            }
            if (!shown.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
        } else if (view instanceof TabLayout) {
            // TabLayout gets its own branch and prints only its tab count; its children are not
            // visited.
            System.out.println(indent + "TabLayout: " + ((TabLayout) view).getTabCount() + " tabs");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
