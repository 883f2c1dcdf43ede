/*
 * Hosts two tabbed fragments, a message list and a contacts list, in a ViewPager, together with a
 * title-bar button that opens the send screen. Each fragment receives its tab title as its "type"
 * argument. The tab indicator forwards page changes to the underline indicator, and that
 * indicator's listener pushes the selected page back to the tabs, so both stay in step. Sending
 * depends on the contacts selection stored in SpUtils under "send_hzb_names_and_ids", which
 * YjfkSendActivity reads.
 */
package net.caltador.lz_hzz.activity.info_check;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import net.caltador.lz_hzz.fragment.YjfkContactsFragment;
import net.caltador.lz_hzz.fragment.YjfkMsgFragment;
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 河长指令
 */
public class YjfkActivity extends BaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.bt_titlebar_right2)
    private LinearLayout bt_titlebar_right2;

    @ViewInject(R.id.indicator)
    private TabPageIndicator indicator;
    @ViewInject(R.id.line_indicator)
    private UnderlinePageIndicator line_indicator;
    @ViewInject(R.id.pager)
    private ViewPager pager;
    private FunctionFragmentPagerAdapter adapter;
    private FragmentManager m_fm;

    private List<CharSequence> m_titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjfk);
        x.view().inject(this);
        tv_titlebar_title.setText("河长指令");
        bt_titlebar_right2.setVisibility(View.VISIBLE);
        bt_titlebar_right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToReply();
            }
        });
        m_fm = getSupportFragmentManager();
        m_titles.add("指令信息");
        m_titles.add("通讯录");

        // Fragments are paired with m_titles by index, so this order must match the title order.
        // The loop runs over the title count, so any extra fragment would be ignored.
        List<Fragment> temp = new ArrayList<>();
        temp.add(new YjfkMsgFragment());
        temp.add(new YjfkContactsFragment());

        for (int i = 0; i < m_titles.size(); i++) {
            Fragment frag = temp.get(i);
            Bundle bundle = new Bundle();
            bundle.putString("type", m_titles.get(i).toString());
            frag.setArguments(bundle);
            fragments.add(frag);
        }
        adapter = new FunctionFragmentPagerAdapter(m_fm, fragments, m_titles);
        // A limit of 4 exceeds the two pages, so both fragments stay alive while swiping.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        line_indicator.setViewPager(pager);
        line_indicator.setFades(false);
        // The tab indicator is the pager's listener and relays events to line_indicator;
        // line_indicator's own listener then syncs the selected tab.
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


    private void jumpToReply() {
        // The stored value is a JSON list of contacts. An empty string or an empty array "[]" has
        // length of at most 2, so either counts as no recipients chosen.
        if (SpUtils.getInstance(YjfkActivity.this).getString("send_hzb_names_and_ids", "").length() <=
                2) {
            indicator.setCurrentItem(2);
            indicator.notifyDataSetChanged();
            ToastUtil.show("请选择发送对象");
        } else {
            Intent intent = new Intent(YjfkActivity.this, YjfkSendActivity.class);
            Bundle mBundle = new Bundle();
            // Empty sendid and sendname tell YjfkSendActivity to build its recipients from the
            // stored contacts list.
            mBundle.putString("sendid", "");
            mBundle.putString("sendname", "");
            mBundle.putString("type", "河长指令");
            intent.putExtras(mBundle);
            startActivity(intent);
        }
    }

}
