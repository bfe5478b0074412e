/*
 * Declares an empty interface with no members for implementers to provide.
 */
package com.duanqu.qupai.live.ui.record;

public interface LiveThemeRecordView {
}
