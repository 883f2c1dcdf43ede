/*
 * Shows two tabs of documents. Each tab is a PolicyFragment told which category it lists through a
 * "type" argument equal to its tab title. The titles and fragments feed one pager adapter, and
 * both indicators are bound to the pager. The underline indicator's page listener moves the tab
 * strip so the two indicators stay on the same page.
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
import net.caltador.lz_hzz.fragment.PolicyFragment;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PolicyActivity extends BaseActivity {

	@ViewInject(R.id.indicator)
	TabPageIndicator indicator;
	@ViewInject(R.id.line_indicator)
	UnderlinePageIndicator line_indicator;
	@ViewInject(R.id.pager)
	ViewPager pager;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;

    private FunctionFragmentPagerAdapter adapter;
	private FragmentManager m_fm;
	private List<CharSequence> m_titles = new ArrayList<>();
	private List<Fragment> fragments = new ArrayList<>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy);
		x.view().inject(this);


        tv_titlebar_title.setText("政策法规");
		m_fm = getSupportFragmentManager();
		m_titles.add("政府发文");
		m_titles.add("河长办发文");

		// One fresh PolicyFragment per title keeps fragments and m_titles the same length and
		// order. Page i and title i passed to the adapter therefore describe the same tab.
		for(int i=0;i<m_titles.size();i++){
            Fragment fragment = new PolicyFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type",m_titles.get(i).toString());
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        adapter = new FunctionFragmentPagerAdapter(m_fm,fragments,m_titles);
        // With only two pages, a limit of 4 keeps both alive at all times.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(adapter);

        indicator.setViewPager(pager);
        line_indicator.setViewPager(pager);
        line_indicator.setFades(false);

        indicator.setOnPageChangeListener(line_indicator);

        line_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
               // Mirrors the underline indicator's selection onto the tab strip.
               indicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
	}

}
