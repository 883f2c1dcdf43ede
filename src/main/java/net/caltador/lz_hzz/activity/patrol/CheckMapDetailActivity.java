/*
 * Shows one patrol event read-only. The river, check ID and event ID come from the Intent. A
 * posted event-detail request then fills the text fields and ticks the checkboxes named in the
 * returned item list. It also loads the uploaded file names into the photo grid. The request is
 * sent only when isNetConnect(true) returns true, so without it the screen shows just the Intent
 * values. The grid's add and delete callbacks do nothing here. Tapping an image packs every photo
 * URL into JSON and opens CommonImageActivity at the tapped one.
 */
package net.caltador.lz_hzz.activity.patrol;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.adapter.TakePhotoGridAdapter;
import net.caltador.lz_hzz.databean.bean.RiverBase;
import net.caltador.lz_hzz.databean.bean.RiverFileUploadBean;
import net.caltador.lz_hzz.databean.bean.TakephotoBean;
import net.caltador.lz_hzz.databean.beanjson.PatrolEventDetailJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;
import net.caltador.lz_hzz.widget.OtherGridView;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CheckMapDetailActivity extends BaseActivity{
    @ViewInject(R.id.ll_parent_view)
    private LinearLayout ll_parent_view;
    @ViewInject(R.id.tv_river_name)
    TextView tv_river_name;
    @ViewInject(R.id.tv_num)
    TextView tv_num;
    @ViewInject(R.id.tv_event_num)
    TextView tv_event_num;
    @ViewInject(R.id.et_desc)
    EditText et_desc;
    @ViewInject(R.id.et_handleStyle)
    EditText et_handleStyle;
    @ViewInject(R.id.et_user)
    EditText et_user;
    @ViewInject(R.id.tv_time)
    TextView tv_time;
    @ViewInject(R.id.tv_tel)
    TextView tv_tel;
    @ViewInject(R.id.tv_submitter)
    TextView tv_submitter;
    @ViewInject(R.id.tv_titlebar_title)
    TextView tv_titlebar_title;

    /**
     * Filled from the "river", "checkID" and "eventID" extras in onCreate; eventID is also the
     * only parameter of the detail request.
     */
    RiverBase riverbase;
    String checkID;
    String eventID;

    //store data
    private TakePhotoGridAdapter adapter;
    /**
     * The adapter holds this same list object, so loadData must change it in place and then notify
     * the adapter rather than assign a new list.
     */
    private List<TakephotoBean> m_photoitems = new ArrayList<>();
    @ViewInject(R.id.gv_photo)
    OtherGridView gv_photo;

    /**
     * Each box matches one token of the event's item string (item0 to item41); loadData only ever
     * checks boxes, never clears them.
     */
    @ViewInject(R.id.cb_item0)
    CheckBox cb_item0;
    @ViewInject(R.id.cb_item1)
    CheckBox cb_item1;
    @ViewInject(R.id.cb_item2)
    CheckBox cb_item2;
    @ViewInject(R.id.cb_item3)
    CheckBox cb_item3;
    @ViewInject(R.id.cb_item10)
    CheckBox cb_item10;
    @ViewInject(R.id.cb_item11)
    CheckBox cb_item11;
    @ViewInject(R.id.cb_item12)
    CheckBox cb_item12;
    @ViewInject(R.id.cb_item20)
    CheckBox cb_item20;
    @ViewInject(R.id.cb_item21)
    CheckBox cb_item21;
    @ViewInject(R.id.cb_item22)
    CheckBox cb_item22;
    @ViewInject(R.id.cb_item23)
    CheckBox cb_item23;
    @ViewInject(R.id.cb_item30)
    CheckBox cb_item30;
    @ViewInject(R.id.cb_item31)
    CheckBox cb_item31;
    @ViewInject(R.id.cb_item32)
    CheckBox cb_item32;
    @ViewInject(R.id.cb_item40)
    CheckBox cb_item40;
    @ViewInject(R.id.cb_item41)
    CheckBox cb_item41;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_map_detail);
        x.view().inject(this);

        //income data
        Intent intent = getIntent();
        // The caller must supply a RiverBase under "river", since its name is read a few lines
        // below without a null check.
        riverbase = (RiverBase) intent.getSerializableExtra("river");
        checkID = intent.getStringExtra("checkID");
        eventID = intent.getStringExtra("eventID");

        //init ui
        tv_titlebar_title.setText(riverbase.getName()+"巡查记录");
        tv_river_name.setText(riverbase.getName());
        tv_num.setText(checkID);
        tv_event_num.setText(eventID);
        // This screen is view-only, so the add and delete callbacks are left empty and only image
        // taps are handled.
        adapter = new TakePhotoGridAdapter(this, m_photoitems, new TakePhotoGridAdapter.OnPhotoItemClickListener() {
            @Override
            public void onItemAddClick(int position) {

            }

            @Override
            public void onItemDeleteClick(int position) {

            }

            @Override
            public void onItemImageClick(int position) {
                doPhotoClick(position);
            }
        });
        gv_photo.setAdapter(adapter);

        if (isNetConnect(true)) {
            doRequestPatrolResult();
        }
    }

    /**
     * The position check stops taps past the end of the list; photos are gathered from the whole
     * list, not only the tapped item.
     */
    private void doPhotoClick(int position){
        if (m_photoitems != null && position < m_photoitems.size()) {
            String json = "";
            String imgs = "";
            for (TakephotoBean data : m_photoitems) {
                if ("photo".equals(data.getFlag())) {
                    // Only entries flagged "photo" are included. With a.jpg and b.jpg the loop
                    // builds ",{"url":"a.jpg"},{"url":"b.jpg"}".
                    imgs += ",{\"url\":\"" + data.getImg() + "\"}";
                }
            }
            if (imgs.length() > 0) {
                // Drops the leading comma, giving {"urls":[{"url":"a.jpg"},{"url":"b.jpg"}]} for
                // the example above.
                imgs = imgs.substring(1);
                json = "{\"urls\":[" + imgs + "]}";
                Intent intent = new Intent();
                intent.putExtra("json", json);
                // The viewer finds its starting page by matching this path against the URLs in the
                // JSON.
                intent.putExtra("curimg", m_photoitems.get(position).getImg());
                intent.setClass(CheckMapDetailActivity.this, CommonImageActivity.class);
                startActivity(intent);
            }else {
                ToastUtil.show("无照片");
            }
        }
    }

    private void doRequestPatrolResult(){
        // The progress dialog is only cancelled in onClosePress, not in onFinished.
        pd.show();
        RequestParams params = new RequestParams(InterfaceConfig.GET_EVENT_DETAIL);
        params.addBodyParameter("eventID", eventID);
        InvokeRequest<PatrolEventDetailJson> request = new InvokeRequest<>(new InvokeRequestListener<PatrolEventDetailJson>() {
            @Override
            public void onFinished(boolean result, PatrolEventDetailJson returnObject) {
                if (result) {
                    // A ret of "0" means success. Any other ret shows the server message, if there
                    // is one, and leaves the fields empty. A false result shows nothing.
                    if (returnObject.getRet().equals("0")) {
                        loadData(returnObject);
                    } else {
                        if (!StringUtils.isEmpty(returnObject.getMsg())) {
                            ToastUtil.show(returnObject.getMsg());
                        }
                    }
                }
            }

            @Override
            public void onClosePress() {
                pd.cancel();
            }
        });
        request.post(params, PatrolEventDetailJson.class);
    }
    private void loadData(PatrolEventDetailJson returnObject){
        // The submitter fills both et_user and tv_submitter; et_handleStyle is never set from the
        // response.
        et_desc.setText(returnObject.getDescription());
        et_user.setText(returnObject.getSubmitter());
        tv_time.setText(returnObject.getSubmitDate());
        tv_tel.setText(returnObject.getLink());
        tv_submitter.setText(returnObject.getSubmitter());

        String xcbw = returnObject.getItem();
        if(!StringUtils.isEmpty(xcbw)) {
            // For "item0,item12" this checks cb_item0 and cb_item12. Tokens must match exactly, so
            // unknown names or ones with spaces around them are skipped.
            String[] items = xcbw.split(",");
            for (String item : items) {
                if ("item0".equals(item)) {
                    cb_item0.setChecked(true);
                } else if ("item1".equals(item)) {
                    cb_item1.setChecked(true);
                } else if ("item2".equals(item)) {
                    cb_item2.setChecked(true);
                } else if ("item3".equals(item)) {
                    cb_item3.setChecked(true);
                } else if ("item10".equals(item)) {
                    cb_item10.setChecked(true);
                } else if ("item11".equals(item)) {
                    cb_item11.setChecked(true);
                } else if ("item12".equals(item)) {
                    cb_item12.setChecked(true);
                } else if ("item20".equals(item)) {
                    cb_item20.setChecked(true);
                } else if ("item21".equals(item)) {
                    cb_item21.setChecked(true);
                } else if ("item22".equals(item)) {
                    cb_item22.setChecked(true);
                } else if ("item23".equals(item)) {
                    cb_item23.setChecked(true);
                } else if ("item30".equals(item)) {
                    cb_item30.setChecked(true);
                } else if ("item31".equals(item)) {
                    cb_item31.setChecked(true);
                } else if ("item32".equals(item)) {
                    cb_item32.setChecked(true);
                } else if ("item40".equals(item)) {
                    cb_item40.setChecked(true);
                } else if ("item41".equals(item)) {
                    cb_item41.setChecked(true);
                }

            }
        }

        //load photo
        if (returnObject.getUploadFiles() != null && returnObject.getUploadFiles().size() >0 ) {
            // The grid is replaced only when the response lists files; with none, the list keeps
            // its current (initially empty) contents.
            m_photoitems.clear();
            for (RiverFileUploadBean data : returnObject.getUploadFiles()) {
                TakephotoBean bean = new TakephotoBean();
                // Each file name becomes a "photo" entry, the flag doPhotoClick filters on, with
                // delete flag "0".
                bean.setDelvisibleflag("0");
                bean.setImg(data.getFilename());
                bean.setFlag("photo");

                m_photoitems.add(bean);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
