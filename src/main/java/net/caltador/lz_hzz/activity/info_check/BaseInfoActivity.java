/*
 * Shows one river's details on three swipeable pages: a JcxxFragment page and two
 * BaseInfoChildFragment pages told apart by their tab title. The river comes from saved state or a
 * serializable intent extra. It names the title bar and supplies the id for a single request. The
 * response is posted as two sticky EventBus events, JcxxEvent for the first page and BaseInfoEvent
 * for the others, so fragments created before or after the answer still receive it. The sticky
 * events are cleared on entry and on destroy so data from an earlier river is not picked up.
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

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.adapter.FunctionFragmentPagerAdapter;
import net.caltador.lz_hzz.databean.bean.AllRiverBean;
import net.caltador.lz_hzz.databean.bean.BzBean;
import net.caltador.lz_hzz.databean.bean.JcxxBean;
import net.caltador.lz_hzz.databean.bean.SzBean;
import net.caltador.lz_hzz.databean.beanjson.BaseInfoJson;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.databean.event.BaseInfoEvent;
import net.caltador.lz_hzz.databean.event.JcxxEvent;
import net.caltador.lz_hzz.fragment.BaseInfoChildFragment;
import net.caltador.lz_hzz.fragment.JcxxFragment;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BaseInfoActivity extends BaseActivity {
    @ViewInject(R.id.indicator)
    TabPageIndicator indicator;

    @ViewInject(R.id.pager)
    ViewPager pager;

    @ViewInject(R.id.line_indicator)
    UnderlinePageIndicator line_indicator;

    private FunctionFragmentPagerAdapter adapter;
    private FragmentManager m_fm;
    private List<CharSequence> m_titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    @ViewInject(R.id.tv_titlebar_title)
    TextView tv_titlebar_title;

    private JcxxBean jcxxBean;
    private List<BzBean> bzBeanList;
    private List<SzBean> szBeanList;
    /**
     * The river being shown. It is restored before the layout is set and must be non-null, since
     * the title and the request URL both read it.
     */
    private AllRiverBean riverbase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state takes priority over the intent, so a recreated activity keeps the river it
        // was showing. On first launch the intent must carry extras including "river".
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("river")) {
                riverbase = (AllRiverBean) savedInstanceState.getSerializable("river");
            }
        }else if(getIntent().getExtras().containsKey("river")){
            riverbase = (AllRiverBean) getIntent().getSerializableExtra("river");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_info);
        x.view().inject(this);
        tv_titlebar_title.setText(riverbase.getName());
        // Sticky events left by an earlier screen are removed before the request, so the new
        // fragments don't render stale data first.
        EventBus.getDefault().removeStickyEvent(JcxxEvent.class);
        EventBus.getDefault().removeStickyEvent(BaseInfoEvent.class);
        request();
        m_fm = getSupportFragmentManager();
        m_titles.add("基础信息");
        m_titles.add("水闸");
        m_titles.add("泵站");
        // Index 0 becomes JcxxFragment, and the others get BaseInfoChildFragment with their tab
        // title as the "type" argument. Renaming a title therefore changes what that child
        // receives.
        for (int i = 0; i < m_titles.size(); i++) {
            Fragment fragment = new Fragment();
            if (i == 0) {
                fragment = new JcxxFragment();
            } else {
                fragment = new BaseInfoChildFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", m_titles.get(i).toString());
                fragment.setArguments(bundle);
            }
            fragments.add(fragment);
        }
        adapter = new FunctionFragmentPagerAdapter(m_fm, fragments, m_titles);
        // A limit of 2 keeps both neighbours of any page alive, so with three pages none is
        // destroyed while swiping.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        line_indicator.setViewPager(pager);
        line_indicator.setFades(false);
        // The two indicators are chained both ways: tab changes reach the underline through this
        // listener, and the underline's listener moves the tab on page selection.
        indicator.setOnPageChangeListener(line_indicator);
        line_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void request() {
        pd.show();
        // The river's sid travels in the query string even though the call is a POST.
        RequestParams params = new RequestParams(InterfaceConfig.GET_RIVER_SSYS + "?riverID=" + riverbase.getSid());
        new InvokeRequest<>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean sucess, BaseJson json) {
                BaseInfoJson result = (BaseInfoJson) json;
                if (sucess) {
                    if (!result.getRet().equals("0")) {
                        if (!StringUtils.isEmpty(result.getMsg()))
                            ToastUtil.show(result.getMsg());
                    }
                    // Both events are posted even when ret isn't "0", after any toast, so the
                    // fragments still get whatever info came back.
                    EventBus.getDefault().postSticky(new JcxxEvent(result.getInfo()));
                    EventBus.getDefault().postSticky(new BaseInfoEvent(result));
                }
            }

            @Override
            public void onClosePress() {
                // Cancels the progress dialog shown at the start of request.
                pd.cancel();
            }
        }).post(params, BaseInfoJson.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the stickies here keeps a later screen for another river from receiving this
        // river's data.
        EventBus.getDefault().removeStickyEvent(JcxxEvent.class);
        EventBus.getDefault().removeStickyEvent(BaseInfoEvent.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The river is saved so that onCreate can rebuild the screen from the bundle after
        // recreation.
        if (riverbase != null)
            outState.putSerializable("river", riverbase);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("river")) {
                riverbase = (AllRiverBean) savedInstanceState.getSerializable("river");
            }
        }
    }
}
