/*
 * Runs the main theme screen. On creation it builds a header of featured themes and, depending on
 * UI_Type, a list with four or two themes per row, or only the scrolled header in banner style. A
 * worker thread then copies bundled theme images from assets to storage and fetches theme lists
 * from the server. Server results are written into GeneralProduct.mSQL through the feature_pos,
 * appcode and size columns, and the screen is redrawn only from that database through updateUI.
 * feature_pos works as a flag: 1 marks featured themes, 2 hides a theme unless purchased, and 0 is
 * ordinary. The page counters currentpage and currentpage_feature double as guards, so a fetch
 * starts only while its counter is 0 or less.
 */
package iec.ias;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import iec.ias.adapter.IASListViewAdapter;
import iec.ias.coins.IAS_ActivityRoot;
import iec.ias.coins.IAS_Config;
import iec.ias.coins.IAS_SyncCoins;
import iec.ias.items.GeneralProduct;
import iec.ias.items.ThemeItem;
import iec.ias.xml.IASProductHandler;
import iec.utils.IEC_NetworkStatusChecker;
import iec.utils.ImageBackgroundLoader;
import iec.utils.ULog;
import iec.utils.Utils;
import iec.utils.xml.Node;
import iec.utils.xml.XMLHandler;
import iec.utils.xml.XMLParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IASMainActivity extends IAS_ActivityRoot {

    /**
     * Latest instance, set in both onCreate and onResume; static helpers and worker threads use it
     * as their Context.
     */
    public static IASMainActivity main_activity;
    public static final String LOCAL_URL = "local";
    /**
     * Count of instances created and not yet destroyed, raised in onCreate and lowered in
     * onDestroy.
     */
    static int alive = 0;

    /**
     * Asset and on-disk file names of each theme's three images, without extension; index j
     * matches prptyNames[j], the database property that records that file's byte size.
     */
    private static final String[] ASSETS_RES_CONTENTS = {
        "t_banner"
        , "t_icon"
        , "t_preview"
    };
    private static final String[] prptyNames = {
        "banner_size"
        , "small_size"
        , "large_size"
    };
    /**
     * Extensions probed in this order by initAssetsResToSD; the empty entry comes first, so an
     * asset without an extension wins over the others.
     */
    private static final String[] exts = {"", ".gif", ".png", ".jpg"};
    /**
     * Number of featured themes the header waits for: 2 in the default layout, otherwise -1, which
     * makes every available theme with complete images count as a feature and skips the server
     * feature fetch.
     */
    static int FEATURE_SIZE = -1;
    private IASListViewAdapter adapter;
    private ImageBackgroundLoader imbl;
    /**
     * When true, cancelling the loading dialog shown by init finishes the activity; updateFeature
     * clears it once the header is filled.
     */
    boolean goFinish = false;

    /**
     * Builds the layout for the current UI_Type before init runs, because init and the update
     * methods read FEATURE_SIZE, adapter and the header views set up here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored first so the init thread and static callers reach this instance.
        main_activity = this;
        setContentView(R.layout.ias_main);

        alive++;
        EasyTracker.getInstance().setContext(this);

        EasyTracker.getTracker().sendEvent("ias_actions", "start_ias", "start", 1L);

        this.ClearUserToken();
        IAS_Config.initIAS(this);

        // Both page counters start at 0, which is what lets the two server fetch methods begin.
        this.currentpage = 0;
        this.currentpage_feature = 0;

        ListView listView = (ListView) findViewById(R.id.ias_content_layout_topset);

        View head = View.inflate(IASMainActivity.this, R.layout.ias_top_head_of_listview, null);

        // FEATURE_SIZE is static, so each new instance overwrites it from the current UI_Type.
        if (UI_Type == UI_DEFAULT) {
            FEATURE_SIZE = 2;
        } else {
            FEATURE_SIZE = -1;
        }
        if (UI_Type != UI_DEFAULT) {
            head.findViewById(R.id.ias_content_layout_topset_title).setVisibility(View.GONE);
        }

        // Heights follow the supported screen width; with a width of 720 the title is at least 60
        // and the more button at least 40 tall.
        int width = Utils.getSupportScreenWidth(this);
        /** setting title */
        head.findViewById(R.id.ias_content_layout_topset_title_text).setMinimumHeight(width / 12);
        /** setting more button */
        head.findViewById(R.id.ias_content_layout_topset_more).setMinimumHeight(width / 18);

        // width / densityDpi is about the width in inches; 1080 pixels at 320 dpi gives 3.375, so
        // the title text becomes 7 × 3.375 = 23.625, while below 3 the layout size is kept.
        int dpi = this.getResources().getDisplayMetrics().densityDpi;
        float scale = (float) width / dpi;
        if (scale >= 3) {
            ((TextView) head.findViewById(R.id.ias_content_layout_topset_title_text)).setTextSize(7f * scale);
        }

        // The more button opens the screen listing all themes.
        head.findViewById(R.id.ias_content_layout_topset_more).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                IASMainActivity.this.startActivity(new Intent(view.getContext(), IASListAllActivity.class));
            }
        });

        // Banner style creates no adapter, so adapter stays null and updateListView returns early
        // there.
        if (UI_Type != UI_BANNER) {
            listView.setCacheColorHint(0);

            // The default layout packs four theme codes per row under the keys topset1 to topset4,
            // and the grid layout packs two under item1 and item2; updateListView fills list_datas
            // with the same keys.
            switch (UI_Type) {
                case UI_DEFAULT:
                    adapter = new IASListViewAdapter(
                            this,
                            list_datas,
                            R.layout.ias_top_set_row,
                            new String[]{
                                "topset1", "topset2", "topset3", "topset4"
                            },
                            new int[]{
                                R.id.ias_topset_row_1, R.id.ias_topset_row_2, R.id.ias_topset_row_3, R.id.ias_topset_row_4
                            });
                    break;
                case UI_GRID:
                    adapter = new IASListViewAdapter(
                            this,
                            list_datas,
                            R.layout.ias_grid_layout_list_item,
                            new String[]{
                                "item1", "item2"
                            },
                            new int[]{
                                R.id.ias_grid_item_1, R.id.ias_grid_item_2
                            });
                    adapter.ui_type = UI_GRID;
                    break;
            }

            // ListView expects header views to be added before the adapter is set.
            listView.addHeaderView(head);
            listView.setAdapter(adapter);
            listView.setDividerHeight(0);
            listView.setSelector(R.drawable.iec_empty);
        } else {
            // In banner style the list view is removed from its parent, and the header alone is
            // shown in a ScrollView inside the banner container.
            LinearLayout lyout = (LinearLayout) IASMainActivity.this.findViewById(R.id.ias_banner_features);
            ((ViewGroup) lyout.getParent()).removeView(listView);

            ScrollView sc = new ScrollView(this);
            sc.addView(head, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            lyout.addView(sc, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Starts the asset copy and the server fetches, relying on FEATURE_SIZE and the views set
        // up above.
        init();

        if (isTestMode) {
            Utils.toastShort(this, "Running in testMode.");
        }
    }

    /** initialize & create file tree */
    private void init() {
        // Restore preferences
        SharedPreferences settings = getSharedPreferences("myshareprefer", Context.MODE_PRIVATE);
        // The first-run flag is written back at once, so only the very first launch shows the
        // initializing message, asks the user to log in and keeps the loading dialog even when
        // features exist.
        final boolean initializing = settings.getBoolean("isFirstTime", true); //only call in first time
        if (initializing) {
            settings.edit().putBoolean("isFirstTime", false).commit();
            Utils.showLoading(this, R.string.ias_initializing);
        } else {
            Utils.showLoading(this);
        }

        // Disk copying and network calls run on a worker thread. The asset folder list is cached
        // in the "assets" preferences as a comma-joined string: folders a and b are stored as
        // "a,b" and split back on later launches instead of listing the assets again.
        new Thread(new Runnable() {
            public void run() {
                boolean hasFeature = false;
                String[] assets_folders = null;
                SharedPreferences sps = getSharedPreferences("assets", Context.MODE_PRIVATE);
                String assets = sps.getString("assets", "");
                if (assets.length() > 0) {
                    assets_folders = assets.split(",");
                } else {
                    try {
                        assets_folders = getAssets().list("ias");
                        if (assets_folders != null && assets_folders.length > 0) {
                            StringBuffer sb = new StringBuffer();
                            for (int i = 0; i < assets_folders.length; i++) {
                                sb.append(assets_folders[i]).append(',');
                            }
                            // Drops the trailing comma added by the loop.
                            sps.edit().putString("assets", sb.substring(0, sb.length() - 1)).commit();
                        } else {
                            // An empty listing is treated like a failed one, so no copy is
                            // attempted.
                            assets_folders = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (assets_folders != null) {
                    IASMainActivity.initAssetsResToSD(main_activity, "ias", assets_folders);
                }
                // With FEATURE_SIZE at -1 any size, even 0, satisfies this, so hasFeature is
                // always true outside the default layout.
                if (getFeatureList().size() >= FEATURE_SIZE) {
                    hasFeature = true;
                }
                // A cancellable loading dialog is kept only when the screen is likely to wait for
                // the network, on first run or with too few features; otherwise the dialog is
                // dismissed now.
                if ((initializing || !hasFeature) && Utils.isNetworkAvailable(main_activity)) {
                    Utils.showLoading(main_activity, R.string.utils_loading, new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            if (goFinish) {
                                goFinish = false;
                                finish();
                            }
                        }
                    });
                } else {
                    Utils.dismissLoading();
                }

                // The callback does nothing if the activity is finishing. The feature fetch starts
                // only when a fixed feature count is used, and the full list fetch always starts.
                IEC_NetworkStatusChecker.CheckIfNetworkAvlb(main_activity, hr, new IEC_NetworkStatusChecker.DoIfNetwork() {
                    public void toDo() {
                        if (!main_activity.isFinishing()) {
                            if (initializing) {
                                loginPopup();
                            }
                            if (FEATURE_SIZE >= 0) {
                                updateFeatureThemeListFromServer();
                            }
                            updateAllThemeListFromServer();
                        }
                    }
                });
            }
        }).start();
    }

    private void loginPopup() {
        // Posted through hr, so the toast is shown from the handler's thread whichever thread
        // calls this.
        hr.post(new Runnable() {
            public void run() {
                Toast.makeText(main_activity, R.string.ias_ask_login, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reassigned so main_activity points at the instance returning to the foreground, for
        // example after resetDatabase starts a new one.
        main_activity = this;

        updateMainViews();
    }

    /**
     * Static entry point; does nothing when no instance has been created.
     */
    public static void resetData() {
        if (main_activity != null) {
            main_activity.resetDatabase();
        }
    }

    public void resetDatabase() {
        // Confirmation dialog; on OK it empties the product, coin record and theme cache
        // databases.
        new AlertDialog.Builder(this)
                .setTitle(R.string.ias_reset_datas_title)
                .setMessage(R.string.ias_reset_datas_msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        IAS_Config.initIAS(IASMainActivity.this);
                        GeneralProduct.mSQL.resetDatabase();
                        IAS_SyncCoins.coinRecordSQL.resetDatabase();
                        IAS_Config.themeCache_SQL.resetDatabase();

                        // Blanking the stored time makes the next count and page requests carry an
                        // empty updatetime, the same value sent before any update was recorded.
                        IASMainActivity.this.getSharedPreferences(lastUpdateTimePref, Context.MODE_PRIVATE)
                                .edit()
                                .putString(lastUpdateTimePref, "")
                                .commit();

                        // A fresh instance is started and this one finished, so onCreate and init
                        // run again against the emptied databases.
                        startActivity(new Intent(IASMainActivity.this, IASMainActivity.class));
                        IASMainActivity.this.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    protected void onDestroy() {
        super.onDestroy();
        alive--;
    }

    /**
     * Copies each theme's three images from assets_main_path/theme/ to the storage root plus
     * theme/. Files whose on-disk size already matches the recorded size are skipped. It runs on
     * the init worker thread.
     */
    public static void initAssetsResToSD(Context context, String assets_main_path, String[] assets_theme_list) {
        AssetManager assetManager = context.getAssets();

        String SD_main_path = GeneralProduct.getRootPath();
        String fileExt = "";

        int i = 0;
        // The extension is probed once, on the first theme's banner, and then used for every image
        // of every theme. For example, if ias/first/t_banner.png is the first candidate that opens
        // with bytes available, every copy reads t_icon.png, t_preview.png and so on. If nothing
        // matches, the extension stays empty.
        if (assets_theme_list.length > 0) {
            String temp_assets_path = assets_main_path + File.separator + assets_theme_list[0] + File.separator + ASSETS_RES_CONTENTS[0];
            for (i = 0; i < exts.length; i++) {
                // A candidate that fails to open throws IOException, and the loop moves on to the
                // next extension.
                try {
                    InputStream is = assetManager.open(temp_assets_path + exts[i]);//probe the extension of the banner file
                    if (is.available() > 0) {
                        fileExt = exts[i];
                        is.close();
                        break;
                    }
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // "file_prefer" caches recorded sizes under the theme code joined with the property name,
        // for example theme abc's banner under "abcbanner_size", sparing a database lookup per
        // file.
        SharedPreferences spf = context.getSharedPreferences("file_prefer", Context.MODE_PRIVATE);
        for (i = 0; i < assets_theme_list.length; i++) {
            String themeCode = assets_theme_list[i];
            // Empty codes, such as one left between two adjacent commas of the cached list, are
            // skipped.
            if (themeCode.length() == 0) {
                continue;
            }
            String SD_sub_path = SD_main_path + themeCode + File.separator;
            String assets_sub_path = assets_main_path + File.separator + themeCode + File.separator;

            // Destination files carry no extension.
            File f = new File(SD_sub_path);
            if (!f.exists()) {
                f.mkdirs();
            }
            for (int j = 0; j < ASSETS_RES_CONTENTS.length; j++) {
                try {
                    File SD_img_file = new File(SD_sub_path + (ASSETS_RES_CONTENTS[j]));
                    int SD_img_file_size = 0;
                    // A missing file is created empty, so its size stays 0 and forces a copy
                    // below.
                    if (!SD_img_file.exists()) {
                        SD_img_file.createNewFile();
                    } else {
                        FileInputStream SD_fis = new FileInputStream(SD_img_file);
                        SD_img_file_size = SD_fis.available();
                        SD_fis.close();
                    }
                    int sql_img_file_size = 0;
                    // The recorded size comes from the preference first and from the database
                    // property when the preference has none; a missing or non-numeric value leaves
                    // it 0, which also forces a copy.
                    if (SD_img_file_size != 0) {
                        try {
                            sql_img_file_size = spf.getInt("" + themeCode + (prptyNames[j]), 0);
                            if (sql_img_file_size <= 0) {
                                sql_img_file_size = Integer.parseInt(GeneralProduct.mSQL.getDataByMainPrpt(themeCode, (prptyNames[j])));
                                spf.edit().putInt("" + themeCode + prptyNames[j], SD_img_file_size).commit();
                            }
                        } catch (Exception e) {
                            sql_img_file_size = 0;
                        }
                    }
                    // A copy happens when the file is empty or its size differs from the record. A
                    // 0-byte file, or a 4096-byte file recorded as 5120, is overwritten, while one
                    // matching its record is left alone.
                    if (SD_img_file_size == 0 || SD_img_file_size != sql_img_file_size) {
                        // The whole asset is read into one buffer sized by available(). The new
                        // size is then stored in both the database and the preference, so the next
                        // launch can skip this file.
                        InputStream is = assetManager.open(assets_sub_path + (ASSETS_RES_CONTENTS[j]) + fileExt);
                        SD_img_file_size = is.available();
                        byte[] buffer = new byte[is.available()];

                        is.read(buffer);
                        is.close();

                        FileOutputStream fos = new FileOutputStream(SD_img_file);
                        fos.write(buffer);
                        fos.close();

                        GeneralProduct.mSQL.updateDatas(themeCode, prptyNames[j], String.valueOf(SD_img_file_size));
                        spf.edit().putInt("" + themeCode + (prptyNames[j]), SD_img_file_size).commit();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the request shared by the count and page calls, carrying the stored last update time
     * in updatetime; page callers add orderby and subpage.
     */
    private Node getListRequest(String lastUpdateTime) {
        Node request = IAS_Config.newBasicNode(IASMainActivity.this);
        request.addChildren("position", "");
        request.addChildren("lastid");
        request.addChildren("typecode");
        request.addChildren("updatetime", lastUpdateTime);
        return request;
    }

    /**
     * Name of both the preferences file and the key that hold the last server update time;
     * resetDatabase blanks it.
     */
    String lastUpdateTimePref = "last_upadte_1";

    /**
     * Themes already in the database have their images queued before the server is asked. A
     * currentpage above 0 means a paging loop is running, and the call then does nothing.
     */
    public void updateAllThemeListFromServer() {
        if (currentpage <= 0) {
            List<String> all_available = getAllAvailableListOrder("update_time");
            if (imbl == null) {
                imbl = new ImageBackgroundLoader(IASMainActivity.main_activity);
            }
            for (String themeCode : all_available) {
                ThemeItem.generateThemeFromLocal(IASMainActivity.this, themeCode).addToImageLoadTail(imbl);
            }

            currentpage = 0;

            // The worker first asks for the count of changes since lastUpdateTime, and pages
            // through the list only when that count is positive.
            new Thread(new Runnable() {
                public void run() {
                    // Restore preferences
                    SharedPreferences settings = getSharedPreferences(lastUpdateTimePref, Context.MODE_PRIVATE);
                    String lastUpdateTime = settings.getString(lastUpdateTimePref, "");
                    String serverLastUpdateTime = "";

                    int listCount = 0;
                    String xml = XMLParser.sendXML("https://ias-server.example/project/ias/themelistcount.html", getListRequest(lastUpdateTime).trim());
                    // Reads the single property ListCount; an empty response, a failed status or
                    // an unparsable number leaves listCount at 0.
                    XMLHandler handler = new XMLHandler() {
                        public int getPropertyCount() {
                            return 1;
                        }

                        public String getElementAt(int index) {
                            return "ListCount";
                        }
                    };
                    if (xml.length() > 0) {
                        XMLParser.parse(xml, handler);
                        if (handler.isStatusSuccess() && handler.getResultCount() > 0) {
                            try {
                                listCount = Integer.parseInt(handler.getResultAtIndex(0)[0]);
                            } catch (NumberFormatException e) {
                            } catch (Exception e) {
                            }
                        }
                    }

                    if (listCount > 0) {
                        // Pages are requested from 1 upward. The loop ends on an empty response, a
                        // failed status or a page with no rows, and only the last case stores the
                        // new update time; a fetch cut short by an error repeats from the old time
                        // next launch.
                        while (true) {
                            IASProductHandler handler1 = new IASProductHandler(IASProductHandler.theme_list) {
                                public String getListElement() {
                                    return "List";
                                }
                            };

                            currentpage++;
                            Node request = getListRequest(lastUpdateTime);
                            request.addChildren("orderby", 1);
                            request.addChildren("subpage", currentpage);

                            xml = XMLParser.sendXML("https://ias-server.example/project/ias/themelistnew.html", request.trim());
                            ULog.debug("xml " + IAS_Config.getAppCodeCache() + " from server xml =====" + xml);
                            if (xml.length() <= 0) {
                                break;
                            }

                            XMLParser.parse(xml, handler1);
                            if (!handler1.isStatusSuccess()) {
                                break;
                            } else if (handler1.getResultCount() <= 0) {
                                settings.edit().putString(lastUpdateTimePref, serverLastUpdateTime).commit();
                                break;
                            } else {
                                // The update time is field 11 of the first row of page 1. If pages
                                // 1 and 2 return rows and page 3 is empty, the value read on page
                                // 1 is saved when page 3 arrives.
                                if (currentpage == 1) {
                                    try {
                                        serverLastUpdateTime = handler1.getResultAtIndex(0)[11];
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Themes hidden so far; read again for each page, so flags set on
                            // earlier pages are included.
                            List<String> hideList = GeneralProduct.mSQL.getAllId(null, false
                                    , "feature_pos=?"
                                    , new String[]{"2"});
                            // Rows are handled last to first; field 0 is the theme code, 12 the
                            // status and 13 the app code.
                            for (int i = handler1.getResultCount() - 1; i >= 0; i--) {
                                String[] datas = handler1.getResultAtIndex(i);
                                if (datas.length > 0) {
                                    ThemeItem item = ThemeItem.generateThemeBy(main_activity, datas);
                                    if (imbl == null) {
                                        imbl = new ImageBackgroundLoader(main_activity);
                                    }

                                    GeneralProduct.mSQL.updateDatas(datas[0]
                                            , "appcode", datas[13]);

                                    //status "0" hides the theme, any other status shows it again
                                    if ("0".equalsIgnoreCase(datas[12])) {
                                        // The hide flag is written only when the theme is not
                                        // already hidden.
                                        if (!hideList.contains(datas[0])) {
                                            GeneralProduct.mSQL.updateDatas(datas[0]
                                                    , "feature_pos", "2");
                                        }
                                    } else {
                                        item.addToImageLoadTail(imbl);
                                        // A shown theme has its images queued, and one hidden
                                        // earlier is set back to 0.
                                        if (hideList.contains(datas[0])) {
                                            GeneralProduct.mSQL.updateDatas(datas[0]
                                                    , "feature_pos", "0");
                                        }
                                    }
                                }
                            }
                        }

                        // The counter is reset so a later call can fetch again. Then every visible
                        // or purchased theme that lacks any image gets all its images loaded.
                        currentpage = 0;
                        List<String> all_available = GeneralProduct.mSQL.getAllId("update_time", false
                                , "feature_pos<>? OR purchase_state=?"
                                , new String[]{"2", "1"});

                        for (int i = 0; i < all_available.size(); i++) {
                            String themeCode = all_available.get(i);

                            if (imbl == null) {
                                imbl = new ImageBackgroundLoader(main_activity);
                            }

                            if (!GeneralProduct.allImage(themeCode)) {
                                ThemeItem.loadAllImageOfCate(imbl, false, themeCode);
                            }
                        }
                    }
                    ULog.debug("update all (" + listCount + ") themes list success.");
                }
            }).start();
        }
    }

    /**
     * Page counter of the feature fetch and its re-entry guard; reset to 0 when the fetch ends.
     */
    private int currentpage_feature;
    /**
     * Set when a feature fetch finishes; until then updateUI waits for FEATURE_SIZE features
     * before drawing.
     */
    boolean featureRequestEnd = false;

    /**
     * Asks for the featured list page by page, marks each returned theme with feature_pos 1 and
     * its app code, and queues its images.
     */
    public void updateFeatureThemeListFromServer() {
        if (currentpage_feature <= 0) {
            currentpage_feature = 0;

            new Thread(new Runnable() {
                public void run() {
                    List<String> featureId = new ArrayList<String>();
                    // Snapshot of themes featured before this fetch, used to demote those the
                    // server no longer lists.
                    List<String> featured_list = GeneralProduct.mSQL.getAllId(null, false
                            , "feature_pos=?", new String[]{"1"});

                    while (true) {
                        IASProductHandler handler = new IASProductHandler(
                                IASProductHandler.theme_list) {
                            public String getListElement() {
                                return "List";
                            }
                        };
                        currentpage_feature++;
                        Node request = IAS_Config.newBasicNode(main_activity);
                        request.addChildren("orderby", 1);
                        request.addChildren("position", "2"); //get featured list
                        request.addChildren("lastid");
                        request.addChildren("typecode");
                        request.addChildren("subpage", currentpage_feature);

                        String xml = XMLParser.sendXML("https://ias-server.example/project/ias/themelist.html", request.trim());

                        // An empty response or a failed status ends the loop without demoting
                        // anything, so earlier features stay marked.
                        if (xml.length() <= 0) {
                            break;
                        } else {
                            XMLParser.parse(xml, handler);
                            if (!handler.isStatusSuccess()) {
                                break;
                            } else if (handler.getResultCount() > 0) {
                                for (int i = 0; i < handler.getResultCount(); i++) {
                                    String[] strings = handler.getResultAtIndex(i);

                                    if (strings.length > 0) {
                                        featureId.add(strings[0]);
                                        ThemeItem item = ThemeItem.generateThemeBy(main_activity, strings);

                                        GeneralProduct.mSQL.updateDatas(strings[0]
                                                , "feature_pos"
                                                , "1");

                                        GeneralProduct.mSQL.updateDatas(strings[0]
                                                , "appcode", strings[13]);

                                        if (imbl == null) {
                                            imbl = new ImageBackgroundLoader(main_activity);
                                        }
                                        item.addToImageLoad(imbl);
                                    }
                                }
                            } else {
                                // An empty page ends the list. Themes featured before but missing
                                // from every page are set to 0 if still marked 1: with a, b and c
                                // featured and a and c returned, only b is demoted.
                                for (String themeCode : featureId) {
                                    if (featured_list.contains(themeCode)) {
                                        featured_list.remove(themeCode);
                                    }
                                }
                                if (featured_list.size() > 0) {
                                    for (String themeCode : featured_list) {
                                        if ("1".equalsIgnoreCase(GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "feature_pos"))) {
                                            GeneralProduct.mSQL.updateDatas(themeCode, "feature_pos", "0");
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                    // The flag is set before updateUI, so the header is drawn even when fewer than
                    // FEATURE_SIZE features arrived.
                    featureRequestEnd = true;
                    updateUI();
                    currentpage_feature = 0;
                }
            }).start();
        }
    }

    /**
     * Outside grid layout it may return early, and those returns skip the list update as well.
     */
    private void updateUI() {
        if (UI_GRID != UI_Type) {
            List<String> lists = getFeatureList();
            int ftC = lists.size();

            // For example, with FEATURE_SIZE 2, one featured theme with images and the feature
            // fetch still running, nothing is redrawn yet.
            if (ftC < FEATURE_SIZE && !featureRequestEnd && FEATURE_SIZE >= 0) {
                return;
            } else if (isFinishing()) {
                return;
            }

            LinearLayout featureLayout = (LinearLayout) findViewById(R.id.ias_content_layout_feature);
            int layoutC = featureLayout.getChildCount();

            // The header is rebuilt while it has fewer views than needed, FEATURE_SIZE or every
            // available feature when -1; otherwise only the purchase state of its buttons is
            // refreshed.
            if (layoutC < FEATURE_SIZE || (FEATURE_SIZE == -1 && layoutC < ftC)) {
                updateFeature(lists);
            } else {
                updateFeatureStatus();
            }
        }
        if (UI_BANNER != UI_Type) {
            updateList();
        }
    }

    private void updateMainViews() {
        updateUI();
        // Also refreshes the coin count shown on this screen.
        updateCoinTextViewOfAct(this);
    }

    private int currentpage;
    private List<Map<String, Object>> list_datas = new ArrayList<Map<String, Object>>();
    /**
     * Themes not hidden (feature_pos other than 2), plus purchased ones even when hidden;
     * orderInWhich is passed through as the sort column, null for none.
     */
    private List<String> getAllAvailableListOrder(String orderInWhich) {
        List<String> allList = GeneralProduct.mSQL.getAllId(orderInWhich, false
                , "feature_pos<>? OR purchase_state=?"
                , new String[]{"2", "1"});
        return allList;
    }

    /**
     * With a fixed count, features are themes marked 1 for this app's code; otherwise they are all
     * available themes. Themes without all their images are dropped, and i steps back after each
     * removal so the element moved into that index is checked too.
     */
    private List<String> getFeatureList() {
        List<String> feature_list;
        if (FEATURE_SIZE < 0) {
            feature_list = getAllAvailableListOrder(null);
        } else {
            feature_list = GeneralProduct.mSQL.getAllId(null, false
                    , "feature_pos=? AND appcode=?"
                    , new String[]{"1", IAS_Config.getAppCode(main_activity)});
        }
        for (int i = 0; i < feature_list.size(); i++) {
            String themeCode = feature_list.get(i);
            if (!GeneralProduct.allImage(themeCode)) {
                feature_list.remove(i);
                i--;
            }
        }
        return feature_list;
    }

    /**
     * Theme codes chosen for the header; rebuilt on each selection when FEATURE_SIZE is 0 or more,
     * and kept and extended when it is -1.
     */
    List<String> feature_themeCodes = null;
    /**
     * Chooses the header themes, then posts the view work through hr; it is synchronized like the
     * other update methods that share feature_themeCodes and already_exist.
     */
    private synchronized void updateFeature(List<String> feature_list) {
        List<String> all_available = GeneralProduct.getAllSQLThemeWithImage();

        // Without any theme whose images are complete, nothing is selected or drawn.
        if (all_available.size() == 0) {
            return;
        }

        if (UI_GRID != UI_Type) {
            // The selection target is one more than FEATURE_SIZE, 3 in the default layout, or
            // every theme with images when FEATURE_SIZE is -1.
            int feature_display_size = FEATURE_SIZE + 1;
            if (FEATURE_SIZE < 0) {
                feature_display_size = all_available.size();
            }

            if (feature_themeCodes == null
                    || feature_themeCodes.size() < feature_display_size) {

                if (feature_themeCodes == null || FEATURE_SIZE >= 0) {
                    feature_themeCodes = new ArrayList<String>();
                }

                int feature_exist_size = feature_list.size();
                if (feature_exist_size > 0) {
                    // Featured themes come first in random order; each pick lowers the remaining
                    // target even when the theme was already chosen.
                    int[] random = Utils.getRandomArray(feature_exist_size);
                    for (int i = 0; i < random.length && feature_display_size > 0; i++, feature_display_size--) {
                        String theme = feature_list.get(random[i]);
                        if (!feature_themeCodes.contains(theme)) {
                            feature_themeCodes.add(theme);
                        }
                    }
                }
                // Remaining slots, only with a positive FEATURE_SIZE, are filled from all themes
                // with images in random order, skipping duplicates. With FEATURE_SIZE 2 and only x
                // featured, x is picked and two random other themes fill the last two slots.
                if (feature_display_size > 0 && FEATURE_SIZE > 0) {
                    int[] random = Utils.getRandomArray(all_available.size());
                    for (int i = 0; i < all_available.size() && feature_display_size > 0; i++) {
                        String themeCode = all_available.get(random[i]);
                        if (!feature_themeCodes.contains(themeCode)) {
                            feature_themeCodes.add(themeCode);
                            feature_display_size--;
                        }
                    }
                }
            }
        }
        hr.post(new Runnable() {
            public void run() {
                if (UI_GRID == UI_Type) {
                    updateListView();
                } else {
                    updateFeatureView();
                    updateFeatureStatus();

                    LinearLayout featureLayout = (LinearLayout) findViewById(R.id.ias_content_layout_feature);
                    boolean show_loading_complete = false;

                    // The loading dialog is dismissed once the header shows at least FEATURE_SIZE
                    // views and at least one; goFinish is cleared first, so cancelling no longer
                    // closes the screen.
                    if (featureLayout.getChildCount() >= FEATURE_SIZE
                            && featureLayout.getChildCount() >= 1) {
                        show_loading_complete = true;
                    }

                    if (show_loading_complete && Utils.isShownLoading()) {
                        goFinish = false;
                        Utils.dismissLoading();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the header only when it shows fewer views than selected codes, adding at most
     * FEATURE_SIZE views (all of them when -1). A code for which initFeature returns null adds no
     * view and does not count; purchased themes pass -2 and others -1.
     */
    private synchronized void updateFeatureView() {
        LinearLayout featureLayout = (LinearLayout) findViewById(R.id.ias_content_layout_feature);
        if (featureLayout.getChildCount() < feature_themeCodes.size()) {
            featureLayout.removeAllViews();
            int featureSizeMax = FEATURE_SIZE;
            if (featureSizeMax < 0) {
                featureSizeMax = feature_themeCodes.size();
            }
            for (String themeCode : feature_themeCodes
                    ) {
                boolean has_purchase = GeneralProduct.mSQL.isPurchased(themeCode);
                View feature = initFeature(IASMainActivity.main_activity, themeCode
                        , has_purchase ? -2 : -1);
                if (feature != null) {
                    featureLayout.addView(feature);
                    if (--featureSizeMax == 0) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each header view carries its theme code as content description. A view with an enabled
     * button for a purchased theme has that button switched to the owned state, posted through hr.
     */
    private synchronized void updateFeatureStatus() {
        LinearLayout featureLayout = (LinearLayout) findViewById(R.id.ias_content_layout_feature);
        for (int i = 0; i < featureLayout.getChildCount(); i++) {
            View v = featureLayout.getChildAt(i);
            String detail_id = v.getContentDescription().toString();
            if (detail_id.length() > 0) {
                final Button btn = (Button) v.findViewById(R.id.ias_feature_set_button);
                if (btn != null && btn.isEnabled()
                        && GeneralProduct.mSQL.isPurchased(detail_id)) {
                    hr.post(new Runnable() {
                        public void run() {
                            IASMainActivity.btnOwned(btn);
                        }
                    });
                }
            }
        }
    }

    private synchronized void updateList() {
        // Posts the list rebuild through hr rather than running it in the caller's thread.
        hr.post(new Runnable() {
            public void run() {
                updateListView();
            }
        });
    }


    /**
     * Theme codes in list order; new codes are appended, so rows already shown keep their
     * positions.
     */
    List<String> already_exist = new ArrayList<String>();

    /**
     * Returns unchanged unless at least one theme with images is not yet listed; codes no longer
     * available are removed only when a new one also appears.
     */
    private synchronized void updateListView() {
        if (adapter == null) {
            return;
        }

        List<String> all_available = GeneralProduct.getAllSQLThemeWithImage();

        boolean hasNew = false;
        for (String themeCode : all_available
                ) {
            if (!already_exist.contains(themeCode)) {
                hasNew = true;
                ULog.debug("has new " + themeCode);
                break;
            }
        }

        if (!hasNew) {
            ULog.debug("do not has new");
            return;
        } else {
            List<String> toDelete = new ArrayList<String>();
            for (String string : already_exist) {
                toDelete.add(string);
            }
            for (String themeCode : all_available
                    ) {
                if (already_exist.contains(themeCode)) {
                    toDelete.remove(themeCode);
                } else {
                    already_exist.add(themeCode);
                }
            }
            for (String delTheme : toDelete) {
                already_exist.remove(delTheme);
            }
        }

        // Rows are rebuilt from already_exist. The default layout puts four codes per map, so six
        // themes give row 1 topset1 to topset4 and row 2 topset1 and topset2.
        list_datas.clear();

        Map<String, Object> map = null;
        int count2more = 0;
        if (IASMainActivity.UI_Type == UI_DEFAULT) {
            for (int i = 0; i < already_exist.size(); i++) {
                String themeCode = already_exist.get(i);

                if (map == null || count2more % 4 == 0) {
                    map = new HashMap<String, Object>();
                    list_datas.add(map);
                }
                map.put("topset" + (count2more % 4 + 1), themeCode);
                count2more++;
            }
        } else if (UI_GRID == UI_Type) {
            // The grid layout puts two codes per map.
            for (int i = 0; i < already_exist.size(); i++) {
                String themeCode = already_exist.get(i);

                if (map == null || count2more % 2 == 0) {
                    map = new HashMap<String, Object>();
                    list_datas.add(map);
                }

                map.put("item" + (count2more % 2 + 1), themeCode);
                count2more++;
            }

            // An odd count pads the last row's item2 with "": three themes give a second row with
            // item1 set to the third code and item2 empty.
            if (count2more % 2 == 1) {
                map.put("item2", "");
            }
        }
        adapter.notifyDataSetChanged();
        // In grid layout the loading dialog is dismissed here, since updateFeature dismisses it
        // only outside grid layout.
        if (Utils.isShownLoading() && UI_GRID == UI_Type) {
            Utils.dismissLoading();
        }
    }

    /**
     * Static refresh for other screens; ignored when no instance exists or the latest one is
     * finishing.
     */
    public static void updateMainActivityView() {
        if (main_activity != null && !main_activity.isFinishing()) {
            main_activity.updateUI();
        }
    }
}
