/*
 * Callback through which the list asks its host to delete a row by position.
 */
package com.duanqu.qupai.live.ui.message;

public interface DeleteUpdateListener {
	public void deleteUpdateView(int poi);
}
