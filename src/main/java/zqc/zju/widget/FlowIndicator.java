/*
 * Contract for indicators bound to a ViewFlow and told its scroll offsets.
 */
package zqc.zju.widget;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	void setViewFlow(ViewFlow view);

	void onScrolled(int h, int v, int oldh, int oldv);

}
