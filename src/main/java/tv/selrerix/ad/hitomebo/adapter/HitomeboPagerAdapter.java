package tv.selrerix.ad.hitomebo.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import tv.selrerix.ad.hitomebo.fragment.HitomeboreListFragment;
import tv.selrerix.ad.hitomebo.fragment.MapsFragment;

/**
 * Two pages: page 0 is the map and page 1 the list. count must not exceed 2, since any other
 * position leaves fragment null and setArguments fails.
 */
public class HitomeboPagerAdapter extends FragmentPagerAdapter {
    public int count;
    public int mMode = 0;
    public int screen_mode = 0;
    public MapsFragment mapFragment;

    public HitomeboPagerAdapter(FragmentManager fragmentManager, int mode, int count, int screen_mode) {
        super(fragmentManager);
        this.mMode = mode;
        this.count = count;
        this.screen_mode = screen_mode;
    }

    @Override
    public int getCount() {
        return this.count;
    }

    //Fragmentを渡すメソッドだが、Fragmentにパラメータを渡すこともＯＫ
    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        Fragment fragment = null;


        switch (position) {
            case 0:
                // screen_mode goes to a field, not the bundle. mapFragment only ever holds an
                // instance created here, never one the FragmentManager restores.
                mapFragment = new MapsFragment();
                mapFragment.mode = screen_mode;
                fragment = (Fragment) mapFragment;
                break;
            case 1:
                fragment = new HitomeboreListFragment();
                bundle.putInt("mode", mMode);
                break;
        }
        //Fragmentにデータを渡す場合はsetArgumentsメソッドを使う
        fragment.setArguments(bundle);

        return fragment;
    }
}
