/*
 * Sets the portrait grid to four columns, which PlatformPage passes to the GridView; ten items,
 * for example, take three rows of four, four and two.
 */
package com.pelreza.huabo.thirdparty.onekeyshare.themes.classic.port;

import com.pelreza.huabo.thirdparty.onekeyshare.themes.classic.PlatformPage;
import com.pelreza.huabo.thirdparty.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** Portrait rows hold four items. */
public class PlatformPageAdapterPort extends PlatformPageAdapter {
    public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> data) {
        super(page, data);
    }

    @Override
    protected int getColumns() {
        return 4;
    }
}
