/*
 * Lets the user edit a share text prefilled from intent extras, shows how many of 140 characters
 * remain, and posts the text with openType and cid through a ContentShareLoader when the toolbar's
 * share button is tapped. Every edit clears the loader, so the next tap rebuilds it with the
 * current text. A successful load closes the screen with a success toast. A failed load shows a
 * toast and leaves the screen open for another try.
 */
package com.duanqu.qupai.live.ui.share;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.ContentShareLoader;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.third.R;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseActivity {

	public EditText edit_share_content;
	private TextView tv_share_count;

	/**
	 * Null means the loader must be rebuilt from the current text before loading; the text watcher
	 * resets it on every edit.
	 */
	private ContentShareLoader mContentShareLoader;
	private TokenClient tokenClient;
	protected Toolbar mToolBar;

	public ImageView share_img;
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	public DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder().cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片以如何的编码方式显示 图片太大可能会导致oom
			.bitmapConfig(Bitmap.Config.ARGB_8888)// 设置图片的解码类型
			.build();// 构建完成

	/**
	 * Used only for the on-screen counter; typing is not stopped here, so 150 characters shows
	 * -10.
	 */
	private static final int MAX_CONTENT_SIZE = 140;
	private String shareImageUri;
	private String mTitle;
	private long cid;
	private String[] share_content;
	private String memo;
	private int type;
	private int openType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FontUtil.applyFontByContentView(this, R.layout.activity_share);
		tokenClient = getTokenClient();
		// The watcher must be attached before getIntentData sets the prefilled text, so that
		// mTitle and the counter already reflect it.
		initView();
		
		getIntentData();
		initActionBar();
	}
	
	private void initView(){
		share_img = (ImageView) findViewById(R.id.share_img);
		edit_share_content = (EditText) findViewById(R.id.edit_share_content);
		tv_share_count = (TextView) findViewById(R.id.tv_share_count);
		edit_share_content.addTextChangedListener(textWatcher);
	}
	
	private void getIntentData(){
		// Missing extras fall back to cid 0, openType 1 and share_type 0; getExtras() itself must
		// be non-null.
		cid = getIntent().getExtras().getLong("cid", 0);
		openType = getIntent().getExtras().getInt("openType", 1);
		type = getIntent().getExtras().getInt("share_type", 0);
		share_content = getIntent().getExtras().getStringArray("share_content");
		memo = getIntent().getExtras().getString("memo");
		shareImageUri = getIntent().getExtras().getString("shareImageUri");
		// Runs after share_content and memo are read, since it builds the text from both.
		getShareContent();
		if (!TextUtils.isEmpty(shareImageUri)) {
			mImageLoader.displayImage(shareImageUri, share_img, mOptionsUserIcon);
		}
	}

	private void getShareContent() {

		// With no share_content array the box stays empty, and memo is not shown even if set.
		if (share_content != null) {
			StringBuilder builder = new StringBuilder();
			for (String content : share_content) {
				builder.append(" @").append(content);
			}
			// Memo "Hi" with names {"a","b"} gives "Hi @a @b"; a null memo gives " @a @b".
			String text = (memo == null ? "" : memo) + builder.toString();
			edit_share_content.setText(text);
			// Puts the cursor after the prefilled text.
			edit_share_content.setSelection(edit_share_content.getText().length());
		}
	}

	/**
	 * Waits for the token manager if needed; the loader is built once per text and every tap reloads it.
	 */
	private void initShareContent() {
		if (tokenClient.getTokenManager() == null) {
			registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {

				@Override
				public void onTokenManagerAvailable() {
					// The callback can fire after an edit has cleared the loader, so it is rebuilt
					// here too.
					if (mContentShareLoader == null) {
						shareContent();
					}
					mContentShareLoader.loadData(DataLoader.LoadType.RELOAD);
				}
			});
		} else {
			if (mContentShareLoader == null) {
				shareContent();
			}
			mContentShareLoader.loadData(DataLoader.LoadType.RELOAD);
		}
	}

	private void shareContent() {
		// The text is read once here, so a loader reflects the box as it was when built.
		mContentShareLoader = new ContentShareLoader(tokenClient, LiveHttpConfig.getInstance(this));
		List<Object> list = new ArrayList<Object>();
		// Request parameters, in order: the box's text, openType, cid.
		list.add(edit_share_content.getText().toString());
		list.add(openType);
		list.add(cid);
		mContentShareLoader.init(new LoadListener() {

			@Override
			public void onLoadError(int statecode, Object extras, DataLoader.LoadType type) {
				// Status codes 20408 and 30001 each get their own message; any other code gets the
				// generic share error.
				if (statecode == 20408) {
					ToastUtil.showToast(ShareActivity.this, getResources().getString(R.string.share_statecode_20408));
				} else if (statecode == 30001) {
					ToastUtil.showToast(ShareActivity.this, getResources().getString(R.string.share_empty));
				} else {
					ToastUtil.showToast(ShareActivity.this, getResources().getString(R.string.share_error));
				}
			}

			@Override
			public void onLoadEnd(Object extras, int statecode, DataLoader.LoadType type) {
				// The toast still shows after finish() because it uses the activity's resources
				// while the activity is finishing.
				finish();
				ToastUtil.showToast(ShareActivity.this, getResources().getString(R.string.share_success));
			}
		}, null, list);
	}

	private void initActionBar() {
		mToolBar = (Toolbar) findViewById(R.id.tool_bar);
		View toolBarView = mToolBar.findViewById(R.id.tool_bar_root);
		ImageView backImageView = (ImageView) toolBarView.findViewById(R.id.btn_back);
		TextView titleTextView = (TextView) toolBarView.findViewById(R.id.tv_titlebar_title);
		TextView saveTextView = (TextView) toolBarView.findViewById(R.id.btn_save);
		// The toolbar's save button is reused as the share button.
		saveTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(getString(R.string.share_title));
		saveTextView.setText(getString(R.string.share_to));
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initShareContent();
			}
		});
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mTitle = edit_share_content.getText().toString();
			// Dropping the loader makes the next tap send the edited text instead of the old
			// request.
			mContentShareLoader = null;
			tv_share_count.setText(String.format(getResources().getString(R.string.share_count), getLeftTextNum()));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private int getLeftTextNum() {
		// With 120 characters typed this returns 140 - 120 = 20.
		return MAX_CONTENT_SIZE - mTitle.length();
	}
}
