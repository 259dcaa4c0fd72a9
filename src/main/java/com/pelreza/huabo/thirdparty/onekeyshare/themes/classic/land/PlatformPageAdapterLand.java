/*
 * Sets the landscape grid to six columns, which PlatformPage passes to the GridView; ten items,
 * for example, fill one row of six and put four in a second row.
 */
package com.pelreza.huabo.thirdparty.onekeyshare.themes.classic.land;

import com.pelreza.huabo.thirdparty.onekeyshare.themes.classic.PlatformPage;
import com.pelreza.huabo.thirdparty.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** Landscape rows hold six items. */
public class PlatformPageAdapterLand extends PlatformPageAdapter {
    public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> data) {
        super(page, data);
    }

    @Override
    protected int getColumns() {
        return 6;
    }
}
