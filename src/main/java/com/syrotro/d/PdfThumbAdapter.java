/*
 * Shows one thumbnail cell per page of an open PDF in a RecyclerView grid. The page count is read
 * once in the constructor. Each bind sizes the thumbnail to a fixed pixel width at the page's
 * aspect ratio and hands loading to the PdfThumbLoader singleton. Detaching a view cancels its
 * pending load, using the key stored in the thumbnail's tag. Clicks are forwarded as page
 * positions to an optional listener, and selectedPosition decides which cell gets the selected
 * background.
 */
package com.syrotro.d;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.R;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.util.SizeF;

public class PdfThumbAdapter extends RecyclerView.Adapter {

    private int pageCount;
    private Context context;
    private PdfiumCore pdfiumCore;
    private PdfDocument pdfDocument;
    private String filePath;
    private OnGridItemClickListener itemClickListener;
    /**
     * -1 matches no adapter position, so every cell starts with the normal background.
     */
    private int selectedPosition = -1;

    public PdfThumbAdapter(Context context, PdfiumCore pdfiumCore, PdfDocument pdf, String path) {
        this.context = context;
        this.pdfiumCore = pdfiumCore;
        this.pdfDocument = pdf;
        this.filePath = path;
        // Cached here, so getItemCount returns this value without querying PdfiumCore again.
        this.pageCount = pdfiumCore.getPageCount(pdfDocument);
    }

    public PdfPageViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.grid_item, parent, false);
        return new PdfPageViewHolder(view);
    }

    public void setOnGridItemClickListener(OnGridItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // The cast holds because onCreateViewHolder creates only PdfPageViewHolder instances.
        cancelLoad((PdfPageViewHolder) holder);
    }

    public void cancelLoad(PdfPageViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // 停止加载
        try {
            // If the tag is null, toString throws; the catch absorbs that along with any error
            // from the loader.
            if (holder.thumb != null)
                PdfThumbLoader.getInstance().cancelLoad(holder.thumb.getTag().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindPage(PdfPageViewHolder holder, final int position) {
        SizeF size = pdfiumCore.getPagePointSize(pdfDocument,position);
        // The aspect ratio is width over height, and h is truncated. Example: a 612x792-point page
        // gives rate ≈ 0.7727; with w = 200, h = (int) 258.8 = 258.
        float rate = size.getWidth()/size.getHeight();
        int w = context.getResources().getDimensionPixelSize(R.dimen.yozo_pdf_preview_bitmap_width);
        int h = (int)(w/rate);

        // The loader receives the computed pixel size, so each bitmap matches the cell dimensions
        // set below.
        PdfThumbLoader.getInstance().loadThumbnail(context, holder.thumb,pdfiumCore, pdfDocument, filePath, position, w, h);
        // Positions are zero-based, but the label is one-based, so page 0 shows "1".
        holder.pageNumber.setText(String.valueOf(position+1));
        // 设置选中状态
        if (selectedPosition == position) {
            holder.background.setVisibility(View.VISIBLE);
            holder.background.setBackgroundResource(R.drawable.yozo_ui_pdf_item_thumb_select);
        } else {
            holder.background.setVisibility(View.VISIBLE);
            holder.background.setBackgroundResource(R.drawable.yozo_ui_pdf_item_thumb_normal);
        }

        // position is captured as final, so each listener reports the page it was bound for.
        // Rebinding replaces the listener.
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener != null){
                    itemClickListener.onGridItemClick(position);
                }
            }
        });
        // The cast requires the thumb's parent to be a RelativeLayout. The params object is
        // changed in place rather than set again.
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams)holder.thumb.getLayoutParams();
        para.width = w;
        para.height = h;
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindPage((PdfPageViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Its fields are private but still accessible to the adapter, because this is an inner class.
     */
    class PdfPageViewHolder extends RecyclerView.ViewHolder {
        private View background;
        private ImageView thumb;
        private TextView pageNumber;

        PdfPageViewHolder(View view) {
            super(view);
            background = view.findViewById(R.id.iv_page_bg);
            thumb = (ImageView) view.findViewById(R.id.iv_page);
            pageNumber = (TextView) view.findViewById(R.id.tv_pagenum);
        }
    }

    /**
     * Receives the zero-based page position of the clicked thumbnail.
     */
    public interface OnGridItemClickListener {
        void onGridItemClick(int position);
    }


}
