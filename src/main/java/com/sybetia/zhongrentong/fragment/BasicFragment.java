/*
 * Shows a read-only profile page: onCreateView inflates the layout, initView binds twelve text
 * views, and initValue copies the matching fields of the hosting PersonalInformationActivity into
 * them. The host must fill those fields before this view is created, because each value is read
 * once here and never refreshed afterwards.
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

/**
 * The view and activity fields are set in onCreateView and initValue, so the other members hold no
 * values before the view exists.
 */
public class BasicFragment extends Fragment{
	private View view;
	private PersonalInformationActivity activity;
	
	private TextView tv_name;
	private TextView tv_sex;
	private TextView tv_birth;
	private TextView tv_id_card;
	private TextView tv_profession;
	private TextView tv_school;
	private TextView tv_district;
	private TextView tv_address;
	private TextView tv_qq;
	private TextView tv_email;
	private TextView tv_regDate;
	private TextView tv_checkDate;
	
	
	/**
	 * initView must run before initValue, because initValue writes into the text views that
	 * initView looks up in the freshly inflated view.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		view = inflater.inflate(R.layout.fragment_basic, container, false);
		
		initView();
		
		initValue();
		
		return view;
	}
	
	private void initView(){
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_sex = (TextView) view.findViewById(R.id.tv_sex);
		tv_birth = (TextView) view.findViewById(R.id.tv_birth);
		tv_id_card = (TextView) view.findViewById(R.id.tv_id_card);
		tv_profession = (TextView) view.findViewById(R.id.tv_profession);
		tv_school = (TextView) view.findViewById(R.id.tv_school);
		tv_district = (TextView) view.findViewById(R.id.tv_district);
		tv_address = (TextView) view.findViewById(R.id.tv_address);
		tv_qq = (TextView) view.findViewById(R.id.tv_qq);
		tv_email = (TextView) view.findViewById(R.id.tv_email);
		tv_regDate = (TextView) view.findViewById(R.id.tv_regDate);
		tv_checkDate = (TextView) view.findViewById(R.id.tv_checkDate);
	}
	
	private void initValue(){
		// The cast assumes the fragment is attached to a PersonalInformationActivity; any other
		// host throws ClassCastException here before any text is set.
		activity = (PersonalInformationActivity) getActivity();
		
		tv_name.setText(activity.name);
		tv_sex.setText(activity.sex);
		tv_birth.setText(activity.birth);
		tv_id_card.setText(activity.id_card);
		tv_profession.setText(activity.profession);
		tv_school.setText(activity.school);
		tv_district.setText(activity.district);
		tv_address.setText(activity.address);
		tv_qq.setText(activity.qq);
		tv_email.setText(activity.email);
		tv_regDate.setText(activity.regDate);
		tv_checkDate.setText(activity.checkDate);
	}
}
