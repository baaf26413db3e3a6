/*
 * Indicator for a ViewFlow that is given its flow and receives scroll offsets as well as view
 * switch events.
 */
package com.quavito.library.view.flow;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	public void onScrolled(int h, int v, int oldH, int oldV);

	public void setViewFlow(ViewFlow flow);
}
