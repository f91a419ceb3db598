/*
 * Supplies a two-page fragment pager: position 0 is MapTempFragment, position 1
 * MapClimdataFragment.
 */
package hu.raldavo.meteora;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class MapPagerAdapter extends FragmentStatePagerAdapter {
  private static int NUM_PAGES = 2;

  public MapPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public Fragment getItem(int position) {
    Fragment result = null;
    // A new fragment per call; other positions return null, so NUM_PAGES must match these cases.
    if (position == 0) {
      result = new MapTempFragment();
    } else if (position == 1) {
      result = new MapClimdataFragment();
    }

    return result;
  }

  @Override
  public int getCount() {
    return NUM_PAGES;
  }
}
