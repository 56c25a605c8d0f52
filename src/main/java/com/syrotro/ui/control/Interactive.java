/*
 * Base for controllers of attribute panels: subclasses supply setImageRes and setAttributes, while
 * this class holds the frame callback, an optional animator layout and an optional action
 * interface. performAction and getActionValue forward to the action interface; when it was not
 * supplied, performAction does nothing and getActionValue returns null, so subclasses can call
 * both freely. The static setup*Listener helpers look up each id in a container and attach one
 * listener of the matching kind, skipping ids that are not found.
 */
package com.syrotro.ui.control;

import android.view.View;
import android.widget.CompoundButton;

import com.syrotro.IAppActionInterface;
import com.syrotro.pdf.ui.widget.NumberAdjust;
import com.syrotro.pdf.ui.widget.SwitchAdjust;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;

public abstract class Interactive {

    /**
     * The four constructors differ only in which optional collaborators they set; any collaborator
     * that is not passed stays null.
     */
    public Interactive(IFrameAction action) {
        mFrameAction = action;
    }

    public Interactive(IFrameAction action, IAppActionInterface iai) {
        mFrameAction = action;
        mActionInterface = iai;
    }

    public Interactive(IFrameAction action, ViewAnimatorEx animatorLayout) {
        mFrameAction = action;
        mAnimatorLayout = animatorLayout;
    }

    public Interactive(IFrameAction action, IAppActionInterface iai, ViewAnimatorEx animatorLayout) {
        mFrameAction = action;
        mAnimatorLayout = animatorLayout;
        mActionInterface = iai;
    }

    /**
     * panelHide calls this without a null check, so it is effectively required.
     */
    protected IFrameAction mFrameAction;
    protected ViewAnimatorEx mAnimatorLayout = null;
    protected IAppActionInterface mActionInterface = null;
    /**
     * Stays -1 until setApplicationType is called; this class stores the value but never
     * interprets it.
     */
    private int mAppType = -1;

    public void setApplicationType(int appType) {
        mAppType = appType;
    }

    protected int getApplicationType() {
        return mAppType;
    }

    /**
     * 在窗口容器代码中通过resource id标识的图片。
     *
     * @param imageResId 图片id。
     */
    public abstract void setImageRes(int imageResId);

    /**
     * 在窗口容器代码中设置属性窗口中所有可编程对象的属性及其相应的处理代码。
     *
     * @param dialogLayoutResId 属性窗口布局(layout)id。
     */
    public abstract void setAttributes(int dialogLayoutResId, View dialogLayout, View dialogFrame);

    /**
     * 用于响应属性窗口中界面控件的事件。
     *
     * @param checkBoxListView 带有CheckBox的ListView。
     * @param itemsId          ListView中需要处理事件的itemId列表。
     * @param l                事件处理监听器。
     */
    public static void setupCheckableViewListener(View checkBoxListView, int[] itemsId,
                                                  CompoundButton.OnCheckedChangeListener l) {
        // Each view that is found is cast to CompoundButton, so an id naming another widget type
        // throws ClassCastException.
        CompoundButton checkableView;
        for (int id : itemsId) {
            checkableView = (CompoundButton) checkBoxListView.findViewById(id);
            if (checkableView != null) {
                checkableView.setOnCheckedChangeListener(l);
            }

        }
    }

    /**
     * 用于响应属性窗口中界面控件的事件。
     *
     * @param clickableViewContainer 可点击控件的父容器。
     * @param clickableViewsId       需要处理点击事件的控件id列表。
     * @param l                      事件处理监听器。
     */
    public static void setupClickableViewListener(View clickableViewContainer, int[] clickableViewsId, View.OnClickListener l) {
        View clickableView;
        for (int id : clickableViewsId) {
            clickableView = clickableViewContainer.findViewById(id);
            if (clickableView != null) {
                clickableView.setOnClickListener(l);
            }
        }
    }

    /**
     * 用于响应属性窗口中界面控件的事件。
     *
     * @param container ListView父容器。
     * @param itemsId   数值调节按钮id列表。
     * @param l         事件处理监听器。
     */
    public static void setupNumberAdjustListener(View container, int[] itemsId,
                                                 NumberAdjust.OnNumberChangedListener l) {
        NumberAdjust adjust;
        for (int id : itemsId) {
            // The same cast rule applies here: a view found by id must be a NumberAdjust.
            adjust = (NumberAdjust) container.findViewById(id);
            if (adjust != null) {
                adjust.setOnNumberChangedListener(l);
            }
        }
    }

    /**
     * 用于响应属性窗口中界面控件的事件。
     *
     * @param container ListView父容器。
     * @param itemsId   开关控件id列表。
     * @param l         事件处理监听器。
     */
    public static void setupSwitchAdjustListener(View container, int[] itemsId,
                                                 SwitchAdjust.OnSwitchChangedListener l) {
        SwitchAdjust adjust;
        for (int id : itemsId) {
            // A view found by id must be a SwitchAdjust, or the cast throws.
            adjust = (SwitchAdjust) container.findViewById(id);
            if (adjust != null) {
                adjust.setOnSwitchChangedListener(l);
            }
        }
    }

    /**
     * 用户通过UI界面操作文档并与文档交互时，需要对文档进行实际的业务操作，这些业务由对应的文档组件完成。
     * 业务执行完成后一般会产生结果。
     * 如查询、命令；这些操作就通过该接口完成。
     * <p>
     * 传入action id和需要操作的值，具体操作有各个实现类决定。
     *
     * @param actionId 表示需要执行的动作的id值。
     * @param value    需要操作的对象，可以是int值，特殊情况下也可以是一个对象。
     */
    public void performAction(int actionId, Object value) {
        // Without an action interface the request is dropped silently.
        if (null != mActionInterface) {
            mActionInterface.performAction(actionId, value);
        }
    }

    public Object getActionValue(int actionId) {
        if (null != mActionInterface) {
            return mActionInterface.getActionValue(actionId);
        }
        // null also comes back when the interface itself returns null, so callers cannot tell the
        // two cases apart.
        return null;
    }

    public void panelHide() {
        // Delegates to the frame and throws NullPointerException if the constructor was given a
        // null action.
        mFrameAction.panelHide();
    }
}
