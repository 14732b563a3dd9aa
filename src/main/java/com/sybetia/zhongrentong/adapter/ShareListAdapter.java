/*
 * Shows a list of shared posts, lets a logged-in user praise a post, preview its first comments
 * and send a comment, and opens the full comment list of a post. getView inflates a new row for
 * each position, fills it from its Share, and stores the row's widgets back into that Share, so
 * later code can reach a row's widgets by its index in the list. Clicks on any row go to the
 * adapter's single onClick, which reads the row index from the view tag and starts a background
 * thread that reports back through the shared handler. The handler parses the JSON reply and
 * updates the widgets stored in the Share at praiseTag or tag. Comment previews pass through
 * list_comment, which is refilled on each comment-list reply.
 */
package com.sybetia.zhongrentong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.zhongrentong.R;
import com.sybetia.zhongrentong.activity.AllCommentActivity;
import com.sybetia.zhongrentong.activity.LoginActivity;
import com.sybetia.zhongrentong.model.Comment;
import com.sybetia.zhongrentong.model.Share;
import com.sybetia.zhongrentong.thread.GetCommentListThread;
import com.sybetia.zhongrentong.thread.PraiseThread;
import com.sybetia.zhongrentong.thread.SendCommentThread;
import com.sybetia.zhongrentong.utils.ProgressDialogOperate;
import com.sybetia.zhongrentong.utils.SharedPreferencesHelper;
import com.sybetia.zhongrentong.utils.TextUtil;
import com.sybetia.zhongrentong.view.RemindLoginDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareListAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * The caller's list, kept by reference rather than copied; after getView each Share also holds
	 * the widgets of its row.
	 */
	private ArrayList<Share> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Row index of the last clicked view. Every comment reply in the handler acts on the row this
	 * names when the reply arrives, not when the request was sent.
	 */
	private int tag;
	/** Row index of the post whose praise request was last sent. */
	private int praiseTag;
	/**
	 * Comments from the latest comment-list reply, reused for every row; only the first three
	 * entries are ever read.
	 */
	private ArrayList<Comment> list_comment;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			// Praise reply: on result "1" the row at praiseTag turns blue and its count goes up,
			// e.g. favCount 7 becomes 8 in both the label and the model. The server's msg is shown
			// whether or not the praise worked.
			case 53:
				try {
					// msg.obj must print as JSON with a "returns" object holding "result" and
					// "msg"; a parse error or a missing key throws, is caught below, and leaves
					// the row unchanged with no toast.
					JSONObject jsonAll = new JSONObject(msg.obj.toString());
					JSONObject jsonObject = jsonAll.getJSONObject("returns");
					String result = jsonObject.getString("result");
					String resultMsg = jsonObject.getString("msg");
					if("1".equals(result)){
						list.get(praiseTag).setPraise(true);//点赞
						list.get(praiseTag).getTv_praise().setTextColor(context.getResources().getColor(R.color.text_blue));
						list.get(praiseTag).getIv_praise().setImageResource(R.drawable.praise_yes);
						//更新
						int count = list.get(praiseTag).getFavCount() + 1;
						list.get(praiseTag).getTv_praise().setText(count + "");
						list.get(praiseTag).setFavCount(count);
					}
					Toast.makeText(context, resultMsg, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Comment-list reply: on success it opens the comment box on row tag and closes it on
			// every other row, so at most one row shows an open box after the reply.
			case 54:
				try {
					JSONObject jsonAll = new JSONObject(msg.obj.toString());
					JSONObject jsonObject = jsonAll.getJSONObject("returns");
					String result = jsonObject.getString("result");
					String resultMsg = jsonObject.getString("msg");
					if("1".equals(result)){
						JSONArray array = jsonObject.getJSONArray("CommentsList");
						// list_comment is shared between replies, so clearing it stops one post's
						// preview from showing another post's comments.
						list_comment.clear();
						//显示评论列表
						for(int i = 0;i < array.length(); i++){
						Comment comment = new Comment(array.getJSONObject(i).getString("CreatedName"), array.getJSONObject(i).getString("Description")) ;	
						list_comment.add(comment);
						}
						//设置收缩效果
						for(int i = 0; i <list.size(); i++){
							if(i == tag){
								list.get(tag).getLl_comment_edit().setVisibility(View.VISIBLE);
								list.get(tag).getTv_comment().setTextColor(context.getResources().getColor(R.color.text_blue));
								list.get(tag).getIv_comment().setImageResource(R.drawable.comment_yes);
								// Zero to three comments show that many preview lines and hide the
								// rest; a longer array falls to default and leaves the preview
								// lines as they were.
								switch (array.length()) {
								case 0:
									list.get(tag).getLl_comment1().setVisibility(View.GONE);
									list.get(tag).getLl_comment2().setVisibility(View.GONE);
									list.get(tag).getLl_comment3().setVisibility(View.GONE);
									break;
								case 1:
									list.get(tag).getLl_comment1().setVisibility(View.VISIBLE);
									// The ":" prefix on the content makes the preview read as name
									// followed by ":text".
									list.get(tag).getComment_content1().setText(":" + list_comment.get(0).getDescription());
									list.get(tag).getComment_name1().setText(list_comment.get(0).getCreatedName());
									list.get(tag).getLl_comment2().setVisibility(View.GONE);
									list.get(tag).getLl_comment3().setVisibility(View.GONE);
									break;
								case 2:
									list.get(tag).getLl_comment1().setVisibility(View.VISIBLE);
									list.get(tag).getLl_comment2().setVisibility(View.VISIBLE);
									list.get(tag).getComment_content1().setText(":" + list_comment.get(0).getDescription());
									list.get(tag).getComment_content2().setText(":" + list_comment.get(1).getDescription());
									list.get(tag).getComment_name1().setText(list_comment.get(0).getCreatedName());
									list.get(tag).getComment_name2().setText(list_comment.get(1).getCreatedName());
									list.get(tag).getLl_comment3().setVisibility(View.GONE);
									break;
								case 3:
									list.get(tag).getLl_comment1().setVisibility(View.VISIBLE);
									list.get(tag).getLl_comment2().setVisibility(View.VISIBLE);
									list.get(tag).getLl_comment3().setVisibility(View.VISIBLE);
									list.get(tag).getComment_content1().setText(":" + list_comment.get(0).getDescription());
									list.get(tag).getComment_content2().setText(":" + list_comment.get(1).getDescription());
									list.get(tag).getComment_content3().setText(":" + list_comment.get(2).getDescription());
									list.get(tag).getComment_name1().setText(list_comment.get(0).getCreatedName());
									list.get(tag).getComment_name2().setText(list_comment.get(1).getCreatedName());
									list.get(tag).getComment_name3().setText(list_comment.get(2).getCreatedName());
									break;

								default:
									break;
								}
							} else {
								list.get(i).getLl_comment_edit().setVisibility(View.GONE);
								list.get(i).getTv_comment().setTextColor(context.getResources().getColor(R.color.text_grey));
								list.get(i).getIv_comment().setImageResource(R.drawable.comment_no);
							}
						}
					}else {
						Toast.makeText(context, resultMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				// Send-comment reply: on success it closes the box on row tag, empties the input
				// and adds one to the comment count, e.g. 4 becomes 5 in both label and model.
				case 55:
					try {
						JSONObject jsonAll = new JSONObject(msg.obj.toString());
						JSONObject jsonObject = jsonAll.getJSONObject("returns");
						String result = jsonObject.getString("result");
						String resultMsg = jsonObject.getString("msg");
						if("1".equals(result)){
							list.get(tag).getLl_comment_edit().setVisibility(View.GONE);
							list.get(tag).getTv_comment().setTextColor(context.getResources().getColor(R.color.text_grey));
							list.get(tag).getIv_comment().setImageResource(R.drawable.comment_no);
							list.get(tag).getEt_comment().setText("");
							//更新
							int count = list.get(tag).getCommentCount() + 1;
							list.get(tag).getTv_comment().setText(count + "");
							list.get(tag).setCommentCount(count);
						}
						Toast.makeText(context, resultMsg, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;
			// These codes carry plain text in msg.obj, which is shown as it is without JSON
			// parsing.
			case 1053:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1054:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
				case 1055:
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Needs a Context that can both inflate layouts and start activities, since onClick and the
	 * login dialog use it for both.
	 */
	public ShareListAdapter(ArrayList<Share> list, Context context) {
		super();
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		list_comment = new ArrayList<Comment>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = inflater.inflate(R.layout.item_dynamic, null);
		holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
		holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
		holder.tv_comment = (TextView) view.findViewById(R.id.tv_comment);
		holder.tv_all_comment = (TextView) view.findViewById(R.id.tv_all_comment);
		holder.comment_content1 = (TextView) view.findViewById(R.id.comment_content1);
		holder.comment_content2 = (TextView) view.findViewById(R.id.comment_content2);
		holder.comment_content3 = (TextView) view.findViewById(R.id.comment_content3);
		holder.comment_name1 = (TextView) view.findViewById(R.id.comment_name1);
		holder.comment_name2 = (TextView) view.findViewById(R.id.comment_name2);
		holder.comment_name3 = (TextView) view.findViewById(R.id.comment_name3);
		holder.tv_praise = (TextView) view.findViewById(R.id.tv_praise);
		holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
		holder.et_comment = (EditText) view.findViewById(R.id.et_comment);
		holder.ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
		holder.ll_praise = (LinearLayout) view.findViewById(R.id.ll_praise);
		holder.ll_comment_edit = (LinearLayout) view.findViewById(R.id.ll_comment_edit);
		holder.iv_comment = (ImageView) view.findViewById(R.id.iv_comment);
		holder.iv_praise = (ImageView) view.findViewById(R.id.iv_praise);
		holder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
		holder.bn_send = (Button) view.findViewById(R.id.bn_send);
		holder.ll_comment1 = (LinearLayout) view.findViewById(R.id.ll_comment1);
		holder.ll_comment2 = (LinearLayout) view.findViewById(R.id.ll_comment2);
		holder.ll_comment3 = (LinearLayout) view.findViewById(R.id.ll_comment3);
		holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
		view.setTag(holder);
		
		//根据是否点过赞，设置赞图标
		if(list.get(position).isPraise()){
			holder.tv_praise.setTextColor(context.getResources().getColor(R.color.text_blue));
			holder.iv_praise.setImageResource(R.drawable.praise_yes);
		}
		
		holder.tv_name.setText(list.get(position).getCreatedName());
		holder.tv_date.setText(list.get(position).getCreatedDate());
		holder.tv_content.setText(list.get(position).getDescription());
		// Counts come from the model; the handler updates both label and model, so a rebuilt row
		// keeps the new count.
		holder.tv_comment.setText(list.get(position).getCommentCount() + "");
		holder.tv_praise.setText(list.get(position).getFavCount() + "");
		holder.tv_title.setText(list.get(position).getTitle());
		
		holder.tv_all_comment.setOnClickListener(this);
		holder.ll_praise.setOnClickListener(this);
		holder.ll_comment.setOnClickListener(this);
		holder.bn_send.setOnClickListener(this);
		// These position tags are how onClick finds the Share for a clicked view; the views must
		// carry an Integer tag or the cast in onClick fails.
		holder.ll_comment.setTag(position);
		holder.ll_praise.setTag(position);
		holder.ll_comment_edit.setTag(position);
		holder.bn_send.setTag(position);
		holder.tv_all_comment.setTag(position);
		
		// These widget references are the handler's only route to a row's views, so a reply
		// updates whichever row was built last for that position.
		list.get(position).setLl_praise(holder.ll_praise);
		list.get(position).setTv_praise(holder.tv_praise);
		list.get(position).setIv_praise(holder.iv_praise);
		list.get(position).setLl_comment(holder.ll_comment);
		list.get(position).setLl_comment1(holder.ll_comment1);
		list.get(position).setLl_comment2(holder.ll_comment2);
		list.get(position).setLl_comment3(holder.ll_comment3);
		list.get(position).setLl_comment_edit(holder.ll_comment_edit);
		list.get(position).setTv_comment(holder.tv_comment);
		list.get(position).setIv_comment(holder.iv_comment);
		list.get(position).setComment_name1(holder.comment_name1);
		list.get(position).setComment_name2(holder.comment_name2);
		list.get(position).setComment_name3(holder.comment_name3);
		list.get(position).setComment_content1(holder.comment_content1);
		list.get(position).setComment_content2(holder.comment_content2);
		list.get(position).setComment_content3(holder.comment_content3);
		list.get(position).setEt_comment(holder.et_comment);
		// With no bitmap the photo keeps the layout's default image.
		if(list.get(position).getBitmap() != null){
			holder.iv_photo.setImageBitmap(list.get(position).getBitmap());
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// Set before the switch, so a later click on any row retargets pending comment replies.
		tag = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.ll_praise://点赞
			// Login state is read from shared preferences under "isLogin"; without it the user
			// gets the login prompt and no request is sent.
			if(SharedPreferencesHelper.getInstance(context).getBooleanValue("isLogin")){
				// A post already marked praised sends nothing and shows no dialog.
				if(!list.get(tag).isPraise()){
				// Kept apart from tag, so the praise reply still updates the row that was praised
				// even if tag changes first.
				praiseTag = tag;
				new PraiseThread(context, handler, "62", list.get(tag).getPostID() + "").start();
				ProgressDialogOperate.showProgressDialog(context);
				}
			} else {
				new RemindLoginDialog(context, new MyClickListener()).show();//未登录
			}
			break;
		case R.id.ll_comment://评论列表
			// If the comment box is open it is closed at once, with no request; otherwise the list
			// is fetched, and the reply handled under code 54 opens it.
			if(list.get(tag).getLl_comment_edit().getVisibility() == View.VISIBLE){
				list.get(tag).getLl_comment_edit().setVisibility(View.GONE);
				list.get(tag).getTv_comment().setTextColor(context.getResources().getColor(R.color.text_grey));
				list.get(tag).getIv_comment().setImageResource(R.drawable.comment_no);
			} else {
				new GetCommentListThread(context, handler, "60", "1", "3", list.get(tag).getPostID() + "").start();
				ProgressDialogOperate.showProgressDialog(context);
			}
			break;
		case R.id.tv_all_comment://全部评论
			// The post id goes to AllCommentActivity as a string extra under "postId".
			Intent intent = new Intent();
			intent.setClass(context, AllCommentActivity.class);
			intent.putExtra("postId", list.get(tag).getPostID() + "");
			context.startActivity(intent);
			break;
		case R.id.bn_send://发表评论
			if(SharedPreferencesHelper.getInstance(context).getBooleanValue("isLogin")){
				// Blank input shows a toast instead of sending; the text is read again when it is
				// passed to the thread.
				if(TextUtil.isEmpty(list.get(tag).getEt_comment().getText().toString())){
					Toast.makeText(context, "说些什么吧", Toast.LENGTH_SHORT).show();
				} else {
					new SendCommentThread(context, handler, "61", list.get(tag).getPostID() + "", list.get(tag).getEt_comment().getText().toString()).start();
					ProgressDialogOperate.showProgressDialog(context);
				}
			} else {
				new RemindLoginDialog(context, new MyClickListener()).show();//未登录
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reacts to the login prompt's buttons: confirm opens LoginActivity, and cancel does nothing
	 * here.
	 */
	private class MyClickListener implements RemindLoginDialog.ClickListener {

		@Override
		public void confirmClick() {
			context.startActivity(new Intent(context, LoginActivity.class));
		}

		@Override
		public void cancelClick() {
			
		}
	}

	/**
	 * Built once per getView call and read only there to bind data and hand the widgets to the
	 * Share.
	 */
	class ViewHolder{
		private TextView tv_name,tv_date,tv_title,tv_content,tv_comment,tv_all_comment,tv_praise,comment_content1,comment_content2,comment_content3,comment_name1,comment_name2,comment_name3;
		private LinearLayout ll_praise,ll_comment,ll_comment_edit,ll_comment1,ll_comment2,ll_comment3;
		private ImageView iv_praise,iv_comment,iv_photo;
		private EditText et_comment;
		private Button bn_send;
	}
}
