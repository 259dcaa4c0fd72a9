/*
 * Splash screen that fetches a start-picture URL from the app server, shows that image and then
 * closes itself. A network request runs on an IO thread and its JSON result is handled on the main
 * thread. A successful parse loads the image with Picasso and starts a three-second timer, and
 * both timer branches finish the activity. Any failure in the request or the parse closes the
 * screen at once.
 */
package com.pelreza.huabo.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.alibaba.fastjson.JSONObject;
import com.pelreza.huabo.R;
import com.pelreza.huabo.api.ApiService;
import com.pelreza.huabo.api.RetrofitClient;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public final class SplashActivity extends AppCompatActivity {
    /**
     * Id-to-view cache used by findCachedView, created on the first lookup.
     */
    private HashMap viewCache;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loadStartPicture();
    }
    
    @SuppressLint("CheckResult")
    private final void loadStartPicture() {
        // The request runs on the IO scheduler. The result is delivered on the main thread,
        // because view lookup and Picasso's into() need the UI thread.
        RetrofitClient.Companion.getOrCreate("https://www.app-server.example").createService(ApiService.class).getStartPicture()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody body) throws IOException {
                        // The expected shape is data.Android_StartPicture2x.default holding the
                        // image URL. An unparsable body or a missing object throws here. RxJava
                        // sends an exception thrown by this consumer to the error consumer, which
                        // closes the screen.
                        String url = JSONObject.parseObject(body.string()).getJSONObject("data")
                                .getJSONObject("Android_StartPicture2x").getString("default");
                        Picasso.with(SplashActivity.this).load(url).into((ImageView) findCachedView(R.id.iv));
                        // The timer starts as soon as the load is requested. Picasso loads
                        // asynchronously, so the three seconds count from the request, not from
                        // when the image appears.
                        scheduleDelayedExit();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // A network, HTTP or parse failure closes the splash without waiting.
                        closeActivity();
                    }
                });
    }
    
    private final void closeActivity() {
        finish();
    }
    
    // Closes the splash screen three seconds after the picture is shown
    @SuppressLint("CheckResult")
    private final void scheduleDelayedExit() {
        // Observable.timer emits a single value after the delay. The error branch also closes the
        // screen, so both paths end the splash.
        Observable.timer(3L, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long tick) {
                closeActivity();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                closeActivity();
            }
        });
    }
    
    /**
     * Same caching lookup as in BaseActivity: one findViewById per id, then map hits.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
