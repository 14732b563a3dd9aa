/*
 * Shows a three-tab team screen whose tabs swap fragments inside R.id.fragment and slide an
 * underline beneath the selected label. The field i records the current tab as 1, 2 or 3, and
 * onClick picks the underline animation from the pair of old and new tabs. showFragment hides
 * every fragment created so far and then adds or shows the one asked for. Each fragment is
 * therefore built once and kept for the life of the activity.
 */
package com.sybetia.zhongrentong.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.fragment.MemberFragment;
import com.sybetia.zhongrentong.fragment.MyFranchiseeFragment;
import com.sybetia.zhongrentong.fragment.MyReferrerFragment;
import com.sybetia.zhongrentong.utils.GSApplication;

public class TeamActivity extends FragmentActivity implements View.OnClickListener{
	private TextView tv_title,tv_line,tv_my_franchisee,tv_my_referrer,tv_other_information;
	private RelativeLayout rl_left,rl_my_franchisee,rl_my_referrer,rl_other_information;
	private FragmentManager fragmentManager;
	private MyFranchiseeFragment myFranchiseeFragment;
	private MyReferrerFragment myReferrerFragment;
	private MemberFragment otherInformationFragment;
	private Animation anim;
	/**
	 * Starts at 1 to match showFragment(0) in initValue. The indices passed to showFragment run 0
	 * to 2, one less than i.
	 */
	private int i=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team);
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
	}
	
	private void initView(){
		rl_left=(RelativeLayout) findViewById(R.id.rl_left);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_line=(TextView) findViewById(R.id.tv_line);
		rl_my_franchisee=(RelativeLayout) findViewById(R.id.rl_my_franchisee);
		rl_my_referrer=(RelativeLayout) findViewById(R.id.rl_my_referrer);
		rl_other_information=(RelativeLayout) findViewById(R.id.rl_other_information);
		tv_my_franchisee=(TextView) findViewById(R.id.tv_my_franchisee);
		tv_my_referrer=(TextView) findViewById(R.id.tv_my_referrer);
		tv_other_information=(TextView) findViewById(R.id.tv_other_information);
	}
	
	private void initValue(){
		tv_title.setText("我的团队");
		FrameLayout.LayoutParams linearParams =(FrameLayout.LayoutParams) tv_line.getLayoutParams(); //取控件tv_line当前的布局参数
		// Each tab gets a third of the screen, so a 1080-pixel-wide screen gives a 360-pixel
		// underline.
		linearParams.width = GSApplication.getInstance().getScreenWidth()/3;// 控件的宽设成屏幕宽度的三分之一
		tv_line.setLayoutParams(linearParams); //使设置好的布局参数应用到控件tv_line
		rl_left.setOnClickListener(this);
		rl_my_franchisee.setOnClickListener(this);
		rl_my_referrer.setOnClickListener(this);
		rl_other_information.setOnClickListener(this);
		showFragment(0);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_my_franchisee:
				// Only a move from another tab matches a case. Tapping the tab already shown
				// leaves the colour, the line and the fragment as they are.
				switch (i) {
					case 2:
						initrl();
						tv_my_franchisee.setTextColor(getResources().getColor(R.color.text_blue));
						// Each from-to pair has its own animation resource because the line starts
						// from a different offset: left1 is used coming from tab 2, left2 coming
						// from tab 3.
						anim = AnimationUtils.loadAnimation(this, R.anim.line_anim_left1);
						tv_line.startAnimation(anim);
						showFragment(0);
					break;
					case 3:
						initrl();
						tv_my_franchisee.setTextColor(getResources().getColor(R.color.text_blue));
						anim = AnimationUtils.loadAnimation(this, R.anim.line_anim_left2);
						tv_line.startAnimation(anim);
						showFragment(0);
					break;
				}
				// i is set only after the inner switch, so the animation choice sees the previous
				// tab.
				i=1;
			break;
			case R.id.rl_my_referrer:
				switch (i) {
					case 1:
						initrl();
						tv_my_referrer.setTextColor(getResources().getColor(R.color.text_blue));
						anim = AnimationUtils.loadAnimation(this, R.anim.line_anim_right1);
						tv_line.startAnimation(anim);
						showFragment(1);
					break;
					case 3:
						initrl();
						tv_my_referrer.setTextColor(getResources().getColor(R.color.text_blue));
						anim = AnimationUtils.loadAnimation(this, R.anim.line_anim_left3);
						tv_line.startAnimation(anim);
						showFragment(1);
					break;
				}
				i=2;
			break;	
			case R.id.rl_other_information:
				switch (i) {
					case 1:
						initrl();
						tv_other_information.setTextColor(getResources().getColor(R.color.text_blue));
						anim = AnimationUtils.loadAnimation(this, R.anim.line_anim_right2);
						tv_line.startAnimation(anim);
						showFragment(2);
					break;
					case 2:
						initrl();
						tv_other_information.setTextColor(getResources().getColor(R.color.text_blue));
						anim = AnimationUtils.loadAnimation(this, R.anim.line_anim_right3);
						tv_line.startAnimation(anim);
						showFragment(2);
					break;	
				}
				i=3;
			break;
			case R.id.rl_left:
				onBackPressed();
			break;
		}
	}
	
	/**
	 * The fragment manager is fetched on first use and kept in the field.
	 */
	private void showFragment(int index){
		if(fragmentManager==null){
			fragmentManager=getSupportFragmentManager();
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding everything first leaves only the requested fragment visible. A fragment is added
		// on its first request and shown on later ones.
		hideFragments(transaction);
		switch (index) {
			case 0:
				if(myFranchiseeFragment==null){
					myFranchiseeFragment = new MyFranchiseeFragment();
					transaction.add(R.id.fragment, myFranchiseeFragment);  
				}else{
					transaction.show(myFranchiseeFragment);
				}
			break;
			case 1:
				if(myReferrerFragment==null){
					myReferrerFragment=new MyReferrerFragment();
					transaction.add(R.id.fragment,myReferrerFragment);
				}else{
					transaction.show(myReferrerFragment);
				}
			break;
			case 2:
				if(otherInformationFragment==null){
					otherInformationFragment=new MemberFragment();
					transaction.add(R.id.fragment,otherInformationFragment);
				}else{
					transaction.show(otherInformationFragment);
				}
			break;
		}
		transaction.commit();
	}
	
	private void hideFragments(FragmentTransaction t){
		if (myFranchiseeFragment != null) {
		    t.hide(myFranchiseeFragment);
		}
		if (myReferrerFragment != null) {
		    t.hide(myReferrerFragment);
		}
		if (otherInformationFragment != null) {
		    t.hide(otherInformationFragment);
		}
	}
	
	/**
	 * Resets all three labels to grey before the caller colours the newly selected one blue.
	 */
	private void initrl(){
		tv_my_franchisee.setTextColor(getResources().getColor(R.color.text_grey));
		tv_my_referrer.setTextColor(getResources().getColor(R.color.text_grey));
		tv_other_information.setTextColor(getResources().getColor(R.color.text_grey));
	}
}
