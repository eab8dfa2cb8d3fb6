/*
 * Shows a month calendar whose header gives the displayed year and month, lets the user page
 * between months and select a day, and opens the add screen from a layout click handler. findView
 * looks up the views and then calls init, which needs those fields already set. A selected day is
 * kept in date and drawn with the focused background, while taps on a day from the previous or
 * next month only page the calendar.
 */
package com.velmevex.carsunion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.widget.KCalendar;

import java.util.ArrayList;
import java.util.List;

public class WorkAssistantMainActivity extends BaseActivity  {
	KCalendar calendar;
	String date = null;
	private TextView popupwindow_calendar_month; 
	private RelativeLayout popupwindow_calendar_last_month; 
	private RelativeLayout popupwindow_calendar_next_month;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_assistant_main);
		findView();
	}
	
	private void findView() {
		calendar = (KCalendar) findViewById(R.id.popupwindow_calendar);
		popupwindow_calendar_month = (TextView) findViewById(R.id.popupwindow_calendar_month);
		popupwindow_calendar_last_month = (RelativeLayout) findViewById(R.id.popupwindow_calendar_last_month);
		popupwindow_calendar_next_month = (RelativeLayout) findViewById(R.id.popupwindow_calendar_next_month);
		init();
	}
	
	/**
	 * Public with a View parameter so a layout onClick attribute can call it; it opens
	 * WorkAssistankAddActivity.
	 */
	public void addWorkAssistank(View view){
		//跳转页面
		startActivity(new Intent(this,WorkAssistankAddActivity.class));
	}

	/**
	 * 初始化控件及其属性
	 */
	private void init() {
		// The header starts from the calendar's current year and month, written as year年month月.
		popupwindow_calendar_month.setText(new StringBuilder().append(calendar.getCalendarYear()).append("年").append(calendar.getCalendarMonth()).append("月").toString()); 
		if (date != null) {  
            // date is parsed by position: the text before the first '-' is the year and the text
            // between the first and last '-' is the month, so a month part of "03" becomes 3 after
            // parseInt.
            int years = Integer.parseInt(date.substring(0,date.indexOf("-")));  
            int month = Integer.parseInt(date.substring(date.indexOf("-")+ 1, date.lastIndexOf("-")));  
            popupwindow_calendar_month.setText(new StringBuilder()  
                    .append(years).append("年").append(month).append("月").toString());  
            calendar.showCalendar(years, month);  
            calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);  
        }  
		//标记有任务的日期
        List<String> list = new ArrayList<String>();  
        list.add("2016-03-15");  
        list.add("2016-04-02");  
        calendar.addMarks(list, 0);  
        
        // 监听所选中的日期  
        calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {  
           public void onCalendarClick(int row, int col, String dateFormat) {  
               // Only the month part of the tapped day is read, cut out the same way as above.
               int month = Integer.parseInt(dateFormat.substring(  
                      dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));  
               
               // A tapped month one below the displayed one means a leading cell from the previous
               // month, so the calendar pages back; the -11 case covers the year wrap, e.g.
               // displayed 1 and tapped 12 gives 1 - 12 = -11. The next branch mirrors this:
               // displayed 12 and tapped 1 gives 1 - 12 = -11 there too.
               if (calendar.getCalendarMonth() - month == 1  //跨年跳转
                      || calendar.getCalendarMonth() - month == -11) {  
                  calendar.lastMonth();     
               } else if (month - calendar.getCalendarMonth() == 1  //跨年跳转
                      || month - calendar.getCalendarMonth() == -11) {  
                  calendar.nextMonth();     
               } else {     
                  // Only a day of the displayed month is selected: old highlights are cleared
                  // first so a single day stays marked, then the tapped day is stored in date.
                  calendar.removeAllBgColor(); //移除所有标记背景
                  calendar.setCalendarDayBgColor(dateFormat,R.drawable.calendar_date_focused); //设置选中标记背景
                  date = dateFormat;  
               }
            }  
       });  
  
        // 监听当前月份  
		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {  
			public void onCalendarDateChanged(int year, int month) {  
				popupwindow_calendar_month.setText(new StringBuilder()  
						.append(year).append("年").append(month).append("月").toString());  
			}  
		}); 
  
       // The arrow areas page the calendar one month either way; the header text is updated by the
       // date-changed listener above, not here.
       popupwindow_calendar_last_month.setOnClickListener(new View.OnClickListener() {  
           public void onClick(View v) {  
               calendar.lastMonth();        
            }  
       });  
  
       popupwindow_calendar_next_month.setOnClickListener(new View.OnClickListener() {  
           public void onClick(View v) {  
               calendar.nextMonth();        
            }  
       });  
  
	}
}
