package com.pelreza.huabo;

import com.facebook.soloader.SoLoader;
import com.pelreza.huabo.managers.App;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/** The app as tests run it: Fresco's native loader off, and a fresh default EventBus for each test. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
