/*
 * Binds soft-deletable UserMessage records to list rows and handles taps, long presses and
 * multi-select. The message list and a Boolean selection list are shared with the caller and must
 * stay index-aligned: each row reads its checkbox state at its own position, and deletion removes
 * from both lists. In select mode a tap toggles the row's checkbox. Otherwise a tap opens the
 * message target, either a web address with account fields appended or a numeric MessageType code
 * mapped to a screen.
 */
package com.wellevex.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.common.App;
import com.wellevex.model.Account;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.DateHelper;
import com.wellevex.utils.DialogUtils;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.utils.ToolsUtils;

import java.util.ArrayList;
import java.util.List;

public class LoadMessageListAdapter extends BaseAdapter implements
		View.OnClickListener {
	private Context context;
	private List<UserMessage> list = new ArrayList<UserMessage>();

	private boolean selectFlag = false;
	/**
	 * One flag per message, in the same length and order as list; it is held by reference, so the
	 * owner's edits show after a redraw.
	 */
	private List<Boolean> selectList;

	public LoadMessageListAdapter(Context context, List<UserMessage> list,
			List<Boolean> selectList, boolean selectFlag) {
		this.context = context;
		this.list = list;
		this.selectList = selectList;
		this.selectFlag = selectFlag;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.message_listviewitemforlist,
					null);
			vh.ctitle = (TextView) convertView.findViewById(R.id.list_title);
			vh.cdate = (TextView) convertView.findViewById(R.id.list_date);
			vh.ccontent = (TextView) convertView.findViewById(R.id.list_content);
			vh.checkBox = (CheckBox) convertView.findViewById(R.id.opt_select);
			convertView.setTag(vh);
		}
		// Row views are recycled, so the holder's position is rewritten on every bind, and later
		// handlers read the position from the holder.
		ViewHolder vh = (ViewHolder) convertView.getTag();
		vh.position = position;
		updateViews(convertView);
		convertView.setOnClickListener(this);

		// 长按删除
		final View itemView = convertView;
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				DialogUtils.showMsgDialog(context, "确定删除此消息？",
						new View.OnClickListener() {
							public void onClick(View view) {
								// Runs when the dialog is confirmed and reads the holder's
								// position at that moment.
								deleteMessages(itemView);
							}
						});
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Soft-deletes by setting show to 0 and saving by id, then removes the same index from both
	 * lists to keep them aligned; failures are only logged.
	 */
	public void deleteMessages(View convertView) {
		try {
			ViewHolder vh = (ViewHolder) convertView.getTag();
			UserMessage msg = list.get(vh.position);
			// 软删除
			msg.setShow(0);
			msg.update(msg.getId());

			list.remove(vh.position);
			selectList.remove(vh.position);
			notifyDataSetChanged();
			ToastUtils.showWithShortTime("操作成功", context);
		} catch (Exception e) {
			AppLog.e(e.getMessage());
		}

	}

	public void updateViews(View convertView) {
		ViewHolder vh = (ViewHolder) convertView.getTag();
		UserMessage msg = list.get(vh.position);
		vh.ctitle.setText(msg.getTitle());
		vh.cdate.setText(DateHelper.timeLogic(msg.getTime(),
				DateHelper.DATE_FORMAT_TILL_SECOND));
		vh.ccontent.setText(msg.getContent());

		// 多选
		vh.checkBox.setChecked(selectList.get(vh.position).booleanValue());
		// Checkboxes are shown only in select mode, but their state is bound either way.
		vh.checkBox.setVisibility(selectFlag ? View.VISIBLE : View.GONE);

		vh.checkBox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						selectList.set(vh.position, Boolean.valueOf(isChecked));
						notifyDataSetChanged();
					}

				});
	}

	class ViewHolder {
		public int position;
		public TextView ctitle;
		public TextView cdate;
		public TextView ccontent;
		CheckBox checkBox;
	}

	public void addItem(UserMessage msg) {
		list.add(msg);
	}

	@Override
	public void onClick(View v) {
		ViewHolder vh = (ViewHolder) v.getTag();
		if (selectFlag) {
			// Toggling fires the checkbox listener, which records the new state in selectList.
			vh.checkBox.setChecked(!vh.checkBox.isChecked());
		} else {
			UserMessage msg = list.get(vh.position);
			if (!TextUtils.isEmpty(msg.getUrl())) {
				Account user = App.getInstance().getAccount();
				if (ToolsUtils.isHttp(msg.getUrl())) {
					String url = msg.getUrl();
					// Appends token, privatekey and mobile as query parameters, joined with & when
					// the URL already has a query and with ? otherwise; for example, a URL ending
					// in ?id=5 gains &token=... after it.
					url += url.indexOf("?") != -1 ? "&token="
							+ user.getToken() + "&privatekey="
							+ user.getPrivatekey() + "&mobile=" + user.getMobile()
							: "?token=" + user.getToken() + "&privatekey="
									+ user.getPrivatekey() + "&mobile="
									+ user.getMobile();
					// The first marker found in the full URL, including the appended parameters,
					// picks the screen: "Recommend", then "Uwash", then the default web client.
					if (url.indexOf("Recommend") != -1) {
						RedirectUtil.redirectToWebBrower(context, "推荐有奖", url);
					} else if (url.indexOf("Uwash") != -1) {
						RedirectUtil.toWapActivity(context, url);
					}
					else {
						RedirectUtil.toEboWebClientActivity(context, url);
					}
				} else {
					// Non-web values are acted on only when numeric; the number is matched against
					// the MessageType codes, and unmatched codes do nothing.
					if (ToolsUtils.isNumeric(msg.getUrl())) {
						// 数字类型的消息跳转到对应页面
						int type = Integer.parseInt(msg.getUrl());
						switch (type) {
						case MessageType.月租缴费成功:
						case MessageType.退费成功:
						case MessageType.充值成功:
							RedirectUtil.redirectToAccount_MainActivity(context);
							break;
						case MessageType.车辆入场开启快速出场服务但可余额不足的用户:
						case MessageType.车辆出场成功小于余额阀值:
							RedirectUtil.redirectToUser_MyBalanceActivity(context);
							break;
						case MessageType.车辆入场未开启快速出场服务的用户:
						case MessageType.车辆出场未勾选快速出场服务:
							RedirectUtil.redirectToUser_AutoPayActivity(context);
							break;
						case MessageType.定时撤防失败:
							RedirectUtil.redirectToAntiTheftActivity(context);
							break;
						case MessageType.月租到期提醒:
							RedirectUtil.redirectToMonthly_MainActivity(context);
							break;
						case MessageType.车牌找回提醒:
						case MessageType.车牌找回成功:
							RedirectUtil
									.redirectToUser_CarManagementActivity(context);
							break;
						case MessageType.获得了新的优惠券:
							RedirectUtil.redirectToUser_CouponActivity(context);
							break;
						case MessageType.车牌找回失败:
                            String body = msg.getContent();
                            String vehicleNo = "";
                            if(body.contains("找回")){
                                // Takes the seven characters at indexes 2 to 8 as a candidate
                                // plate. It is kept only if it is one CJK ideograph followed by
                                // six digits or capital letters; otherwise an empty plate is
                                // passed.
                                String plate=body.substring(2,9);
                                if(plate.matches("^[\\u4E00-\\u9FA5][\\dA-Z]{6}$")){
                                    vehicleNo = plate;
                                }
                            }
							RedirectUtil.redirectToVehicleNo_GetbackMainActivity(context,vehicleNo);
							break;
						case MessageType.系统消息:
							RedirectUtil.redirectByMessage(context,
									msg.getTitle(), msg.getUrl());
							break;
						}// end switch
					}// end if isNumeric
				}
			}
		}// end if selectFlag
	}// end onClick

	public void handlerIdenMessage() {

	}

	/**
	 * Swaps in new selection state from the owner, which may be a new list, and redraws every row.
	 */
	public void notify(List<Boolean> selectList, boolean selectFlag) {
		this.selectList = selectList;
		this.selectFlag = selectFlag;
		notifyDataSetChanged();
	}
}
