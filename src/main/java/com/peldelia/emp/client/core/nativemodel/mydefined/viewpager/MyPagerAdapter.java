/*
 * Pager adapter over a fixed list of views. With enableLoop it reports 1000 pages and maps each
 * page to entry position % size, so swiping wraps around; otherwise the count is the list size.
 * instantiateItem attaches views and detaches them itself once the container is full, while
 * destroyItem does nothing. setPrimaryItem asks the owning NativeViewPager to load a page when
 * that page is a ViewPageLayout.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.viewpager;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.peldelia.emp.client.uitl.Log4j;

import java.util.ArrayList;

public class MyPagerAdapter extends PagerAdapter {
		 private ArrayList<View> list;  
		 private NativeViewPager viewpage;
		 private boolean enableLoop;
		   public MyPagerAdapter(NativeViewPager viewpage,ArrayList<View> list,boolean enableLoop){  
		        this.viewpage = viewpage;  
		        this.list = list;
		        this.enableLoop = enableLoop;
		       }
		   @Override
		public int getCount() {
			return enableLoop ? 1000:list.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;  
		}
		public int getStartPageIndex(){
			if(enableLoop){
				// Starts mid-range on a multiple of the list size, so page 0 is shown with room to
				// swipe both ways, e.g. 3 views: 500 - 500 % 3 = 498, which maps to entry 0.
				int startIndex = getCount()/2;
				return startIndex-startIndex % list.size();
			
			}
			return 0;
		}
		@Override
		public int getItemPosition(Object object)
	    {
			return super.getItemPosition(object);
	    }
		
		@SuppressWarnings("unused")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			// Returning early also avoids a modulo by zero below.
			if (list.size() == 0){
				return null;
			}
			
			Log4j.debug("viewpager", "add position:"+position%list.size()+"childCount:"+container.getChildCount()+",list size:"+list.size());
			View view= null;
			// Once three or more children are attached, or all of a list longer than three, this
			// position's view is detached before being re-added at index 0.
			if(container.getChildCount() >= 3||(container.getChildCount()==list.size()&&list.size()>3)){
				Log4j.debug("viewpager"," remove position:"+position%list.size() );
			   ((ViewPager)container).removeView(list.get(position%list.size()));
			}
			view= (View) list.get(position%list.size());
			((ViewPager)container).addView(view, 0);
			return list.get(position%list.size());
		}
		/*对应instantiateItem*/
		@Override
		public void destroyItem(View container, int position, Object object) {
			
		}
		@Override
		public void finishUpdate(View arg0) { 
			
		}
		
		/**
		 * 滚动到对应页时执行这个方法
		 */
		@Override
		public void setPrimaryItem(View container, int position, Object object) { 
			// The position is used without modulo, so positions at or past the list size return
			// here without loading anything.
			if(position>=list.size())
				return;
			if (list.get(position) instanceof ViewPageLayout) {
				viewpage.loadPage((ViewPageLayout)list.get(position));
			}
			super.setPrimaryItem(container, position, object);
		}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, and restoreState ignores its input.
			return null;
		}
		@Override
		public void startUpdate(View arg0) { 
			
		}

	}
