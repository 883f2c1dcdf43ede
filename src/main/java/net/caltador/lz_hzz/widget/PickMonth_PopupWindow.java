/*
 * A popup where the user picks a year and a month between a begin and an end date, with all three
 * dates kept on day 1 of their month, and the choice is sent to a Handler. The constructor
 * normalizes the dates first, then inflates the layout, fills the year wheel and then the month
 * wheel. A change on either wheel calls updateData, which rebuilds the month list for the current
 * year so that months outside the range are not offered. OK sends message m_msgID carrying "date"
 * in yyyy-MM-dd form, and every dismiss call also sends m_closemsgID.
 */
package net.caltador.lz_hzz.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.utils.DateUtil;
import net.caltador.wheel.widget.OnWheelChangedListener;
import net.caltador.wheel.widget.WheelView;
import net.caltador.wheel.widget.adapters.ArrayWheelAdapter;

public class PickMonth_PopupWindow extends PopupWindow implements
		View.OnClickListener {
	/**
	 * 年数量
	 */
	private static int years = 2;
	
	/**
	 * Message.what value posted to m_handler when OK is pressed.
	 */
	private int m_msgID;
	
	/**
	 * Message.what value posted to m_handler on each dismiss call, including the one that follows
	 * OK.
	 */
	private int m_closemsgID;
	
	private Handler m_handler;
	
	private String m_beginDate;
	
	private String m_endDate;
	
	private String m_selectDate;

	private WheelView year,month;
	
	/**
	 * yearArray holds plain year numbers that updateData and onClick parse back, and yearNameArray
	 * holds the "年" labels shown on the wheel at the same indexes.
	 */
	private List<String> yearArray = new ArrayList<String>();
	private List<String> yearNameArray = new ArrayList<String>();
	/**
	 * Rebuilt by each updateMonth call: monthArray holds one-based month numbers and
	 * monthNameArray holds their "月" labels, index for index with the month wheel.
	 */
	private List<String> monthArray = new ArrayList<String>();
	private List<String> monthNameArray = new ArrayList<String>();

	private View mMenuView;
	private Button bt_cancel, bt_ok;

	private ViewFlipper viewfipper;

	private Context mContext;

	/**
	 * 月数据选择弹出框构造
	 * 
	 * @param context
	 * @param handler
	 * @param msgID
	 * @param closemsgID
	 * @param beginDate 初始开始日期，
	 * @param endDate 初始结束日期
	 * @param selectDate 初始选中日期
	 */
	public PickMonth_PopupWindow(Context context, Handler handler,int msgID,int closemsgID,
			String beginDate,String endDate,String selectDate) {
		super();
		mContext = context;
		m_handler = handler;
		m_msgID=msgID;
		m_closemsgID=closemsgID;
		// Order matters because iniEndDate reads m_beginDate, and iniSelectDate reads both
		// m_beginDate and m_endDate, clamping the selection between them.
		m_beginDate = DateUtil.getIniDate(beginDate);
		m_endDate = iniEndDate(endDate);
		m_selectDate = iniSelectDate(selectDate);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_pickcommon, null);
		viewfipper = new ViewFlipper(mContext);
		viewfipper.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		bt_cancel = mMenuView.findViewById(R.id.bt_cancel);
		bt_ok = mMenuView.findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		year = mMenuView.findViewById(R.id.wheel_items);
		month = mMenuView.findViewById(R.id.wheel_subitems);
		// The year wheel is filled before the month wheel, and the listeners are attached only
		// afterwards, so setting the initial items does not trigger updateData.
		iniYearArray();
		iniMonthArray();

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateData(year,month);
			}
		};
		year.addChangingListener(listener);
		month.addChangingListener(listener);
		viewfipper.addView(mMenuView);
		// The interval is in milliseconds, so 6000000 is 100 minutes, and mMenuView is the
		// flipper's only child.
		viewfipper.setFlipInterval(6000000);
		this.setContentView(viewfipper);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.update();

	}

	/**
	 * 初始化年份数组
	 */
	private void iniYearArray(){
		// index counts the years before the selected one. For example, a begin in year Y, an end
		// in year Y+3 and a selection in Y+2 give four items with index 2.
		int min = 0,max=0,index=0;
		Calendar cal = Calendar.getInstance();
		Date date = DateUtil.parseString2Date(m_beginDate, "yyyy-M-d");
		cal.setTime(date);

		min = cal.get(Calendar.YEAR);
		date = DateUtil.parseString2Date(m_endDate, "yyyy-M-d");
		cal.setTime(date);

		max = cal.get(Calendar.YEAR);
		boolean isFound = false;
		
		date = DateUtil.parseString2Date(m_selectDate, "yyyy-M-d");
		cal.setTime(date);
		
		int selectedYear = cal.get(Calendar.YEAR);
		
		for(;min<=max;min++){
			yearArray.add(String.valueOf(min));
			yearNameArray.add(min+"年");
			if(min==selectedYear){
				isFound=true;
			}
			if(!isFound)index++;
		}
		String[] stringArray = yearNameArray.toArray(new String[yearNameArray.size()]);
        year.setViewAdapter(new DataArrayAdapter(mContext, stringArray,index));
        year.setCurrentItem(index);
	}

	/**
	 * 初始化月份数组
	 * 
	 * 这里是预读取选中日期的月份
	 */
	private void iniMonthArray(){
		
		Calendar cal = Calendar.getInstance();
		Date date = DateUtil.parseString2Date(m_selectDate, "yyyy-M-d");
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		updateMonth(year, month);
	}
	
	/**
     * Updates the month wheel for the currently selected year and month
     * @param year the year wheel
     * @param month the month wheel
     */
    private void updateData(WheelView year,WheelView month) {    
    	// The month wheel stores one-based months, so 1 is subtracted to match the zero-based
    	// Calendar.MONTH that updateMonth compares against.
    	updateMonth(Integer.parseInt(yearArray.get(year.getCurrentItem())), Integer.parseInt(monthArray.get(month.getCurrentItem()))-1);
    	
    }
    
    /**
     * 更新月份
     * @param curYear 年
     * @param curMonth 月
     */
    private void updateMonth(int curYear,int curMonth){
    	Calendar cal = Calendar.getInstance();
		Date date = DateUtil.parseString2Date(m_beginDate, "yyyy-M-d");
		cal.setTime(date);

		int minYear = cal.get(Calendar.YEAR);
		int minMonth = cal.get(Calendar.MONTH);
		
		date = DateUtil.parseString2Date(m_endDate, "yyyy-M-d");
		cal.setTime(date);

		int maxYear = cal.get(Calendar.YEAR);
		int maxMonth = cal.get(Calendar.MONTH);
		
		int index=0;
		boolean isFound = false;
		
		monthArray.clear();
		monthNameArray.clear();
		String[] stringArray = null;
		// Example: a begin in October of year Y with curYear Y and curMonth 11 gives the labels
		// 10月, 11月 and 12月, and the index stops at 2.
		if(curYear==minYear){
			if(curYear==maxYear){
				for(;minMonth<=maxMonth;minMonth++){
					monthArray.add(String.valueOf(minMonth+1));
					monthNameArray.add(String.valueOf(minMonth+1)+"月");
					if(minMonth==curMonth){
						isFound=true;
					}
					if(!isFound){
						index++;
					}
				}
			}else{
				for(;minMonth<12;minMonth++){
					monthArray.add(String.valueOf(minMonth+1));
					monthNameArray.add(String.valueOf(minMonth+1)+"月");
					if(minMonth==curMonth){
						isFound=true;
					}
					if(!isFound){
						index++;
					}
				}
			}
			
		}else{
			if(curYear==maxYear){
				if(curYear==minYear){
					for(;minMonth<=maxMonth;minMonth++){
						monthArray.add(String.valueOf(minMonth+1));
						monthNameArray.add(String.valueOf(minMonth+1)+"月");
						if(minMonth==curMonth){
							isFound=true;
						}
						if(!isFound){
							index++;
						}
					}
				}else{
					for(int m=0;m<=maxMonth;m++){
						monthArray.add(String.valueOf(m+1));
						monthNameArray.add(String.valueOf(m+1)+"月");
						if(m==curMonth){
							isFound=true;
						}
						if(!isFound){
							index++;
						}
					}
				}
			}else{
				for(int m=0;m<12;m++){
					monthArray.add(String.valueOf(m+1));
					monthNameArray.add(String.valueOf(m+1)+"月");
					if(m==curMonth){
						isFound=true;
					}
					if(!isFound){
						index++;
					}
				}
			}
		}
		
        stringArray = monthNameArray.toArray(new String[monthNameArray.size()]);
        // If the previously chosen month is not in the new list, for example December after
        // switching to an end year that stops in March, isFound stays false and the wheel falls
        // back to the first item.
        month.setViewAdapter(new DataArrayAdapter(mContext, stringArray,isFound?index:0));
        month.setCurrentItem(isFound?index:0);
    }
    
    /**
     * 统一解析初始选中日期
     * @param selectDate
     * @return 形如yyyy-M-d的日期，并且天为1，例如: 2013-6-1 代表2013年6月共一整月
     */
    private String iniSelectDate(String selectDate){
    	String tempSelectDate=null;
    	Date beginDate = DateUtil.parseString2Date(m_beginDate, "yyyy-M-d");
		Date endDate = DateUtil.parseString2Date(m_endDate, "yyyy-M-d");
		
    	// A null or empty value selects the begin date, and any other value is clamped into the
    	// begin to end range.
    	if(selectDate==null||selectDate.length()==0){
    		tempSelectDate=m_beginDate;
    	}else{
    		tempSelectDate = DateUtil.getIniDate(selectDate);
    		Date tempDate = DateUtil.parseString2Date(tempSelectDate, "yyyy-M-d");
    		
    		tempSelectDate=tempDate.before(beginDate)?m_beginDate:tempDate.after(endDate)?m_endDate:tempSelectDate;
    	}
    	
    	// The date is reformatted as year-month- and then "1" is appended, which moves any day to
    	// the first of the month.
    	selectDate = DateUtil.parseDate2String(DateUtil.parseString2Date(tempSelectDate, "yyyy-M-d"), "yyyy-M-")+"1";
    	return selectDate;
    }
    
    /**
     * 统一解析结束日期
     * 默认为当前月份之后years年
     * @param endDate
     * @return 形如yyyy-M-d的日期，并且天为1，例如: 2013-6-1 代表2013年6月共一整月
     */
    private String iniEndDate(String endDate){
    	
    	Date date = new Date();
    	
    	// With no end date given, the default is today's month moved forward by years (2) years,
    	// on day 1.
    	if(endDate==null||endDate.length()==0){
    		Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.YEAR, years);
			date=cal.getTime();
			endDate=DateUtil.parseDate2String(date, "yyyy-M-")+"1";
    	}
    	
    	Date endDateDate = DateUtil.parseString2Date(DateUtil.getIniDate(endDate), "yyyy-M-d");
    	Date beginDate = DateUtil.parseString2Date(m_beginDate, "yyyy-M-d");
    	
    	// An end date earlier than the begin date is replaced by the begin date, so the range is
    	// never inverted.
    	endDate = endDateDate.before(beginDate)?m_beginDate:endDate;
    	endDate = DateUtil.parseDate2String(DateUtil.parseString2Date(endDate, "yyyy-M-d"), "yyyy-M-")+"1";
    	return endDate;
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancel:
			this.dismiss();
			break;
		case R.id.bt_ok:
			Message msg = new Message();
			msg.what=m_msgID;
			Bundle bundle=new Bundle();
			// Builds year-month-1 from the plain arrays and reformats it so that single-digit
			// months and days are zero-padded, for example month 7 becomes 07 and day 1 becomes
			// 01.
			m_selectDate = String.valueOf(yearArray.get(year.getCurrentItem()))+"-"+String
					.valueOf(monthArray.get(month.getCurrentItem()))+"-1";
			bundle.putString("date",DateUtil.parseDate2String(DateUtil.parseString2Date(m_selectDate, 
					"yyyy-M-d"), "yyyy-MM-dd"));
			msg.setData(bundle);
			m_handler.sendMessage(msg);
			// dismiss posts the close message as well, so the handler receives m_msgID first and
			// then m_closemsgID.
			this.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// Flipping starts only once the popup has been shown.
		viewfipper.startFlipping();
	}
	
	@Override
	public void dismiss() {
		// The close message is posted before the window is dismissed, so the handler hears of each
		// dismissal that goes through this method.
		Message msg = new Message();
		msg.what=m_closemsgID;
		m_handler.sendMessage(msg);
		super.dismiss();
	}
	
	/**
     * Adapter for text wheels. Highlights the current value.
     */
    class DataArrayAdapter extends ArrayWheelAdapter<String> {
        // Текущее значение
        int currentValue;
        int currentItem=0;
        
        /**
         * Constructor
         */
        public DataArrayAdapter(Context context, String item[], int current) {
            super(context, item);
            this.currentValue = current;
            setTextSize(20);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (currentItem == currentValue) {
                view.setTextColor(context.getResources().getColor(R.color.black));
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }
        
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
        	// configureTextView compares currentValue with the index stored here by the most
        	// recent getItem call, and paints the label black only when they are equal.
        	currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
