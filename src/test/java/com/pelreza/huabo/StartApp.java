/*
 * A launch smoke run rather than a check: it asserts nothing and only prints what it finds, so it
 * fails only if a step throws.
 */
package com.pelreza.huabo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.webkit.WebView;

import com.pelreza.huabo.view.SplashActivity;
import com.pelreza.huabo.view.view.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does (App, then MainActivity from the launcher intent, with the
 * splash on top until it closes), prints the selected tab and the home page's URL, and writes
 * target/main-window.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Building MainActivity from the launcher intent starts the splash, which Robolectric only
        // records, so the splash is built from that recorded intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent splash = shadowOf(main).getNextStartedActivity();
        Activity splashScreen = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        System.out.println("splash started: " + splash.getComponent().getClassName());
        // idleFor runs main-looper tasks while moving the clock four seconds ahead; whether the
        // splash closed is printed, not asserted.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        System.out.println("splash closed: " + splashScreen.isFinishing());

        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        System.out.println("selected tab: " + navigation.getMenu().findItem(navigation.getSelectedItemId()).getTitle());
        X5WebView home = main.findViewById(R.id.mX5WebView);
        // The URL is read from the shadow of the view returned by getView, cast to a platform
        // WebView.
        System.out.println("home page: " + shadowOf((WebView) home.getView()).getLastLoadedUrl());

        View window = main.getWindow().getDecorView();
        // The decor view is drawn into an ARGB_8888 bitmap of its laid-out size; NATIVE graphics
        // mode makes the pixels real.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // PNG ignores the quality value. The relative path resolves against the working directory,
        // so target must already exist there.
        try (FileOutputStream out = new FileOutputStream("target/main-window.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/main-window.png");
    }
}
