package org.readium.sdk.android.launcher.read.js.entity;

/**
 * webview点击事件监听器
 */
public interface OnRMEPUBJSOnClickListener {
	/**
	 * 点击事件
	 * @param x web x坐标
	 * @param y web y坐标
	 */
	void onNoneClick(float x, float y);
}
