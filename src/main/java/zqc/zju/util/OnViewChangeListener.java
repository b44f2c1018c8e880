/*
 * Single-method callback interface that passes an int named view to its implementer.
 */
package zqc.zju.util;

public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
