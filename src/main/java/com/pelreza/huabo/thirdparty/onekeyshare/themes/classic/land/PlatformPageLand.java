/*
 * Landscape form of the classic share platform page. On creation it asks for landscape orientation
 * before the base page sets itself up, and it supplies the landscape adapter for the platform
 * items.
 */
package com.pelreza.huabo.thirdparty.onekeyshare.themes.classic.land;

import com.pelreza.huabo.thirdparty.onekeyshare.OnekeyShareThemeImpl;
import com.pelreza.huabo.thirdparty.onekeyshare.themes.classic.PlatformPage;
import com.pelreza.huabo.thirdparty.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage {

	public PlatformPageLand(OnekeyShareThemeImpl theme) {
		super(theme);
	}

	/**
	 * The orientation request comes before super.onCreate, so it is made before the base setup
	 * runs.
	 */
	public void onCreate() {
		requestLandscapeOrientation();
		super.onCreate();
	}

	protected PlatformPageAdapter newAdapter(ArrayList<Object> data) {
		return new PlatformPageAdapterLand(this, data);
	}

}
