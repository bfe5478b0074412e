/*
 * Shows a paged list of MessageBean items with pull-to-refresh and automatic loading of further
 * pages, and deletes a long-pressed row after a confirm dialog. Each resume asks MessageLoader for
 * the first page, and the results come back to onLoadEnd or onLoadError on this activity. Those
 * callbacks replace, extend or empty mItemList, which is the same list instance
 * MessageIntermediary reads, and then notify the adapter. A delete starts in MessageIntermediary,
 * comes here through deleteUpdateView, and runs a MessageDeleteLoader whose success removes the
 * row. When the first page is empty, a separate empty-state frame with its own pull-to-refresh
 * replaces the list.
 */
package com.duanqu.qupai.live.ui.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import com.duanqu.qupai.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.dialog.MyDialogFragment;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.MessageBean;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.MessageDeleteLoader;
import com.duanqu.qupai.live.dao.http.loader.MessageLoader;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.utils.ToastUtil;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import com.duanqu.qupai.support.http.DataLoader.LoadType;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements DeleteUpdateListener, LoadListener{

    protected Toolbar mToolBar;
    private LoadMoreRecyclerView mRecyclerView;
    private PtrFrameLayout mRefreshLayout;

    private RecyclerViewHeaderFooterAdapter mAdapter;
    /**
     * Shared by reference with MessageIntermediary; loads change this instance with clear, addAll
     * and remove rather than replacing it, so the adapter reads the current rows.
     */
    private List<MessageBean> mItemList = new ArrayList<>();
    private TokenClient mTokenClient;
    /**
     * Read by the auto-load-more listener; it starts true and is set true again after any
     * non-empty page.
     */
    private boolean mHasMore = true;

    private PtrFrameLayout mNoDataRefresh;
    private TextView mNoDataText;
    private ImageView mNoDataImg;
    private View noDataLayout;

    /**
     * Created lazily by initLoader and set to null in onStop, so the next load after the screen
     * returns builds a fresh loader.
     */
    private MessageLoader messageLoader;
	/**
	 * Row to remove once a delete succeeds; it is -1 when indexOf no longer finds the deleted
	 * bean, and the success handler then removes nothing.
	 */
	private int mDeletePoi;
	private MessageIntermediary messageIntermediary;

    /**
     * Starts this screen with no extras; the list itself is fetched in onResume.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        context.startActivity(intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views looked up below come from the layout applied here, so this call must come
		// before them.
		FontUtil.applyFontByContentView(this, R.layout.act_live_message);

        mToolBar = (Toolbar) findViewById(R.id.live_message_toolbar);
        setSupportActionBar(mToolBar);
        mTokenClient = getTokenClient();
		// Needs mToolBar, which is set just above.
		initActionbar();
        initView();
        initNoDataRefresh();
    }

	/**
	 * The empty state has its own pull-to-refresh frame because the list's frame is hidden while
	 * it shows; pulling it reloads the first page just as the list's frame does.
	 */
	private void initNoDataRefresh() {
		mNoDataRefresh = (PtrFrameLayout) findViewById(R.id.no_data_refresh);
        noDataLayout = findViewById(R.id.no_data_layout);
        mNoDataImg = (ImageView) noDataLayout.findViewById(R.id.no_data_img);
        mNoDataText = (TextView) noDataLayout.findViewById(R.id.no_data_txt);
		
		mNoDataRefresh.setPtrHandler(new PtrDefaultHandler() {
		    @Override
		    public void onRefreshBegin(PtrFrameLayout frame) {
		    	loadData(LoadType.UP);
		    }
		});
	}

	private void initView() {
        mRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.recyclerView);
        mRefreshLayout = (PtrFrameLayout) findViewById(R.id.refresh_layout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
		// Receives mItemList itself and this activity as the delete callback, so long presses in
		// the list come back to deleteUpdateView.
		messageIntermediary = new MessageIntermediary(this, getTokenClient(),mItemList,this);
        mAdapter = new RecyclerViewHeaderFooterAdapter(layoutManager, messageIntermediary);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(LoadType.UP);
            }
        });

        // onCanLoadMore reports mHasMore, which the load callbacks clear once a NEXT page comes
        // back empty or null, or the server signals the end.
        mRecyclerView.setAutoLoadMoreListener(new LoadMoreRecyclerView.AutoLoadMoreListener() {
            @Override
            public void onAutoLoadMore() {
                loadData(LoadType.NEXT);
            }

            @Override
            public void onAutoLoadComplete() {
            }

            @Override
            public boolean onCanLoadMore() {
                return mHasMore;
            }
        });
    }

	@Override
	public void deleteUpdateView(final int index) {
		MyDialogFragment fragment = MyDialogFragment.newInstance(-1,
                R.string.pop_title_with_content, "", R.string.pop_content_delete_msg,
                -1, R.string.cancel_btn, null, true);

		fragment.setPositiveClick(new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialogInterface, int i) {
		    	// Stored before the request starts. Each response sets it again from the message it
		    	// deleted, so a later delete or a refresh does not change which row is removed.
		    	mDeletePoi = index;
				deleteMessage(index);
		    }
		});
		
		fragment.setNegativeClick(new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		    }
		});
		fragment.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Sends the message id of the row at index to the server. The bean is captured now, so the
	 * response can find the row's current position even if the list changed while the request ran.
	 */
	private void deleteMessage(int index) {
		MessageDeleteLoader deleteLoader = new MessageDeleteLoader(getTokenClient(),LiveHttpConfig.getInstance(this));
		final MessageBean deleteBean = mItemList.get(index);
		String messageId = deleteBean.getMessageId();
		List<Object> parameters = new ArrayList<>();
		parameters.add(messageId);
		deleteLoader.init(new LoadListener() {
			@Override
			public void onLoadEnd(Object data, int stateCode, LoadType operation) {
				// Recomputes the row from the captured bean. For example, if two rows above it
				// were deleted first, a bean picked at position 5 is now found at 3.
				mDeletePoi = mItemList.indexOf(deleteBean);
				deleteListener.onLoadEnd(data, stateCode, operation);
			}

			@Override
			public void onLoadError(int errorCode, Object obj, LoadType operation) {
				deleteListener.onLoadError(errorCode, obj, operation);
			}
		},null,parameters);
		deleteLoader.loadData();
	}

	/**
	 * Shared result handler for deletes. On success it shows a toast and removes the row at
	 * mDeletePoi; on failure it only shows a toast and leaves the list as it is.
	 */
	private LoadListener deleteListener = new LoadListener() {
		@Override
		public void onLoadEnd(Object data, int stateCode, LoadType operation) {
			ToastUtil.showToast(MessageActivity.this,R.string.toast_delete_message);
			if (mDeletePoi >= 0) {
				mItemList.remove(mDeletePoi);
				// Rebinding every row also refreshes the position tags read by the long-press and
				// follow listeners, and it moves the hidden divider to the new last row.
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onLoadError(int errorCode, Object obj, LoadType operation) {
			ToastUtil.showToast(MessageActivity.this,R.string.toast_delete_message_fail);
		}
	};
	
    /**
     * Starts a list load of the given type. If the token manager is not ready yet, the load waits
     * until it becomes available; in both paths the loader is first created if this is its first
     * use or onStop has cleared it.
     */
    private void loadData(final LoadType type) {
        if (mTokenClient.getTokenManager() == null) {
            registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {

                @Override
                public void onTokenManagerAvailable() {
                    if (messageLoader == null) {
                    	initLoader();
                    }
                    messageLoader.loadData(type);
                }
            });
        } else {
            if (messageLoader == null) {
            	initLoader();
            }
            
            messageLoader.loadData(type);
        }
    }

	private void initLoader() {
		messageLoader = new MessageLoader(
		        mTokenClient,
		        LiveHttpConfig.getInstance(this)
		);

		// This activity receives the list results through its own onLoadEnd and onLoadError.
		messageLoader.init(
		        this,
		        null,
		        null
		);
	}

    @Override
    public void onLoadEnd(Object data, int stateCode, LoadType operation) {
    	mNoDataRefresh.refreshComplete();
        mRefreshLayout.refreshComplete();
        mRecyclerView.loadMoreComplete();

        // A non-empty RELOAD or UP page replaces the rows and a NEXT page appends. An empty NEXT
        // page stops paging, an empty first page clears the rows and shows the empty view, and a
        // null first page shows the empty view without clearing them.
        if (data != null) {
        	List<MessageBean> messageList = (List<MessageBean>) data;
            if (messageList.size() > 0) {
            	if (operation == LoadType.RELOAD || operation == LoadType.UP) {
					hideNoDataView();
                    mItemList.clear();
                    mItemList.addAll(messageList);
                    mAdapter.notifyDataSetChanged();
                } else  if (operation == LoadType.NEXT) {
                    mItemList.addAll(messageList);
                    mAdapter.notifyDataSetChanged();
                }
            	// Any non-empty page turns paging back on, so a refresh after reaching the end
            	// lets scrolling load more again.
            	setHasMore(true);

            } else {
            	if (operation == LoadType.NEXT) {
            		setHasMore(false);
            	} else {
                    // Clears the old rows as well, so the hidden list keeps no earlier data behind
                    // the empty view.
                    mItemList.clear();
                    mAdapter.notifyDataSetChanged();
                    showNoDataView();
            	}
            }

        } else {
            if(operation == LoadType.RELOAD||operation == LoadType.UP)
                showNoDataView();
            else if (operation == LoadType.NEXT){
            	setHasMore(false);
            }
        }
    }
    
    @Override
    public void onLoadError(int errorCode, Object obj, LoadType operation) {
        // Errors also end every progress indicator, and the list is left unchanged.
        mNoDataRefresh.refreshComplete();
        mRefreshLayout.refreshComplete();
        mRecyclerView.loadMoreComplete();
        
		// server code: no more data to load
		if (errorCode == 40054) {
			setHasMore(false);
		}
    }

	private void hideNoDataView() {
		mRecyclerView.setVisibility(View.VISIBLE);
		mNoDataRefresh.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
	}

	/**
	 * Swaps the list for the empty-state frame and fills in its image and text; hideNoDataView
	 * swaps them back when a non-empty first page arrives.
	 */
	private void showNoDataView() {
		mRecyclerView.setVisibility(View.GONE);
        mNoDataRefresh.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.VISIBLE);
        mNoDataImg.setImageResource(R.drawable.img_no_video);
        mNoDataText.setText(getResources().getString(R.string.no_data_content_live_message));
	}

    /**
     * False also tells the list view there is no more data, while true only updates the flag read
     * by onCanLoadMore.
     */
    private void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
        if (!mHasMore) {
            mRecyclerView.noMoreData();
        }
    }

	private void initActionbar() {
		View actionBarView = mToolBar.findViewById(R.id.live_actionbar_root);
		ImageView backBtn = (ImageView) actionBarView.findViewById(R.id.title_left_img);
		TextView title = (TextView) actionBarView.findViewById(R.id.title_middle_text);
		title.setText(getString(R.string.btn_live_message));

		backBtn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        finish();
		    }
		});
	}

    /**
     * Cancels any list request in flight and drops the loader; loadData builds a new one on the
     * next resume.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (messageLoader != null) {
            messageLoader.cancel();
            messageLoader = null;
        }
    }

    @Override
    public void onResume() {
    	// Reloads the first page on every resume, the first one after onCreate included, which
    	// also restores the loader that onStop dropped.
    	super.onResume();
        loadData(LoadType.UP);
    }
}
