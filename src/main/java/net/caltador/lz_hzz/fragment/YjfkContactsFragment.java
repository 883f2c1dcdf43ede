/*
 * Loads the contacts for the logged-in user and shows them in a ListView. onCreateView binds the
 * adapter to m_items and calls request once. request posts the stored "user_id" and, on success,
 * replaces m_items with the reply's list, clearing every entry's selection.
 */
package net.caltador.lz_hzz.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.adapter.YjfkContactsAdapter;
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

//预警反馈-联系人列表
public class YjfkContactsFragment extends Fragment {

    /**
     * Rows shared with the adapter; request refills this list in place, so notifying the adapter
     * is enough to show the change.
     */
    private List<ContactsBean> m_items = new ArrayList<ContactsBean>();
    private List<RiverBase> riverList = new ArrayList<RiverBase>();
    private YjfkContactsAdapter adapter;
    @ViewInject(R.id.listView)
    private ListView listView;
    private String riverIDs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mview = inflater.inflate(R.layout.fragment_yjfk_contacts, container, false);
        x.view().inject(this, mview);
        adapter = new YjfkContactsAdapter(getContext(), R.layout.contacts_list, m_items);
        listView.setAdapter(adapter);
        request();
        return mview;
    }

    private void request() {
        RequestParams params = new RequestParams(InterfaceConfig.GET_HZB_SEND_LIST);
        // An empty string is sent when no user id is stored.
        params.addBodyParameter("userid", SpUtils.getInstance(getContext()).getString("user_id", ""));

        new InvokeRequest(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean isSuccessful, BaseJson baseJson) {
                ContactsJson json = (ContactsJson) baseJson;
                // On failure nothing changes, and the current rows stay.
                if (isSuccessful) {
                    // A non-zero ret with a message is shown as a toast, yet the returned list is
                    // still shown.
                    if (!json.getRet().equals("0") && !StringUtils.isEmpty(json.getMsg())) {
                        ToastUtil.show(json.getMsg());
                    }
                    // Replaces the rows, since a recreated view asks again with the same list.
                    m_items.clear();
                    m_items.addAll(json.getList());
                    // Each loaded contact starts unselected, whatever the server sent.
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
