/*
 * Collects a handler's name, contact, unit and opinion for one event, plus up to nine photos, and
 * submits them in two stages. A submit tap posts SUBMIT_FLAG to the handler. doReport then
 * validates the form and either uploads the photos as a multipart request and passes the returned
 * file list to sendPost, or calls sendPost directly with an empty list. A successful sendPost
 * posts SUBMIT_OK, and doSendOK returns RESULT_OK and closes this screen and the activity listed
 * before it. bsubmitFlag is shared by all these steps and blocks a second submission until
 * validation fails, the upload returns a non-zero ret, or the sendPost request reports
 * onClosePress.
 */
package net.caltador.lz_hzz.activity.work;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.patrol.CommonImageActivity;
import net.caltador.lz_hzz.activity.patrol.TakePhotoBaseActivity;
import net.caltador.lz_hzz.adapter.TakePhotoGridAdapter;
import net.caltador.lz_hzz.core.MyApplication;
import net.caltador.lz_hzz.databean.bean.RiverFileUploadBean;
import net.caltador.lz_hzz.databean.bean.TakephotoBean;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.databean.beanjson.RiverFileUploadJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.FileSizeUtil;
import net.caltador.lz_hzz.utils.LogFileUtil;
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;
import net.caltador.lz_hzz.widget.OtherGridView;
import net.caltador.lz_hzz.widget.PickImage_PopupWindow;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class EventDetailDealActivity extends TakePhotoBaseActivity {
    @ViewInject(R.id.et_handler)
    EditText et_handler;
    @ViewInject(R.id.et_handlerContact)
    EditText et_handlerContact;
    @ViewInject(R.id.et_handlerOrg)
    EditText et_handlerOrg;
    @ViewInject(R.id.et_handleContent)
    EditText et_handleContent;
    /**
     * eventID is sent as EventID by sendPost and survives recreation through the instance-state
     * bundle; checkID is only saved and restored in this class.
     */
    String checkID;
    String eventID;
    @ViewInject(R.id.gv_photo)//拍照上传
            OtherGridView gv_photo;
    private PickImage_PopupWindow pickImage_popupWindow;
    @ViewInject(R.id.rl_search)
    RelativeLayout rl_search;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    private TakePhotoGridAdapter adapter;
    /**
     * Message codes for handler: SUBMIT_FLAG runs doReport and SUBMIT_OK runs doSendOK, both on
     * the handler's thread.
     */
    private final int SUBMIT_FLAG = 0x10;
    private final int SUBMIT_OK = 0x11;
    /**
     * Set before the first submit message is posted and cleared on each failure path, so a tap
     * while a submission is in progress only shows a toast.
     */
    protected boolean bsubmitFlag = false;// 上报标志
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUBMIT_FLAG:
                    doReport();
                    break;
                case SUBMIT_OK:
                    doSendOK();
                    break;
            }
        }
    };
    /**
     * Grid items: photos first, then the "cross" add tile created in onCreate, which addPhoto
     * keeps last by inserting before it, so the photo count is size() - 1.
     */
    private List<TakephotoBean> m_photoitems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // eventID is read before super.onCreate, preferring the saved bundle over the launching
        // intent so a recreated screen keeps its event.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("eventID")) {
                eventID = savedInstanceState.getString("eventID");
            }
        } else {
            if (getIntent().getExtras().containsKey("eventID")) {
                eventID = getIntent().getStringExtra("eventID");
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail_deal);
        x.view().inject(this);

        tv_titlebar_title.setText("问题处理");
        et_handler.setText(SpUtils.getInstance(this).getString("user_name", ""));
        et_handlerContact.setText(SpUtils.getInstance(this).getString("phone", ""));
        rl_search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Two guards: isFastDoubleClick drops rapid repeat taps, and bsubmitFlag rejects
                // taps while an earlier submission is still running.
                if (!isFastDoubleClick()) {
                    if (!bsubmitFlag) {
                        bsubmitFlag = true;
                        handler.sendEmptyMessage(SUBMIT_FLAG);
                    } else {
                        ToastUtil.show("不能重复提交");
                    }

                }
            }
        });

        // The add tile has flag "cross" and delvisibleflag "0", unlike photos ("photo", "1");
        // doPhotoClick and doPhotoUpload pick photos by the "photo" flag.
        TakephotoBean takephotoBean = new TakephotoBean();
        takephotoBean.setFlag("cross");
        takephotoBean.setDelvisibleflag("0");
        m_photoitems.add(takephotoBean);
        adapter = new TakePhotoGridAdapter(this, m_photoitems, new TakePhotoGridAdapter.OnPhotoItemClickListener() {
            @Override
            public void onItemAddClick(int position) {
                doAddPhotoClick(position);
            }

            @Override
            public void onItemDeleteClick(int position) {
                doDeletePhotoClick(position);
            }

            @Override
            public void onItemImageClick(int position) {
                doPhotoClick(position);
            }
        });
        gv_photo.setAdapter(adapter);
    }

    private void doAddPhotoClick(int position) {
        // checkPhotoNum decides whether the picker popup opens at all.
        if (checkPhotoNum()) {
            pickImage_popupWindow = new PickImage_PopupWindow(this, photohandler, PICK_IMAGE_DIALOG_FLAG, CLOSE_POPUPWINDOW);
            pickImage_popupWindow.showAtLocation(gv_photo, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            pickImage_popupWindow.setOutsideTouchable(true);
            hiddenVirtualKey();
        }
    }

    private void doPhotoClick(int position) {
        // position < size() - 1 leaves out the add tile, so only photo taps open the viewer.
        if (m_photoitems != null && position < m_photoitems.size() - 1) {
            String commonjson = "";
            for (TakephotoBean photoItem : m_photoitems) {
                if ("photo".equals(photoItem.getFlag())) {
                    commonjson += ",{\"url\":\"" + photoItem.getImg() + "\"}";
                }
            }
            // Each photo adds a leading comma, and substring(1) drops the first one; photos a and
            // b give {"urls":[{"url":"a"},{"url":"b"}]}, and no photos give "" and the "no photo"
            // toast.
            commonjson = commonjson.length() > 0 ? "{\"urls\":[" + (commonjson.substring(1)) + "]}" : "";
            if (commonjson.length() > 0) {
                Intent intent = new Intent();
                intent.putExtra("json", commonjson);
                // curimg tells the viewer which image in the list to open first.
                intent.putExtra("curimg", m_photoitems.get(position).getImg());
                intent.setClass(this, CommonImageActivity.class);
                startActivity(intent);
            } else {
                ToastUtil.show("无照片");
            }
        }
    }

    private void doDeletePhotoClick(int position) {
        if (m_photoitems != null && position < m_photoitems.size()) {
            String path = m_photoitems.get(position).getImg();
            String pathSrc = m_photoitems.get(position).getImgsrc();
            String pathThumb = m_photoitems.get(position).getImgthumb();
            // The item is removed from the list, then its three files (image, source, thumbnail)
            // are deleted from disk.
            m_photoitems.remove(position);
            LogFileUtil.delFile(path);
            LogFileUtil.delFile(pathSrc);
            LogFileUtil.delFile(pathThumb);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean checkPhotoNum() {
        boolean flag = true;
        // The count includes the add tile, so size 10 means nine photos; with eight photos (size
        // 9) one more can still be added.
        if (m_photoitems.size() > 9) {
            flag = false;
            ToastUtil.show("最多9张照片");
        }
        return flag;
    }

    private void doSendOK() {
        this.setResult(RESULT_OK);
        // Closes the activity second from the end of MyApplication.activities, then this one.
        MyApplication.activities.get(MyApplication.activities.size() - 2).finish();
        finish();
    }

    private void doReport() {
        if (!checkInfo()) {
            // Clearing the flag lets the user correct the form and submit again.
            bsubmitFlag = false;
            return;
        }
        // More than one item means at least one photo besides the add tile; otherwise the event is
        // sent with filelist "[]".
        if (m_photoitems.size() > 1) {
            doPhotoUpload();
        } else {
            sendPost(null);
        }
    }

    private boolean checkInfo() {
        // Fields are checked in screen order and only the first empty one (after trimming) is
        // reported.
        if (StringUtils.isEmpty(et_handler.getText().toString().trim())) {
            et_handler.setFocusable(true);
            ToastUtil.show("请输入处理人员");
            return false;
        }
        if (StringUtils.isEmpty(et_handlerContact.getText().toString().trim())) {
            et_handlerContact.setFocusable(true);
            ToastUtil.show("请输入处理人员联系方式");
            return false;
        }
        if (StringUtils.isEmpty(et_handlerOrg.getText().toString().trim())) {
            et_handlerOrg.setFocusable(true);
            ToastUtil.show("请输入单位");
            return false;
        }
        if (StringUtils.isEmpty(et_handleContent.getText().toString().trim())) {
            et_handleContent.setFocusable(true);
            ToastUtil.show("请输入处理意见");
            return false;
        }

        return true;
    }

    protected void addPhoto() {
        TakephotoBean photoItem = new TakephotoBean();
        photoItem.setFlag("photo");
        photoItem.setDelvisibleflag("1");
        // img, imgsrc and imgthumb come from photoUri_, photoUri and photoUri_thumb; the two sizes
        // are in KB.
        photoItem.setImg(photoUri_.getPath());
        photoItem.setImgsrc(photoUri.getPath());
        photoItem.setImgthumb(photoUri_thumb.getPath());
        photoItem.setImgsize(String.valueOf(FileSizeUtil.getFileOrFilesSize(photoUri_.getPath(), FileSizeUtil.SIZETYPE_KB)));
        photoItem.setImgsrcsize(String.valueOf(FileSizeUtil.getFileOrFilesSize(photoUri.getPath(), FileSizeUtil.SIZETYPE_KB)));
        // Inserting at size() - 1 keeps the add tile last: with [cross], the new photo goes to
        // index 0, giving [photo, cross].
        m_photoitems.add(m_photoitems.size() - 1, photoItem);
        adapter.notifyDataSetChanged();
    }

    protected void closePopWindow() {
        pickImage_popupWindow = null;
        System.gc();
    }

    private void doPhotoUpload(){
        pd.show();
        RequestParams params = new RequestParams(InterfaceConfig.RIVER_FILE_UPLOAD_URL);
        params.setMultipart(true);
        int index = 0;
        // Photos are numbered from 1, so three photos are sent as file1, file2 and file3, and
        // picNumber is 3.
        for (TakephotoBean item : m_photoitems) {
            if ("photo".equals(item.getFlag())) {  //只上传拍摄的照片
                index += 1;
                params.addBodyParameter("file" + String.valueOf(index), new File(item.getImg()), "image/jpeg", new File(item.getImg()).getName());
            }
        }
        params.addQueryStringParameter("picNumber", String.valueOf(index));
        params.addQueryStringParameter("path", "deal");
        // Connect timeout grows with photo count: 1–3 photos get 30 s, 4–6 get 60 s, 7–9 get 90 s,
        // anything else 180 s; five photos give 60000 ms.
        if (index < 4) {
            params.setConnectTimeout(30000); // 连接超时
        } else if (index > 3 && index < 7) {
            params.setConnectTimeout(60000); // 连接超时
        } else if (index > 6 && index < 10) {
            params.setConnectTimeout(90000); // 连接超时
        } else {
            params.setConnectTimeout(180000); // 连接超时
        }

        new InvokeRequest<>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean flag, BaseJson obj) {
                RiverFileUploadJson riverFileUploadJson = (RiverFileUploadJson) obj;
                // ret "0" means the upload worked, and the server's file list goes straight into
                // the event post.
                if (riverFileUploadJson.getRet().equals("0")) {
                    sendPost(riverFileUploadJson.getFilelist());
                } else {
                    // On upload failure the flag is cleared so the user can resubmit; the server
                    // message is shown when present.
                    bsubmitFlag = false;
                    if (!StringUtils.isEmpty(riverFileUploadJson.getMsg())) {
                        ToastUtil.show(riverFileUploadJson.getMsg());
                    } else {
                        ToastUtil.show("发送错误，上报失败");
                    }
                }
            }

            @Override
            public void onClosePress() {
                pd.cancel();
            }
        }).post(params, RiverFileUploadJson.class);
    }

    private void sendPost(List<RiverFileUploadBean> list) {
        pd.show();
        // Without uploaded files filelist is the empty JSON array; otherwise Gson serializes the
        // upload results as a JSON array.
        String filelist = "[]";
        if (list != null) {
            Gson gson = new Gson();
            filelist = gson.toJson(list);
        }
        RequestParams params = new RequestParams(InterfaceConfig.DEAL_EVENT);
        params.addBodyParameter("userid", SpUtils.getInstance(this).getString("user_id", ""));
        params.addBodyParameter("EventID", eventID);
        params.addBodyParameter("handler", et_handler.getText().toString().trim());
        params.addBodyParameter("handlerContact", et_handlerContact.getText().toString().trim());
        params.addBodyParameter("handlerOrg", et_handlerOrg.getText().toString().trim());
        params.addBodyParameter("description", et_handleContent.getText().toString().trim());

        params.addBodyParameter("filelist", filelist);
        params.addBodyParameter("path", "complain");
        new InvokeRequest<>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean flag, BaseJson obj) {
                // Success is routed through handler as SUBMIT_OK so doSendOK runs on the handler's
                // thread.
                if (flag) {
                    ToastUtil.show(obj.getMsg());
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    message.setData(bundle);
                    message.what = SUBMIT_OK;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onClosePress() {
                // Closing the progress dialog ends the submission and allows a new one.
                bsubmitFlag = false;
                pd.cancel();
            }
        }).post(params, BaseJson.class);
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only non-null ids are stored, so onRestoreInstanceState's containsKey checks leave
        // absent ids unset.
        if (checkID != null) {
            savedInstanceState.putString("checkID", checkID);
        }
        if (eventID != null) {
            savedInstanceState.putString("eventID", eventID);
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("checkID")) {
                checkID = savedInstanceState.getString("checkID");
            }
            if (savedInstanceState.containsKey("eventID")) {
                eventID = savedInstanceState.getString("eventID");
            }
        }
    }
}
