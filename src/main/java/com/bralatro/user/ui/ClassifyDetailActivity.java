/*
 * Shows the detail screen for one recycling record and picks one of five layouts from the integer
 * "detailType" intent extra. setAttribute reads that extra, builds two date formats and passes
 * them with the intent to a single fill method. Each fill method sets the title, status text,
 * classification, income, the three timeline lines and whether the photo grid is shown. Type 1
 * reads only the "scantime" extra, types 2 and 3 also cast the "result" extra to
 * IncomeHistoryResult, and types 4 and 5 cast it to BigIncomeHistoryResult and take every time
 * from that object. The fill methods use the view fields bound in initView, so initView must run
 * before setAttribute.
 */
package com.bralatro.user.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralatro.user.R;
import com.bralatro.user.adapter.ImageAdapter;
import com.bralatro.user.bean.result.BigIncomeHistoryResult;
import com.bralatro.user.bean.result.IncomeHistoryResult;
import com.bralatro.user.util.AndroidUtils;
import com.bralatro.user.util.FormatNumberUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClassifyDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView title_tv;
	private Button back_btn;

	private TextView tv_time;// 提交订单时间
	private TextView tv_valid;// 有效废纸

	private TextView tv_classification;
	private TextView tv_income;
	private TextView tv_scan;
	private TextView tv_audited;
	private TextView tv_start_audit;
	private ImageView iv_status;

	private TextView tv_start_des;
	private TextView tv_scan_des;
	private TextView tv_audited_des;

	private LinearLayout linearlayout_photo;
	private GridView gridview;

	/**
	 * Holds the screen variant from the "detailType" extra, one of the DETAIL_ constants; any
	 * other value selects no fill method.
	 */
	private int detailType;

	/** 待审核详情 */
	public static final int DETAIL_PENGDING_AUDIT = 1;
	/** 有效回收完成，已收到回款 */
	public static final int DETAIL_QUALIFIED = 2;
	/** 不符合要求，串货,未交易 */
	public static final int DETAIL_UNQUALIFIED = 3;
	/** 交易完成 */
	public static final int DETAIL_TRADE_FINISH = 4;
	/** 交易取消 */
	public static final int DETAIL_TRADE_CANCEL = 5;

	@Override
	protected void initView() {
		setContentView(R.layout.classify_detail);
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_btn = (Button) findViewById(R.id.back_btn);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_valid = (TextView) findViewById(R.id.tv_valid);
		tv_classification = (TextView) findViewById(R.id.tv_classification);
		tv_income = (TextView) findViewById(R.id.tv_income);
		tv_scan = (TextView) findViewById(R.id.tv_scan);
		tv_audited = (TextView) findViewById(R.id.tv_audited);
		tv_start_audit = (TextView) findViewById(R.id.tv_start_audit);
		iv_status = (ImageView) findViewById(R.id.iv_status);
		linearlayout_photo = (LinearLayout)findViewById(R.id.linearlayout_photo);
		gridview = (GridView)findViewById(R.id.gridview);
		tv_audited_des = (TextView) findViewById(R.id.tv_audited_des);
		tv_start_des = (TextView) findViewById(R.id.tv_start_des);
		tv_scan_des = (TextView) findViewById(R.id.tv_scan_des);
	}

	@Override
	protected void setAttribute() {
		back_btn.setOnClickListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to -1 when the extra is absent, which matches no case, so every view keeps
			// the text and visibility set in the layout.
			detailType = intent.getIntExtra("detailType", -1);
			// longdf gives the full date and minute for the header line tv_time, and df gives the
			// month-day prefix for each timeline line; both use the device's default locale and
			// time zone.
			SimpleDateFormat longdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			SimpleDateFormat df = new SimpleDateFormat("MM-dd");
			switch (detailType) {
			case DETAIL_PENGDING_AUDIT:
				fillPendingAudit(intent, longdf, df);
				break;
			case DETAIL_QUALIFIED:
				fillQualified(intent, longdf, df);
				break;
			case DETAIL_UNQUALIFIED:
				fillUnQualified(intent, longdf, df);
				break;
			case DETAIL_TRADE_FINISH:
				fillTradeFinish(intent, longdf, df);
				break;
			case DETAIL_TRADE_CANCEL:
				fillTradeCancel(intent, longdf, df);
				break;
			}
		}
	}

	@Override
	protected void initData() {

	}

	/**
	 * 等待审核
	 * 
	 * @param intent
	 * @param longdf
	 * @param df
	 */
	private void fillPendingAudit(Intent intent, SimpleDateFormat longdf,
			SimpleDateFormat df) {
		// In the pending state only the scan time is known, so all three timeline lines are built
		// from it and the audited line stays a plain grey label with no date.
		title_tv.setText(R.string.pending_audit_detail);
		tv_valid.setText(R.string.pending_audit);

		// 待审核
		tv_audited.setTextColor(getResources().getColor(
				R.color.weak_black_color));
		tv_audited.setText(R.string.audited);

		// -未开始
		iv_status.setImageResource(R.drawable.start_audit_status);

		//隐藏按钮布局
		linearlayout_photo.setVisibility(View.GONE);
		
		// 获取订单生成事件
		long scantime = intent.getLongExtra("scantime", -1L);

		tv_time.setText(longdf.format(new Date(scantime)));

		// 00-00 已扫码 按扫码时间显示
		tv_scan.setText(df.format(new Date(scantime)) + " "
				+ getString(R.string.scan_erwei_code));

		// 00-00 未开始审核 按扫码时间显示
		tv_start_audit.setText(df.format(new Date(scantime)) + " "
				+ getString(R.string.start_audit));
	}

	/**
	 * 交易成功
	 * 
	 * @param intent
	 * @param longdf
	 * @param df
	 */
	private void fillQualified(Intent intent, SimpleDateFormat longdf,
			SimpleDateFormat df) {

		// For types 2 and 3 the "result" extra must be an IncomeHistoryResult; an extra of another
		// Serializable type makes this cast throw ClassCastException.
		IncomeHistoryResult result = (IncomeHistoryResult) intent
				.getSerializableExtra("result");

		title_tv.setText(R.string.income_detail);
		tv_valid.setText(result.getBulk());

		// -已收入
		iv_status.setImageResource(R.drawable.audited_status);

		// 0 maps to the organic label and 1 to the inorganic label; any other value leaves
		// tv_classification with its layout text.
		int type = result.getType();
		switch (type) {
		case 0:
			tv_classification.setText(R.string.organic);
			break;
		case 1:
			tv_classification.setText(R.string.inorganic);
			break;
		}
		// The stored value is in hundredths, and dividing by 100.0 keeps the fraction: 1250
		// becomes 12.5 rather than the 12 that integer division would give.
		double income = result.getValue() / 100.0;
		tv_income.setText(FormatNumberUtil.getInstance(0).format(income));
		long auditedtime = result.getAuditedtime();
		tv_audited.setText(df.format(new Date(auditedtime)) + " "
				+ getString(R.string.audited));

		//隐藏按钮布局
		linearlayout_photo.setVisibility(View.GONE);
				
		// 获取订单生成事件
		long scantime = intent.getLongExtra("scantime", -1L);

		// Only the audited line uses the result's audit time; the header, scan and start-audit
		// lines all use the scan time from the intent.
		tv_time.setText(longdf.format(new Date(scantime)));

		tv_scan.setText(df.format(new Date(scantime)) + " "
				+ getString(R.string.scan_erwei_code));
		tv_start_audit.setText(df.format(new Date(scantime)) + " "
				+ getString(R.string.start_audit));
	}

	/**
	 * 审核失败-- 不符合要求，串货,未交易
	 * 
	 * @param intent
	 * @param longdf
	 * @param df
	 */
	private void fillUnQualified(Intent intent, SimpleDateFormat longdf,
			SimpleDateFormat df) {

		// Needs the same IncomeHistoryResult extra as fillQualified, since the classification and
		// audit time come from it.
		IncomeHistoryResult result = (IncomeHistoryResult) intent
				.getSerializableExtra("result");

		title_tv.setText(R.string.income_detail);

		// -不符合要求，串货,未交易
		tv_valid.setText(R.string.unqualified);

		// -已收入
		iv_status.setImageResource(R.drawable.audited_status);

		int type = result.getType();
		switch (type) {
		case 0:
			tv_classification.setText(R.string.organic);
			break;
		case 1:
			tv_classification.setText(R.string.inorganic);
			break;
		}
		
		//隐藏收入
		tv_income.setVisibility(View.GONE);
		
		//显示查看不合格原因按钮
		linearlayout_photo.setVisibility(View.VISIBLE);
		
		String picturelink = result.getPicturelink();
		// Without this check an empty link list would still build an adapter; when the link is
		// null or empty the grid keeps no adapter.
		if (!TextUtils.isEmpty(picturelink)) {
			// Links are separated by semicolons: "a;b;" gives two entries because split drops
			// trailing empty strings, while ";a" keeps an empty first entry.
			String[] pictures = picturelink.split(";");

			ImageAdapter adapter = new ImageAdapter(this, pictures);
			gridview.setAdapter(adapter);
		}

		long auditedtime = result.getAuditedtime();
		tv_audited.setText(df.format(new Date(auditedtime)) + " "
				+ getString(R.string.audit_invalid));

		// 获取订单生成事件
		long scantime = intent.getLongExtra("scantime", -1L);

		tv_time.setText(longdf.format(new Date(scantime)));

		tv_scan.setText(df.format(new Date(scantime)) + " "
				+ getString(R.string.scan_erwei_code));
		tv_start_audit.setText(df.format(new Date(scantime)) + " "
				+ getString(R.string.start_audit));
	}

	/**
	 * 交易完成
	 * 
	 * @param intent
	 * @param longdf
	 * @param df
	 */
	private void fillTradeFinish(Intent intent, SimpleDateFormat longdf,
			SimpleDateFormat df) {

		// For types 4 and 5 the "result" extra must be a BigIncomeHistoryResult, which supplies
		// the class id, value, audit time and creation time.
		BigIncomeHistoryResult result = (BigIncomeHistoryResult) intent
				.getSerializableExtra("result");

		title_tv.setText(R.string.income_detail);
		tv_valid.setText(R.string.trade_finish);

		// -已收入
		iv_status.setImageResource(R.drawable.audited_status);
		int classid = result.getClassid();
		// The class id is turned into display text by AndroidUtils.getOrderStr, instead of the
		// fixed 0/1 mapping used for IncomeHistoryResult.
		tv_classification.setText(AndroidUtils.getOrderStr(this, classid));

		double income = result.getValue() / 100.0;
		tv_income.setText(FormatNumberUtil.getInstance(0).format(income));

		// The same audit time fills both the final timeline line and the staff-visit line below.
		long auditedtime = result.getAudittime();
		tv_audited.setText(df.format(new Date(auditedtime)) + " "
				+ getString(R.string.audit_trade_finish));

		//隐藏按钮布局
		linearlayout_photo.setVisibility(View.GONE);
				
		// 预约时间
		long createtime = result.getCreatetime();
		// For appointment records the header and the first timeline line show the creation time
		// instead of a scan time.
		tv_time.setText(longdf.format(new Date(createtime)));

		tv_scan.setText(df.format(new Date(createtime)) + " "
				+ getString(R.string.yuyue));
		tv_start_audit.setText(df.format(new Date(auditedtime)) + " "
				+ getString(R.string.staff_visit));

		// Only types 4 and 5 replace the three step descriptions with appointment wording; the
		// other types keep the layout's descriptions.
		tv_scan_des.setText(R.string.commit_appoint);
		tv_start_des.setText(R.string.wait_visit_inform);
		tv_audited_des.setText(R.string.income_arrival);
	}

	/**
	 * Fills the same views as fillTradeFinish but hides the income and uses cancellation wording
	 * for the audited line and its description.
	 */
	private void fillTradeCancel(Intent intent, SimpleDateFormat longdf,
			SimpleDateFormat df) {
		BigIncomeHistoryResult result = (BigIncomeHistoryResult) intent
				.getSerializableExtra("result");

		title_tv.setText(R.string.income_detail);
		tv_valid.setText(R.string.trade_cancel);

		// -已收入
		iv_status.setImageResource(R.drawable.audited_status);
		int classid = result.getClassid();
		tv_classification.setText(AndroidUtils.getOrderStr(this, classid));

		tv_income.setVisibility(View.GONE);

		long auditedtime = result.getAudittime();
		tv_audited.setText(df.format(new Date(auditedtime)) + " "
				+ getString(R.string.trade_cancel));

		//隐藏按钮布局
		linearlayout_photo.setVisibility(View.GONE);
				
		// 预约时间
		long createtime = result.getCreatetime();
		tv_time.setText(longdf.format(new Date(createtime)));

		tv_scan.setText(df.format(new Date(createtime)) + " "
				+ getString(R.string.yuyue));
		tv_start_audit.setText(df.format(new Date(auditedtime)) + " "
				+ getString(R.string.staff_visit));

		tv_scan_des.setText(R.string.commit_appoint);
		tv_start_des.setText(R.string.wait_visit_inform);
		tv_audited_des.setText(R.string.user_cancel_jiaoyi);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only back_btn has this listener attached, so it is the only case handled.
		case R.id.back_btn:
			finish();
		}
	}
}
