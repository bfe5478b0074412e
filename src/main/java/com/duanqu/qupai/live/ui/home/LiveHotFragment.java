/*
 * Shows a scrolling list of live streams for one list type, fetched by a list loader and redrawn
 * through a header/footer adapter that wraps a list intermediary. The fragment fills mItemList,
 * which is the same list instance handed to the intermediary, and then notifies the adapter. Loads
 * start on resume and on pull-to-refresh, and wait for the activity's token manager if it is not
 * ready yet. While the fragment is resumed, a handler redraws the rows every minute without
 * fetching again; onStop cancels the loaders and that loop. Row buttons open playback, profiles,
 * recording, liking, sharing and deletion.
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
import android.widget.LinearLayout;

import com.duanqu.qupai.live.R;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.duanqu.qupai.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.dialog.MyDialogFragment;
import com.duanqu.qupai.live.dao.bean.IndexForm;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.DeleteHeraldContent;
import com.duanqu.qupai.live.dao.http.loader.LiveLikeLoader;
import com.duanqu.qupai.live.dao.http.loader.LiveListLoader;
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

/**
 * Registers itself as the LoadListener of the list loader, so every list result or error comes
 * back through onLoadEnd or onLoadError.
 */
public class LiveHotFragment extends Fragment implements LoadListener {

    /**
     * Used as the prefix of the network warning dialog's fragment tag.
     */
    private static final String TAG = "LiveListFragment";
    private LoadMoreRecyclerView mRecyclerView;
    private LiveListLoader mLiveListLoader;
    private LiveLikeLoader mLikeBtnLoader;
    /**
     * The intermediary is given this same list instance, so clearing or adding here changes what
     * the adapter shows once it is notified.
     */
    private List<IndexForm> mItemList = new ArrayList<>();
    /**
     * Written only by setHasMore; only a false value has a visible effect.
     */
    private boolean mHasMore = true;
    private PtrFrameLayout mRefreshLayout;
    private LiveListIntermediary mIntermediary;
    private RecyclerViewHeaderFooterAdapter mAdapter;
    private PtrFrameLayout mNoDataRefresh;
    private LinearLayout mNoDataLayout;
    /**
     * Supplied by the host activity and may be null, so every use is guarded.
     */
    private LiveHomeActivity.HomeListScrollListener mListener;
    private TokenClient mTokenClient;
    /**
     * Built the first time it is needed and then reused for every network warning.
     */
    private MessageSingleDialog mTrailerDialog;

    /**
     * 直播列表刷新时间为一分钟
     */
    private static final int TIME_REFRESH_DELAY = 60 * 1000;

    /**
     * Message code for the one-minute redraw loop in mHandler.
     */
    private static final int MSG_REFRESH_HERALD_TIME = 17;

    /**
     * Passed to BottomShareOp when the share menu opens; stays null if setSinaBindEntry is never
     * called.
     */
    private SinaBindEntry sinaBind;

    /**
     * Stores the list type in the arguments bundle under the key that getLiveListType reads back.
     */
    public static final LiveHotFragment newInstance(int livePlayType) {//创建一个新fragment时，要传入类型，返回创建的对象
        LiveHotFragment liveListFragment = new LiveHotFragment();
        Bundle listArguments = new Bundle();
        listArguments.putInt("live_list_type_arguments", livePlayType);
        liveListFragment.setArguments(listArguments);
        return liveListFragment;
    }

    public void setSinaBindEntry(SinaBindEntry sinaBindEntry){
        this.sinaBind = sinaBindEntry;
    }


    /**
     * Must be set before scrolling or touching for those events to reach the activity.
     */
    public void setListener(LiveHomeActivity.HomeListScrollListener listener){
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity or this cast throws; the token client must be in place
        // before any load, since loadData and the row callbacks read it.
        mTokenClient = ((BaseActivity) getActivity()).getTokenClient();
    }

    /**
     * Falls back to type 0 when the key is absent; the fragment is expected to be built through
     * newInstance so that arguments exist.
     */
    private int getLiveListType() {
        Bundle arguments = getArguments();//获取Arguments
        return arguments.getInt("live_list_type_arguments", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_live_hot, null, false);
        mRecyclerView = (LoadMoreRecyclerView) rootView.findViewById(R.id.hot_recycler_view);
        mRefreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.hot_refresh_layout);
        // Load-more is switched off, and this fragment only passes UP to the list loader, so the
        // NEXT branches in onLoadEnd are not reached from here.
        mRecyclerView.enableLoadMore(false);
        /**
         * 下拉刷新
         */
        initNoDataRefresh(rootView);
        initRecyclerView();
        return rootView;
    }

    /**
     * A second pull-to-refresh wraps the empty-state view, so the user can retry while the list
     * itself is hidden.
     */
    private void initNoDataRefresh(View rootView) {
        mNoDataRefresh = (PtrFrameLayout) rootView.findViewById(R.id.hot_no_data_refresh);
        mNoDataLayout = (LinearLayout) rootView.findViewById(R.id.hot_no_data_layout);
        mNoDataRefresh.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(DataLoader.LoadType.UP);
            }
        });
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        /**
         * 设置对应数据列表
         */
        mIntermediary = new LiveListIntermediary(mItemList, new LiveBtnListener() {
            @Override
            public void onShareBtnClick(final int position) {
                UmengTrackingAgent.getInstance(getActivity()).sendEvent("hot_preshare");
                broComFrameOp(position,((NewLiveForm)mItemList.get(position).getObj()));
            }

            @Override
            public void onUserBtnClick(int position) {
                UmengTrackingAgent.getInstance(getActivity()).sendEvent("hot_info");
                NewLiveForm itemForm = (NewLiveForm) mItemList.get(position).getObj();
                // The profile screen opens only for other users' streams; tapping your own avatar
                // does nothing.
                if (itemForm.getAnchor().getUid() != mTokenClient.getUid()) {
                    OtherProfileActivity.startActivity(getActivity(), itemForm.getAnchor().getUid());
                }
            }

            @Override
            public void onItemClick(final int position) {
                UmengTrackingAgent.getInstance(getActivity()).sendEvent("hot_play");
                // With no network a warning is shown; network type class 4 joins at once, and any
                // other class first asks through a confirm dialog and joins only on its positive
                // button.
                if (MobileUtil.isNetWorkEnable(getActivity())){
                    if (MobileUtil.getNetworkTypeClass(getActivity()) == 4){
                        joinLiveClick(position);
                    } else {//tip
                        SelectDialogUtil.showSelectDialog(getActivity(), new SelectDialogUtil.SelectDialogListener() {
                            @Override
                            public void PositiveClick() {
                                joinLiveClick(position);
                            }
                        });
                    }
                }else
                    showNetWorkDialog();
            }

            @Override
            public void onStartLiveClick(int position) {
                // Out-of-range positions and streams whose anchor is not the current user are
                // ignored. Type class 4 starts recording at once, 3 asks first, and any other
                // class shows the warning; for example, class 3 opens the select dialog, whose
                // positive click calls startLiveClick.
                if (position < 0 || position >= mItemList.size()){
                    return;
                }
                final NewLiveForm itemForm = (NewLiveForm) mItemList.get(position).getObj();
                if (itemForm.getAnchor().getUid() != mTokenClient.getUid()){
                    return;
                }
                if (MobileUtil.isNetWorkEnable(getActivity())){
                    int typeClass = MobileUtil.getNetworkTypeClass(getActivity());
                    if (typeClass != 3 && typeClass != 4){
                        showNetWorkDialog();
                    } else if (typeClass == 4){
                        startLiveClick(itemForm);
                    } else {//tip
                        SelectDialogUtil.showSelectDialog(getActivity(), new SelectDialogUtil.SelectDialogListener() {
                            @Override
                            public void PositiveClick() {
                                startLiveClick(itemForm);
                            }
                        });
                    }
                } else{//not netType
                    showNetWorkDialog();
                }
            }

            @Override
            public void onLikeBtnClick(int position) {
                NewLiveForm itemForm = (NewLiveForm) mItemList.get(position).getObj();
                // Flips the like state from what the intermediary currently holds: it sends the
                // opposite value to the server and sets the like and watch flags locally straight
                // away. The loader's listener does nothing, so the row keeps its new state
                // whatever the request returns.
                if (mIntermediary.getLikeBtnState(position)) {//已经喜欢，点击后取消喜欢
                    UmengTrackingAgent.getInstance(getActivity()).sendEvent("hot_dislike");
                    initLikeBtnLoader(itemForm.getId(), false);
                    mIntermediary.setLikeBtnState(position, false);
                    mIntermediary.setWatchState(position,false);
                } else {//喜欢
                    UmengTrackingAgent.getInstance(getActivity()).sendEvent("hot_like");
                    initLikeBtnLoader(itemForm.getId(), true);
                    mIntermediary.setLikeBtnState(position, true);
                    mIntermediary.setWatchState(position,true);
                }
                // The whole list is redrawn, not just the changed row.
                mAdapter.notifyDataSetChanged();
            }
        });

        /**
         * 设置分割线
         */
        int decorationLRPadding  = (int) getResources().getDimension(R.dimen.hot_item_padding_horizontal);
        // Horizontal and vertical item spacing come from dimension resources, truncated to whole
        // pixels by the int cast.
        int decorationUDPadding  = (int) getResources().getDimension(R.dimen.hot_item_padding_vertical);
        HomeItemDecoration itemDecoration = new HomeItemDecoration(decorationLRPadding,decorationUDPadding,0);
        mRecyclerView.addItemDecoration(itemDecoration);
        /**
         * 将数据加载进适配器
         */
        mAdapter = new RecyclerViewHeaderFooterAdapter(layoutManager, mIntermediary);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is RecyclerView's idle state, so the listener hears when a scroll comes
                // to rest.
                if (newState == 0 && mListener != null){
                    mListener.onActionEvent();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mListener != null){
                    mListener.onScrollDistance(dx,dy);
                }
            }
        });
        mRefreshLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A cancelled touch on the refresh layout tells the listener to switch pages with
                // argument 1; returning false lets the event continue to normal handling.
                if(event.getAction() == MotionEvent.ACTION_CANCEL && mListener != null){
                    mListener.viewPagerChange(1);
                }
                return false;
            }
        });
        mRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                UmengTrackingAgent.getInstance(getActivity()).sendEvent("hot_refresh");
                loadData(DataLoader.LoadType.UP);
            }
        });
    }

    /**
     * The range is checked again because the confirm dialog can call this later, after the list
     * may have changed. Your own streams and items with status 0 or 5 are not opened.
     */
    private void joinLiveClick(int position){
        if (position < 0 || position >= mItemList.size()){
            return;
        }
        NewLiveForm itemForm = (NewLiveForm) mItemList.get(position).getObj();
        int status = itemForm.getStatus();
        if (mTokenClient.getUid() != itemForm.getAnchor().getUid()) {
            if (status != 0 && status != 5) {
                LivePlayActivity.show(getActivity(), itemForm);
            }
        }
    }

    private void startLiveClick(NewLiveForm form){
        LiveRecordActivity.show(getActivity(), form, false);
    }

    /**
     * The button listener dismisses the same cached instance that is shown; the tag combines TAG
     * with MessageDialog's class name.
     */
    private void showNetWorkDialog() {
        if (mTrailerDialog == null) {
            mTrailerDialog = new MessageSingleDialog.Builder()
                    .setMessage(getActivity().getString(R.string.live_network_warning))
                    .setPositiveText(getActivity().getString(R.string.ok))
                    .setPositiveButtonListener(new MessageSingleDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(View v, int buttonType) {
                            mTrailerDialog.dismiss();
                        }
                    }).build();
        }
        mTrailerDialog.show(getActivity().getSupportFragmentManager(), TAG + MessageDialog.class.getName());
    }

    /**
     * If the token manager is not ready yet, the load is queued on the activity and runs when it
     * becomes available; otherwise it runs now. Both paths create the loader lazily and pass the
     * current uid to the intermediary before requesting, so rows are judged against the user who
     * is logged in at load time.
     */
    private void loadData(final DataLoader.LoadType type) {
        if (mTokenClient.getTokenManager() == null) {
            ((BaseActivity) getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    if (mLiveListLoader == null) {
                        initLoader();
                    }
                    mIntermediary.setUid(mTokenClient.getUid());
                    mLiveListLoader.loadData(type);
                }
            });
        }else{
            if (mLiveListLoader == null) {
                initLoader();
            }
            mIntermediary.setUid(mTokenClient.getUid());
            mLiveListLoader.loadData(type);
        }
    }

    /**
     * The URL type comes from the fragment arguments, and this fragment receives the loader's
     * results.
     */
    private void initLoader() {
        mLiveListLoader = new LiveListLoader(mTokenClient, LiveHttpConfig.getInstance(getActivity()));
        mLiveListLoader.setUrlType(getLiveListType());
        mLiveListLoader.init(this, null, null);
    }

    /**
     * All three refresh and load-more indicators are stopped first, whatever the outcome. A
     * non-empty UP or RELOAD result replaces the list, and NEXT appends to it. An empty NEXT ends
     * paging, while an empty reload clears the list and shows the empty view. A null UP or RELOAD
     * shows the empty view but keeps the old items. For example, an UP result of 3 items over 5
     * existing ones leaves exactly 3.
     */
    @Override
    public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {
        mNoDataRefresh.refreshComplete();
        mRefreshLayout.refreshComplete();
        mRecyclerView.loadMoreComplete();
        if (data != null) {
            // Unchecked cast; the loader is expected to deliver a List of IndexForm.
            List<IndexForm> liveList = (List<IndexForm>) data;
            if (liveList.size() > 0) {
                if ((operation == DataLoader.LoadType.RELOAD) || (operation == DataLoader.LoadType.UP)) {
                    hideNoDataView();
                    mItemList.clear();
                    mItemList.addAll(liveList);
                    mAdapter.notifyDataSetChanged();
                } else if (operation == DataLoader.LoadType.NEXT) {
                    mItemList.addAll(liveList);
                    mAdapter.notifyDataSetChanged();
                }
                setHasMore(true);
                if (mHandler != null) { // 进行轮询刷新数据
                    // Removing before sending keeps at most one pending redraw message, so
                    // repeated loads do not start parallel loops.
                    mHandler.removeMessages(MSG_REFRESH_HERALD_TIME);
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH_HERALD_TIME, TIME_REFRESH_DELAY);
                }
            } else {//size() == 0 或者请求的下一页为空
                if (operation == DataLoader.LoadType.NEXT) {
                    setHasMore(false);
                } else {//重新加载数据时为空
                    mItemList.clear();
                    mAdapter.notifyDataSetChanged();
                    showNoDataView();
                }
            }
        } else {
            if ((operation == DataLoader.LoadType.RELOAD) || (operation == DataLoader.LoadType.UP)) {
                showNoDataView();
            } else if (operation == DataLoader.LoadType.NEXT) {
                setHasMore(false);
            }
        }
    }

    /**
     * Passing true only stores the flag; it does not undo an earlier noMoreData call.
     */
    private void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
        if (!mHasMore) {
            mRecyclerView.noMoreData();
        }
    }

    /**
     * Shows the list and hides both parts of the empty state; showNoDataView does the reverse.
     */
    private void hideNoDataView() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mNoDataRefresh.setVisibility(View.GONE);
        mNoDataLayout.setVisibility(View.GONE);
    }

    private void showNoDataView() {
        mRecyclerView.setVisibility(View.GONE);
        mNoDataRefresh.setVisibility(View.VISIBLE);
        mNoDataLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
        mNoDataRefresh.refreshComplete();
        mRefreshLayout.refreshComplete();
        mRecyclerView.loadMoreComplete();
        if (errorCode == 40054) {
            setHasMore(false);
        }
    }

    /**
     * Uses the same token-manager deferral as loadData. A new loader is built for every click, and
     * because it replaces mLikeBtnLoader, onStop can cancel only the latest one.
     */
    private void initLikeBtnLoader(final long liveId, final boolean isInterested) {
        if (mTokenClient.getTokenManager() == null) {
            ((BaseActivity) getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    loadLikeBtnValue(liveId, isInterested);
                    mLikeBtnLoader.loadData();
                }
            });
        }else{
            loadLikeBtnValue(liveId, isInterested);
            mLikeBtnLoader.loadData();
        }
    }

    /**
     * The live id goes into the request arguments as a boxed Long, and the interest flag is set on
     * the loader before init.
     */
    private void loadLikeBtnValue(long liveId, boolean isInterested){
        List<Object> args = new ArrayList<>();
        args.add(liveId);
        mLikeBtnLoader = new LiveLikeLoader(mTokenClient, LiveHttpConfig.getInstance(getActivity()));
        mLikeBtnLoader.setIsInterested(isInterested);
        mLikeBtnLoader.init(new LoadListener() {
            @Override
            public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {

            }

            @Override
            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {

            }
        }, null, args);
    }

    /**
     * Every resume reloads the list from the top and restarts the one-minute redraw timer.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData(DataLoader.LoadType.UP);
        if (mHandler != null) { // 进行轮询刷新数据
            mHandler.removeMessages(MSG_REFRESH_HERALD_TIME);
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_HERALD_TIME, TIME_REFRESH_DELAY);
        }
    }





    /**
     * Cancels the list request, the latest like request and the pending redraw; onResume starts
     * them again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mLiveListLoader != null) {
            mLiveListLoader.cancel();
        }
        if (mLikeBtnLoader != null) {
            mLikeBtnLoader.cancel();
        }
        if (mHandler != null) {
            mHandler.removeMessages(MSG_REFRESH_HERALD_TIME);
        }
    }

    /**
     * Implemented in initRecyclerView and handed to the intermediary, which reports row clicks by
     * position.
     */
    public interface LiveBtnListener {
        void onShareBtnClick(int position);

        void onUserBtnClick(int position);

        void onItemClick(int position);

        void onStartLiveClick(int position);

        void onLikeBtnClick(int position);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. Each
     * refresh message redraws all rows and schedules the next one, so the loop runs until onStop
     * removes the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_HERALD_TIME:
                    mAdapter.notifyDataSetChanged();
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_HERALD_TIME, TIME_REFRESH_DELAY);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds share data from the stream: it uses the memo as the display name when it is non-empty
     * and the nickname otherwise. uid is the anchor and uuid is the viewing user.
     */
    private BottomShareOp.ShareArgs asShareArgs(NewLiveForm shareInfo) {
        BottomShareOp.ShareArgs args = BottomShareOp.generateShareArgs();
        args.cid = shareInfo.getId();
        args.avatarUrl = shareInfo.getAnchor().getAvatar();
        args.nickName = TextUtils.isEmpty(shareInfo.getAnchor().getMemo()) ? shareInfo.getAnchor().getNickName() : shareInfo.getAnchor().getMemo();
        args.description = shareInfo.getLiveDesc();
        args.uid = shareInfo.getAnchor().getUid();
        args.uuid = mTokenClient.getUid();
        args.shareUrl = shareInfo.getShareUrl();
        args.thumbnailUrl = shareInfo.getThumbnailUrl();
        args.liveStatus = shareInfo.getStatus();
        args.liveStartTimestamp = shareInfo.getBeginTime();
        return args;
    }

    /**
     * Negative positions are ignored. Any exception while building or showing the share menu is
     * printed and swallowed, so the menu simply does not appear. The op is given bottomEntity for
     * delete callbacks and the bind entry for binding.
     */
    private void broComFrameOp(final int position,NewLiveForm newLiveForm) {
        if(position>-1){
            try {
                BottomShareOp bottomOp=new BottomShareOp(mTokenClient, asShareArgs(newLiveForm),position,
                        this.getActivity(),bottomEntity,sinaBind,7,0);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                BottomShareDialog bottomOpFragment=BottomShareDialog.newInstance();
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
     * Receives callbacks from the share menu; replay does nothing here.
     */
    public class BottomEntity  implements BottomShareOp.BottomOpHelper {

        @Override
        public void rePlay() {

        }

        /**
         * Asks for confirmation first. On the positive button it sends the delete request and
         * removes the row at once without waiting for the reply, and the request's outcome is only
         * reported by a toast.
         */
        @Override
        public void deleteListViewItem(final Context context, final int position, final long liveId) {

            MyDialogFragment dialog = MyDialogFragment.newInstance(-1, R.string.herald_delete_confirm, "",
                    R.string.delete, -1, R.string.cancel,
                    null, true);
            dialog.setPositiveClick(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    DeleteHeraldContent deleteLoader = new DeleteHeraldContent(mTokenClient, LiveHttpConfig.getInstance(context));
                    List<Object> args = new ArrayList<>();
                    // The id is sent as a String here, while the like request takes a Long.
                    args.add(String.valueOf(liveId));
                    deleteLoader.init(new LoadListener() {
                        @Override
                        public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {
                            ToastUtil.showToast(getActivity(), R.string.delete_suc);
                        }

                        @Override
                        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
                            ToastUtil.showToast(getActivity(), R.string.delete_err);
                        }
                    }, null, args);
                    deleteLoader.loadData(DataLoader.LoadType.RELOAD);
                    // Removes by the position captured when the share menu was opened.
                    mItemList.remove(position);
                    mAdapter.notifyDataSetChanged();
                }
            });

            dialog.setNegativeClick(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            dialog.show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }
    /**
     * Set when the fragment is constructed, so it exists before any share menu can hand it out.
     */
    private BottomEntity bottomEntity =new BottomEntity();
}
