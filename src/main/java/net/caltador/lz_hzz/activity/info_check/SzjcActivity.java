/*
 * Shows water-quality monitoring as two swipeable tabs. Each tab is an SzjcFragment that receives
 * its tab title as a "type" argument. A tab indicator and an underline indicator are attached to
 * the same ViewPager and kept in step through their page-change listeners.
 */
package net.caltador.lz_hzz.activity.info_check;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.adapter.FunctionFragmentPagerAdapter;
import net.caltador.lz_hzz.fragment.SzjcFragment;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SzjcActivity extends BaseActivity {
    @ViewInject(R.id.pager)
    ViewPager pager;
    @ViewInject(R.id.indicator)
    TabPageIndicator indicator;
    @ViewInject(R.id.line_indicator)
    UnderlinePageIndicator line_indicator;

    /**
     * 滑动表头的适配器
     */
    private FunctionFragmentPagerAdapter adapter;
    private FragmentManager m_fm;
    /**
     * Titles and fragments are index-aligned: the fragment at position i was built for title i,
     * and the adapter receives both lists.
     */
    private List<CharSequence> m_titles=new ArrayList<CharSequence>();
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_szjc);
        x.view().inject(this);
        tv_titlebar_title.setText("水质监测");
        m_fm = getSupportFragmentManager();
        m_titles.add("断面水质");
        m_titles.add("水源地水质");
        for (int i = 0; i < m_titles.size(); i++) {
            Fragment mFragment = new SzjcFragment();
            Bundle args = new Bundle();
            // Each fragment receives its own title text as "type", so the first gets 断面水质 and the
            // second gets 水源地水质.
            args.putString("type", m_titles.get(i).toString());
            mFragment.setArguments(args);
            fragments.add(mFragment);
        }

        adapter = new FunctionFragmentPagerAdapter(m_fm, fragments, m_titles);
        // A limit of 4 is above the two pages, so neither fragment is torn down when swiping
        // between them.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        line_indicator.setViewPager(pager);
        line_indicator.setFades(false);
        // Page events reaching the tab indicator are forwarded to the underline. The underline's
        // own listener below moves the tab selection when a page is selected, which keeps both
        // indicators on the same page.
        indicator.setOnPageChangeListener(line_indicator);
        line_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                indicator.setCurrentItem(index);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
