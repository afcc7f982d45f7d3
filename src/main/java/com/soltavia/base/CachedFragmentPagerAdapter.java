/*
 * The pager calls it in the usual PagerAdapter order: startUpdate; then instantiateItem and
 * destroyItem, whose attach, add and detach steps pile into one open transaction; then
 * setPrimaryItem; and last finishUpdate, which commits that transaction and runs it at once. A
 * page's fragment is looked up in the FragmentManager by tag first, and only when none is there
 * does the fragments map supply one, made by createFragment if needed. Only the primary item has
 * its menu and user-visible hint on. Subclasses supply getCount and createFragment.
 */
package com.soltavia.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * A pager adapter of fragments, one per page. Like FragmentPagerAdapter, a page that leaves the
 * pager is only detached, and comes back as the same fragment. Each page's fragment is made once,
 * by createFragment, and kept.
 * The seed names this adapter's fragments in the FragmentManager: a new adapter with a new seed
 * makes new fragments for its pages instead of taking up those that an earlier adapter left there.
 */
public abstract class CachedFragmentPagerAdapter extends PagerAdapter {

	private final FragmentManager fragmentManager;
	private final long seed;
	/**
	 * Maps position to fragment and is filled by getFragment; entries are never removed, so a page
	 * keeps its fragment object after a detach.
	 */
	private final HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
	/**
	 * Open from the first instantiateItem or destroyItem of an update until finishUpdate, and null
	 * otherwise.
	 */
	private FragmentTransaction curTransaction = null;
	private Fragment currentPrimaryItem = null;

	public CachedFragmentPagerAdapter(FragmentManager fm, long seed) {
		this.fragmentManager = fm;
		this.seed = seed;
	}

	/**
	 * Makes the fragment of the page at position.
	 */
	public abstract Fragment createFragment(int position);

	/**
	 * Makes the fragment of the page at position now if it is not made yet; the pager shows it
	 * when it lays that page out.
	 */
	public void loadPage(int position) {
		// Making the fragment early lets a caller reach it before the pager asks for it, and
		// instantiateItem later adds that same object.
		getFragment(position);
	}

	private Fragment getFragment(int position) {
		Fragment fragment = fragments.get(position);
		if (fragment == null) {
			fragment = createFragment(position);
			fragments.put(position, fragment);
		}
		return fragment;
	}

	private String makeFragmentName(int viewId, int position) {
		// For example, container id 7, seed 3 and position 2 give android:switcher:7:3:2, so
		// adapters with different seeds never share a tag.
		return "android:switcher:" + viewId + ":" + seed + ":" + position;
	}

	@Override
	public void startUpdate(ViewGroup container) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}
		String name = makeFragmentName(container.getId(), position);
		// A fragment the FragmentManager still holds under this tag, for example one that
		// destroyItem detached, is attached again rather than added.
		Fragment fragment = fragmentManager.findFragmentByTag(name);
		if (fragment != null) {
			curTransaction.attach(fragment);
		} else {
			fragment = getFragment(position);
			curTransaction.add(container.getId(), fragment, name);
		}
		// Every page except the current primary starts hidden from the menu and marked not visible
		// to the user; setPrimaryItem later turns both on for one page.
		if (fragment != currentPrimaryItem) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}
		curTransaction.detach((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != currentPrimaryItem) {
			if (currentPrimaryItem != null) {
				currentPrimaryItem.setMenuVisibility(false);
				currentPrimaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			currentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (curTransaction != null) {
			// Allowing state loss lets the commit go through even after the activity has saved its
			// state; executePendingTransactions then creates the fragments' views before the pager
			// checks isViewFromObject.
			curTransaction.commitAllowingStateLoss();
			curTransaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches only once the fragment has created its view, which the
		// executePendingTransactions in finishUpdate ensures for added pages.
		return ((Fragment) object).getView() == view;
	}
}
