package com.syrotro.thumbnail;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.util.SizeF;

/**
 * The side list of page thumbnails: each item shows a page and its number, and a tap tells the
 * listener which page was picked.
 */
public class PdfThumbnailAdapter extends RecyclerView.Adapter<PdfThumbnailAdapter.ThumbHolder> {

    public interface OnGridItemClickListener {
        void onGridItemClick(int position);
    }

    private final Context context;
    private final PdfiumCore core;
    private final PdfDocument document;
    private final String prefix;
    private final int thumbWidth;
    private OnGridItemClickListener listener;

    public PdfThumbnailAdapter(Context context, PdfiumCore core, PdfDocument document, String prefix) {
        this.context = context;
        this.core = core;
        this.document = document;
        this.prefix = prefix;
        this.thumbWidth = (int) (96 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnGridItemClickListener(OnGridItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return core.getPageCount(document);
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(context);
        image.setBackgroundColor(Color.WHITE);
        TextView number = new TextView(context);
        number.setTextColor(Color.DKGRAY);
        item.addView(image);
        item.addView(number);
        return new ThumbHolder(item, image, number);
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, final int position) {
        SizeF size = core.getPagePointSize(document, position);
        int height = size == null || size.getWidth() <= 0 ? thumbWidth * 4 / 3
                : (int) (thumbWidth * size.getHeight() / size.getWidth());
        ThumbnailLoader.getInstance().loadThumbnail(holder.image, core, document, prefix, position, thumbWidth, height);
        holder.number.setText(String.valueOf(position + 1));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGridItemClick(position);
                }
            }
        });
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView number;

        ThumbHolder(View itemView, ImageView image, TextView number) {
            super(itemView);
            this.image = image;
            this.number = number;
        }
    }
}
