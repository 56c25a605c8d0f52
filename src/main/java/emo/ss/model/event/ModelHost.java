/*
 * Exposes a FilterRule as model data together with a boolean flag.
 */
package emo.ss.model.event;

import emo.ss.model.data.FilterRule;

public interface ModelHost {
	public void setModelData(FilterRule item);

	public void setFlag(boolean flag);

	public FilterRule getModelData();

}
