/*
 * Extends ViewAnimator with a back stack of page ids. Every addView overload funnels into the
 * four-argument one, which records each child's id against the index it is added at; the first
 * child added also seeds the history. pageNext adds an unknown view, pushes its id and slides it
 * in from the right. pageBack shows the page before the last one in the history and pops the last
 * entry.
 */
package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import com.syrotro.office.R;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 增强的ViewAnimator
 * 支持pageBack方法，返回上一个页面
 */
public class ViewAnimatorEx extends ViewAnimator {

    /**
     * Maps each view id to its child index at insertion time. A repeated id overwrites the earlier
     * entry.
     */
    private HashMap<Integer,Integer> mPageGroup;
    /**
     * History of shown page ids. The last entry is the page on screen as tracked here.
     */
    private LinkedList<Integer> mPageSequence;

    public ViewAnimatorEx(Context context) {
        super(context);
        mPageGroup = new HashMap<>();
        mPageSequence = new LinkedList<>();
    }

    public ViewAnimatorEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPageGroup = new HashMap<>();
        mPageSequence = new LinkedList<>();
    }

    @Override
    public void addView(View child) {
        addView(child, -1);
    }

    @Override
    public void addView(View child, int index) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
            if (params == null) {
                throw new IllegalArgumentException("generateDefaultLayoutParams() cannot return null");
            }
        }
        addView(child, index, params);
    }

    @Override
    public void addView(View child, int width, int height) {
        final LayoutParams params = generateDefaultLayoutParams();
        params.width = width;
        params.height = height;
        addView(child, -1, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        int count = getChildCount();
        // A negative index appends, so with 3 children and index -1 the recorded position is 3.
        int position = index < 0 ? count : index;

        mPageGroup.put(child.getId(),position);
        // Only the first child goes into the history, because it is the one ViewAnimator displays
        // initially.
        if (count == 0){
            mPageSequence.add(child.getId());
        }
        super.addView(child, index, params);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        addView(child, -1, params);
    }

    public void pageBack(){
        int count = getChildCount();
        // 元素个数小于2，无需做任何操作
        if (count < 2) {
            return;
        }

        int sequenceSize = mPageSequence.size();
        if(sequenceSize < 2){
            return;
        }

        // 倒数第二个id就是要返回的id
        int pageId = mPageSequence.get(sequenceSize - 2).intValue();
        if (!mPageGroup.containsKey(pageId)){
            return;
        }
        int index = mPageGroup.get(pageId).intValue();
        setInAnimation(getContext(), R.anim._phone_slide_in_left);
        setOutAnimation(getContext(), R.anim._phone_slide_out_right);
        setDisplayedChild(index);
        mPageSequence.removeLast();
    }

    // 显示指定页面，未添加过的页面先加入
    public void pageNext(View view){
        int id = view.getId();
        if (!mPageGroup.containsKey(id)){
            addView(view);
        }
        // Showing the current page again pushes nothing, so this call never adds the on-screen id
        // twice in a row.
        if (id == getCurrentView().getId()){
            return;
        }
        mPageSequence.add(view.getId());
        setInAnimation(getContext(), R.anim._phone_slide_in_right);
        setOutAnimation(getContext(), R.anim._phone_slide_out_left);
        setDisplayedChild(mPageGroup.get(id).intValue());
    }

    /**
     * Every child whose id matches must be a TabView, or the cast fails.
     */
    public void setTabViewIndicatorVisibility(int tabViewId, int indicatorPosition, boolean visible) {
        View childView;
        for (int i = 0; i < getChildCount(); i++) {
            childView = getChildAt(i);
            if (childView.getId() == tabViewId) {
                ((TabView) childView).setIndicatorVisibility(indicatorPosition, visible);
            }
        }
    }
}
