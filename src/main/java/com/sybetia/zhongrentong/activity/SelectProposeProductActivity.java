/*
 * Loads the list of proposed products and returns the one picked. initValue starts a
 * GetProposedProductsListThread with the code "48" and shows a progress dialog. The handler builds
 * ProposedProduct objects from the "ProductsList" array, sets a ProposedProductAdapter and shows a
 * toast if the array is empty. A tap returns the name and id with result code 50.
 */
package com.sybetia.zhongrentong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.adapter.ProposedProductAdapter;
import com.sybetia.zhongrentong.model.ProposedProduct;
import com.sybetia.zhongrentong.thread.GetProposedProductsListThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择拟建产品列表Activity类
 *
 */
public class SelectProposeProductActivity extends PublicActivity implements AdapterView.OnItemClickListener {
	private ListView lv_product;
	/**
	 * Built once from the reply in the order it arrives, so a tapped position is also an index
	 * here.
	 */
	private ArrayList<ProposedProduct> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_propose_product);
		GSApplication.getInstance().addActivity(this);

		initView();
		initValue();
	}

	/**
	 * 描述：初始化控件
	 */
	private void initView() {
		addTitleView();
		lv_product = (ListView) findViewById(R.id.lv_product);
	}

	/**
	 * 描述：初始化变量
	 */
	private void initValue() {
		setTopTitle(1, "选择拟建产品", 0);
		lv_product.setOnItemClickListener(this);
		list = new ArrayList<ProposedProduct>();
		new GetProposedProductsListThread(this, handler, "48").start();
		ProgressDialogOperate.showProgressDialog(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch, so the dialog closes on success, on a failed status and on
			// the 1044 error.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			// 44 carries the raw JSON string of the reply in obj.
			case 44:
				try {
					JSONObject jsonObj = new JSONObject((String) msg.obj);
					String status = jsonObj.getString("status");
					String message = jsonObj.getString("msg");

					if ("1".equals(status)) {
						JSONObject jsonObj1 = jsonObj.getJSONObject("returns");
						JSONArray jsons = jsonObj1.getJSONArray("ProductsList");

						for (int i = 0; i < jsons.length(); i++) {
							// Reads Product_ID, Product_Name and the amount under
							// "Proudct_Amount"; any missing key throws, is logged below, and no
							// adapter is set.
							list.add(new ProposedProduct(
									jsons.optJSONObject(i)
											.getInt("Product_ID"), jsons
											.optJSONObject(i)
											.getString("Product_Name"), jsons
											.optJSONObject(i)
											.getString("Proudct_Amount")));
						}

						lv_product.setAdapter(new ProposedProductAdapter(list,
								SelectProposeProductActivity.this));
						// Checked after the adapter is set, so an empty result shows an empty list
						// plus the "no data" toast.
						if (list.size() == 0) {
							Toast.makeText(SelectProposeProductActivity.this, "抱歉，没有您要查找的数据！",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(SelectProposeProductActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}

				break;
			// 1044 carries error text in obj, shown as a toast.
			case 1044:
				Toast.makeText(SelectProposeProductActivity.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImageView iv_yes = (ImageView) view.findViewById(R.id.iv_yes);
		iv_yes.setVisibility(View.VISIBLE);
		Intent intent = new Intent();
		intent.putExtra("name", list.get(position).getName());
		intent.putExtra("id", list.get(position).getId());
		// Result code 50 with "name" and "id" tells the caller which proposed product was picked.
		setResult(50, intent);
		finish();
	}
}
