/*
 * Fills a text template with the current city and weekday, then styles all three of its views with
 * the shared font and color held in static fields on IecCameraActivity. initView must run after
 * the layout's children are inflated, because each view is found by id.
 */
package iec.camera.mould;

import android.content.Context;
import android.text.format.Time;
import android.util.AttributeSet;
import android.widget.DigitalClock;
import android.widget.RelativeLayout;
import android.widget.TextView;

import iec.camera.IecCameraActivity;
import iec.decoview.camera.fullversion.R;

import java.util.Map;

/**
 *  模板01
 */
public class Camera_mould01 extends RelativeLayout {

    public Camera_mould01(Context context) {
        // 使用代码（new）的方式创建对象
        super(context);
    }

    public Camera_mould01(Context context, AttributeSet xml_attr) {
        // 从xml加载自定义控件
        super(context, xml_attr);
    }

    public Camera_mould01(Context context, AttributeSet xml_attr, int arg2) {
        super(context, xml_attr, arg2);
    }

    /**
     * 初始化模板View
     */
    public void initView(Map<String, ?> mould_map) {
        // The city text is read from the main view each time this runs, so a refresh picks up a
        // new location.
        TextView location = (TextView)findViewById(R.id.location_mould_1);
        location.setText(IecCameraActivity.iecCameraActivity.mainView.city);                           // 设置地区

        TextView weather = (TextView)findViewById(R.id.data_mould_1);
        DigitalClock time = (DigitalClock)findViewById(R.id.digitalClock_mould_1);                  // 获取时间控件view
        // Ordered to match Time.weekDay, which counts 0 for Sunday through 6 for Saturday.
        String[] week = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        // On a Wednesday weekDay is 3, so week[3] gives "Wednesday".
        int date = t.weekDay;
        weather.setText(week[date]);                                                 // 设置星期

        // 设置字体和颜色
        location.setTypeface(IecCameraActivity.mould_tf);
        weather.setTypeface(IecCameraActivity.mould_tf);
        // The clock gets the same typeface and color as the text, so every element changes
        // together when a picker is tapped.
        time.setTypeface(IecCameraActivity.mould_tf);

        location.setTextColor(IecCameraActivity.mould_color);
        weather.setTextColor(IecCameraActivity.mould_color);
        time.setTextColor(IecCameraActivity.mould_color);
    }

}
