/*
 * Fills in the template MainEnActivity defines: the layout id, the two fragments this screen adds
 * to the tab list, and the tab and page callbacks. Those callbacks map the discovery and mine
 * buttons to pages 2 and 3 and back again. Once the base setup has run, the discovery button gets
 * a sized top icon.
 */
package com.zalvavex.scale.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zalvavex.scale.R;
import com.zalvavex.scale.fragment.MenuDiscoveryFragment;
import com.zalvavex.scale.fragment.MenuMineFragment;

import java.util.ArrayList;

/**
 * Chinese main screen: MainEnActivity with four tabs, home, weight diary, discovery (page 2) and
 * mine (page 3, MenuMineFragment, which also opens fans, follows and my posts). Everything else,
 * the scale, uploads, broadcasts and the ifChangeFB flag, is MainEnActivity's.
 */
public class MainActivity extends MainEnActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bounds are set by hand because setCompoundDrawables draws nothing for a drawable
		// without bounds. The size is a 27dp square, for example 81 px at density 3.
		Drawable discovery_drawable = getResources().getDrawable(R.drawable.menu_discovery_icon);
		int drawWidth = (int) (27 * getResources().getDisplayMetrics().density);
		discovery_drawable.setBounds(0, 0, drawWidth, drawWidth);
		discovery_menu_btn.setCompoundDrawables(null, discovery_drawable, null, null);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void addTabs(ArrayList<Fragment> list) {
		// The order matters. The other methods look the fragments up by index, discovery at 2 and
		// mine at 3.
		list.add(new MenuDiscoveryFragment());
		list.add(new MenuMineFragment());
	}

	@Override
	protected void onTabChecked(int checkedId) {
		try {
			if (checkedId == R.id.discovery_menu_btn) {
				// Passing false switches the page at once, without the scroll animation.
				main_container.setCurrentItem(2, false);
				// The fragment is cast by its index. The try block limits a wrong type or a
				// missing page to a printed stack trace.
				MenuDiscoveryFragment fragment3 = (MenuDiscoveryFragment) fragmentList.get(2);
				fragment3.setFragment();
			} else if (checkedId == R.id.mine_menu_btn) {
				main_container.setCurrentItem(3, false);
				MenuMineFragment fragment4 = (MenuMineFragment) fragmentList.get(3);
				fragment4.initFragment();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onTabPageSelected(int position) {
		// Only pages 2 and 3 are handled here. Swiping onto one of them checks its button, and the
		// mine page also reloads its posts block and its data each time it comes into view.
		if (position == 2) {
			discovery_menu_btn.setChecked(true);
		} else if (position == 3) {
			mine_menu_btn.setChecked(true);
			try {
				MenuMineFragment fragment4 = (MenuMineFragment) fragmentList.get(3);
				fragment4.update_my_discovery_layout();
				fragment4.refresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Refreshes the "mine" page.
	 */
	@Override
	public void updateMine() {
		try {
			MenuMineFragment fragment4 = (MenuMineFragment) fragmentList.get(3);
			fragment4.refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
