/*
 * Fragment that shows basic-info rows. onCreateView inflates the layout, injects listView with
 * xUtils and registers on EventBus. Each JcxxEvent then replaces the list's adapter with a new one
 * built from the event's list. onDestroy unregisters the fragment, so later events stop reaching
 * it.
 */
package net.caltador.lz_hzz.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.adapter.JcxxAdapter;
import net.caltador.lz_hzz.databean.event.JcxxEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 基础信息页：字段名/字段值列表。数据由 BaseInfoActivity 的请求通过 JcxxEvent 送来。
 */
public class JcxxFragment extends Fragment {

    @ViewInject(R.id.listView)
    ListView listView;
    private JcxxAdapter jcxxAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jcxx, container, false);
        // Injection must come before registration. A sticky event can be delivered during
        // register, and onEvent uses listView.
        x.view().inject(this, view);
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * 在发送线程执行，事件须在主线程发送。sticky：若事件以 postSticky 发出，注册时也能收到先到的数据。
     */
    @Subscribe(sticky = true)
    public void onEvent(JcxxEvent event) {
        // Each event builds a fresh adapter instead of updating the old one, so the previous rows
        // are replaced entirely.
        jcxxAdapter = new JcxxAdapter(getContext(), R.layout.jcxx_item, event.getJcxxBeanList());
        listView.setAdapter(jcxxAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
