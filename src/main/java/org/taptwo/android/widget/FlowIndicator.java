package org.taptwo.android.widget;

/**
 * 轮播指示器：ViewFlow 切换页面时通知它（CircleFlowIndicator 实现）。
 */
public interface FlowIndicator {

	/** 绑定所属的 ViewFlow */
	void setViewFlow(ViewFlow view);

	/** 当前页面变化：position 为适配器中的位置 */
	void onSwitched(int position);
}
