/*
 * Loads the product list and returns the chosen product to the caller. initValue starts a
 * GetProductsListThread with the code "16" and shows a progress dialog. The handler turns the
 * "ProductsList" array of the reply into Product objects, attaches a ProductAdapter and warns when
 * nothing came back. onItemClick sends the product's name and id back with result code 5 and
 * finishes.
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
import com.sybetia.zhongrentong.adapter.ProductAdapter;
import com.sybetia.zhongrentong.model.Product;
import com.sybetia.zhongrentong.thread.GetProductsListThread;
import com.sybetia.zhongrentong.utils.GSApplication;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择产品列表Activity类
 *
 */
public class SelectProductActivity extends PublicActivity implements AdapterView.OnItemClickListener {
	private ListView lv_product;
	/**
	 * Filled once from the reply in its order, so a row position indexes straight into it.
	 */
	private ArrayList<Product> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_product);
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
		setTopTitle(1, "选择产品", 0);
		lv_product.setOnItemClickListener(this);
		list = new ArrayList<Product>();
		new GetProductsListThread(this, handler, "16").start();
		ProgressDialogOperate.showProgressDialog(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for any message, so both the success path and the 1011 error path close the
			// dialog.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 11:
				try {
					JSONObject jsonObj = new JSONObject((String) msg.obj);
					String status = jsonObj.getString("status");
					String message = jsonObj.getString("msg");

					if ("1".equals(status)) {
						JSONObject jsonObj1 = jsonObj.getJSONObject("returns");
						JSONArray jsons = jsonObj1.getJSONArray("ProductsList");

						for (int i = 0; i < jsons.length(); i++) {
							// Each Product takes the ID, the name and the amount read from the key
							// "Proudct_Amount", spelled as the reply spells it. A missing key
							// throws and is caught below before an adapter is set.
							list.add(new Product(
									jsons.optJSONObject(i)
											.getInt("Product_ID"), jsons
											.optJSONObject(i)
											.getString("Product_Name"), jsons
											.optJSONObject(i)
											.getString("Proudct_Amount")));
						}

						lv_product.setAdapter(new ProductAdapter(list,
								SelectProductActivity.this));
						// An empty array still sets an adapter and then shows the "no data" toast.
						if (list.size() == 0) {
							Toast.makeText(SelectProductActivity.this, "抱歉，没有您要查找的数据！",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(SelectProductActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}

				break;
			// 1011 carries error text in obj.
			case 1011:
				Toast.makeText(SelectProductActivity.this,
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
		// Result code 5 with "name" and "id" tells the caller which product was picked.
		setResult(5, intent);
		finish();
	}
}
