/*
 * Lists every theme that GeneralProduct reports as stored with an image. The order comes from
 * Utils.getRandomArray, and the themes are grouped into rows of four cells for IASListViewAdapter.
 * Each row is a map whose keys topset1 to topset4 are bound to the four cell views.
 */
package iec.ias;

import android.os.Bundle;
import android.widget.ListView;

import iec.ias.adapter.IASListViewAdapter;
import iec.ias.coins.IAS_ActivityRoot;
import iec.ias.items.GeneralProduct;
import iec.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表展示所有可用主题。
 */
public class IASListAllActivity extends IAS_ActivityRoot {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ias_main);
		 
		
		List<String> all_available = GeneralProduct.getAllSQLThemeWithImage();
		
		ListView listView = (ListView) findViewById(R.id.ias_content_layout_topset);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = null;

		//随机排列,每行四个
		int[] randomArray = Utils.getRandomArray(all_available.size());

		for (int i = 0; i < all_available.size(); i++) {
			String themeCode = all_available.get(randomArray[i]);
			// A new map starts at every fourth theme, and a row is added once it has four entries
			// or the list ends. So 10 themes give rows of 4, 4 and 2, and the last row has no
			// topset3 or topset4; with no themes there are no rows.
			if (i % 4 == 0) {
				map = new HashMap<String, Object>();
			}
			map.put("topset" + ((i % 4) + 1), themeCode);
			if (i % 4 == 3 || i == all_available.size() - 1) {
				list.add(map);
			}
		}

		IASListViewAdapter listItemAdapter = new IASListViewAdapter(this,list,// 数据源
				R.layout.ias_top_set_row,// ListItem的XML实现
				new String[] { "topset1", "topset2", "topset3", "topset4" },
				new int[] { R.id.ias_topset_row_1, R.id.ias_topset_row_2, R.id.ias_topset_row_3, R.id.ias_topset_row_4 });

		listView.setAdapter(listItemAdapter);
		listView.setDividerHeight(0);
		// Zero divider height and an empty selector keep the rows joined and unhighlighted.
		listView.setSelector(R.drawable.iec_empty);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
