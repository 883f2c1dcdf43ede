/*
 * Builds a five-tab pager of YHYDFragment pages for the river passed in the Intent, one tab per
 * category title. onCreate reads the RiverBase and creates one fragment per title, giving it the
 * title and the river's sid as arguments. It hands the fragments and titles to
 * FunctionFragmentPagerAdapter, then ties the tab indicator and the underline indicator to the
 * pager.
 */
package net.caltador.lz_hzz.activity.work;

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
import net.caltador.lz_hzz.databean.bean.RiverBase;
import net.caltador.lz_hzz.fragment.YHYDFragment;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//一河一档
public class YHYDActivity extends BaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;

    @ViewInject(R.id.line_indicator)
    UnderlinePageIndicator line_indicator;
    @ViewInject(R.id.indicator)
    TabPageIndicator indicator;
    @ViewInject(R.id.pager)
    ViewPager pager;
    private FunctionFragmentPagerAdapter adapter;
    private RiverBase riverbase;
    private FragmentManager m_fm;
    /**
     * fragments and m_titles are parallel lists: index i of one is the page for index i of the
     * other.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<CharSequence> m_titles = new ArrayList<CharSequence>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("river")) {
            riverbase = (RiverBase) getIntent().getSerializableExtra("river");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yhyd);
        x.view().inject(this);

        tv_titlebar_title.setText("一河一档--" + riverbase.getName());
        m_fm = getSupportFragmentManager();

        //设置列表类型
        m_titles.add("会议类");
        m_titles.add("通知公告类");
        m_titles.add("规划项目类");
        m_titles.add("执法管理类");
        m_titles.add("其他类");

        // The tab title text is also the "type" argument each fragment receives, so renaming a
        // title changes what that page is given.
        for (int i = 0; i < m_titles.size(); i++) {
            YHYDFragment fragment = new YHYDFragment();
            Bundle args = new Bundle();
            args.putString("type", m_titles.get(i).toString());
            args.putString("riverID", riverbase.getSid());
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        adapter = new FunctionFragmentPagerAdapter(m_fm, fragments, m_titles);
        // A limit of 4 keeps every page up to four away from the current one, which with five
        // pages is all of them, so no page is dropped and rebuilt on a swipe.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(adapter);

        indicator.setViewPager(pager);

        line_indicator.setViewPager(pager);
        line_indicator.setFades(false);

        // Tab clicks reach the underline through this listener, and the underline's onPageSelected
        // below moves the tab highlight, so both indicators show the same page.
        indicator.setOnPageChangeListener(line_indicator);
        line_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
