/*
 * Prepares the application for Robolectric tests. Before the app's own start-up runs, it puts
 * SoLoader in test mode and clears two static caches by reflection, so that each test starts
 * without state left by the test before it.
 */
package com.pelreza.huabo;

import com.facebook.soloader.SoLoader;
import com.pelreza.huabo.managers.App;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The app as tests run it: Fresco's native loader off; a fresh default EventBus, and FileProvider
 * roots of this test's folders, for each test.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            // A null default instance makes the next EventBus.getDefault() build a new bus, so
            // activities from earlier tests that are still registered get no events.
            defaultInstance.set(null, null);
            // FileProvider caches its path roots per authority in this static map; emptying it
            // makes them be built again from this test's folders.
            Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
