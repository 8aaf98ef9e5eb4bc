/*
 * Builds the pages of a FragmentPagerAdapter: position 0 is a map fragment set to map_mode, and
 * position 1 is a list fragment given mMode in its arguments under the key "mode". The page count
 * comes from the constructor, and getItem builds a fragment only for these two positions.
 */
package tv.selrerix.ad.hitomebo.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import tv.selrerix.ad.hitomebo.fragment.HitomeboreListFragment;
import tv.selrerix.ad.hitomebo.fragment.MapsFragment;

public class HitomeboPagerAdapter extends FragmentPagerAdapter {
    public int count;
    public int mMode = 0;
    public int map_mode = MapsFragment.MODE_WORLD;
    /**
     * The last map fragment that getItem created, so callers can reach the map page.
     */
    public MapsFragment mapFragment;

    public HitomeboPagerAdapter(FragmentManager fragmentManager, int mode, int count, int map_mode) {
        super(fragmentManager);
        this.mMode = mode;
        this.count = count;
        this.map_mode = map_mode;
    }

    @Override
    public int getCount() {
        return this.count;
    }

    //Fragmentを渡すメソッドだが、Fragmentにパラメータを渡すこともＯＫ
    @Override
    public Fragment getItem(int position) {
        // Every page gets a bundle, including the map page, whose bundle stays empty.
        Bundle bundle = new Bundle();
        Fragment fragment = null;


        switch (position) {
            case 0:
                // map_mode goes to a field, not the bundle. mapFragment only ever holds an
                // instance created here, never one the FragmentManager restores.
                mapFragment = new MapsFragment();
                mapFragment.mode = map_mode;
                fragment = mapFragment;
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
