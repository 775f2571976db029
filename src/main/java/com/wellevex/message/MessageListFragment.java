/*
 * Shows a paged list of locally stored UserMessage records, filtered to shown rows of the current
 * account. The "type" argument selects either type 0 or all other types. refresh resets to the
 * first page, marks every stored message viewed, then queries and replaces the list; loadMore
 * queries the next page and appends it. Both end in updateViews, which feeds the shared messages
 * and checkList into one adapter. Multi-select state lives in selectFlag and checkList and is
 * changed by the select-all box, the delete button and message 0 on the exposed handler.
 */
package com.wellevex.message;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.Account;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MessageListFragment extends Fragment implements
		XListView.IXListViewListener, View.OnClickListener {
	public static final int TYPE_SYS_INFOS = 0;
	public static final int TYPE_USER_INFOS = 1;

	// 页面组件
	private TextView tvwmsg;
	private XListView listMsg;
	private LinearLayout LinearLayoutProgressBar;
	private ImageView refreshIcon;
	private RelativeLayout msgLayout;

	private Account user;
	private LinearLayout optLayout;
	private CheckBox cbMsg;
	private Button btnDelete;
	private LoadMessageListAdapter adapter;
	private List<Boolean> checkList = new ArrayList<Boolean>();
	// true 处于多选状态
	private boolean selectFlag = false;
	/**
	 * The same instance as the adapter's list, as is checkList; both are edited in place and must
	 * stay the same length.
	 */
	private List<UserMessage> messages;

	private int type = TYPE_SYS_INFOS;
	private boolean isRefresh = true;
	private Animation animation = null;

	private int page = 1;
	private int pageSize = 10;

	/**
	 * Use this factory: onCreate reads the type argument and needs the arguments bundle.
	 */
	public static MessageListFragment newInstance(int type) {
		MessageListFragment fragment = new MessageListFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getInt("type");
		user = ((App) getActivity().getApplication()).getAccount();
		messages = new ArrayList<UserMessage>();
		checkList = new ArrayList<Boolean>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.message_activity_list,
				null);
		tvwmsg = (TextView) contentView.findViewById(R.id.tvwmsg);
		listMsg = (XListView) contentView.findViewById(R.id.messageList);
		LinearLayoutProgressBar = (LinearLayout) contentView
				.findViewById(R.id.LinearLayoutProgressBar);
		msgLayout = (RelativeLayout) contentView
				.findViewById(R.id.message_layout);

		optLayout = (LinearLayout) contentView
				.findViewById(R.id.messageOpt_layout);
		cbMsg = (CheckBox) contentView.findViewById(R.id.opt_all);
		cbMsg.setOnCheckedChangeListener(selectAllItemListener);
		btnDelete = (Button) contentView.findViewById(R.id.opt_delete);
		btnDelete.setOnClickListener(this);

		LinearLayoutProgressBar.setOnClickListener(this);
		listMsg.setPullLoadEnable(true);
		listMsg.setPullRefreshEnable(true);
		listMsg.setSelector(R.drawable.bg_list_item);
		listMsg.setXListViewListener(this);
		refreshIcon = (ImageView) contentView.findViewById(R.id.refreshIcon);
		// Needs user from onCreate and the views found above.
		refresh();
		return contentView;
	}

	private CompoundButton.OnCheckedChangeListener selectAllItemListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			resetCheckList(isChecked);
		}
	};

	/**
	 * Rebuilds checkList with one entry per message, all set to isChecked, and enters select mode;
	 * with no messages it leaves checkList empty and the mode unchanged.
	 */
	public void resetCheckList(boolean isChecked) {
		checkList.clear();
		if (messages == null || messages.size() == 0) {
			return;
		}
		for (int i = 0; i < messages.size(); i++) {
			checkList.add(Boolean.valueOf(isChecked));
		}
		selectFlag = true;
		adapter.notify(checkList, selectFlag);
		optLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Paired with onStop, so the receiver is registered only while the fragment is started; each
	 * new-messages broadcast reloads from the first page.
	 */
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter(Constants.BC_TYPE_NEW_MESSAGES);
		getActivity().registerReceiver(receiver, filter);
	}

	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 重新加载数据
			refresh();
		}
	};

	private void refresh() {
		startRefresh();
		//更新数据为已读
		updateMessageReadStatus();
		
		// Page numbers start at 1, so page 3 with pageSize 10 reads rows 21 to 30 through offset
		// 20.
		String where = (type != TYPE_SYS_INFOS ? "type<>'0'" : "type='0'")
				+ " and show=1 and userid=" + user.getPrivatekey()
				+ " order by time desc limit " + pageSize + " offset "
				+ ((page - 1) * pageSize);
		List<UserMessage> messagesTemp = DataSupport.where(where).find(
				UserMessage.class);

		updateViews(messagesTemp);

	}

	private void loadMore() {
		// Setting isRefresh to false makes updateViews append, and treat an empty result as the
		// last page.
		page += 1;
		isRefresh = false;
		String where = (type != TYPE_SYS_INFOS ? "type<>'0'" : "type='0'")
				+ " and show=1 and userid=" + user.getPrivatekey()
				+ " order by time desc limit " + pageSize + " offset "
				+ ((page - 1) * pageSize);

		List<UserMessage> messagesTemp = DataSupport.where(where).find(
				UserMessage.class);
		updateViews(messagesTemp);
	}

	private void startRefresh() {
		page = 1;
		isRefresh = true;
		LinearLayoutProgressBar.setVisibility(View.VISIBLE);
		msgLayout.setVisibility(View.GONE);
		if (animation == null) {
			animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.rotate_anim);
			LinearInterpolator lin = new LinearInterpolator();
			animation.setInterpolator(lin);
		}
		tvwmsg.setText("刷新中……");
		refreshIcon.startAnimation(animation);
	}
	
	/** 更新为已读 */
	private void updateMessageReadStatus(){
		ContentValues cv = new ContentValues();
		cv.put("viewed", 1);
   		// Updates every stored UserMessage, whatever its type or account.
   		DataSupport.updateAll(UserMessage.class, cv);
	}

	private void updateViews(List<UserMessage> datas) {
		if (datas == null || datas.size() == 0) {
			if (isRefresh) {
				loadFalse("暂无消息，点击刷新");
			} else {
				ToastUtils.showWithShortTime("最后一页，没有更多数据咯^_^",
						getActivity());
			}
			stopRefreshIsEmpty();
			return;
		}
		// A refresh replaces the list; a load-more keeps what is shown and adds to it.
		if (isRefresh) {
			messages.clear();
			checkList.clear();
		}
		// Each new message gets an unchecked flag, so checkList stays aligned with messages.
		if (datas != null && datas.size() != 0) {
			messages.addAll(datas);
			for (int i = 0; i < datas.size(); i++) {
				checkList.add(Boolean.valueOf(false));
			}
		}
		if (messages == null || messages.size() == 0) {
			loadFalse("暂无消息，点击刷新");
			stopRefreshIsEmpty();
			return;
		}

		// With fewer than 5 messages the load-more footer is hidden.
		if (messages.size() < 5) {
			listMsg.hideFooter();
		} else {
			listMsg.showFooter();
		}

		// The adapter is built once around the shared lists; later changes only need a redraw.
		if (adapter == null) {
			adapter = new LoadMessageListAdapter(getActivity(), messages,
					checkList, selectFlag);
			listMsg.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		stopRefreshNotEmpty();
	}

	/**
	 * Only the non-empty path swaps the list back in; the empty path leaves the progress area from
	 * loadFalse showing.
	 */
	private void stopRefreshNotEmpty() {
		msgLayout.setVisibility(View.VISIBLE);
		LinearLayoutProgressBar.setVisibility(View.GONE);
		listMsg.stopRefresh();
		listMsg.stopLoadMore();
	}

	private void stopRefreshIsEmpty() {
		listMsg.stopRefresh();
		listMsg.stopLoadMore();
	}

	private void loadFalse(final String message) {
		LinearLayoutProgressBar.setVisibility(View.VISIBLE);
		msgLayout.setVisibility(View.GONE);
		// After a one-second delay, stops the spinning icon and shows the message in place of the
		// list.
		handler.postDelayed(new Runnable() {
			public void run() {
				refreshIcon.clearAnimation();
				tvwmsg.setText(message);
			}
		}, 1000);
	}

	@Override
	public void onRefresh(XListView xListView) {
		refresh();
	}

	@Override
	public void onLoadMore(XListView xListView) {
		loadMore();
	}

	@Override
	public void onClick(View v) {
		// 点击刷新
		if (v.getId() == R.id.LinearLayoutProgressBar) {
			refresh();
		}

		// 删除
		if (v.getId() == R.id.opt_delete) {
			multiDelete();
		}
	}

	/** 删除选中的消息 */
	private void multiDelete() {
		if (checkList == null && checkList.size() == 0) {
			return;
		}
		// Removing at index i shifts later entries left, so i is stepped back to re-check that
		// index. For flags [true, true, false], index 0 is removed twice and the loop ends with
		// one message left.
		for (int i = 0; i < checkList.size(); i++) {
			if (checkList.get(i).booleanValue()) {
				UserMessage msg = messages.remove(i);
				// 软删除
				msg.setShow(0);
				msg.update(msg.getId());

				// 在checklist中移除
				checkList.remove(i);
				i--;
			}
		}
		// In select mode, this resets the flags to unchecked for the remaining messages, leaves
		// select mode and redraws, which also shows the removals.
		clearOptStatus();
	}

	/** 清除所有操作状态和数据 */
	public boolean clearOptStatus() {
		if (!selectFlag) {
			return false;
		}
		checkList.clear();
		for (int i = 0; i < messages.size(); i++) {
			checkList.add(Boolean.valueOf(false));
		}
		selectFlag = false;
		optLayout.setVisibility(View.GONE);
		adapter.notify(checkList, selectFlag);
		return true;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 toggles select mode: it leaves the mode if active, otherwise it enters it
			// with every item unchecked.
			case 0:
				if(selectFlag){
					clearOptStatus();
				}else{
					resetCheckList(selectFlag);
				}
				break;
			default:
				break;
			}
		}
	};

	public Handler getHandler() {
		return handler;
	}
}
