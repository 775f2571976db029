/*
 * Shows a notice about a monthly rental service that the user must accept before buying.
 * onCreateDialog fills the notice's placeholder words with values from the arguments Bundle and
 * sets the section headings in dark, bold text. Tapping agree does nothing until the read checkbox
 * is ticked. Once it is, agree calls the host activity's onAgree and closes the dialog. onAttach
 * takes the host as the listener, so the host activity must implement OnAgreeListener.
 */
package com.wellevex.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.utils.ToastUtils;

public class Monthly_TimeNoticeDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Implemented by the host activity. It is called only from the agree button, and only after
	 * the checkbox is ticked.
	 */
	public interface OnAgreeListener {
		public void onAgree();
	}
	
	private OnAgreeListener agreeListener;
	private CheckBox cbxRead;

	public static Monthly_TimeNoticeDialog newInstance(Bundle bundle) {
		Monthly_TimeNoticeDialog dialog = new Monthly_TimeNoticeDialog();
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Fails for any host that does not implement OnAgreeListener, so attaching the dialog
			// to such an activity throws.
			agreeListener = (OnAgreeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement OnArticleSelectedListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_monthly_notice, null);

		final TextView tvNotice = (TextView) view.findViewById(R.id.tvNotice);
		// The template holds the placeholder words parkname, parkaddr, monthfee, desc and
		// overtimefee, which the replace calls below swap for Bundle values.
		String notice = "\t\t闲时月租是车场管理方将闲置车位，按时段、按月的方式出租给周边需求方的服务。\n"
				+ "\t\t目前本服务处于试运营阶段，服务细则（如价格、时段等）会根据市场情况做动态调整，购买闲时月租服务的用户均应仔细阅读本须知，购买成功即视为知悉并接受本须知的全部内容。\n\n"
				+ "服务车场\n" + "1.名称：parkname\n" + "2.地址：parkaddr\n\n" + "收费标准\n" + "1.基础费率：monthfee\n" + "2.免费时段：desc\n"
				+ "3.超时费率：overtimefee\n" + "（在免费时段提前入场或延后出场，会产生超时费用）\n\n" + "生效说明\n" + "\t\t月租到期后，如果用户先入场再续费，本次会按临停车收费，月租将在下次入场时生效\n\n"
				+ "超时案例说明\n" + "某车场免费时段：\n每天18:00-次日9:00，含法定节假日\n" + "某车场超时费率：\n首停前2小时4元，超过2小时后每小时2元\n" + "案例描述：\n某用户当天17:30进场，次日11:00出场，当天将产生30分钟超时，次日将产生2小时超时，合计产生2小时30分钟超时，将会产生超时费用6元，包含首停2小时4元+30分钟2元（不足1小时按1小时算或按车场规定)。";

		Bundle b = getArguments();

		// String.replace swaps every occurrence of a placeholder. A key missing from the Bundle
		// yields "", which simply removes that placeholder from the text.
		notice = notice.replace("parkname", b.getString("parkname", ""));
		notice = notice.replace("parkaddr", b.getString("parkaddr", ""));
		notice = notice.replace("monthfee", b.getString("monthfee", ""));
		notice = notice.replace("desc", b.getString("desc", ""));
		// The Bundle key "overfee" fills the placeholder "overtimefee". The key and the
		// placeholder word differ.
		notice = notice.replace("overtimefee", b.getString("overfee", ""));

		String tag1 = "服务车场";
		String tag2 = "收费标准";
		String tag3 = "（在免费时段提前入场或延后出场，会产生超时费用）";
		String tag4 = "生效说明";
		String tag5 = "超时案例说明";

		// The offsets are taken after all replacements, because the inserted values change the
		// text's length. indexOf returns the first occurrence of each heading, and the headings
		// are literal parts of the template.
		int start1 = notice.indexOf(tag1);
		int start2 = notice.indexOf(tag2);
		int start3 = notice.indexOf(tag3);
		int start4 = notice.indexOf(tag4);
		int start5 = notice.indexOf(tag5);

		int color = Color.parseColor("#232323");

		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(notice);

		// Each color span covers exactly one heading. The text is not edited afterwards, so
		// EXCLUSIVE_INCLUSIVE here renders the same as an exclusive span would.
		spannableStringBuilder.setSpan(new ForegroundColorSpan(color), start1, start1 + tag1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(new ForegroundColorSpan(color), start2, start2 + tag2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(new ForegroundColorSpan(color), start3, start3 + tag3.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(new ForegroundColorSpan(color), start4, start4 + tag4.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(new ForegroundColorSpan(color), start5, start5 + tag5.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		// The same five ranges also get MyStyleSpan, so each heading is both dark and bold.
		spannableStringBuilder.setSpan(new MyStyleSpan(Typeface.BOLD), start1, start1 + tag1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(new MyStyleSpan(Typeface.BOLD), start2, start2 + tag2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(new MyStyleSpan(Typeface.BOLD), start3, start3 + tag3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(new MyStyleSpan(Typeface.BOLD), start4, start4 + tag4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(new MyStyleSpan(Typeface.BOLD), start5, start5 + tag5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		tvNotice.setText(spannableStringBuilder);
		

		cbxRead = (CheckBox) view.findViewById(R.id.cbxRead);

		Button btnAgree = (Button) view.findViewById(R.id.btnAgree);
		Button btnReject = (Button) view.findViewById(R.id.btnReject);

		btnAgree.setOnClickListener(this);
		btnReject.setOnClickListener(this);

		builder.setView(view);

		return builder.create();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReject:
			this.dismiss();
			break;
			
		case R.id.btnAgree:
			// With the box unticked, agree only shows a toast. The dialog stays open and onAgree
			// is not called.
			if (!cbxRead.isChecked()) {
				ToastUtils.showWithShortTime("请先勾选阅读声明", getActivity());
				return;
			}
			agreeListener.onAgree();
			this.dismiss();
			break;
		}
	}

	/**
	 * Bold style span that always turns on synthetic bolding. StyleSpan on its own can rely on a
	 * bold typeface instead. The overrides that only call super do not change behaviour.
	 */
	class MyStyleSpan extends StyleSpan {
		public MyStyleSpan(int style) {
			super(style);
		}

		@Override
		public int describeContents() {
			return super.describeContents();
		}

		@Override
		public int getSpanTypeId() {
			return super.getSpanTypeId();
		}

		@Override
		public int getStyle() {
			return super.getStyle();
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			// Fake bold is set before super applies the bold style, so glyphs are thickened
			// whether or not the typeface has a bold face.
			tp.setFakeBoldText(true);
			super.updateDrawState(tp);
		}

		@Override
		public void updateMeasureState(TextPaint p) {
			// Measuring also uses fake bold, so the measured width matches the thicker glyphs that
			// are drawn.
			p.setFakeBoldText(true);
			super.updateMeasureState(p);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
		}
	}

}
