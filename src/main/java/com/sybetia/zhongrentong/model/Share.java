/*
 * Represents one shared post for a list screen, combining server fields (ids, author, title, text,
 * counts, image URL, date, location and proxy info), a decoded Bitmap, two local flags and
 * references to widgets. The widget references are stored per post, so code holding a Share can
 * reach the praise, comment and comment-editing widgets bound to it. Every accessor only reads or
 * stores a field; nothing here updates a widget, loads the image or keeps the counts in step with
 * the flags.
 */
package com.sybetia.zhongrentong.model;

import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

//Title String  主题名称。
//PostID    int 分享记录ID。
//CreatedUserID String  分享者ID。
//CreatedName   String  分享人昵称。
//UserIP    String  分享者IP地址。
//CreatedDate   String  发表时间。
//UserCity  String  分享者精确的IP地址。
//Description   String  记录内容
//CommentCount  int 被评论/被赞 条数。
//FavCount  int 被收藏条数。

public class Share {
	/**
	 * Numeric post id; it stays 0 under the empty constructor until set.
	 */
	private int postID;
	private int createdUserID;
	private String createdName;
	private String title;
	private String description;
	/**
	 * These are plain stored counts: setPraise and setChecked do not change commentCount or
	 * favCount, so a caller toggling a flag updates the matching count itself.
	 */
	private int commentCount;
	/**
	 * Only the URL string is kept here; the image itself is held separately in bitmap, which stays
	 * null until something sets it.
	 */
	private String imageUrl;
	private int favCount;
	private String userIP;
	private String createdDate;
	private String userCity;
	private String proxyAccount;
	private String proxy_Name;
	
	/**
	 * Holds a decoded image in memory for this post; it is not derived from imageUrl anywhere in
	 * this class.
	 */
	private Bitmap bitmap;
	
	/**
	 * Local state flags, not server fields; both start false with the empty constructor, and
	 * isPraise is absent from the full constructor, so it is only set through setPraise.
	 */
	private boolean isChecked;
	private boolean isPraise;
	
	/**
	 * Widget references for the row showing this post; there are three fixed numbered comment
	 * layouts, so at most three comments have slots here.
	 */
	private LinearLayout ll_praise, ll_comment_edit, ll_comment, ll_comment1, 
	ll_comment2, ll_comment3;
	private ImageView iv_praise, iv_comment;
	/**
	 * Neither constructor sets any of these, so they stay null until the setters below attach
	 * them.
	 */
	private TextView tv_comment, tv_praise, comment_name1, comment_name2, 
	comment_name3, comment_content1, comment_content2, comment_content3;
	private EditText et_comment;
	
	
	
	public Share() {
		super();
	}



	/**
	 * Takes the 13 data fields in field order followed by bitmap and isChecked; isPraise and every
	 * widget reference are left at false and null. Several adjacent parameters share a type (int
	 * or String), so misordered arguments compile silently.
	 */
	public Share(int postID, int createdUserID, String createdName,
			String title, String description, int commentCount,
			String imageUrl, int favCount, String userIP, String createdDate,
			String userCity, String proxyAccount, String proxy_Name,
			Bitmap bitmap, boolean isChecked) {
		super();
		this.postID = postID;
		this.createdUserID = createdUserID;
		this.createdName = createdName;
		this.title = title;
		this.description = description;
		this.commentCount = commentCount;
		this.imageUrl = imageUrl;
		this.favCount = favCount;
		this.userIP = userIP;
		this.createdDate = createdDate;
		this.userCity = userCity;
		this.proxyAccount = proxyAccount;
		this.proxy_Name = proxy_Name;
		this.bitmap = bitmap;
		this.isChecked = isChecked;
	}



	public int getPostID() {
		return postID;
	}



	public void setPostID(int postID) {
		this.postID = postID;
	}



	public int getCreatedUserID() {
		return createdUserID;
	}



	public void setCreatedUserID(int createdUserID) {
		this.createdUserID = createdUserID;
	}



	public String getCreatedName() {
		return createdName;
	}



	public void setCreatedName(String createdName) {
		this.createdName = createdName;
	}



	public String getTitle() {
		return title;
	}



	public void setTitle(String title) {
		this.title = title;
	}



	public String getDescription() {
		return description;
	}



	public void setDescription(String description) {
		this.description = description;
	}



	public int getCommentCount() {
		return commentCount;
	}



	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}



	public String getImageUrl() {
		return imageUrl;
	}



	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}



	public int getFavCount() {
		return favCount;
	}



	public void setFavCount(int favCount) {
		this.favCount = favCount;
	}



	public String getUserIP() {
		return userIP;
	}



	public void setUserIP(String userIP) {
		this.userIP = userIP;
	}



	public String getCreatedDate() {
		return createdDate;
	}



	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}



	public String getUserCity() {
		return userCity;
	}



	public void setUserCity(String userCity) {
		this.userCity = userCity;
	}



	public String getProxyAccount() {
		return proxyAccount;
	}



	public void setProxyAccount(String proxyAccount) {
		this.proxyAccount = proxyAccount;
	}



	public String getProxy_Name() {
		return proxy_Name;
	}



	public void setProxy_Name(String proxy_Name) {
		this.proxy_Name = proxy_Name;
	}



	public Bitmap getBitmap() {
		return bitmap;
	}



	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}



	/**
	 * These boolean accessors follow the JavaBeans pattern: the field is isChecked, but the
	 * methods are isChecked and setChecked, and the same holds for isPraise and setPraise.
	 */
	public boolean isChecked() {
		return isChecked;
	}



	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}



	/**
	 * The widget getters return whatever reference was last stored, or null if none was; they
	 * never look anything up in a layout.
	 */
	public LinearLayout getLl_praise() {
		return ll_praise;
	}



	public void setLl_praise(LinearLayout ll_praise) {
		this.ll_praise = ll_praise;
	}



	public ImageView getIv_praise() {
		return iv_praise;
	}



	public void setIv_praise(ImageView iv_praise) {
		this.iv_praise = iv_praise;
	}



	public boolean isPraise() {
		return isPraise;
	}



	public void setPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}



	public TextView getTv_praise() {
		return tv_praise;
	}



	public void setTv_praise(TextView tv_praise) {
		this.tv_praise = tv_praise;
	}
	
	
	public LinearLayout getLl_comment() {
		return ll_comment;
	}



	public void setLl_comment(LinearLayout ll_comment) {
		this.ll_comment = ll_comment;
	}

	

	public LinearLayout getLl_comment_edit() {
		return ll_comment_edit;
	}



	public void setLl_comment_edit(LinearLayout ll_comment_edit) {
		this.ll_comment_edit = ll_comment_edit;
	}



	public LinearLayout getLl_comment1() {
		return ll_comment1;
	}



	public void setLl_comment1(LinearLayout ll_comment1) {
		this.ll_comment1 = ll_comment1;
	}



	public LinearLayout getLl_comment2() {
		return ll_comment2;
	}



	public void setLl_comment2(LinearLayout ll_comment2) {
		this.ll_comment2 = ll_comment2;
	}



	public LinearLayout getLl_comment3() {
		return ll_comment3;
	}



	public void setLl_comment3(LinearLayout ll_comment3) {
		this.ll_comment3 = ll_comment3;
	}



	/**
	 * Returns the EditText stored for this post; reading or clearing its text is left to the
	 * caller.
	 */
	public EditText getEt_comment() {
		return et_comment;
	}



	public void setEt_comment(EditText et_comment) {
		this.et_comment = et_comment;
	}



	public TextView getTv_comment() {
		return tv_comment;
	}



	public void setTv_comment(TextView tv_comment) {
		this.tv_comment = tv_comment;
	}



	public ImageView getIv_comment() {
		return iv_comment;
	}



	public void setIv_comment(ImageView iv_comment) {
		this.iv_comment = iv_comment;
	}



	public TextView getComment_name1() {
		return comment_name1;
	}



	public void setComment_name1(TextView comment_name1) {
		this.comment_name1 = comment_name1;
	}



	public TextView getComment_name2() {
		return comment_name2;
	}



	public void setComment_name2(TextView comment_name2) {
		this.comment_name2 = comment_name2;
	}



	public TextView getComment_name3() {
		return comment_name3;
	}



	public void setComment_name3(TextView comment_name3) {
		this.comment_name3 = comment_name3;
	}



	public TextView getComment_content1() {
		return comment_content1;
	}



	public void setComment_content1(TextView comment_content1) {
		this.comment_content1 = comment_content1;
	}



	public TextView getComment_content2() {
		return comment_content2;
	}



	public void setComment_content2(TextView comment_content2) {
		this.comment_content2 = comment_content2;
	}



	public TextView getComment_content3() {
		return comment_content3;
	}



	public void setComment_content3(TextView comment_content3) {
		this.comment_content3 = comment_content3;
	}
	
}
