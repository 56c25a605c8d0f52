/*
 * Feeds a ListView one BalloonView row per BalloonPage, sized to that page's height and given that
 * page's balloons. Row callbacks show a toast. A confirm with a word control present calls
 * barAcceptTrack with the balloon's start and end. A focus tap clears focus on every other page,
 * so at most the tapped page keeps a selected balloon. setData replaces the list contents, and
 * setPageZoom rescales the stored page heights in place.
 */
package com.syrotro.ui.balloon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.syrotro.office.base.R;

import app.wp.control.EWord;

import java.util.ArrayList;

public class BalloonAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<BalloonPage> mList;
    private EWord mWord;

    public BalloonAdapter(Context context, ArrayList<BalloonPage> data,EWord eWord) {
        this.mContext = context;
        // The caller's list is kept by reference, so a later setData clears and refills that same
        // list.
        this.mList = data;
        this.mWord=eWord;
    }

    @Override
    public int getCount() {
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mList == null) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_balloon, null);
        }

        // Rows are recycled, so the listener is replaced on every bind to capture the current
        // position rather than an earlier row's.
        final BalloonView bv = v.findViewById(R.id.balloon);
        bv.setOnSelectListener(new BalloonView.OnSelectListener() {
            @Override
            public void onChoose(boolean isTrue, int index,Balloon balloon) {
                Toast.makeText(mContext, "choose " + isTrue, Toast.LENGTH_SHORT).show();
                if(mWord!=null&&isTrue){
                    mWord.getActionManager().barAcceptTrack(mWord,balloon.getStart(),balloon.getEnd());
                }
            }

            @Override
            public void onFocus(int index,Balloon balloon) {
                Toast.makeText(mContext, "Focus " + index+"page "+position, Toast.LENGTH_SHORT).show();
                // Only other pages are cleared here; the tapped page's own flags are set by
                // BalloonView.setTextFocus after onFocus returns.
                for(int i=0;i<mList.size();i++){
                    if(i!=position){
                        int size=mList.get(i).getList().size();
                        for(int j=0;j<size;j++){
                            mList.get(i).getList().get(j).setFocus(false);
                        }
                    }
                }
                // Only this row is invalidated; other visible rows show their cleared flags on
                // their next draw.
                bv.invalidate();

            }
        });
        // The page height, truncated to int, becomes the row's item height, which places every
        // pointer line.
        bv.setData(mList.get(position).getList(),(int)mList.get(position).getPageHeight());
        bv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)mList.get(position).getPageHeight()));
        return v;
    }
    public void setData(ArrayList<BalloonPage> data){
        if(mList==null){
            mList = new ArrayList<BalloonPage>();
        }
        mList.clear();
        // data must not be null, because addAll requires a collection.
        mList.addAll(data);
        notifyDataSetChanged();
    }
/**
 * The factor compounds on the stored heights: zooming by 2 twice turns 800 into 1600, then 3200. A
 * null or empty list is left alone and no refresh is sent.
 */
public void setPageZoom(float zoom){
        if(mList!=null&&mList.size()>0){
            for(int i=0;i<mList.size();i++){
                mList.get(i).setPageHeight( (mList.get(i).getPageHeight()*zoom));
            }
            notifyDataSetChanged();
        }
}

    public void setWord(EWord mWord) {
        this.mWord = mWord;
    }
}
