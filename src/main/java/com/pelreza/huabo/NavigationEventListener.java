package com.pelreza.huabo;

import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

import b.b_2;
import b.c.b.h;

import com.pelreza.huabo.event.ValueEvent;

import org.greenrobot.eventbus.EventBus;

@b_2
final class NavigationEventListener implements BottomNavigationView.OnNavigationItemReselectedListener {

		public static final NavigationEventListener INSTANCE = new NavigationEventListener();

		@Override
		public final void onNavigationItemReselected(MenuItem item) {
			h.b(item, "item");
				// Reselecting a tab builds a ValueEvent with that tab's index, 0 for home through
				// 4 for mine. Other item ids produce nothing.
				switch (item.getItemId()) {
					case R.id.navigation_home :
							EventBus.a().c(new ValueEvent(0));
						break;

					case R.id.navigation_library :
							EventBus.a().c(new ValueEvent(1));
						break;

					case R.id.navigation_design :
							EventBus.a().c(new ValueEvent(2));
						break;

					case R.id.navigation_cart :
							EventBus.a().c(new ValueEvent(3));
						break;

					case R.id.navigation_mine :
							EventBus.a().c(new ValueEvent(4));
						break;
					default : {
					}
		        }
		}
}
