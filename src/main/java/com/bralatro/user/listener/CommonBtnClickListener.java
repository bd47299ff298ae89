/*
 * Callback pair fired when a confirm or a cancel button is clicked.
 */
package com.bralatro.user.listener;

public interface CommonBtnClickListener {

	/**
	 * 确定按钮的回调接口
	 * 
	 */
	void onOkBtnClick();

	/**
	 * 取消按钮的回调接口
	 * 
	 */
	void onCancelBtnClick();

}
