/*
 * Shows one river under a title bar holding its name, with two swipeable tabs for basic
 * information and lower-level waters. The river bean arrives under the key "river", from the saved
 * state after recreation or from the launching Intent otherwise, and is read before
 * super.onCreate. initTitle fills the title and fragment lists that the pager adapter reads, and
 * both tabs receive the same bundle. The tab indicator and the underline indicator pass page
 * changes to each other so they stay on the same page.
 */
package net.caltador.lz_hzz.activity.info_check;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import net.caltador.lz_hzz.databean.bean.AllRiverBean;
import net.caltador.lz_hzz.fragment.MyRiverFragment;
import net.caltador.lz_hzz.fragment.XjhhFragment;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyRiverActivity extends BaseActivity {
    @ViewInject(R.id.bt_titlebar_right2)
    private LinearLayout bt_titlebar_right2;
    @ViewInject(R.id.img_titlebar_right)
    private ImageView img_titlebar_right;
    @ViewInject(R.id.pager)
    ViewPager pager;// 页卡内容
    @ViewInject(R.id.indicator)
    TabPageIndicator indicator;
    @ViewInject(R.id.line_indicator)
    UnderlinePageIndicator line_indicator;
    private FragmentManager m_fm;

    /**
     * Titles and fragments are parallel lists: m_titles.get(i) labels fragments.get(i), so both
     * must grow together, as initTitle does.
     */
    private List<CharSequence> m_titles = new ArrayList<CharSequence>();
    private List<Fragment> fragments = new ArrayList<Fragment>();// Tab页面列表
    private FunctionFragmentPagerAdapter adapter;

    private AllRiverBean riverbase;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state takes priority over the Intent; when there is none, getExtras() is
        // dereferenced directly, so the launching Intent must carry a Bundle.
        if(savedInstanceState!=null){
            if(savedInstanceState.containsKey("river")){
                riverbase=(AllRiverBean)savedInstanceState.getSerializable("river");
            }
        }else{
            if (getIntent().getExtras().containsKey("river")) {
                riverbase = (AllRiverBean) getIntent().getSerializableExtra("river");
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_river);
        x.view().inject(this);
        // Relies on a river having been delivered under "river" by one of the two paths above.
        tv_titlebar_title.setText(riverbase.getName());
        // Fills the lists handed to the adapter on the next lines, so both tabs exist before the
        // pager is attached.
        initTitle();
        m_fm = getSupportFragmentManager();
        adapter = new FunctionFragmentPagerAdapter(m_fm, fragments, m_titles);
        // Keeps one page on each side alive; with only two tabs, both fragments stay created while
        // swiping.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(adapter);

        indicator.setViewPager(pager);
        line_indicator.setViewPager(pager);
        line_indicator.setFades(false);
        // The two indicators forward page changes to each other so the tab highlight and the
        // underline always point at the same page.
        indicator.setOnPageChangeListener(line_indicator);
        line_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Moves the tab highlight to the page the underline reports as selected.
                indicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    /**
     * Passes this river under the same "river" key that RiverOtherActivity reads in onCreate.
     */
    private void JumpToRiverOther() {
        Intent intent=new Intent(this,RiverOtherActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("river",riverbase);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written only when a river was loaded; onCreate reads it back ahead of the Intent on
        // recreation.
        super.onSaveInstanceState(outState);
        if(riverbase!=null)
            outState.putSerializable("river",riverbase);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("river")) {
            riverbase=(AllRiverBean)savedInstanceState.getSerializable("river");
        }
    }

    private void initTitle() {
        // One bundle, keyed "riverbase" rather than "river", is shared by both fragments.
        Bundle bundle=new Bundle();
        bundle.putSerializable("riverbase",riverbase);
        Fragment myriver=MyRiverFragment.newInstance(bundle);
        Fragment xjhhriver=XjhhFragment.newInstance(bundle);
        // Each title is added just before its fragment, keeping the two lists aligned by index.
        m_titles.add("基础信息");
        fragments.add(myriver);
        m_titles.add("下级水域");
        fragments.add(xjhhriver);


    }

}
