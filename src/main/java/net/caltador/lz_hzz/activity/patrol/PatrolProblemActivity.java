/*
 * Runs the screen where a river patrol problem is reported: the user picks a problem item and a
 * handling style, types a description and takes up to nine photos. The river, patrol id and module
 * type come from the saved state or from the intent extras. Tapping report sets bsubmitFlag and
 * posts SUBMIT_FLAG to the handler. From there, doReport validates the form and doPhotoUpload
 * sends the photos as one multipart request. On server code "0", sendPost reports the event with
 * the returned file list and the stored location. On success the result goes back to the caller,
 * or the previous activity and this one are closed.
 */
package net.caltador.lz_hzz.activity.patrol;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.adapter.TakePhotoGridAdapter;
import net.caltador.lz_hzz.core.MyApplication;
import net.caltador.lz_hzz.databean.bean.AllRiverBean;
import net.caltador.lz_hzz.databean.bean.RiverFileUploadBean;
import net.caltador.lz_hzz.databean.bean.TakephotoBean;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.databean.beanjson.PatrolProblemJson;
import net.caltador.lz_hzz.databean.beanjson.RiverFileUploadJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.DateUtil;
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

/**
 * Extends TakePhotoBaseActivity, which supplies pd, photoUri, photoUri_, photoUri_thumb,
 * photohandler and the popup flags used below; addPhoto, checkPhotoNum and closePopWindow are
 * overrides of its methods.
 */
public class PatrolProblemActivity extends TakePhotoBaseActivity  {

	@ViewInject(R.id.bt_titlebar_left)
	private LinearLayout bt_titlebar_left;
	@ViewInject(R.id.ll_parent_view)
	private LinearLayout ll_parent_view;
	@ViewInject(R.id.tv_titlebar_title)
	private TextView tv_titlebar_title;
	@ViewInject(R.id.tv_report)
	TextView tv_report;
	@ViewInject(R.id.tv_river_name)
	TextView tv_river_name;
	@ViewInject(R.id.tv_num)
	TextView tv_num;
	@ViewInject(R.id.et_desc)
	EditText et_desc;
	@ViewInject(R.id.et_handleStyle)
	EditText et_handleStyle;
	@ViewInject(R.id.et_user)
	EditText et_user;

	@ViewInject(R.id.rg_problem)
	private RadioGroup rg_problem;
	@ViewInject(R.id.rg_handleStyle)
	private RadioGroup rg_handleStyle;

	@ViewInject(R.id.cb_item211)
	RadioButton cb_item211;
	@ViewInject(R.id.cb_item311)
	RadioButton cb_item311;
	@ViewInject(R.id.cb_item391)
	RadioButton cb_item391;
	@ViewInject(R.id.cb_item421)
	RadioButton cb_item421;
	@ViewInject(R.id.cb_item911)
	RadioButton cb_item911;
	@ViewInject(R.id.cb_item912)
	RadioButton cb_item912;
	@ViewInject(R.id.cb_item921)
	RadioButton cb_item921;
	@ViewInject(R.id.cb_item990)
	RadioButton cb_item990;
	@ViewInject(R.id.cb_item991)
	RadioButton cb_item991;
	@ViewInject(R.id.cb_item992)
	RadioButton cb_item992;
	@ViewInject(R.id.cb_item993)
	RadioButton cb_item993;
	@ViewInject(R.id.cb_item994)
	RadioButton cb_item994;
	@ViewInject(R.id.cb_item995)
	RadioButton cb_item995;
	@ViewInject(R.id.cb_item996)
	RadioButton cb_item996;
	@ViewInject(R.id.cb_item997)
	RadioButton cb_item997;
	@ViewInject(R.id.cb_item998)
	RadioButton cb_item998;
	@ViewInject(R.id.cb_item999)
	RadioButton cb_item999;

	/**
	 * Handler message codes: SUBMIT_FLAG starts validation and upload, and SUBMIT_OK carries the
	 * result bundle back to the caller.
	 */
	private final int SUBMIT_FLAG=0x10;
	private final int SUBMIT_OK=0x11;
	//自家控件
	private PickImage_PopupWindow pickImage_popupWindow;
	private static final int PERMISSON_REQUESTCODE = 100;
	protected String[] needPermissions = {
			"android.permission.ACCESS_COARSE_LOCATION",
			"android.permission.ACCESS_FINE_LOCATION",
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_PHONE_STATE",
			"android.permission.CAMERA"};
	/**
	 * True while a report is being processed, so a second tap only shows a toast; validation
	 * failures and request failures set it back to false so the user can retry.
	 */
	protected boolean bsubmitFlag=false;
	//列表拍照控件
	@ViewInject(R.id.gv_photo)
	OtherGridView gv_photo;
	private TakePhotoGridAdapter adapter;
	private AllRiverBean riverbase;
	/**
	 * Shown in tv_num and sent as checkID with the report.
	 */
	private String patrol_id="";
	/**
	 * Only "1" or "2" is ever assigned, so checkInfo's empty test passes even when the
	 * handle-style group is never touched.
	 */
	private String handleStyle_flag="1";
	/**
	 * Stays empty until a problem radio button is checked; checkInfo rejects the report while it
	 * is empty.
	 */
	private String itemId="";
	//来源模块类型，非空时需要定位，上报成功后直接关闭上一界面
	private String moduleType = "";
	/**
	 * onCreate seeds this with one "cross" add tile and addPhoto inserts each photo just before
	 * the last element, so the tile stays last and size()-1 is the photo count.
	 */
	private List<TakephotoBean> m_photoitems = new ArrayList<TakephotoBean>();

	/**
	 * Reads the same three keys that onCreate reads from a non-null bundle, so the fields end up
	 * with the same values either way.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("river")) {
			riverbase = (AllRiverBean) savedInstanceState.getSerializable("river");
		}
		if (savedInstanceState.containsKey("patrol_id")) {
			patrol_id = savedInstanceState.getString("patrol_id");
		}
		if (savedInstanceState.containsKey("moduleType")) {
			moduleType = savedInstanceState.getString("moduleType");
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only non-null values are written; the keys match those read in onCreate and
		// onRestoreInstanceState.
		if (riverbase!=null){
			outState.putSerializable("river",riverbase);
		}
		if (patrol_id!=null){
			outState.putString("patrol_id", patrol_id);
		}
		if (moduleType != null){
			outState.putString("moduleType",moduleType);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is recreated, saved state wins over the intent extras; otherwise the
		// extras with the same keys are used.
		if (savedInstanceState!=null){
			if (savedInstanceState.containsKey("river")) {
				riverbase=(AllRiverBean) savedInstanceState.getSerializable("river");
			}
			if (savedInstanceState.containsKey("patrol_id")) {
				patrol_id=savedInstanceState.getString("patrol_id");
			}
			if (savedInstanceState.containsKey("moduleType")) {
				moduleType = savedInstanceState.getString("moduleType");
			}
		}else{
			if (getIntent().hasExtra("river")) {
				riverbase=(AllRiverBean) getIntent().getSerializableExtra("river");
			}
			if (getIntent().hasExtra("patrol_id")) {
				patrol_id=getIntent().getStringExtra("patrol_id");
			}
			if (getIntent().hasExtra("moduleType")) {
				moduleType = getIntent().getStringExtra("moduleType");
			}
		}
		setContentView(R.layout.activity_patrol_problem);
		// Must follow setContentView so the @ViewInject fields resolve before the views are used
		// below.
		x.view().inject(this);
		tv_titlebar_title.setText("问题上报");

		tv_river_name.setText(riverbase.getName());
		tv_num.setText(patrol_id);
		// Prefills the submitter with the stored user_name; sendPost sends the stored value, not
		// this field.
		et_user.setText(SpUtils.getInstance(this).getString("user_name",""));

		tv_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastDoubleClick drops rapid taps, and bsubmitFlag then blocks any tap while an
				// earlier submission is still running.
				if(BaseActivity.isFastDoubleClick()){
					return;
				}
				if (!bsubmitFlag){
					bsubmitFlag=true;
					handler.sendEmptyMessage(SUBMIT_FLAG);
				}else{
					ToastUtil.show("不能重复提交");
				}
			}
		});

		//事件选择
		rg_problem.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// getItem turns the checked id into an item code; an id it does not list leaves
				// itemId unchanged.
				int eventType = group.getCheckedRadioButtonId();
				getItem(eventType);

			}
		});

		//处理方式
		rg_handleStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (group.getCheckedRadioButtonId()){
					case R.id.rb_handleStyle1:
						handleStyle_flag = "1";
						break;
					case R.id.rb_handleStyle2:
						handleStyle_flag = "2";
						break;
				}
			}
		});
		bt_titlebar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The add tile has flag "cross" and delvisibleflag "0", unlike photo entries with "photo"
		// and "1"; the photo loops below skip it by testing the flag.
		TakephotoBean bean = new TakephotoBean();
		bean.setFlag("cross");
		bean.setDelvisibleflag("0");
		m_photoitems.add(bean);
		// Each adapter callback passes the grid position to the matching handler: view, add or
		// delete.
		adapter=new TakePhotoGridAdapter(this, m_photoitems, new TakePhotoGridAdapter.OnPhotoItemClickListener() {
			@Override
			public void onItemImageClick(int pos) {
				doPhotoClick(pos);
			}

			@Override
			public void onItemAddClick(int pos) {
				doAddPhotoClick(pos);
			}

			@Override
			public void onItemDeleteClick(int pos) {
				doDeletePhotoClick(pos);

			}
		});
		gv_photo.setAdapter(adapter);

		// 安卓6.0 权限申请
		checkPermissions(needPermissions);
		//获取位置
		initLoctaion();
	}


	//声明AMapLocationClient类对象
	public AMapLocationClient mLocationClient = null;
	//声明定位回调监听器
	public AMapLocationListener mLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// Saves the fix as "latitude,longitude" under "location"; sendPost reads that key back
			// and splits it on the comma.
			SpUtils.getInstance(PatrolProblemActivity.this).put("location",amapLocation.getLatitude()+","+amapLocation.getLongitude());
		}
	};
	//声明mLocationOption对象
	public AMapLocationClientOption mLocationOption = null;
	private void initLoctaion(){
		// Location is only requested when moduleType is non-empty; otherwise sendPost uses
		// whatever "location" was stored earlier, or "0,0".
		if(!moduleType.equals("")){ //moduleType非空时需要获取经纬度
			//初始化定位
			mLocationClient = new AMapLocationClient(getApplicationContext());
			//设置定位回调监听
			mLocationClient.setLocationListener(mLocationListener);
			//初始化定位参数
			mLocationOption = new AMapLocationClientOption();
			//设置定位模式为Hight_Accuracy高精度模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			//设置是否只定位一次,默认为false
			mLocationOption.setOnceLocation(true);
			//只是为了获取当前位置，所以设置为true，只会获取当前位置
			mLocationOption.setOnceLocationLatest(true);
			//设置定位参数
			mLocationClient.setLocationOption(mLocationOption);
			// The fix arrives asynchronously in mLocationListener; a report sent before it arrives
			// uses the previously stored value.
			mLocationClient.startLocation();
		}
	}

	// 检查权限
	private void checkPermissions(String...permissions){
		// Runtime permission requests apply only on Android 6.0 and later; on older versions
		// nothing is requested here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> needRequestPermissonList=findDeniedPermissions(permissions);
			if(null !=needRequestPermissonList && needRequestPermissonList.size() >0){
				requestPermissions(needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]),PERMISSON_REQUESTCODE);
			}
		}
	}
	private List<String> findDeniedPermissions(String[] permissions) {
		List<String> needRequestPermissonList = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String perm : permissions){
				// A permission is added to the request list when it is not granted or when the
				// platform says a rationale should be shown for it.
				if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED
						|| shouldShowRequestPermissionRationale(perm)) {
					needRequestPermissonList.add(perm);
				}
			}
		}
		return needRequestPermissonList;
	}

	/**
	 * Runs on the main thread, so doReport and doSendOK can touch views and the progress dialog
	 * directly.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SUBMIT_FLAG: {
					doReport();
					break;
				}
				case SUBMIT_OK: {
					doSendOK(msg.getData());
					break;
				}
			}
		}
	};
	private void doSendOK(Bundle data) {
		Intent intent=new Intent();
		// The bundle holds eventID, times and loc from sendPost and is returned to the starting
		// activity through setResult.
		intent.putExtras(data);
		setResult(RESULT_OK, intent);
		finish();

	}

//上报前的校验
	private void doReport() {
		if (!checkInfo()){
			bsubmitFlag=false;
			return;
		}

		// More than one entry means at least one photo besides the add tile; a report with no
		// photo is refused.
		if (m_photoitems.size()>1){
			//有图片
			doPhotoUpload();
		}else{
			ToastUtil.show("请拍摄现场照片");
			bsubmitFlag=false;
		}
	}

	//校验
	private boolean checkInfo() {
		// Checks run in order: item, then description, then handle style; the first failure shows
		// a toast and returns false.
		if (StringUtils.isEmpty(itemId)){
			ToastUtil.show("请勾选巡查的异常情况");
			return false;
		}
		if (StringUtils.isEmpty(et_desc.getText().toString().trim())){
			et_desc.setFocusable(true);
			ToastUtil.show("请输入问题描述");
			return false;
		}
		else if (handleStyle_flag.equals("")){
			ToastUtil.show("请选择处理方式");
			return false;
		}
		return true;
	}


	private void doPhotoUpload() {
		pd.show();
		pd.setMessage("照片上传中...");
		// Photos become parts file1..fileN in list order; for two photos picNumber is "2" with
		// parts file1 and file2.
		if (riverbase!=null && !StringUtils.isEmpty(riverbase.getSid())){
			RequestParams params = new RequestParams(InterfaceConfig.RIVER_FILE_UPLOAD_URL);
			params.setMultipart(true);
			int photoNum = 0;
			for (TakephotoBean photoBean:m_photoitems) {
				if("photo".equals(photoBean.getFlag())) {
					photoNum+=1;
					params.addBodyParameter("file"+String.valueOf(photoNum), new File(photoBean.getImg()),
							"image/jpeg", new File(photoBean.getImg()).getName());
				}

			}
			params.addQueryStringParameter("picNumber",String.valueOf(photoNum));
			params.addQueryStringParameter("path","appEvent");
			// 设置超时时间
			if (photoNum < 4) {
				params.setConnectTimeout(30000);
			} else if (photoNum > 3 && photoNum < 7) {
				params.setConnectTimeout(60000);
			} else if (photoNum > 6 && photoNum < 10) {
				params.setConnectTimeout(90000);
			} else {
				params.setConnectTimeout(180000);
			}
			new InvokeRequest<RiverFileUploadJson>(new InvokeRequestListener() {
				@Override
				public void onFinished(boolean success, BaseJson json) {
					RiverFileUploadJson data = (RiverFileUploadJson) json;
					if (success){
						// Server code "0" means the upload worked; any other code shows the server
						// message, or a default text if it is empty.
						if (data.getRet().equals("0")){
							// The progress dialog stays open on this path, and sendPost only
							// changes its message.
							sendPost(data.getFilelist());
						}else{
							pd.cancel();
							bsubmitFlag=false;
							if (!StringUtils.isEmpty(data.getMsg())){
								ToastUtil.show(data.getMsg());
							}else{
								ToastUtil.show("照片上传错误，上报失败");
							}
						}
					}else{
						pd.cancel();
						bsubmitFlag=false;
					}
				}

				@Override
				public void onClosePress() {

				}
			}).post(params,RiverFileUploadJson.class);
		}
	}

	//问题上报
	private void sendPost(List<RiverFileUploadBean> imglist) {
		pd.setMessage("事件上报中...");
		// The server's returned file entries are sent back as one JSON string in the filelist
		// field.
		String filelist = new Gson().toJson(imglist);
		RequestParams params = new RequestParams(InterfaceConfig.RIVER_RDDB_PATROL_REPORT);
		params.addBodyParameter("userid", SpUtils.getInstance(this).getString("user_id",""));
		params.addBodyParameter("riverID", riverbase.getSid());
		params.addBodyParameter("checkID", patrol_id);
		params.addBodyParameter("submitter", SpUtils.getInstance(this).getString("user_name",""));
		params.addBodyParameter("link", SpUtils.getInstance(this).getString("phone", ""));
		params.addBodyParameter("problemSource", "河长巡河");
		params.addBodyParameter("item", itemId);
		params.addBodyParameter("handleStyle", handleStyle_flag);
		params.addBodyParameter("description", et_desc.getText().toString().trim());//问题描述

		// Falls back to "0,0" when no location was stored; for example, "30.1,120.2" sends LATD
		// "30.1" and LGTD "120.2".
		final String loc = SpUtils.getInstance(this).getString("location", "0,0");
		String[] loc_temp = loc.split(",");
		// The send time as HH:mm:ss, returned to the caller in the result bundle.
		final String times = DateUtil.parseDate2String(new Date(), "HH:mm:ss");
		params.addBodyParameter("LATD", loc_temp[0]);
		params.addBodyParameter("LGTD", loc_temp[1]);

		params.addBodyParameter("filelist", filelist);
		params.addBodyParameter("path", "check");

		new InvokeRequest<PatrolProblemJson>(new InvokeRequestListener() {
			@Override
			public void onFinished(boolean success, BaseJson data) {
				if (success){
					// An empty moduleType means the caller expects a result, which is passed
					// through the handler; otherwise two screens are closed directly.
					if (moduleType.equals("")){
						PatrolProblemJson json = (PatrolProblemJson) data;
						ToastUtil.show(data.getMsg());
						Message msg=new Message();
						Bundle result=new Bundle();
						result.putString("eventID",json.getEventID());
						result.putString("times",times);
						result.putString("loc", loc);
						msg.setData(result);
						msg.what=SUBMIT_OK;
						handler.sendMessage(msg);
					}else{
						ToastUtil.show(data.getMsg());
						// Finishes the second-to-last entry of MyApplication.activities, then this
						// activity.
						MyApplication.activities.get(MyApplication.activities.size() - 2).finish();
						finish();//问题上报界面
					}
				}else{
					bsubmitFlag=false;
				}
			}

			@Override
			public void onClosePress() {
				// Dismisses the progress dialog when the request's close action is pressed.
				pd.cancel();
			}
		}).post(params,PatrolProblemJson.class);
	}

	private void getItem(int eventType) {
		// Each radio id maps to the digits in its own name; for example, cb_item421 sets itemId to
		// "421".
		switch (eventType){
			case R.id.cb_item211:
				itemId = "211";
				break;
			case R.id.cb_item311:
				itemId = "311";
				break;
			case R.id.cb_item391:
				itemId = "391";
				break;
			case R.id.cb_item421:
				itemId = "421";
				break;
			case R.id.cb_item911:
				itemId = "911";
				break;
			case R.id.cb_item912:
				itemId = "912";
				break;
			case R.id.cb_item921:
				itemId = "921";
				break;
			case R.id.cb_item990:
				itemId = "990";
				break;
			case R.id.cb_item991:
				itemId = "991";
				break;
			case R.id.cb_item992:
				itemId = "992";
				break;
			case R.id.cb_item993:
				itemId = "993";
				break;
			case R.id.cb_item994:
				itemId = "994";
				break;
			case R.id.cb_item995:
				itemId = "995";
				break;
			case R.id.cb_item996:
				itemId = "996";
				break;
			case R.id.cb_item997:
				itemId = "997";
				break;
			case R.id.cb_item998:
				itemId = "998";
				break;
			case R.id.cb_item999:
				itemId = "999";
				break;
		}
	}
	private void doAddPhotoClick(int pos) {
		if (checkPhotoNum()) {
			// The picker popup opens only while checkPhotoNum allows another photo; its choices
			// come back through photohandler.
			pickImage_popupWindow = new PickImage_PopupWindow(PatrolProblemActivity.this, photohandler, PICK_IMAGE_DIALOG_FLAG, CLOSE_POPUPWINDOW);
			// 显示窗口
			pickImage_popupWindow.showAtLocation(gv_photo, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 设置layout在PopupWindow中显示的位置
			pickImage_popupWindow.setOutsideTouchable(true);
			hiddenVirtualKey();
		}
	}
	@Override
	protected void closePopWindow() {
		// Drops the popup reference so a new one is built on the next add tap.
		pickImage_popupWindow=null;
		System.gc();
	}
	private void doDeletePhotoClick(int pos) {
		if (m_photoitems!=null){
			// The position is checked against the list size before anything is removed; after
			// removal, the resized, source and thumbnail files of that entry are deleted.
			if (pos < m_photoitems.size()) {
				String imgfile = m_photoitems.get(pos).getImg();
				String imgsrcfile  = m_photoitems.get(pos).getImgsrc();
				String imgthumbfile  = m_photoitems.get(pos).getImgthumb();
				m_photoitems.remove(pos);
				LogFileUtil.delFile(imgfile);
				LogFileUtil.delFile(imgsrcfile);
				LogFileUtil.delFile(imgthumbfile);
				adapter.notifyDataSetChanged();
			}

		}
	}
	private void doPhotoClick(int pos) {
		if (m_photoitems!=null){
			// Positions before the last entry are photos and open the viewer; the add tile at the
			// last position does nothing here.
			if (pos<m_photoitems.size()-1){
				String imgstr="";
				for (TakephotoBean photoBean:m_photoitems){
					if("photo".equals(photoBean.getFlag())){
						imgstr+=",{\"url\":\""+photoBean.getImg()+"\"}";
					}
				}
				if (imgstr.length()>0){
					// substring(1) drops the leading comma; for photos a and b the result is
					// {"urls":[{"url":"a"},{"url":"b"}]}.
					imgstr="{\"urls\":[" + imgstr.substring(1) + "]}";
					Intent intent=new Intent();
					intent.putExtra("json", imgstr);
					intent.putExtra("curimg", m_photoitems.get(pos).getImg());
					intent.setClass(this, CommonImageActivity.class);
					startActivity(intent);
				}else{
					ToastUtil.show("无照片");
				}
			}
		}
	}
	//判断拍照是否超过最大的范围
	@Override
	protected boolean checkPhotoNum() {
		// The count includes the add tile: 10 entries means 9 photos plus the tile, and no further
		// photo can be added.
		if (m_photoitems.size() > 9) {
			ToastUtil.show("最多9张照片");
			return  false;
		}
		return true;
	}

	@Override
	protected  void addPhoto() {
		TakephotoBean photoBean = new TakephotoBean();
		photoBean.setFlag("photo");
		photoBean.setDelvisibleflag("1");
		// photoUri_ is the image that is uploaded and viewed, photoUri the source file and
		// photoUri_thumb the thumbnail; both sizes are stored in KB.
		photoBean.setImg(photoUri_.getPath());
		photoBean.setImgsrc(photoUri.getPath());
		photoBean.setImgthumb(photoUri_thumb.getPath());
		photoBean.setImgsize(String.valueOf(FileSizeUtil.getFileOrFilesSize(photoUri_.getPath(), FileSizeUtil.SIZETYPE_KB)));
		photoBean.setImgsrcsize(String.valueOf(FileSizeUtil.getFileOrFilesSize(photoUri.getPath(), FileSizeUtil.SIZETYPE_KB)));
		// Inserting at size()-1 places the new photo before the add tile, keeping the tile last.
		m_photoitems.add(m_photoitems.size()-1, photoBean);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onDestroy() {
		// Deletes the three files of every photo entry when the screen goes away, whether or not
		// the report was sent.
		if (m_photoitems.size()>0){
			for (TakephotoBean photoBean:m_photoitems){
				if("photo".equals(photoBean.getFlag())){
					LogFileUtil.delFile(photoBean.getImg());
					LogFileUtil.delFile(photoBean.getImgsrc());
					LogFileUtil.delFile(photoBean.getImgthumb());

				}
			}
		}
		super.onDestroy();
	}
}
