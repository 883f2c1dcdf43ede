/*
 * Shows one kind of river facility in a ListView, chosen by the "type" argument. onCreateView
 * inflates the layout, injects the list view, reads "type" and "riverID" from the arguments and
 * registers with EventBus. A sticky BaseInfoEvent, even one posted before registration, then
 * reaches onEvent. initView uses it to pick the matching list from BaseInfoJson and the matching
 * adapter. Because a recreated view registers again, onDestroyView must unregister.
 */
package net.caltador.lz_hzz.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.adapter.BzAdapter;
import net.caltador.lz_hzz.adapter.DamAdapter;
import net.caltador.lz_hzz.adapter.GateAdapter;
import net.caltador.lz_hzz.adapter.IntakeAdapter;
import net.caltador.lz_hzz.adapter.ReservoirAdapter;
import net.caltador.lz_hzz.adapter.SzAdapter;
import net.caltador.lz_hzz.databean.beanjson.BaseInfoJson;
import net.caltador.lz_hzz.databean.event.BaseInfoEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BaseInfoChildFragment extends Fragment {

    /**
     * Filled by x.view().inject in onCreateView, so it is null until the view is created.
     */
    @ViewInject(R.id.listView)
    ListView listView;
    private ReservoirAdapter reservoirAdapter;
    private BzAdapter bzAdapter;
    private SzAdapter szAdapter;
    private IntakeAdapter intakeAdapter;
    private GateAdapter gateAdapter;
    private DamAdapter damAdapter;
    private String type;
    private String riverID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_info_child, container, false);
        x.view().inject(this, view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
            riverID = bundle.getString("riverID");
        }
        // Paired with unregister in onDestroyView. While registered, every posted BaseInfoEvent
        // rebuilds this list.
        EventBus.getDefault().register(this);
        return view;
    }

    private void initView(BaseInfoJson baseInfoJson) {
        // The type must come from the arguments, because switching on a null String throws
        // NullPointerException. A type that matches none of the six labels leaves the list's
        // current adapter unchanged.
        switch (type) {
            // Each case builds a new adapter over one list from the JSON with its own row layout.
            // For example, "泵站" shows getBz() with bz_item.
            case "水库":
                reservoirAdapter = new ReservoirAdapter(getContext(), R.layout.reservoir_item, baseInfoJson.getSk());
                listView.setAdapter(reservoirAdapter);
                break;
            case "泵站":
                bzAdapter = new BzAdapter(getContext(), R.layout.bz_item, baseInfoJson.getBz());
                listView.setAdapter(bzAdapter);
                break;
            case "水闸":
                szAdapter = new SzAdapter(getContext(), R.layout.sz_item, baseInfoJson.getSz());
                listView.setAdapter(szAdapter);
                break;
            case "取水口":
                intakeAdapter = new IntakeAdapter(getContext(), R.layout.intake_item, baseInfoJson.getQsk());
                listView.setAdapter(intakeAdapter);
                break;
            case "排污口":
                gateAdapter = new GateAdapter(getContext(), R.layout.gate_item, baseInfoJson.getPwk());
                listView.setAdapter(gateAdapter);
                break;
            case "饮用水水源地":
                damAdapter = new DamAdapter(getContext(), R.layout.dam_item, baseInfoJson.getYyssyd());
                listView.setAdapter(damAdapter);
                break;
        }
    }

    /**
     * Sticky delivery hands the most recently posted BaseInfoEvent to this method as soon as
     * register runs. Later posts call it again on the posting thread, and each call replaces the
     * adapter.
     */
    @Subscribe(sticky = true)
    public void onEvent(BaseInfoEvent event) {
        initView(event.getBaseInfo());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // EventBus throws if the same subscriber registers twice. Unregistering here lets the next
        // onCreateView register again.
        EventBus.getDefault().unregister(this);
    }
}
