/*
 * Shows the signed-in user's followed live and replay items in a paged RecyclerView, loaded by a
 * ListFollowLoader that reports back to this fragment through onLoadEnd and onLoadError. Pulling
 * to refresh, on either the list or the empty-state view, requests UP. Reaching the end requests
 * NEXT while mHasMore is true, and building the view requests RELOAD. Button callbacks from
 * LiveListIntermediary lead to playing, recording, profile, like and share actions. While the
 * fragment is started, a Handler redraws the list once a minute. When no token manager exists yet,
 * loading waits for the host BaseActivity to report one.
 */
package com.duanqu.qupai.live.ui.home;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import com.duanqu.qupai.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.dialog.MyDialogFragment;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.dao.bean.IndexForm;
import com.duanqu.qupai.live.dao.bean.LiveFollowForm;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.DeleteHeraldContent;
import com.duanqu.qupai.live.dao.http.loader.ListFollowLoader;
import com.duanqu.qupai.live.dao.http.loader.LiveLikeLoader;
import com.duanqu.qupai.live.tracking.UmengTrackingAgent;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.dialog.BottomShareDialog;
import com.duanqu.qupai.live.ui.dialog.BottomShareOp;
import com.duanqu.qupai.live.ui.dialog.MessageDialog;
import com.duanqu.qupai.live.ui.dialog.MessageSingleDialog;
import com.duanqu.qupai.live.ui.play.LivePlayActivity;
import com.duanqu.qupai.live.ui.profile.OtherProfileActivity;
import com.duanqu.qupai.live.ui.record.LiveRecordActivity;
import com.duanqu.qupai.live.utils.SelectDialogUtil;
import com.duanqu.qupai.live.utils.ToastUtil;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.third.bind.SinaBindEntry;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.MobileUtil;
import com.duanqu.qupai.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class LiveFollowFragment extends Fragment implements LoadListener{

    /**
     * Besides naming the fragment, it prefixes the tag under which the network dialog is shown.
     */
    private static final String TAG = "LiveFollowFragment";

    /**
     * 1*60*1000 = 60000 ms, so the list is redrawn once a minute while the fragment is started.
     */
    private static final int TIME_REFRESH_DELAY = 1*60*1000;
    /**
     * Only removed in onStop; nothing in this class posts it.
     */
    private static final int MSG_DISAPPEAR_WATCH_TIPS = 16;
    private static final int MSG_REFRESH_HERALD_TIME = 17;

    private LoadMoreRecyclerView mRecyclerView;
    /**
     * The same list object is handed to mIntermediary, so every change here must be followed by
     * mAdapter.notifyDataSetChanged(), and callback positions index straight into it.
     */
    private List<IndexForm> mItemList = new ArrayList<>();
    private ListFollowLoader mLiveFollowLoader;
    private RecyclerViewHeaderFooterAdapter mAdapter;
    private LiveListIntermediary mIntermediary;
    private PtrFrameLayout mRefreshLayout;
    private PtrFrameLayout mNoDataRefresh;
    private ImageView mNoDataImg;
    private TextView mNoDataText;
    private LiveHomeActivity.HomeListScrollListener mListener;
    private LiveLikeLoader mLikeBtnLoader;
    private TokenClient mTokenClient;
    /**
     * Set when the user leaves for the player or the recorder, so onStart refreshes the list with
     * UP on return and then clears the flag.
     */
    private boolean isLiveClick;
    /**
     * Gates auto load-more; starts true, becomes false after an empty NEXT page, a failed NEXT
     * load or error 40054, and becomes true again after any non-empty page.
     */
    private boolean mHasMore = true;
    /**
     * Taken from the latest non-null response; showNoDataView uses it to choose between the two
     * empty-state messages.
     */
    private boolean mHasFollows;
    private MessageSingleDialog mTrailerDialog;
	/**
	 * Passed into every BottomShareOp so share-dialog delete actions come back to this fragment's
	 * list.
	 */
	private BottomEntity bottomEntity = new BottomEntity();
	private SinaBindEntry sinaBind;
    private View noDataLayout;

    public LiveFollowFragment() {
    }

    /**
     * Arguments are an empty Bundle; the fragment reads no arguments.
     */
    public static final LiveFollowFragment newInstance() {
        LiveFollowFragment fragment = new LiveFollowFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setSinaBindEntry(SinaBindEntry sinaBindEntry) {
        sinaBind = sinaBindEntry;
    }

    public void setListener(LiveHomeActivity.HomeListScrollListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a BaseActivity. The token client is read here, before any view
        // exists, because loadData and every item callback depend on it.
        mTokenClient = ((BaseActivity) getActivity()).getTokenClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent and attachToRoot false, so the container argument is not
        // used.
        View rootView = FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_live_follow,null,false);
        mRecyclerView = (LoadMoreRecyclerView) rootView.findViewById(R.id.fragment_live_follow_listview);
        mRefreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.fragment_live_follow_refresh_layout);
        // Runs before initRecyclerView because initRecyclerView ends by starting the first load,
        // and the load callbacks touch these empty-state views.
        initNoDataRefresh(rootView);
        initRecyclerView();
        return rootView;
    }

    private void initNoDataRefresh(View rootView) {
        mNoDataRefresh = (PtrFrameLayout) rootView.findViewById(R.id.no_data_ptr_layout);
        noDataLayout = rootView.findViewById(R.id.ptr_no_data_layout);
        mNoDataImg = (ImageView) rootView.findViewById(R.id.ptr_no_data_img);
        mNoDataText = (TextView) rootView.findViewById(R.id.ptr_no_data_text);
        // Pulling on the empty-state view reloads exactly as the list's own refresh does, so the
        // user can retry from an empty screen.
        mNoDataRefresh.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(DataLoader.LoadType.UP);
            }
        });
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        // The intermediary shares mItemList, so positions in these callbacks match rows in the
        // list; each item's getObj() is cast to NewLiveForm.
        mIntermediary = new LiveListIntermediary(mItemList, new LiveHotFragment.LiveBtnListener() {
            @Override
            public void onShareBtnClick(int position) {
                UmengTrackingAgent.getInstance(getActivity()).sendEvent("follow_preshare");
                broComFrameOp(position,(NewLiveForm) mItemList.get(position).getObj());
            }

            @Override
            public void onUserBtnClick(int position) {

                UmengTrackingAgent.getInstance(getActivity()).sendEvent("follow_info");

                NewLiveForm itemForm = (NewLiveForm) mItemList.get(position).getObj();
                // The user's own items do not open a profile page.
                if (itemForm.getAnchor().getUid() == mTokenClient.getUid()) {
                    return;
                }
                OtherProfileActivity.startActivity(getActivity(),itemForm.getAnchor().getUid());

            }

            @Override
            public void onItemClick(final int position) {
                if (position < 0 || position >= mItemList.size()) {
                    return;
                }
                final NewLiveForm itemForm = (NewLiveForm) mItemList.get(position).getObj();

                // Status 1 is logged as a play event, and every other status as a replay event.
                if(itemForm.getStatus() == 1){
                    UmengTrackingAgent.getInstance(getActivity()).sendEvent("follow_play");
                }else {
                    UmengTrackingAgent.getInstance(getActivity()).sendEvent("follow_replay");
                }

                // Network type class 4 plays at once. Any other connected type first shows a
                // select dialog and plays only on its positive click. With no network, the network
                // dialog is shown.
                if (MobileUtil.isNetWorkEnable(getActivity())) {
                    if(MobileUtil.getNetworkTypeClass(getActivity()) == 4){
                        watchLiveClick(position);
                    } else {
                        SelectDialogUtil.showSelectDialog(getActivity(), new SelectDialogUtil.SelectDialogListener() {
                            @Override
                            public void PositiveClick() {
                                watchLiveClick(position);
                            }
                        });
                    }
                } else {
                    showNetWorkDialog();
                }


            }

            @Override
            public void onStartLiveClick(int position) {
                if (position < 0 || position >= mItemList.size()) {
                    return;
                }
                final NewLiveForm itemForm = (NewLiveForm) mItemList.get(position).getObj();
                // Only the anchor of an item, whose uid equals the signed-in uid, can start a live
                // from it.
                if (itemForm.getAnchor().getUid() != mTokenClient.getUid()) {
                    return;
                }
                if (MobileUtil.isNetWorkEnable(getActivity())) {
                    int type = MobileUtil.getNetworkTypeClass(getActivity());
                    // Type 4 starts the recorder directly and type 3 only after the select dialog
                    // is confirmed. Any other type, or no network, shows the network dialog.
                    if(type == 4 || type == 3) {
                        if (type == 4) {
                            startLiveClick(itemForm);
                        } else {
                            SelectDialogUtil.showSelectDialog(getActivity(), new SelectDialogUtil.SelectDialogListener() {
                                @Override
                                public void PositiveClick() {
                                    startLiveClick(itemForm);
                                }
                            });
                        }

                    } else {
                        showNetWorkDialog();
                    }
                } else {
                    showNetWorkDialog();
                }


            }

            @Override
            public void onLikeBtnClick(int position) {
                // The like state is updated before the server answers: the current state is read,
                // the opposite value is sent, and the like and watch flags are flipped locally.
                // For example, a liked item sends isInterested=false and both flags become false.
                NewLiveForm liveForm = (NewLiveForm) mItemList.get(position).getObj();
                if (mIntermediary.getLikeBtnState(position)) {
                    UmengTrackingAgent.getInstance(getActivity()).sendEvent("follow_dislike");
                    initLikeBtnLoader(liveForm.getId(),false);
                    mIntermediary.setLikeBtnState(position,false);
                    mIntermediary.setWatchState(position,false);
                } else {
                    UmengTrackingAgent.getInstance(getActivity()).sendEvent("follow_like");
                    initLikeBtnLoader(liveForm.getId(),true);
                    mIntermediary.setLikeBtnState(position,true);
                    mIntermediary.setWatchState(position,true);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        int space = (int) getResources().getDimension(R.dimen.live_list_item_div_space);
        int default_div_height =  (int) getResources().getDimension(R.dimen.live_default_div_with);
        HomeItemDecoration itemDecoration = new HomeItemDecoration(space,default_div_height,0);
        mRecyclerView.addItemDecoration(itemDecoration);
        // The header/footer adapter wraps the intermediary and needs the same layout manager that
        // the RecyclerView uses.
        mAdapter = new RecyclerViewHeaderFooterAdapter(layoutManager,mIntermediary);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The host listener is told when scrolling stops, and it receives each scroll
                // delta below; a null listener is skipped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mListener != null) {
                    mListener.onActionEvent();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mListener != null) {
                    mListener.onScrollDistance(dx,dy);
                }
            }
        });

        mRefreshLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    // A cancelled touch on the refresh layout calls viewPagerChange(1). Returning
                    // false lets the refresh layout keep handling the event.
                    if(event.getAction() ==  MotionEvent.ACTION_CANCEL) {
                        mListener.viewPagerChange(1);
                    }
                return false;
            }
        });
        mRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                UmengTrackingAgent.getInstance(getActivity()).sendEvent("follow_refresh");

                loadData(DataLoader.LoadType.UP);
            }
        });

        // The list asks onCanLoadMore before calling onAutoLoadMore, so paging stops once mHasMore
        // is false.
        mRecyclerView.setAutoLoadMoreListener(new LoadMoreRecyclerView.AutoLoadMoreListener() {
            @Override
            public void onAutoLoadMore() {
                loadData(DataLoader.LoadType.NEXT);
            }

            @Override
            public void onAutoLoadComplete() {

            }

            @Override
            public boolean onCanLoadMore() {
                return mHasMore;
            }
        });

        // The first load is started only after the adapter and all listeners are in place.
        loadData(DataLoader.LoadType.RELOAD);
    }
    private void watchLiveClick(int position) {
        // The flag is set before the checks below, so onStart refreshes on return even when this
        // click opens nothing.
        isLiveClick = true;
        if (position < 0 || position >= mItemList.size()) {
            return;
        }
        final NewLiveForm itemForm = (NewLiveForm) mItemList.get(position).getObj();
        final int status = itemForm.getStatus();
        // The user's own items never open the player; only status 1 or 2 opens LivePlayActivity.
        if (mTokenClient.getUid() == itemForm.getAnchor().getUid()) {
            return;
        }
        if (status == 1 || status == 2) {
            //回放和直播
            LivePlayActivity.show(getActivity(), itemForm);
        }
    }

    private void startLiveClick(final NewLiveForm itemForm) {
        // Marks the click so the list refreshes with UP when the user returns from the recorder.
        isLiveClick = true;
        LiveRecordActivity.show(getActivity(),itemForm,false);
    }

    private void showNetWorkDialog() {
            // The dialog is built once and reused; its only button dismisses it.
            if (mTrailerDialog == null) {
                mTrailerDialog = new MessageSingleDialog.Builder().setMessage(getActivity().getString(R.string.quit_play))
                        .setPositiveText(getActivity().getString(R.string.quit_play_positive))
                        .setPositiveButtonListener(new MessageSingleDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(View v, int buttonType) {
                                mTrailerDialog.dismiss();
                            }
                        }).build();
            }
            mTrailerDialog.show(getActivity().getSupportFragmentManager(),TAG + MessageDialog.class.getName());

    }
    /**
     * If the token manager does not exist yet, the load is deferred to the activity's availability
     * callback; otherwise it runs at once. Both paths rebuild the loader when it is null, which
     * happens after onStop, and give the intermediary the current uid before loading.
     */
    public void loadData(final DataLoader.LoadType type) {
        if (mTokenClient.getTokenManager() == null) {
            ((BaseActivity)getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    if (mLiveFollowLoader == null) {
                        initLoader();
                    }
                    mIntermediary.setUid(mTokenClient.getUid());
                    mLiveFollowLoader.loadData(type);
                }
            });
        } else {
            if (mLiveFollowLoader == null) {
                initLoader();
            }
            mIntermediary.setUid(mTokenClient.getUid());
            mLiveFollowLoader.loadData(type);
        }
    }

    private void initLoader() {
        mLiveFollowLoader = new ListFollowLoader(mTokenClient, LiveHttpConfig.getInstance(getActivity()));
        // This fragment is registered as the loader's listener, so its results arrive in onLoadEnd
        // and onLoadError.
        mLiveFollowLoader.init(this,null,null);
    }

    @Override
    public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {
        // All three progress indicators are ended, whichever of them started the load.
        mNoDataRefresh.refreshComplete();
        mRefreshLayout.refreshComplete();
        mRecyclerView.loadMoreComplete();
        if (data != null) {
            LiveFollowForm liveFollowForm = (LiveFollowForm) data;
            mHasFollows = liveFollowForm.isHasFollows();
            List<IndexForm> liveList = liveFollowForm.getList();
            if (liveList != null && liveList.size() > 0) {
                // RELOAD and UP replace the list, while NEXT appends. For example, 10 shown rows
                // plus a NEXT page of 10 give 20 rows.
                if (operation == DataLoader.LoadType.RELOAD || operation == DataLoader.LoadType.UP) {
                    mItemList.clear();
                    mItemList.addAll(liveList);
                    mAdapter.notifyDataSetChanged();
                } else if (operation == DataLoader.LoadType.NEXT) {
                    mItemList.addAll(liveList);
                    mAdapter.notifyDataSetChanged();
                }
                // Any non-empty page re-enables paging and restarts the one-minute redraw timer;
                // pending messages are removed first so only one stays queued.
                setHasMore(true);
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_REFRESH_HERALD_TIME);
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH_HERALD_TIME, TIME_REFRESH_DELAY);
                }
                showNoDataView(true);
            } else {
                // An empty NEXT page only stops paging and keeps the rows. An empty RELOAD or UP
                // clears the list and shows the empty state.
                if (operation == DataLoader.LoadType.NEXT) {
                    setHasMore(false);
                } else {
                    mItemList.clear();
                    mAdapter.notifyDataSetChanged();
                    showNoDataView(false);
                }
            }
        } else {
            // With a null response, a refresh shows the empty state without clearing mItemList,
            // and NEXT stops paging.
            if (operation == DataLoader.LoadType.RELOAD || operation == DataLoader.LoadType.UP) {
                showNoDataView(false);
            } else if (operation == DataLoader.LoadType.NEXT) {
                setHasMore(false);
            }
        }
    }

    private void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
        if (!mHasMore) {
            mRecyclerView.noMoreData();
        }
    }

    private void showNoDataView(boolean hasData) {
        // There are three states. With rows, the list is shown. With no rows and no follows, the
        // follow-someone message is shown. With no rows but some follows, the nothing-to-show
        // message is shown.
        if (!mHasFollows && !hasData) {
            mRecyclerView.setVisibility(View.GONE);
            mNoDataRefresh.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
            mNoDataImg.setImageResource(R.drawable.ptr_live_no_data);
            mNoDataText.setText(getResources().getString(R.string.ptr_no_data_follow_text));
        } else if(hasData) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mNoDataRefresh.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mNoDataRefresh.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
            mNoDataImg.setImageResource(R.drawable.no_follow_program);
            mNoDataText.setText(getResources().getString(R.string.ptr_no_data_no_follow_text));
        }
    }

    @Override
    public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
        mNoDataRefresh.refreshComplete();
        mRefreshLayout.refreshComplete();
        mRecyclerView.loadMoreComplete();
        // Error code 40054 also stops paging; any other error only ends the progress indicators.
        if (errorCode == 40054) {
            setHasMore(false);
        }
    }

    /**
     * Waits for the token manager in the same way as loadData before sending the like request.
     */
    private void initLikeBtnLoader(final long liveId,final boolean isInterested ) {
        if (mTokenClient.getTokenManager() == null) {
            ((BaseActivity)getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    loadLikeBtnValue(liveId,isInterested);
                    mLikeBtnLoader.loadData();
                }
            });
        } else {
            loadLikeBtnValue(liveId,isInterested);
            mLikeBtnLoader.loadData();
        }
    }

    private void loadLikeBtnValue(long liveId,boolean isInterested) {
        // The args list carries only the live id. A new LiveLikeLoader replaces the previous one
        // on each call, and its listener ignores every result, so the local like state set by the
        // caller stays as it is.
        List<Object> args = new ArrayList<>();
        args.add(liveId);
        mLikeBtnLoader = new LiveLikeLoader(mTokenClient,LiveHttpConfig.getInstance(getActivity()));
        mLikeBtnLoader.setIsInterested(isInterested);
        mLikeBtnLoader.init(new LoadListener() {
            @Override
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            }

            @Override
            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {

            }
        },null,args);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes after returning from the player or the recorder, then clears the flag so later
        // starts do not reload.
        if (isLiveClick) {
            loadData(DataLoader.LoadType.UP);
        }
        isLiveClick = false;
        // Restarts the redraw timer that onStop removed.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_REFRESH_HERALD_TIME);
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_HERALD_TIME, TIME_REFRESH_DELAY);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The list loader is cancelled and nulled so the next loadData builds a new one; the like
        // loader is cancelled but kept.
        if (mLiveFollowLoader != null) {
            mLiveFollowLoader.cancel();
            mLiveFollowLoader = null;
        }
        if (mLikeBtnLoader != null) {
            mLikeBtnLoader.cancel();
        }
        if (mHandler != null) {
            mHandler.removeMessages(MSG_DISAPPEAR_WATCH_TIPS);
            mHandler.removeMessages(MSG_REFRESH_HERALD_TIME);
        }
    }

	private BottomShareOp.ShareArgs asShareArgs(NewLiveForm shareInfo) {
		BottomShareOp.ShareArgs args = BottomShareOp.generateShareArgs();
		args.cid = shareInfo.getId();

		// 用户信息相关
		args.avatarUrl = shareInfo.getAnchor().getAvatar();
		// The anchor's memo is shown as the name when it is not empty; otherwise the nickname is
		// used.
		args.nickName = TextUtils.isEmpty(shareInfo.getAnchor().getMemo()) ? shareInfo.getAnchor()
				.getNickName() : shareInfo.getAnchor().getMemo();
		args.description = shareInfo.getLiveDesc();
		// uid is the anchor's id, while uuid is the signed-in user's id.
		args.uid = shareInfo.getAnchor().getUid();
		args.uuid = mTokenClient.getUid();

		args.shareUrl = shareInfo.getShareUrl();
		args.thumbnailUrl = shareInfo.getThumbnailUrl();

		args.liveStatus = shareInfo.getStatus();
		args.liveStartTimestamp = shareInfo.getBeginTime();

		return args;
	}

	// Shows the bottom share dialog for the item at the given position
	private void broComFrameOp(final int position, NewLiveForm newLiveForm) {
		// Negative positions are ignored. Any exception while building or showing the dialog is
		// printed, and then no dialog is shown.
		if (position > -1) {
			try {
				BottomShareOp bottomOp = new BottomShareOp(mTokenClient, asShareArgs(newLiveForm), position,
						getActivity(), bottomEntity, sinaBind, 7, 1);

				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				BottomShareDialog bottomOpFragment = BottomShareDialog.newInstance();
				bottomOpFragment.setmDialogFragmentHelper(bottomOp);
				bottomOpFragment.setmList(bottomOp.mList);

				bottomOpFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
				bottomOpFragment.show(fragmentManager, "ChannelMoreDialogFragment");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Callbacks that BottomShareOp invokes on this fragment: rePlay does nothing, and
	 * deleteListViewItem asks for confirmation before deleting.
	 */
	public class BottomEntity implements BottomShareOp.BottomOpHelper {

		@Override
		public void rePlay() {
		}

		@Override
		public void deleteListViewItem(final Context context,final int position,final long liveId) {
			final MyDialogFragment dialog = MyDialogFragment.newInstance(-1, R.string.herald_delete_confirm, "", R.string.delete, -1,
					R.string.cancel, null, true);
			dialog.setPositiveClick(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// On confirmation, a delete request is sent with the live id as a string.
					// Toasts report its later result.
					DeleteHeraldContent del = new DeleteHeraldContent(mTokenClient,
							LiveHttpConfig.getInstance(context));
					final List<Object> arg = new ArrayList<Object>();
					arg.add(String.valueOf(liveId));
					del.init(new LoadListener() {

						@Override
						public void onLoadError(int errorCode, Object message, DataLoader.LoadType operation) {
							ToastUtil.showToast(getActivity(), R.string.delete_err);
						}

						@Override
						public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
							ToastUtil.showToast(getActivity(), R.string.delete_suc);
						}
					}, null, arg);
					del.loadData(DataLoader.LoadType.RELOAD);
					// The row at the given position is removed and the list redrawn right after
					// the request is sent, without waiting for the server's answer.
					mItemList.remove(position);
					mAdapter.notifyDataSetChanged();
				}
			});
			dialog.setNegativeClick(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.show(getActivity().getSupportFragmentManager(), "dialog");
		}
	}

    /**
     * Each MSG_REFRESH_HERALD_TIME redraws every row and queues the next one a minute later, so
     * the loop repeats until onStop removes the message. onStart and successful loads remove any
     * pending message before sending a new one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_HERALD_TIME:
                    mAdapter.notifyDataSetChanged();
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_HERALD_TIME,TIME_REFRESH_DELAY);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
