/*
 * Builds a three-tab screen of message fragments and a title-bar button that opens ReplyActivity.
 * Each tab title is also passed to its fragment as the "type" argument. One pager adapter serves
 * the fragments, and two indicators track the pager; the underline indicator pushes selection
 * changes back to the tab strip. The button first checks the stored contact selection and then
 * either moves the user to the contacts tab or opens the reply screen.
 */
package net.caltador.lz_hzz.activity.work;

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
import net.caltador.lz_hzz.fragment.ContactsFragment;
import net.caltador.lz_hzz.fragment.RecviceMsgFragment;
import net.caltador.lz_hzz.fragment.SendMsgFragment;
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MsgActivity extends BaseActivity {

    @ViewInject(R.id.indicator)
    private TabPageIndicator indicator;
    @ViewInject(R.id.line_indicator)
    private UnderlinePageIndicator line_indicator;
    @ViewInject(R.id.pager)
    private ViewPager pager;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.bt_titlebar_right2)
    private LinearLayout bt_titlebar_right2;

    private FunctionFragmentPagerAdapter adapter;
    private FragmentManager m_fm;
    /**
     * m_titles and fragments are parallel lists: entry i of each describes the same page, and the
     * adapter receives both.
     */
    private List<CharSequence> m_titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        x.view().inject(this);

        tv_titlebar_title.setText("指令传达");
        bt_titlebar_right2.setVisibility(View.VISIBLE);
        bt_titlebar_right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToReply();
            }
        });
        m_fm = getSupportFragmentManager();
        m_titles.add("已接收");
        m_titles.add("已发送");
        m_titles.add("通讯录");

        List<Fragment> list = new ArrayList<>();
        list.add(new RecviceMsgFragment());
        list.add(new SendMsgFragment());
        list.add(new ContactsFragment());

        // The loop runs over the titles, so list must hold at least as many fragments as there are
        // titles. Each fragment learns which tab it sits on through the "type" string.
        for(int i=0;i<m_titles.size();i++){
            Fragment fragment = list.get(i);
            Bundle bundle = new Bundle();
            bundle.putString("type",m_titles.get(i).toString());
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        adapter = new FunctionFragmentPagerAdapter(m_fm,fragments,m_titles);
        // A limit of 4 exceeds the three pages, so no page is torn down while swiping and each
        // fragment keeps its views.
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
                // Keeps the tab strip's highlighted tab on the same page that the underline
                // indicator reports.
                indicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    //跳转到发送回复页面
    private void jumpToReply(){
        String names = SpUtils.getInstance(this).getString("send_names_and_ids","");
        // The stored selection is JSON text that ReplyActivity parses as a contact list. Two
        // characters or fewer, such as "" or "[]", therefore counts as nobody chosen.
        if (names.length()<=2){
            // Index 2 is the contacts tab, the third title added in onCreate.
            indicator.setCurrentItem(2);
            indicator.notifyDataSetChanged();
            ToastUtil.show("请选择要发送的联系人");
        }else{
            Intent intent = new Intent(this,ReplyActivity.class);
            Bundle bundle = new Bundle();
            // Empty sendid and sendname tell ReplyActivity to address every contact in the stored
            // selection.
            bundle.putString("sendid","");
            bundle.putString("sendname","");
            bundle.putString("type","指令传达");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
