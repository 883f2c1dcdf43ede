/*
 * Backs a photo grid where each TakephotoBean becomes a photo cell when its flag is "photo" and an
 * add cell otherwise. getView inflates takephoto_grid_item once per recycled view, keeps its
 * children in a ViewContainer tag, toggles which panel shows and loads the image through
 * ImageHelper with shared options. Clicks reach the OnPhotoItemClickListener given at construction
 * through ImgClickListener, tagged by an action code. No mutator calls notifyDataSetChanged, so
 * callers must refresh the grid after changing the list.
 */
package net.caltador.lz_hzz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.databean.bean.TakephotoBean;
import net.caltador.lz_hzz.helper.ImageHelper;
import net.caltador.lz_hzz.utils.StringUtils;

import org.xutils.image.ImageOptions;

public class TakePhotoGridAdapter extends BaseAdapter {

	private List<TakephotoBean> m_items = new ArrayList<>(); // 数据集合
	private Context m_content;

	private OnPhotoItemClickListener m_listener;

	private LayoutInflater inflater = null;
	/**
	 * Built once in the constructor and reused for every bind: memory caching is off, GIFs are not
	 * ignored and loading_ring shows while an image loads.
	 */
	protected ImageOptions imageDefaultOptions;
	public TakePhotoGridAdapter(Context c, List<TakephotoBean> items, OnPhotoItemClickListener listener) {
		m_items = items;
		m_content = c;
		m_listener = listener;
		inflater = LayoutInflater.from(c);
		iniImageDefaultOptions();
	}

	private void iniImageDefaultOptions() {
		imageDefaultOptions = new ImageOptions.Builder()
				.setIgnoreGif(false)
				.setUseMemCache(false)
				.setLoadingDrawable(m_content.getResources().getDrawable(R.drawable.loading_ring))
				.build();
	}

	// 添加一个元素
	public void addItem(TakephotoBean item) {
		m_items.add(item);
	}

	// 替换元素集合
	public void addItems(List<TakephotoBean> items) {
		// Takes the caller's list object itself, so later changes the caller makes to it show up
		// here as well.
		m_items = items;
	}

	/**
	 * Removes only entries flagged "photo" and keeps every other entry, such as the add cell;
	 * removing through the iterator avoids a ConcurrentModificationException during the walk.
	 */
	public void clearItems() {
		Iterator<TakephotoBean> iterator = m_items.iterator();
		while(iterator.hasNext()){
			TakephotoBean bean = iterator.next();
			if ("photo".equals(bean.getFlag())){
				iterator.remove();
			}
		}
	}

	public int getCount() {
		return m_items.size();
	}

	public Object getItem(int position) {
		return m_items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Carries the row position and an action code: 1 calls onItemAddClick, 2 onItemDeleteClick, 3
	 * onItemImageClick, and any other code does nothing.
	 */
	class ImgClickListener implements View.OnClickListener{
		private int type;
		private int position;
		public ImgClickListener(int position,int type) {
			this.position = position;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			switch (type){
				case 1:
					m_listener.onItemAddClick(position);
					break;
				case 2:
					m_listener.onItemDeleteClick(position);
					break;
				case 3:
					m_listener.onItemImageClick(position);
					break;
			}
		}
	}
	public View getView(final int position, View view, ViewGroup parent) {
		ViewContainer viewContainer = null;
		if (view == null) {
			viewContainer = new ViewContainer();
			view = inflater.inflate(R.layout.takephoto_grid_item, null);
			viewContainer.rv_photo = view.findViewById(R.id.rv_photo);
			viewContainer.rv_cross = view.findViewById(R.id.rv_cross);
			viewContainer.rv_crossImg = view.findViewById(R.id.rv_crossImg);
			viewContainer.iv_photo = view.findViewById(R.id.iv_photo);
			viewContainer.iv_delete = view.findViewById(R.id.iv_delete);
			view.setTag(viewContainer);
		} else {
			viewContainer = (ViewContainer) view.getTag();
		}

		if("photo".equals(m_items.get(position).getFlag())) {
			viewContainer.rv_cross.setVisibility(View.GONE);
			viewContainer.rv_photo.setVisibility(View.VISIBLE);

			// With delvisibleflag "1" the delete icon shows and the thumbnail URL is loaded;
			// otherwise the icon is hidden and the full img URL is loaded. An empty URL skips both
			// the load and the image click listener.
			if ("1".equals(m_items.get(position).getDelvisibleflag())) {
				viewContainer.iv_delete.setVisibility(View.VISIBLE);
				if (!StringUtils.isEmpty(m_items.get(position).getImgthumb())){
					ImageHelper.getInstance().bind(viewContainer.iv_photo,m_items.get(position).getImgthumb(),imageDefaultOptions);
					viewContainer.iv_photo.setOnClickListener(new ImgClickListener(position, 3));
				}
			} else {
				viewContainer.iv_delete.setVisibility(View.GONE);
				if (!StringUtils.isEmpty(m_items.get(position).getImg())){
					ImageHelper.getInstance().bind(viewContainer.iv_photo,m_items.get(position).getImg(),imageDefaultOptions);
					viewContainer.iv_photo.setOnClickListener(new ImgClickListener(position, 3));
				}
			}
		} else {
			viewContainer.rv_photo.setVisibility(View.GONE);
			viewContainer.rv_cross.setVisibility(View.VISIBLE);
			// Replaces any image listener the recycled view kept from a photo row, so tapping the
			// add cell's image area does nothing.
			viewContainer.iv_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}
		// Set on every bind so a recycled view reports its current position, not the one it was
		// last bound to.
		viewContainer.iv_delete.setOnClickListener(new ImgClickListener(position,2));
		viewContainer.rv_crossImg.setOnClickListener(new ImgClickListener(position,1));

		return view;
	}

	public static class ViewContainer {
		RelativeLayout rv_photo;
		RelativeLayout rv_cross;
		RelativeLayout rv_crossImg;
		ImageView iv_photo;
		ImageView iv_delete;

		public ImageView getIv_photo() {
			return iv_photo;
		}
	}

	/*添加，删除按钮、照片，接口回调*/
	public interface OnPhotoItemClickListener {
		/*添加*/
		public void onItemAddClick(int position);

		public void onItemDeleteClick(int position);

		public void onItemImageClick(int position);

	}
}
