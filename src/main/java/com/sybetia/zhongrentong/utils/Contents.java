/*
 * Holds app-wide constants: the web API address, storage folders under external storage,
 * user-facing error texts and integer message codes grouped in nested classes. The request threads
 * send replies with ApiType codes and report failures at code + 1000. This keeps ApiType (1 to 60)
 * and Msg (100 to 104) apart from the failure range 1001 to 1060.
 */
package com.sybetia.zhongrentong.utils;

import android.os.Environment;

public class Contents {

	/**
	 * IP includes a trailing query mark and is reused as both ACTION and ACTION_FILE, while IPUrl
	 * is the same address without that mark.
	 */
	public static final String IP = "http://service.example/Android/WebApi.aspx?";
	/**
	 * Evaluated once, when the class is initialised, from the external storage path at that
	 * moment. IMAGE_PATH, FILE_PATH and ICON_PATH are built from it, and each ends in a slash so a
	 * file name can be appended directly.
	 */
	public static final String HOME_DIR = Environment
			.getExternalStorageDirectory().getPath() + "/ZhongRenTong/";

	public static final String IMAGE_PATH = HOME_DIR + "image/";

	/*
	 * file
	 */
	public static final String FILE_PATH = HOME_DIR + "file/";

	/*
	 * icon
	 */
	public static final String ICON_PATH = HOME_DIR + "icon/";

	public static final String IPUrl = "http://service.example/Android/WebApi.aspx";
	public static final String ACTION = IP;
	public static final String ACTION_FILE = IP;

	public static final String cacheImageName = "cacheimage.jpg";

	/**
	 * User-facing texts: the first reports a network timeout and asks the user to check the
	 * connection, the second reports a server data error.
	 */
	public static final String ERROR_TIME_OUT = "网络连接超时，请检查你的网络连接状态";
	public static final String ERROR_SERVER = "服务器数据错误";

	/**
	 * Msg codes 100 to 104 sit above every ApiType value, so one Handler can switch on both sets
	 * without a clash.
	 */
	public class Msg {
		public static final int MSG_IMAGE_DOWNLOAD_OK = 100;
		public static final int MSG_LOAD_MORE_COMPLETE = 101;
		public static final int MSG_REFRESH_COMPLETE = 102;
		public static final int MSG_LOAD_MORE_COMPLETE1 = 103;
		public static final int MSG_REFRESH_COMPLETE1 = 104;
	}

	/**
	 * These inner classes are not static, yet they may hold static fields because each one is a
	 * compile-time constant; callers read them as Contents.ApiType.NAME without any instance.
	 */
	public class ApiType {
		/**
		 * Codes run from 1 to 60 with no gaps or repeats. A new code needs an unused number below
		 * 100 so that neither it nor its + 1000 failure code collides with Msg or another entry.
		 */
		public static final int GET_PHONE_CODE = 1;
		public static final int GET_FRANCHISEE = 2;
		public static final int GET_BANK_LIST = 3;
		// 检验手机号码是否注册过了
		public static final int JUDGE_PHONE = 4;

		public static final int JUDGE_REFERRER = 5;
		/* 注册 */
		public static final int REGIST = 6;

		public static final int LONIN = 7;

		/* 找回密码 */
		public static final int FIND_BACK_PWD = 8;
		/* 退出登录 */
		public static final int EXIT = 9;
		/* 获取个人信息 */
		public static final int GET_INFORMATION = 10;
		/* 获取商品列表 */
		public static final int GET_PRODUCTS_LIST = 11;
		/* 判断是否登录 */
		public static final int JUDGE_IS_LOGIN = 12;
		/* 获取支付方式 */
		public static final int GET_PAY_TYPE = 13;
		/* 商品购买 */
		public static final int SHOPPING = 14;
		/* 订单列表 */
		public static final int GET_ORDER_LIST = 15;
		/* 订单详情 */
		public static final int ORDER_DETAILS = 16;
		/* 预约发货补单记录 */
		public static final int RESERVATION_RECORD = 17;
		public static final int GET_TEAM_ORDER_LIST = 18;
		/* 指纹录入 */
		public static final int FINGERPRINT_RECORDING = 19;
		/* 获取奖金明细 */
		public static final int GET_BONUSDATAILS = 20;
		/* 获取提现信息 */
		public static final int WITHDRAW_INFORMATION = 21;
		/* 提现 */
		public static final int WITHDRAW = 22;
		/* 提现记录 */
		public static final int GET_WITHDRAW_RECORD = 23;
		/* 消息列表 */
		public static final int COMMONT_MESSAGE = 24;
		/* 公告列表 */
		public static final int ANNOUNCEMENT_MESSAGE = 25;
		/* 商品留言 */
		public static final int COMMONT_MESSAGE_DETAILS = 26;
		/* 公告详情 */
		public static final int ANNOUNCEMENT_MESSAGE_DETAILS = 27;
		/* 修改密码 */
		public static final int MODIFY_PWD = 28;
		/* 意见反馈 */
		public static final int FEEDBACK = 29;
		/* 关于 */
		public static final int ABOUT = 30;
		/* 我的团队 */
		public static final int TEAM = 31;
		/* 加盟商详情 */
		public static final int FRANCHISEE_DETAILS = 32;
		/* 服务项目 */
		public static final int SERVICE_ITEM = 33;
		/* 服务时间 */
		public static final int SERVICE_TIME = 34;
		/* 门店列表 */
		public static final int SERVICE_FRANCHISEE = 35;
		/* 预约时间 */
		public static final int SERVICE_DATE = 36;
		/* 立即预约 */
		public static final int APPOINTMENT = 37;
		/* 回访记录 */
		public static final int GET_FEEDBACK = 38;
		/* 我的预约 */
		public static final int GET_MY_SERVICE = 39;
		public static final int GET_MY_VISION = 40;
		/* 修改个人信息 */
		public static final int MODIFY_INFORMATION = 41;
		/* 取消预约 */
		public static final int CANCEL_APPOINTMENT = 42;
		/* 回访说明 */
		public static final int EXPLAIN = 43;
		/* 推荐商品列表 */
		public static final int GET_PROPOSED_PRODUCTS_LIST = 44;
		/* 收藏 */
		public static final int FAVORABLE = 45;
		/* 推荐商品购买 */
		public static final int PROPOSED_SHOPPING = 46;
		/* 二期注册 */
		public static final int REGIST2 = 47;
		/* 是否正在整理数据 */
		public static final int IS_ORGANIZING_DATA = 48;
		/* 分享列表 */
		public static final int GET_SHARE_LIST = 49;
		/* 分享个人订单 */
		public static final int SHARE_INDEX = 50;
		/* 分享数据提交 */
		public static final int SHARE_CREATE = 51;
		/* 分享错误 */
		public static final int SHARE_ERROR = 52;
		/* 赞扬或是踩 */
		public static final int PRAISE = 53;
		/* 获取评论列表 */
		public static final int GET_COMMENT_LIST = 54;
		/* 发表评论 */
		public static final int SEND_COMMENT = 55;
		/* 单接口分享 */
		public static final int SHARE = 56;
		/* 上传图片 */
		public static final int UPLOAD = 57;
		/* 删除消息 */
		public static final int DELETE_MESSAGE = 58;
		/* 删除评论 */
		public static final int DELETE_FEEDBACK = 59;
		/* 删除分享 */
		public static final int DELETE_SHARE = 60;

	}

	public class HttpKey {

	}

	public class IntentKey {

	}

	public class SharedPreKey {

		/**
		 * Each key's text is the same as its constant name, so entries are stored under "Username"
		 * and "Password".
		 */
		public static final String Username = "Username";
		public static final String Password = "Password";

	}
}
