/*
 * Starts MainActivity from a launcher intent under Robolectric and checks its first screen.
 * setup() drives the activity through create, start and resume, so every check sees the resumed
 * state. The fragment container must hold a HomeFragment, and the bottom navigation must have five
 * items with home selected. SplashActivity must have been started on top.
 */
package com.pelreza.huabo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;

import com.pelreza.huabo.fragments.HomeFragment;
import com.pelreza.huabo.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherStartShowsHomeTabWithSplashOnTop() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertTrue(shown instanceof HomeFragment);
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertEquals(5, navigation.getMenu().size());
        assertEquals(R.id.navigation_home, navigation.getSelectedItemId());
        // getNextStartedActivity takes one recorded start off the activity's shadow and gives null
        // when nothing was started, so this line also fails when no splash was launched at all.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
