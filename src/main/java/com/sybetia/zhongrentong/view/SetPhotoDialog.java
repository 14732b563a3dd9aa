/*
 * Offers three choices for a profile picture: take a photo, pick from the album, or cancel.
 * onCreate sets dialog_image as the layout, lets outside taps cancel the dialog, pins its window
 * to the screen bottom and wires the three buttons to onClick. onClick forwards the choice to the
 * ClickListener and closes the dialog after one tap.
 */
package com.sybetia.zhongrentong.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.sybetia.zhongrentong.R;

/**
 * 设置头像的自定义 Dialog
 *
 */
public class SetPhotoDialog extends Dialog implements View.OnClickListener {

    private Button btn_take_photo;
    private Button btn_photo_album;
    private Button btn_cancel;
    private ClickListener clickListener;// 点击事件

    /**
     * Leaves clickListener null and uses the default theme; onClick calls the listener, so the
     * buttons rely on the two-argument constructor.
     */
    public SetPhotoDialog(Context context) {
        super(context);
    }

    /**
     * Applies the photo_dialog style and stores the listener that every button tap calls.
     */
    public SetPhotoDialog(Context context, ClickListener clickListener) {
        super(context, R.style.photo_dialog);

        this.clickListener = clickListener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image);

        // An outside touch closes the dialog without calling any listener method.
        this.setCanceledOnTouchOutside(true);

        this.getWindow().setGravity(Gravity.BOTTOM);

        init();
    }

    private void init() {
        btn_take_photo = (Button) this.findViewById(R.id.btn_take_photos);
        btn_photo_album = (Button) this.findViewById(R.id.btn_photo_album);
        btn_cancel = (Button) this.findViewById(R.id.btn_cancel);

        btn_take_photo.setOnClickListener(this);
        btn_photo_album.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photos:// 拍照

                clickListener.takePhotoClick();
                break;
            case R.id.btn_photo_album:// 相册选取照片

                clickListener.photoAlbumClick();
                break;
            case R.id.btn_cancel:// 取消

                clickListener.cancelClick();
                break;

            default:
                break;
        }

        dismiss();// 点击一次就关闭本dialog
        cancel();
    }
    
    @Override  
    public void onBackPressed(){  
        super.onBackPressed();
    }  
    
    // 点击事件
    public interface ClickListener {
        // 取消
        void cancelClick();

        // 拍照
        void takePhotoClick();

        // 相册选取照片
        void photoAlbumClick();
    }
}
