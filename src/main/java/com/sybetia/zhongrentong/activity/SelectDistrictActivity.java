/*
 * Drives three linked scroll pickers for province, city and area from the JSON that
 * MethodUtils.getArea(getAssets()) returns. Each element has "province" and "citys", each city has
 * "city" and "areas", and each area has "area". Choosing a province rebuilds the city and area
 * pickers, and choosing a city rebuilds the area picker. The province, city and zone fields track
 * the current texts, and confirm returns them.
 */
package com.sybetia.zhongrentong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.MethodUtils;
import com.sybetia.zhongrentong.view.ScrollerNumberPicker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SelectDistrictActivity extends PublicActivity {

	private Button btn_selectConfirm;
	private ScrollerNumberPicker picker_province;// 省
	private ScrollerNumberPicker picker_city;// 市
	private ScrollerNumberPicker picker_zone;// 区

	// Json的城市数组
	private JSONArray arrayCity;

	private String province;
	private ArrayList<String> provinceList;
	private int provinceItem = 0;
	private String city;
	private ArrayList<String> cityList;
	private int cityItem = 0;
	private String zone;
	private ArrayList<String> zoneList;

	/**
	 * Replaced by the asset data in initPick_1, and indexed by province position afterwards.
	 */
	private JSONArray jsonArray = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_district);
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
	}

	private void initView() {
		addTitleView();
		picker_province = (ScrollerNumberPicker) findViewById(R.id.selector_1);
		picker_city = (ScrollerNumberPicker) findViewById(R.id.selector_2);
		picker_zone = (ScrollerNumberPicker) findViewById(R.id.selector_3);
		btn_selectConfirm = (Button) findViewById(R.id.bn_confirm);
	}

	private void initValue() {
		setTopTitle(1, "选择地区", 0);
		cityList = new ArrayList<String>();
		zoneList = new ArrayList<String>();
		initPick_1();
		btn_selectConfirm.setOnClickListener(this);
	}

	// 获得地区数据
	private void initPick_1() {
		jsonArray = MethodUtils.getArea(getAssets());
		provinceList = new ArrayList<String>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				String provinceName = jsonArray.getJSONObject(i).getString(
						"province");
				provinceList.add(provinceName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		picker_province.setData(provinceList);
		picker_province.setDefault(provinceItem);
		// get throws if the asset yields no provinces, since provinceItem is 0.
		province = provinceList.get(provinceItem);
		picker_province
				.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
					@Override
					public void endSelect(int id, String text) {
						provinceItem = id;
						cityItem = 0;
						// initPicker_2 replaces arrayCity and resets cityItem to 0, so the
						// following initPicker_3 reads the new province's first city.
						initPicker_2(provinceItem);
						initPicker_3(cityItem);
						// The city and zone fields have just been reset to the first entries by
						// the rebuilds above.
						province = text;
					}

					@Override
					public void selecting(int id, String text) {
					}
				});
		initPicker_2(provinceItem);
	}

	private void initPicker_2(int ProId) {
		// A negative id skips the rebuild and leaves the previous city and area lists in place.
		if (ProId > -1) {
			// cityList is reused and cleared in place, so the picker gets the same list object
			// each time.
			cityList.clear();
			cityItem = 0;
			try {
				arrayCity = jsonArray.getJSONObject(ProId).getJSONArray("citys");
				for (int i = 0; i < arrayCity.length(); i++) {
					String cityName = arrayCity.getJSONObject(i).getString(
							"city");
					cityList.add(cityName);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			picker_city.setData(cityList);
			picker_city.setDefault(cityItem);
			// Resetting city to the first entry means confirm returns it if the city picker is
			// never touched.
			city = cityList.get(cityItem);
			picker_city
					.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
						@Override
						public void endSelect(int id, String text) {
							cityItem = id;
							initPicker_3(cityItem);
							city = text;
						}

						@Override
						public void selecting(int id, String text) {}
					});
			initPicker_3(cityItem);
		}
	}

	private void initPicker_3(int cityId) {
		if (cityId > -1) {
			zoneList.clear();
			JSONArray cityArray;
			try {
				cityArray = arrayCity.getJSONObject(cityId).getJSONArray("areas");
				for (int i = 0; i < cityArray.length(); i++) {
					String zoneName = cityArray.getJSONObject(i).getString("area");
					zoneList.add(zoneName);
				}
				picker_zone.setData(zoneList);
				picker_zone.setDefault(0);
				// zoneList.get(0) throws if a city has no areas. That exception is not a
				// JSONException, so it is not caught here.
				zone = zoneList.get(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The listener is attached even when cityId is -1 or parsing failed.
		picker_zone.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				zone = text;
			}

			@Override
			public void selecting(int id, String text) {}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bn_confirm:
			Intent intent = new Intent();
			// The names are joined with no separator, for example "A" + "B" + "C" gives "ABC".
			// Result code 2 carries this and the three separate parts.
			intent.putExtra("district", province + city + zone);
			intent.putExtra("province", province);
			intent.putExtra("city", city);
			intent.putExtra("zone", zone);
			setResult(2, intent);
			finish();
			break;
		}
	}
}
