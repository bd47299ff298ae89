/*
 * Argument-free callback: implementers learn only that confirm was pressed.
 */
package com.bralatro.user.listener;

/**
 * 自定义对话框 确定按钮点击接口
 */
public interface PromptSureBtnClickListener {

	void onPromptSureBtnClick();

}
