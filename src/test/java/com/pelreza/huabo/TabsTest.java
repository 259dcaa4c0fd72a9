/*
 * Checks the bottom-navigation tabs of MainActivity and the handlers their web pages call. start
 * stores a session id in Hawk before MainActivity is built, so the pages load with a session
 * cookie. tab finds a tab fragment by tag after draining the main looper, and web returns that
 * fragment's X5WebView. Tests switch tabs, call handlers through Page.call, or drive the web view
 * client directly. They then read the loaded URL, last script, toasts, started activities or
 * fragment visibility.
 */
package com.pelreza.huabo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.orhanobut.hawk.Hawk;
import com.pelreza.huabo.api.ApiService;
import com.pelreza.huabo.view.view.X5WebView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    private MainActivity main;
    private BottomNavigationView navigation;

    @Before
    public void start() {
        // Must come before MainActivity is built: the cookie test expects this value under _SID.
        Hawk.put("SID", "abc123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        navigation = main.findViewById(R.id.navigation);
    }

    /**
     * Idles first so queued fragment transactions are applied before the lookup by tag.
     */
    private Fragment tab(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private X5WebView web(String tag) {
        return tab(tag).getView().findViewById(R.id.mX5WebView);
    }

    @Test
    public void eachTabLoadsItsPageWithTheSessionCookie() {
        // The cookie is read for the settings URL and must carry the id stored in start.
        String cookie = com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(ApiService.appSetting);
        assertTrue(cookie, cookie.contains("_SID=abc123"));
        // Items, fragment tags and page names pair by index; each selection must load that page
        // under the shop's /m/ path.
        int[] items = {R.id.navigation_home, R.id.navigation_library, R.id.navigation_design, R.id.navigation_cart, R.id.navigation_mine};
        String[] tags = {"home", "library", "design", "cart", "mine"};
        String[] pages = {"index-5232.html", "slibrary.html", "straining-design.html", "scart.html", "shop-my.html"};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            assertEquals("https://www.webshop.example/m/" + pages[i], Page.lastUrl(web(tags[i])));
        }
    }

    @Test
    public void switchingShowsOneTabAndReselectingReloadsOnlyIt() {
        navigation.setSelectedItemId(R.id.navigation_cart);
        assertFalse(tab("cart").isHidden());
        assertTrue(tab("home").isHidden());
        // Both pages are blanked so a reload can be seen: reselecting cart must reload cart to its
        // cart URL and leave home blank.
        web("cart").loadUrl("about:blank");
        web("home").loadUrl("about:blank");

        navigation.setSelectedItemId(R.id.navigation_cart);
        assertEquals(ApiService.urls.getCartUrl(), Page.lastUrl(web("cart")));
        assertEquals("about:blank", Page.lastUrl(web("home")));
    }

    @Test
    public void pullingRefreshesHomeAndCartAndStopRefreshTurnsPullingOff() throws Exception {
        navigation.setSelectedItemId(R.id.navigation_cart);
        for (String tag : new String[]{"home", "cart"}) {
            SmartRefreshLayout layout = tab(tag).getView().findViewById(R.id.refreshLayout);
            // Reload count before the pull, so exactly one more can be expected after it.
            int reloads = shadowOf(Page.system(web(tag))).getReloadInvocations();
            layout.setRefreshing(true);
            // The refresh listener is private in SwipeRefreshLayout, so it is fetched by
            // reflection and called directly, as a finished pull would. The page must reload and
            // the layout must stop refreshing.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
            assertEquals(reloads + 1, shadowOf(Page.system(web(tag))).getReloadInvocations());
            assertFalse(layout.isRefreshing());
        }
        SmartRefreshLayout home = tab("home").getView().findViewById(R.id.refreshLayout);
        // The argument is inverted: stopRefresh with true disables pulling, and false enables it
        // again.
        Page.call(web("home"), "stopRefresh", "true");
        assertFalse(home.isEnabled());
        Page.call(web("home"), "stopRefresh", "false");
        assertTrue(home.isEnabled());
    }

    @Test
    public void tabClientShowsProgressOpensLoginAndAnswersHideback() {
        X5WebView home = web("home");
        View progress = main.findViewById(R.id.progressbar);
        // A page start shows the activity's progress bar and a page finish hides it.
        home.getWebViewClient().onPageStarted(home, "https://www.webshop.example/m/a.html", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        home.getWebViewClient().onPageFinished(home, "https://www.webshop.example/m/a.html");
        assertEquals(View.GONE, progress.getVisibility());

        // Starting the pass-login page clears the stored SID and opens that page in a
        // WebViewActivity for result 200, with style style01.
        home.getWebViewClient().onPageStarted(home, "https://www.shop.example/m/pass-login.html", null);
        assertNull(Hawk.get("SID"));
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(200, login.requestCode);
        assertEquals(WebViewActivity.class.getName(), login.intent.getComponent().getClassName());
        JSONObject data = JSONObject.parseObject(login.intent.getStringExtra("data"));
        assertEquals("https://www.shop.example/m/pass-login.html", data.getString("url"));
        assertEquals("style01", data.getString("style"));

        Page.call(home, "hideback", null);
        // The answer is JSON inside a string, so its quotes reach the script escaped.
        assertTrue(Page.lastScript(home), Page.lastScript(home).contains("\\\"responseData\\\":true"));

        shadowOf(main).clearNextStartedActivities();
        // With the home fragment removed, the login page still clears SID, but no screen is
        // started.
        main.getSupportFragmentManager().beginTransaction().remove(tab("home")).commitNow();
        Hawk.put("SID", "abc123");
        home.getWebViewClient().onPageStarted(home, "https://www.shop.example/m/pass-login.html", null);
        assertNull(Hawk.get("SID"));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void recreatingKeepsTheRestoredTabsWithoutAnotherSplash() {
        // A separate controller is kept so recreate can be called. Only visited tabs come back,
        // hence two fragments, with cart still shown and selected.
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_cart);
        shadowOf(main).clearNextStartedActivities();
        main = controller.recreate().get();
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
        assertFalse(tab("cart").isHidden());
        assertTrue(tab("home").isHidden());
        assertEquals(R.id.navigation_cart, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        // Recreation starts no screen, so the splash does not come up again.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pageHandlersOpenSwitchCopyStoreAndClose() {
        X5WebView home = web("home");
        shadowOf(main).clearNextStartedActivities();
        // push must start a screen for result 200 that carries the given url in its data extra.
        Page.call(home, "push", JSONObject.parseObject("{\"url\":\"/m/goods.html\",\"style\":\"style01\"}"));
        ShadowActivity.IntentForResult push = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(200, push.requestCode);
        assertEquals("/m/goods.html", JSONObject.parseObject(push.intent.getStringExtra("data")).getString("url"));

        // switch with style cart selects the cart tab and shows it.
        Page.call(home, "switch", JSONObject.parseObject("{\"style\":\"cart\"}"));
        assertEquals(R.id.navigation_cart, navigation.getSelectedItemId());
        assertFalse(tab("cart").isHidden());

        // The cart page is blanked first so that addcart's reload of it can be seen.
        web("cart").loadUrl("about:blank");
        Page.call(home, "addcart", null);
        assertEquals(ApiService.urls.getCartUrl(), Page.lastUrl(web("cart")));

        Page.call(home, "shearPlate", "copied text");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The guide flag for guide1 reads false until setGuidePage stores it.
        Page.call(home, "getGuidePage", JSONObject.parseObject("{\"page\":\"guide1\"}"));
        assertTrue(Page.lastScript(home).contains("\\\"responseData\\\":false"));
        Page.call(home, "setGuidePage", JSONObject.parseObject("{\"page\":\"guide1\"}"));
        Page.call(home, "getGuidePage", JSONObject.parseObject("{\"page\":\"guide1\"}"));
        assertTrue(Page.lastScript(home).contains("\\\"responseData\\\":true"));

        Page.call(home, "clearCacheFile", null);
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());

        // inPresent must run no script, so the last script stays unchanged.
        String before = Page.lastScript(home);
        Page.call(home, "inPresent", null);
        assertEquals(before, Page.lastScript(home));

        int reloads = shadowOf(Page.system(home)).getReloadInvocations();
        // back with true reloads the page once and finishes MainActivity.
        Page.call(home, "back", "true");
        assertEquals(reloads + 1, shadowOf(Page.system(home)).getReloadInvocations());
        assertTrue(main.isFinishing());
    }

    @Test
    public void disPresentClosesTheScreen() {
        Page.call(web("home"), "disPresent", null);
        assertTrue(main.isFinishing());
    }
}
