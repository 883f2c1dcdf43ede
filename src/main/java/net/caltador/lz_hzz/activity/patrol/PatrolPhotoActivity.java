/*
 * Collects up to nine photos for one patrol check, stored as TakephotoBean rows keyed by check_id.
 * While the screen is open, the grid list keeps a "cross" placeholder as its last entry, and the
 * add callback opens the image picker from it. Saved rows for the check load in front of the
 * placeholder. New photos from addPhoto are inserted just before it. A delete removes the row and
 * its three files at once. In onDestroy the placeholder is dropped, and every row for the check is
 * replaced by the current list.
 */
package net.caltador.lz_hzz.activity.patrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.adapter.TakePhotoGridAdapter;
import net.caltador.lz_hzz.databean.bean.TakephotoBean;
import net.caltador.lz_hzz.helper.DBHelper;
import net.caltador.lz_hzz.utils.FileSizeUtil;
import net.caltador.lz_hzz.utils.LogFileUtil;
import net.caltador.lz_hzz.utils.ToastUtil;
import net.caltador.lz_hzz.widget.OtherGridView;
import net.caltador.lz_hzz.widget.PickImage_PopupWindow;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PatrolPhotoActivity extends TakePhotoBaseActivity{
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    private List<TakephotoBean> m_photoitems = new ArrayList<>();
    private TakePhotoGridAdapter adapter;
    @ViewInject(R.id.gv_photo)
    private OtherGridView gv_photo;
    private PickImage_PopupWindow pickImage_popupWindow;
    /**
     * Ties photos to the check: used to load rows, stamped on each new bean and used to replace
     * rows on exit.
     */
    private String checkId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrol_photo);
        x.view().inject(this);
        //income data
        Intent intent = getIntent();
        checkId = intent.getStringExtra("checkId");
        //set ui
        tv_titlebar_title.setText("巡河拍照");
        // The placeholder must stay last; addPhoto, doPhotoClick, checkPhotoNum and saveToDb all
        // rely on it being the final entry.
        TakephotoBean bean = new TakephotoBean();
        bean.setFlag("cross");
        bean.setDelvisibleflag("0");
        m_photoitems.add(bean);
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

        initDb();
    }

    private void initDb() {
        try {
            WhereBuilder whereBuilder = WhereBuilder.b();
            whereBuilder.and("check_id", "=", checkId);
            List<TakephotoBean> list = DBHelper.getInstance().selector(TakephotoBean.class).where(whereBuilder).findAll();
            if (list != null && list.size() > 0) {
                // Inserting at 0 puts saved photos before the placeholder; with no rows the list
                // stays just the placeholder.
                m_photoitems.addAll(0, list);
            }
            adapter.notifyDataSetChanged();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void doAddPhotoClick(int position) {
        //拍照
        if (checkPhotoNum()) {
            // The popup reports back through photohandler using the base class flags; it is only
            // opened while checkPhotoNum allows another photo.
            pickImage_popupWindow = new PickImage_PopupWindow(PatrolPhotoActivity.this, photohandler, PICK_IMAGE_DIALOG_FLAG, CLOSE_POPUPWINDOW);
            pickImage_popupWindow.showAtLocation(gv_photo, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            pickImage_popupWindow.setOutsideTouchable(true);
            hiddenVirtualKey();
        }
    }

    private void doDeletePhotoClick(int position) {
        if (m_photoitems != null && position < m_photoitems.size()) {
            // The three paths are read before the entry is removed, since the files are deleted
            // after it leaves the list.
            String delimgpath = m_photoitems.get(position).getImg();
            String delimgpathsrc = m_photoitems.get(position).getImgsrc();
            String delimgpaththumb = m_photoitems.get(position).getImgthumb();
            try {
                // A failed database delete is only logged; the entry is still removed from the
                // list and its files deleted.
                DBHelper.getInstance().delete(m_photoitems.get(position));
            } catch (DbException e) {
                e.printStackTrace();
            }
            m_photoitems.remove(position);
            LogFileUtil.delFile(delimgpath);
            LogFileUtil.delFile(delimgpathsrc);
            LogFileUtil.delFile(delimgpaththumb);
            adapter.notifyDataSetChanged();
        }
    }

    private void doPhotoClick(int position) {
        //放大显示
        if (m_photoitems != null && position < m_photoitems.size() - 1) {
            String imgpath = m_photoitems.get(position).getImg();
            File imgfile = new File(imgpath);
            LogFileUtil.showLocalPhoto(PatrolPhotoActivity.this, imgfile);
        }
    }

    @Override
    protected void closePopWindow() {
        pickImage_popupWindow = null;
        // Drops the popup reference so a new one is created on the next add.
        System.gc();
    }

    @Override
    protected boolean checkPhotoNum() {
        boolean bReturn = true;
        // The size includes the placeholder: 8 photos (size 9) still allow one more, while 9
        // photos (size 10) are refused.
        if(m_photoitems.size() > 9){
            bReturn = false;
            ToastUtil.show("最多9张照片");
        }
        return bReturn;
    }

    @Override
    protected void addPhoto() {
        TakephotoBean bean = new TakephotoBean();
        bean.setFlag("photo");
        bean.setDelvisibleflag("1");
        bean.setCheckId(checkId);
        // Three files come from the base class: photoUri_ as the main image, photoUri as the
        // source and photoUri_thumb as the thumbnail. Sizes are stored as KB strings.
        bean.setImg(photoUri_.getPath());
        bean.setImgsrc(photoUri.getPath());
        bean.setImgthumb(photoUri_thumb.getPath());
        bean.setImgsize(String.valueOf(FileSizeUtil.getFileOrFilesSize(photoUri_.getPath(), FileSizeUtil.SIZETYPE_KB)));
        bean.setImgsrcsize(String.valueOf( FileSizeUtil.getFileOrFilesSize(photoUri.getPath(), FileSizeUtil.SIZETYPE_KB)));
        // Inserting at size() - 1 keeps the placeholder last; with 2 photos (size 3) the new bean
        // goes to index 2.
        m_photoitems.add(m_photoitems.size() - 1, bean);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Saving runs before super.onDestroy, while the list still holds the screen's state.
        saveToDb();
        super.onDestroy();
    }

    private void saveToDb(){
        // Runs only when at least one photo exists besides the placeholder. The placeholder is
        // removed so it is not saved, then all rows for the check are deleted and the remaining
        // list written back.
        if(m_photoitems.size()>1){
            m_photoitems.remove(m_photoitems.size() - 1);
            try {
                WhereBuilder whereBuilder = WhereBuilder.b();
                whereBuilder.and("check_id", "=", checkId);
                DBHelper.getInstance().delete(TakephotoBean.class, whereBuilder);
                DBHelper.getInstance().save(m_photoitems);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
}
