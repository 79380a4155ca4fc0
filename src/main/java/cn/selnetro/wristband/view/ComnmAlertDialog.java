/*
 * Shows a themed alert dialog holding either a text message or a view supplied by the caller, plus
 * one or two buttons. Callers fill a Builder, and build() copies every setting into the private
 * constructor. The layout is then inflated and configured in onCreate when the dialog is first
 * created, so every setting must be in place before show(). Button taps come back through onClick,
 * which forwards them to the stored DialogInterface listeners or dismisses the dialog when no
 * listener was given.
 */
package cn.selnetro.wristband.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmelia.R;

/**
 * 带提示信息的对话框
 */
public class ComnmAlertDialog extends Dialog
		implements View.OnClickListener {

	private Context mContext;
	private String mMessage;
	private String mTitle;
	private DialogInterface.OnClickListener mLeftListener;
	private DialogInterface.OnClickListener mRightListener;
	private boolean mCancelable;
	View mContentView;
	
	TextView mMsgTv;
	View mLeftBtn;
	Button mRightBtn;
	View mRootView;
	private String mLeftTxt;
	private String mRightText;
	LinearLayout mPrarentView;
	public static class Builder {
		private View mView;
		private Context mContext;
		private String mMessage;
		private String mTitle;
		private String mLeftTxt;
		private String mRightText;
		private DialogInterface.OnClickListener mLeftListener;
		private DialogInterface.OnClickListener mRightListener;
		/**
		 * True unless setCancelable(false) is called; it later controls both the back key and
		 * touches outside the window.
		 */
		private boolean mCancelable = true;// 默认

		public Builder(Context context) {
			this.mContext = context;
		}

		public Builder setContentView(View view){
			this.mView = view;
			return this;
		}

		public Builder setMessage(String message) {
			this.mMessage = message;
			return this;
		}

		public Builder setMessage(int resId) {
			return setMessage(mContext.getString(resId));
		}

		public Builder setTitle(int resId) {
			return setTitle(mContext.getString(resId));
		}

		public Builder setTitle(String title) {
			this.mTitle = title;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.mLeftTxt = text;
			this.mLeftListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.mRightListener = listener;
			this.mRightText = text;
			return this;
		}

		public Builder setCancelable(boolean cancelabe) {
			mCancelable = cancelabe;
			return this;
		}
		
		public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener){
			return setNegativeButton(mContext.getString(resId), listener);
		}
		
		public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener){
			return setPositiveButton(mContext.getString(resId), listener);
		}
		
		/**
		 * Rejects a dialog with no button: at least one of the two texts must be non-empty, or an
		 * IllegalArgumentException is thrown. Setting only the negative button, for example,
		 * passes and shows a single left button.
		 */
		public ComnmAlertDialog build() {
			if (TextUtils.isEmpty(mRightText)
					&& TextUtils.isEmpty(mLeftTxt))
				throw new IllegalArgumentException(
						"Neither positive and negative button should be empty!");
			return new ComnmAlertDialog(this);
		}
	}

	/**
	 * Used on its own, this constructor leaves every setting null or false, so onCreate shows only
	 * the right button, with no text, in a dialog that cannot be cancelled.
	 */
	public ComnmAlertDialog(Context context) {
		super(context, R.style.CommonAlertDialogTheme);
	}

	/**
	 * Calls the public constructor first so the dialog gets the CommonAlertDialogTheme style, then
	 * copies the builder's values.
	 */
	private ComnmAlertDialog(Builder builder) {
		this(builder.mContext);
		mContext = builder.mContext;
		mLeftTxt = builder.mLeftTxt;
		mLeftListener = builder.mLeftListener;
		mMessage = builder.mMessage;
		mTitle = builder.mTitle;
		mRightText = builder.mRightText;
		mRightListener = builder.mRightListener;
		mCancelable = builder.mCancelable;
		mContentView = builder.mView;
	}
	
	/**
	 * Returns the container that holds the custom view; it is null until onCreate has run.
	 */
	public View getContentView() {
		return mPrarentView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 窗口外的触摸事件交给后面的窗口处理
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		
		// Requested before super.onCreate and setContentView, because Android only accepts window
		// features before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_common_alert);
		mMsgTv = (TextView) findViewById(R.id.content_tv);
		mLeftBtn = findViewById(R.id.left_btn);
		mRightBtn = (Button) findViewById(R.id.right_btn);
		mRootView = findViewById(android.R.id.content);
		mPrarentView = (LinearLayout) findViewById(R.id.content_view);
		// A custom view takes the place of the message: the container is shown and the text view
		// hidden, so any message set on the builder is not displayed.
		if(mContentView != null){
			mPrarentView.addView(mContentView);
			mPrarentView.setVisibility(View.VISIBLE);
			mMsgTv.setVisibility(View.GONE);
		}else{
			mPrarentView.setVisibility(View.GONE);
			mMsgTv.setVisibility(View.VISIBLE);
			mMsgTv.setText(mMessage);
		}
		
		
		// Cancelling with the back key and cancelling by an outside touch both follow the same
		// flag.
		setCancelable(mCancelable);
		setCanceledOnTouchOutside(mCancelable);
		
		// Picks which buttons to show: an empty left text shows only the right button, an empty
		// right text shows only the left one, and otherwise both appear with their texts.
		if(TextUtils.isEmpty(mLeftTxt)){
			mLeftBtn.setVisibility(View.GONE);
			mRightBtn.setVisibility(View.VISIBLE);
			mRightBtn.setText(mRightText);
		}else if(TextUtils.isEmpty(mRightText)){
			mRightBtn.setVisibility(View.GONE);
			mLeftBtn.setVisibility(View.VISIBLE);
			((Button) mLeftBtn).setText(mLeftTxt);
		}else{
			mLeftBtn.setVisibility(View.VISIBLE);
			mRightBtn.setVisibility(View.VISIBLE);
			((Button) mLeftBtn).setText(mLeftTxt);
			mRightBtn.setText(mRightText);
		}
		
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// When a listener is set, the dialog is not dismissed here, so the listener must call
		// dismiss itself if the dialog should close; without one, a tap simply dismisses it. The
		// left button reports BUTTON_NEGATIVE and the right one BUTTON_POSITIVE.
		if(R.id.left_btn == view.getId()){
			if(mLeftListener != null)
				mLeftListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
			else
				dismiss();
		}else if(R.id.right_btn == view.getId()){
			if(mRightListener != null)
				mRightListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
			else
				dismiss();
		}
	}

}
