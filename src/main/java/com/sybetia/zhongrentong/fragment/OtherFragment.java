/*
 * Inflates fragment_other, binds six TextViews in initView, then initValue copies six public
 * string fields of the hosting PersonalInformationActivity into them one time, so values changed
 * on the activity afterward stay out of date until onCreateView runs again.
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

public class OtherFragment extends Fragment {
	private TextView tv_guardian_name, tv_guardian_tel, tv_account,
			tv_account_bank, tv_account_name, tv_account_number;
	private View view;
	private PersonalInformationActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_other, container, false);

		// Order matters: initValue writes to the fields that initView sets, and they are null
		// before it runs.
		initView();
		initValue();
		return view;
	}

	private void initView() {
		tv_guardian_name = (TextView) view.findViewById(R.id.tv_guardian_name);
		tv_guardian_tel = (TextView) view.findViewById(R.id.tv_guardian_tel);
		tv_account = (TextView) view.findViewById(R.id.tv_account);
		tv_account_bank = (TextView) view.findViewById(R.id.tv_account_bank);
		tv_account_name = (TextView) view.findViewById(R.id.tv_account_name);
		tv_account_number = (TextView) view
				.findViewById(R.id.tv_account_number);
	}

	private void initValue() {
		// Requires the host to be a PersonalInformationActivity; any other host throws
		// ClassCastException here.
		activity = (PersonalInformationActivity) getActivity();

		tv_guardian_name.setText(activity.guardian_name);
		tv_guardian_tel.setText(activity.guardian_tel);
		tv_account.setText(activity.account1);
		tv_account_bank.setText(activity.account_bank);
		tv_account_name.setText(activity.account_name);
		tv_account_number.setText(activity.account_number);
	}
}
