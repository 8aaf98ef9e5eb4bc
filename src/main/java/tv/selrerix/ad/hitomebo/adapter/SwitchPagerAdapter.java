package tv.selrerix.ad.hitomebo.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import tv.selrerix.ad.hitomebo.fragment.SwitchFragment;

/**
 * Two switch pages: page 0 is hitokoto and page 1 hitomebore, each a SwitchFragment whose "mode"
 * is its position.
 */
public class SwitchPagerAdapter extends FragmentPagerAdapter {
    private Fragment currentFragment;

    public SwitchPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new SwitchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The ViewPager names the page it shows here, so getCurrentFragment follows every swipe.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
