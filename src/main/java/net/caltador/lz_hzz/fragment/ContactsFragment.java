/*
 * Shows the contacts for the user's rivers. onCreateView reads the saved river list as JSON under
 * "river_list", parses it with Gson and joins the river sids into riverIDs. It then attaches the
 * adapter to m_items and calls request. request posts riverIDs to GET_CONTACTS. On success it
 * refills m_items in place and tells the adapter to redraw, so m_items must stay the same list
 * object the adapter was built with.
 */
package net.caltador.lz_hzz.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.adapter.ContactsAdapter;
import net.caltador.lz_hzz.databean.bean.ContactsBean;
import net.caltador.lz_hzz.databean.bean.RiverBase;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.databean.beanjson.ContactsJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 通讯名录
 */
public class ContactsFragment extends Fragment {

    @ViewInject(R.id.listView)
    private ListView listView;
    private ContactsAdapter adapter;
    /**
     * The adapter holds this exact list, so updates go through clear and addAll and are never done
     * by reassigning the field.
     */
    private List<ContactsBean> m_items = new ArrayList<>();
    private String riverIDs;
    private List<RiverBase> riverList = new ArrayList<RiverBase>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        x.view().inject(this, view);

        Gson gson = new Gson();
        String riverStr = SpUtils.getInstance(getActivity()).getString("river_list", "");
        Type listType = new TypeToken<List<RiverBase>>() {
        }.getType();
        // Gson returns null for the empty default string. In that case riverIDs stays null and the
        // request sends an empty riverIDs value.
        riverList = gson.fromJson(riverStr, listType);
        if (riverList != null && riverList.size() > 0) {
            // riverIDs starts as null, so the joined string begins with "null,"; request() strips it
            riverIDs = null;
            // For sids "A" and "B" the loop gives "null,A" and then "null,A,B".
            for (int i = 0; i < riverList.size(); i++) {
                riverIDs = riverIDs + "," + riverList.get(i).getSid();
            }
        }

        adapter = new ContactsAdapter(getContext(), R.layout.contacts_list, m_items);
        listView.setAdapter(adapter);
        request();
        return view;
    }

    private void request() {
        RequestParams params = new RequestParams(InterfaceConfig.GET_CONTACTS);
        // substring(5) removes the five characters "null,", so "null,A,B" is sent as "A,B".
        params.addBodyParameter("riverIDs", riverIDs == null ? "" : riverIDs.substring(5));
        // post is given ContactsJson.class, and onFinished casts the json it receives to that
        // type.
        new InvokeRequest<>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean success, BaseJson json) {
                ContactsJson contactsJson = (ContactsJson) json;
                if (success) {
                    // A ret other than "0" only shows the server message when there is one. The
                    // list below is still replaced from the response.
                    if (!contactsJson.getRet().equals("0")) {
                        if (!StringUtils.isEmpty(contactsJson.getMsg())) {
                            ToastUtil.show(contactsJson.getMsg());
                        }
                    }
                    // Items are replaced, since a recreated view asks again with the same list.
                    // Every item then starts unselected.
                    m_items.clear();
                    m_items.addAll(contactsJson.getList());
                    for (int i = 0; i < m_items.size(); i++) {
                        m_items.get(i).setSelected(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onClosePress() {

            }
        }).post(params, ContactsJson.class);
    }
}
