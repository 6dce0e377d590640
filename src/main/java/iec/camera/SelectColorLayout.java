/*
 * Builds two horizontally scrolling pickers in this vertical LinearLayout: a row of color swatches
 * and a row of font samples. A tap applies the choice at once. Each click handler writes the
 * choice into a static field on IecCameraActivity (mould_color or mould_tf), asks the main view to
 * redraw its template through refreshWeather, and saves the choice in the "color_tf" preferences.
 * Each of initView and initTypeFaceView appends a new strip, so each should run once per instance.
 * initView also makes this container vertical, so a font strip added later sits below the colors.
 */
package iec.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * SelectColorLayout是颜色选择器的layout，里面有颜色选择以及对应操作。
 */
public class SelectColorLayout extends LinearLayout {

    /* itemClick是点击后的动作 */
    private ItemClick itemClick;

    public SelectColorLayout(Context context) {
        super(context);

    }

    /**
     * Used when inflated from XML; no children exist until initView or initTypeFaceView runs.
     */
    public SelectColorLayout(Context context, AttributeSet xml_attr) {
        super(context, xml_attr);
    }

    // 12 color
    final int[] color = {
            Color.WHITE,
            Color.BLACK,
            0xFF8A8A8A,
            Color.RED,
            0xFFFF3B86,
            0xFFF79317,
            0xFFFFFF00,
            0xFF13D457,
            0xFF1D8CE0,
            0xFF4AF4FF,
            0xFF642300,
            0xFFAE50F6,
    };


    /**
     * Number of swatch rows; with 1, the whole palette sits in a single scrolling row.
     */
    private int layout_num = 1;         // 布局中layout个数 - 现在只有一行
    /**
     * Swatches per row equals the palette length, so the one row holds every color and color[port]
     * stays inside the array.
     */
    private int view_num = color.length;    // 每层中view个数
    /**
     * Read once when the instance is created, from the static width; a width of 1080 gives 1080 /
     * 7 = 154-pixel squares, so about seven show before scrolling.
     */
    private int view_w = IecCameraActivity.width / 7;    // view宽度

    /**
     * Position of the last tapped swatch; initView resets it and the click handler sets it before
     * reading color[].
     */
    private int index = 0;              // 选中的下标

    /**
     * 初始化颜色选择view
     */
    public void initView() {
        // Vertical so that strips added by initView and initTypeFaceView stack one above the
        // other.
        setOrientation(VERTICAL);
        index = 0;  // 初始化保存index的变量

        // The scroll view lets a row wider than the screen be dragged sideways; its single
        // vertical child holds the rows.
        HorizontalScrollView hs = new HorizontalScrollView(getContext());            // HorizontalScrollView
        final LinearLayout linearLayout = new LinearLayout(getContext());             // 纵向布局，放每一行
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        hs.addView(linearLayout);                                                     // 加布局到HorizontalScrollView中
        addView(hs);
        for (int i = 0; i < layout_num; i++) {
            LinearLayout hLayout = new LinearLayout(getContext());                   // 横向布局
            hLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < view_num; j++) {
                // Flat palette position; in row 0 it equals j, so swatch j shows color[j].
                int port = i * layout_num + j;
                ImageView imageView = new ImageView(getContext());
                imageView.setBackgroundColor(color[port]);                        // 设置背景
                // Square swatch, view_w by view_w pixels.
                hLayout.addView(imageView, new LayoutParams(view_w, view_w));
            }
            linearLayout.addView(hLayout);                                       // 添加行布局
        }

        // 设置点击监听
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            // Listeners are attached in a second pass over the built rows, so the click index
            // comes from the actual child counts.
            final LinearLayout ll = (LinearLayout) linearLayout.getChildAt(i);           // 获取 行linearLayout

            for (int j = 0; j < ll.getChildCount(); j++) {
                // Copied into finals because the anonymous listener can only capture final locals.
                final int finalI = i;
                final int finalJ = j;
                final int finalL = ll.getChildCount(); // 总共每行View数
                ImageView iv = (ImageView) ll.getChildAt(j);
                // Tapping the fourth swatch of row 0 gives index = 0 * 12 + 3 = 3, so mould_color
                // becomes color[3], Color.RED, before the template is refreshed.
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 计算下标
                        index = finalI * finalL + finalJ;

                        // 变成选中的那个
                        IecCameraActivity.mould_color = color[index];

                        // 重新加载模板
                        IecCameraActivity.iecCameraActivity.mainView.refreshWeather(IecCameraActivity.isCelsius);

                        // 保存在配置中  color_tf
                        SharedPreferences sp = getContext().getSharedPreferences("color_tf", Context.MODE_PRIVATE);
                        // Written after the refresh, so the redraw already uses the new static
                        // color; commit writes synchronously on the UI thread.
                        SharedPreferences.Editor editor = sp.edit();
                        // Stores the ARGB int itself, not the index, under key "color".
                        editor.putInt("color", IecCameraActivity.mould_color);
                        editor.commit();
                    }
                });
            }
        }

    }

    /**
     * Asset paths of the fonts in display order; an entry of length zero is shown with the default
     * typeface instead of being loaded.
     */
    final String[] typeFacePath = {"",
            "font/5011_thE_Little_Uki_th.ttf",
            "font/5012_tLU_huatoo0_th.ttf",
            "font/5012_tLU_infection_th.ttf",
            "font/Blackout Two AM.ttf",
            "font/GoudyBookletter1911.otf",
            "font/Junction.otf",
            "font/knewave.ttf",
            "font/Orbitron Bold.ttf",
            "font/ZoodHardSell2.ttf",};

    private int tf_layout_num = 1;         // 布局中layout个数 - 现在只有一行
    private int tf_view_num = typeFacePath.length;    // 每层中view个数
    /**
     * Font cells are a quarter of the screen wide, e.g. 1080 / 4 = 270 pixels, with height set by
     * the text.
     */
    private int tf_view_w = IecCameraActivity.width / 4;    // view宽度

    /**
     * Position of the last tapped font cell; it picks the path that is saved.
     */
    private int tf_index = 0;              // 选中的下标

    /**
     * 初始化字体选择view
     */
    public void initTypeFaceView() {
        tf_index = 0;  // 初始化保存index的变量

        HorizontalScrollView hs = new HorizontalScrollView(getContext());            // HorizontalScrollView
        final LinearLayout linearLayout = new LinearLayout(getContext());             // 纵向布局，放每一行
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(0x8AFFFFFF);
        hs.addView(linearLayout);                                                     // 加布局到HorizontalScrollView中
        addView(hs);
        for (int i = 0; i < tf_layout_num; i++) {
            LinearLayout hLayout = new LinearLayout(getContext());                   // 横向布局
            hLayout.setOrientation(LinearLayout.HORIZONTAL);
            hLayout.setGravity(Gravity.CENTER);
            for (int j = 0; j < tf_view_num; j++) {
                int port = i * tf_layout_num + j;
                final TextView textView = new TextView(getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                // 设置字体
                if (typeFacePath[port].length() != 0) {
                    Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), typeFacePath[port]);
                    textView.setTypeface(typeface);
                } else {
                    // A null typeface makes the TextView use its default font.
                    textView.setTypeface(null);
                }
                // Every cell shows the same sample so the fonts can be compared side by side.
                textView.setText("ABCabc");
                hLayout.addView(textView, new LayoutParams(tf_view_w, LayoutParams.WRAP_CONTENT));
            }
            linearLayout.addView(hLayout);                                       // 添加行布局
        }

        // 设置点击监听
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            final LinearLayout ll = (LinearLayout) linearLayout.getChildAt(i);           // 获取 行linearLayout

            for (int j = 0; j < ll.getChildCount(); j++) {
                final int finalI = i;
                final int finalJ = j;
                final int finalL = ll.getChildCount(); // 总共每行View数
                // Final so the listener can reuse the typeface already set on this cell instead of
                // loading the asset again.
                final TextView iv = (TextView) ll.getChildAt(j);
                // The applied typeface comes from the tapped cell, while the saved path comes from
                // typeFacePath[tf_index]; they match because cells were added in array order.
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 计算下标
                        tf_index = finalI * finalL + finalJ;

                        // 变成选中的那个
                        IecCameraActivity.mould_tf = iv.getTypeface();

                        // 重新加载模板
                        IecCameraActivity.iecCameraActivity.mainView.refreshWeather(IecCameraActivity.isCelsius);

                        // 保存在配置中  color_tf
                        SharedPreferences sp = getContext().getSharedPreferences("color_tf", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // Stores the asset path, not the Typeface, under key "typeface" in the
                        // same "color_tf" file as the color.
                        editor.putString("typeface", typeFacePath[tf_index]);
                        editor.commit();
                    }
                });
            }
        }

    }


    /**
     * Callback contract with two abstract hooks: one takes AdapterView click arguments, the other
     * takes none.
     */
    static abstract class ItemClick {

        /* 点击监听的时候的动作 */
        public abstract void onItemClick(AdapterView<?> parent, View v, int pos, long id);

        /* 动画结束了之后的动作 */
        public abstract void animationEnd();
    }
}
