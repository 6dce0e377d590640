/*
 * Applies the template picture to its ImageView. initView finds the view by id after inflation and
 * uses the map's resource id, or its Bitmap when no "Resource" key exists.
 */
package iec.camera.mould;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import iec.decoview.camera.fullversion.R;

import java.util.Map;

/**
 *  模板10
 */
public class Camera_mould10 extends RelativeLayout {

    public Camera_mould10(Context context) {
        // 使用代码（new）的方式创建对象
        super(context);
    }

    public Camera_mould10(Context context, AttributeSet xml_attr) {
        // 从xml加载自定义控件
        super(context, xml_attr);
    }

    public Camera_mould10(Context context, AttributeSet xml_attr, int arg2) {
        super(context, xml_attr, arg2);
    }

    /**
     * 初始化模板View
     */
    public void initView(Map<String, ?> mould_map) {

        ImageView Temp = (ImageView)findViewById(R.id.imageview_mould_10);
        if (mould_map.containsKey("Resource")) {
            // The "Resource" key takes priority even with id 0, so "Bitmap" is then never read. A
            // null Integer fails on unboxing.
            int mould_res = (Integer)mould_map.get("Resource");

            // Zero leaves the image from the layout.
            if (mould_res != 0){
                Temp.setImageResource(mould_res);
            }
        }else if (mould_map.containsKey("Bitmap")){
            Bitmap mould_bitmap = (Bitmap)mould_map.get("Bitmap");
            // A null bitmap is skipped, and the current image stays.
            if (mould_bitmap != null){
                Temp.setImageBitmap(mould_bitmap);
            }
        }

    }

}
