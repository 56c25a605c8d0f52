/*
 * Wraps a SideBar view as a native widget model of type "emp-sidebar": creatUi builds the SideBar,
 * and each time the touched letter changes it calls EventManager.callBack with the model id plus
 * "onSideScroll" and that letter.
 */
package com.peldelia.emp.client.core.slider;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

public class NativeSideBar extends BaseWidgetModel {
	private static final long serialVersionUID = 1L;

	public NativeSideBar(BaseActivity ctx) {
		super(ctx);
		this.setType("emp-sidebar");
	}
	@Override
	public void creatUi() {
		SideBar sidebar = new SideBar(context);
		final String id = getModelId();
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				EventManager.callBack(context, id+"onSideScroll", s, "");
			}
		});
		this.setNativeWidget(sidebar);
	}
}
