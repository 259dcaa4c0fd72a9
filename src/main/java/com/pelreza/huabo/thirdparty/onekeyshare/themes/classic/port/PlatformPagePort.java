/*
 * Portrait form of the classic share platform page. On creation it asks for portrait orientation
 * before the base page sets itself up, and it supplies the portrait adapter for the platform
 * items.
 */
package com.pelreza.huabo.thirdparty.onekeyshare.themes.classic.port;

import com.pelreza.huabo.thirdparty.onekeyshare.OnekeyShareThemeImpl;
import com.pelreza.huabo.thirdparty.onekeyshare.themes.classic.PlatformPage;
import com.pelreza.huabo.thirdparty.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {

	public PlatformPagePort(OnekeyShareThemeImpl theme) {
		super(theme);
	}

	/**
	 * The orientation request comes before super.onCreate, so it is made before the base setup
	 * runs.
	 */
	public void onCreate() {
		requestPortraitOrientation();
		super.onCreate();
	}

	protected PlatformPageAdapter newAdapter(ArrayList<Object> data) {
		return new PlatformPageAdapterPort(this, data);
	}

}
