/*
 * Shows an editable text template. initView sets the EditText background from the map, restores
 * the last saved text, applies the shared font, color and size, and then adds two listeners. Every
 * edit copies the text into mainView.tv_edit and the "edit_text" preferences and raises
 * EditTextChange. When the field later loses focus with that flag set, the template ViewPager is
 * rebuilt once through refreshViewpager, not on each keystroke.
 */
package iec.camera.mould;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import iec.camera.IecCameraActivity;
import iec.decoview.camera.fullversion.R;

import java.util.Map;

/**
 * 模板03
 */
public class Camera_mould03 extends RelativeLayout {

    public Camera_mould03(Context context) {
        // 使用代码（new）的方式创建对象
        super(context);
    }

    public Camera_mould03(Context context, AttributeSet xml_attr) {
        // 从xml加载自定义控件
        super(context, xml_attr);
    }

    public Camera_mould03(Context context, AttributeSet xml_attr, int arg2) {
        super(context, xml_attr, arg2);
    }


    /**
     * Links the text watcher to the focus listener: set on each edit, checked when focus changes.
     */
    Boolean EditTextChange = false;                // 记录EditText是否更改，更改后失去焦点时刷新viewpager

    /**
     * 初始化模板View
     */
    public void initView(Map<String, ?> mould_map) {
        final EditText edit_text = (EditText)findViewById(R.id.edittext_mould_3);

        // "Resource" is checked first; "Bitmap" is read only when "Resource" is absent.
        if (mould_map.containsKey("Resource")) {
            // The value must be an Integer; a null value would fail on unboxing.
            int mould_res = (Integer)mould_map.get("Resource");

            // An id of 0 keeps the background from the layout.
            if (mould_res != 0){
                edit_text.setBackgroundResource(mould_res);
            }
        }else if (mould_map.containsKey("Bitmap")){
            Bitmap mould_bitmap = (Bitmap)mould_map.get("Bitmap");
            if (mould_bitmap != null){
                // Wrapped in a drawable because setBackgroundDrawable takes a Drawable, not a
                // Bitmap.
                BitmapDrawable bd = new BitmapDrawable(mould_bitmap);
                edit_text.setBackgroundDrawable(bd);
            }
        }

        // 取出存储数据.
        SharedPreferences configs = IecCameraActivity.iecCameraActivity.getSharedPreferences("edit_text", Context.MODE_PRIVATE);
        // Falls back to the current tv_edit when key "text" is missing, and writes the result back
        // so tv_edit and the field start out equal.
        IecCameraActivity.iecCameraActivity.mainView.tv_edit = configs.getString("text", IecCameraActivity.iecCameraActivity.mainView.tv_edit);

        edit_text.setText(IecCameraActivity.iecCameraActivity.mainView.tv_edit);                  // 设置EditText text


        edit_text.setTypeface(IecCameraActivity.mould_tf);
        edit_text.setTextColor(IecCameraActivity.mould_color);


        // The one-argument setTextSize treats the value as sp.
        edit_text.setTextSize(IecCameraActivity.iecCameraActivity.mainView.tv_edit_size);


        ((EditText)(findViewById(R.id.edittext_mould_3))).addTextChangedListener(new TextWatcher() {//注册一个编辑框对应的文本变化监听器
            // text改变后保存到本地并标记已改变，失去焦点时再刷新Fragment 的viewPager中的模板View。

            /**
             * 输入框内容发生变化之前触发
             *
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            /**
             * 输入框内容正在发生变化时触发
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            /**
             * 输入框内容发生改变之后触发
             *
             */
            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the field into tv_edit, so the next initView after the pager is rebuilt
                // starts from this text.
                IecCameraActivity.iecCameraActivity.mainView.tv_edit = edit_text.getText().toString();      // 记录当前text，重新加载时使用

                // 把text保存下来，等下次viewpager加载的时候还显示之前的text。
                SharedPreferences sp = getContext().getSharedPreferences("edit_text", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("text", IecCameraActivity.iecCameraActivity.mainView.tv_edit);
                // Runs on every keystroke and writes synchronously.
                editor.commit();

                EditTextChange = true;                     // 标志edit改变,可以使得焦点消失的时候会刷新UI
            }
        });


        edit_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // EditText内容改变后失去焦点时刷新一次，比每次改变都刷新好。
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Typing and then tapping elsewhere gives hasFocus false with the flag true, so
                // one refresh is queued. Gaining focus, or losing it with no edit, takes the else
                // branch.
                if (!hasFocus && EditTextChange) {
                    // 这个方法在UI线程中调用，所以用handler post一个runnable，等当前回调执行完之后再刷新。
                    new Handler(getContext().getMainLooper()).post(new Runnable() {
                        public void run() {
                            IecCameraActivity.iecCameraActivity.mainView.myFragmentViewpager.refreshViewpager();
                        }
                    });
                } else {
                    // Clears the flag whenever no refresh is queued, including when the field
                    // gains focus.
                    EditTextChange = false;
                }
            }
        });

    }


}
