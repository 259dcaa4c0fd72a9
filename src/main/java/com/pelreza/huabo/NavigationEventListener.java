/*
 * Turns a tap on the already-selected bottom tab into a ValueEvent on the default EventBus. The
 * event carries the tab's index from 0 to 4, in the same order MainActivity.selectTab uses. The
 * single shared instance keeps no state.
 */
package com.pelreza.huabo;

import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

import com.pelreza.huabo.event.ValueEvent;

import org.greenrobot.eventbus.EventBus;
final class NavigationEventListener implements BottomNavigationView.OnNavigationItemReselectedListener {

		public static final NavigationEventListener INSTANCE = new NavigationEventListener();

		@Override
		public final void onNavigationItemReselected(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.navigation_home :
							EventBus.getDefault().post(new ValueEvent(0));
						break;

					case R.id.navigation_library :
							EventBus.getDefault().post(new ValueEvent(1));
						break;

					case R.id.navigation_design :
							EventBus.getDefault().post(new ValueEvent(2));
						break;

					case R.id.navigation_cart :
							EventBus.getDefault().post(new ValueEvent(3));
						break;

					case R.id.navigation_mine :
							EventBus.getDefault().post(new ValueEvent(4));
						break;
					// Unknown items post nothing.
					default : {
					}
		        }
		}
}
