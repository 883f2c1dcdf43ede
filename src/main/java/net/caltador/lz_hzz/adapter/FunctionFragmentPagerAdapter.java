/*
 * Backs a FragmentPagerAdapter with a fixed list of fragments and a matching list of page titles.
 * Position indexes both lists, so titles needs at least as many entries as items.
 */
package net.caltador.lz_hzz.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FunctionFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * These empty lists are replaced by the constructor arguments, which are stored as given.
     */
    private List<Fragment> m_items = new ArrayList<>();
    private List<CharSequence> m_titles = new ArrayList<>();
    private FragmentManager m_fm;

    public FunctionFragmentPagerAdapter(FragmentManager fm, List<Fragment> items, List<CharSequence> titles) {
        super(fm);
        m_fm = fm;
        m_items = items;
        m_titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return m_items.get(position);
    }

    @Override
    public int getCount() {
        return m_items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return m_titles.get(position);
    }

}
