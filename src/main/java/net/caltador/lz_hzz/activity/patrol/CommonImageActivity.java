/*
 * Full-screen image pager. The "json" extra is parsed with Gson into a URL list, and one ImageView
 * is built per URL, loaded through ImageHelper. The page whose URL equals the "curimg" extra is
 * selected first. A label shows the page number as position/total. One second after creation, each
 * image gets a PhotoViewAttacher so it can be zoomed, and a tap on an attached image closes the
 * activity.
 */
package net.caltador.lz_hzz.activity.patrol;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.databean.bean.ImageBean;
import net.caltador.lz_hzz.databean.bean.ImageListBean;
import net.caltador.lz_hzz.helper.ImageHelper;
import net.caltador.lz_hzz.widget.PhotoViewPager;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CommonImageActivity extends BaseActivity {

    @ViewInject(R.id.tv_page_no)
    private TextView tv_page_no;
    @ViewInject(R.id.vp_images)
    private PhotoViewPager vp_images;
    /**
     * All pages are built up front and kept here; the adapter adds and removes these same views
     * instead of creating new ones.
     */
    private List<View> viewContainer = new ArrayList<>();
    private List<ImageBean> imageurls;
    private Handler mHandler = new Handler();
    /**
     * Overwritten by each addAttacher call, so it ends up holding only the last attacher created.
     */
    private PhotoViewAttacher mAttacher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_image);
        x.view().inject(this);

        String json = getIntent().getStringExtra("json");
        // The caller must pass a "json" extra in the {"urls":[...]} form, since getUrls is called
        // on the result without a check.
        ImageListBean returnjson = new Gson().fromJson(json, ImageListBean.class);
        imageurls = returnjson.getUrls();
        // Stays 0 when no URL matches curimg; if several match, the last one wins because the loop
        // does not break.
        int curIndex = 0;
        String curimg = getIntent().getStringExtra("curimg");
        for (int i = 0; i < imageurls.size(); i++) {
            if (imageurls.get(i).getUrl().equals(curimg)) {
                curIndex = i;
            }
            ImageView imageView = new ImageView(this);
            ImageHelper.getInstance().bind(imageView, imageurls.get(i).getUrl(), imageDefaultOptions);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            viewContainer.add(imageView);
        }

        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return viewContainer.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The view itself is returned as the page key, which is why isViewFromObject
                // compares by identity.
                container.addView(viewContainer.get(position));
                return viewContainer.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is only detached, not removed from viewContainer, so the pager can add
                // it again when the page comes back.
                container.removeView(viewContainer.get(position));
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        };
        vp_images.setAdapter(pagerAdapter);

        // Runs once on the main thread after 1000 ms and attaches zoom handling to every page.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < viewContainer.size(); i++) {
                    addAttacher(viewContainer.get(i));
                }
            }
        }, 1000);

        vp_images.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Pages are numbered from 0, so selecting i = 2 of 5 images shows "3/5".
                tv_page_no.setText((i + 1) + "/"
                        + imageurls.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        vp_images.setCurrentItem(curIndex);
        // The label is also set here, so it appears even when no page change is dispatched, as
        // when curIndex is already 0.
        tv_page_no.setText((curIndex + 1) + "/" + imageurls.size());
    }

    private void addAttacher(View imageview) {
        ImageView imagev = ((ImageView) imageview);
        mAttacher = new PhotoViewAttacher(imagev);
        mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mAttacher
                .setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float v, float v1) {
                        finish();
                    }
                });
    }
}
