/*
 * Screen shown after a cash withdrawal succeeds, titled with the withdraw-cash string. Its back
 * button just closes it, and its finish button returns to MainActivity, clearing the activities
 * above it.
 */
package com.bralatro.user.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bralatro.user.R;

public class WithdrawCashSuccessActivity extends BaseActivity implements View.OnClickListener{
	private TextView title_tv;
	private Button back_btn, btn_finish;
	
	@Override
	protected void initData() {
		
	}

	@Override
	protected void initView() {
		setContentView(R.layout.withdrawcash_success);
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_btn = (Button) findViewById(R.id.back_btn);
		btn_finish = (Button) findViewById(R.id.btn_finish);
	}

	@Override
	protected void setAttribute() {
		title_tv.setText(R.string.withdraw_cash);
		back_btn.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_finish:
			// SINGLE_TOP with CLEAR_TOP reuses a running MainActivity and removes the activities
			// stacked above it rather than opening a second copy; fromPage carries this class's
			// simple name.
			Intent intent = new Intent(WithdrawCashSuccessActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("fromPage", WithdrawCashSuccessActivity.class.getSimpleName());
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
