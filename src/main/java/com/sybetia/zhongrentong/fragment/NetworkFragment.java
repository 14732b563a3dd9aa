/*
 * Inflates fragment_network, finds three TextViews and fills each once from a public field of the
 * hosting PersonalInformationActivity, so the host must hold those values before the view is
 * created and later changes to them are not shown until onCreateView runs again.
 */
package com.sybetia.zhongrentong.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.activity.PersonalInformationActivity;

public class NetworkFragment extends Fragment {
	
	private TextView tv_phone_number, tv_number, tv_franchised_outlet;
	private View view;
	private PersonalInformationActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_network, container, false);
		initView();
		initValue();
		return view;
	}

	private void initView() {
		tv_phone_number = (TextView) view.findViewById(R.id.tv_phone_number);
		tv_number = (TextView) view.findViewById(R.id.tv_number);
		tv_franchised_outlet = (TextView) view.findViewById(R.id.tv_franchised_outlet);
	}
	
	private void initValue() {
		// The cast throws ClassCastException under any other host activity; this runs after
		// initView because the widgets are null until initView has run.
		activity = (PersonalInformationActivity) getActivity();
		
		tv_phone_number.setText(activity.account);
		tv_franchised_outlet.setText(activity.proxyName);
		tv_number.setText(activity.parentAccount);
	}

}
