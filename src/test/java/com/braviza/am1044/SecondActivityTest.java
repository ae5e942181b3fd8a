/*
 * Checks the menu's wiring by clicking each button in turn and reading the intent it started. It
 * then builds More apps from its own intent and checks its action bar and first content view.
 */
package com.braviza.am1044;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest {

    @Test
    public void eachButtonOpensItsScreen() {
        SecondActivity menu = Robolectric.setupActivity(SecondActivity.class);
        int[] buttons = {R.id.piano1, R.id.piano2, R.id.piano3, R.id.piano4, R.id.moreapps};
        Class<?>[] screens = {Piano1Activity.class, Piano2Activity.class, Piano3Activity.class,
                Piano4Activity.class, Moreapps.class};
        // buttons[i] must lead to screens[i]. getNextStartedActivity consumes each intent, so each
        // pass reads only the start from its own click.
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void moreAppsOpensWithItsLayout() {
        SecondActivity menu = Robolectric.setupActivity(SecondActivity.class);
        menu.findViewById(R.id.moreapps).performClick();
        Moreapps moreApps = Robolectric.buildActivity(Moreapps.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();

        // android.R.id.content holds the views set as the activity's content; its first child is
        // expected to be a TextView showing the more_apps string.
        ViewGroup content = moreApps.findViewById(android.R.id.content);
        assertNotNull(moreApps.getSupportActionBar());
        assertEquals(moreApps.getString(R.string.more_apps),
                ((TextView) content.getChildAt(0)).getText().toString());
    }
}
