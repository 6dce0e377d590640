/*
 * Fills a weather template with the main view's condition, temperature and city text, then gives
 * all three the shared font and color from static fields on IecCameraActivity. initView must run
 * after inflation, since each TextView is found by id.
 */
package iec.camera.mould;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import iec.camera.IecCameraActivity;
import iec.decoview.camera.fullversion.R;

import java.util.Map;

/**
 *  模板02
 */
public class Camera_mould02 extends RelativeLayout {

    public Camera_mould02(Context context) {
        // 使用代码（new）的方式创建对象
        super(context);
    }

    public Camera_mould02(Context context, AttributeSet xml_attr) {
        // 从xml加载自定义控件
        super(context, xml_attr);
    }

    public Camera_mould02(Context context, AttributeSet xml_attr, int arg2) {
        super(context, xml_attr, arg2);
    }

    /**
     * 初始化模板View
     */
    public void initView(Map<String, ?> mould_map) {
        // Values are read fresh from mainView on each call, so re-running initView shows updated
        // weather.
        TextView weather = (TextView)findViewById(R.id.weather_mould_2);
        weather.setText(IecCameraActivity.iecCameraActivity.mainView.condition);                  // 设置天气
        TextView tem = (TextView)findViewById(R.id.temperature_mould_2);
        tem.setText(IecCameraActivity.iecCameraActivity.mainView.temperature);                            // 设置温度
        TextView location = (TextView)findViewById(R.id.location_mould_2);
        location.setText(IecCameraActivity.iecCameraActivity.mainView.city);                      // 设置地区


        // mould_tf may be null, in which case the TextView uses its default font.
        weather.setTypeface(IecCameraActivity.mould_tf);
        tem.setTypeface(IecCameraActivity.mould_tf);
        location.setTypeface(IecCameraActivity.mould_tf);

        // The same color goes to all three views so the template stays uniform.
        weather.setTextColor(IecCameraActivity.mould_color);
        tem.setTextColor(IecCameraActivity.mould_color);
        location.setTextColor(IecCameraActivity.mould_color);


    }

}
