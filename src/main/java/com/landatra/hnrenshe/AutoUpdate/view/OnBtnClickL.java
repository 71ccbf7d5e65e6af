/*
 * Callback with one no-argument method that implementers run when it is invoked.
 */
package com.landatra.hnrenshe.AutoUpdate.view;

public interface OnBtnClickL {
	public void onBtnClick();
}
