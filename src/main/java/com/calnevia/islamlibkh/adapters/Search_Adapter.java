/*
 * Shows search results as rows with a bold Khmer title, the author and translator behind fixed
 * Khmer labels, and a cover image. Taps and long presses report the row's adapter position to an
 * AdapterItemClickListener, which must be set before the first touch. setBookList replaces the
 * whole list and redraws every row. A list must be supplied before the RecyclerView asks for the
 * item count.
 */
package com.calnevia.islamlibkh.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.calnevia.islamlibkh.R;
import com.calnevia.islamlibkh.ultils.AdapterItemClickListener;
import com.calnevia.islamlibkh.ultils.Book;
import com.calnevia.islamlibkh.ultils.ViewHolderClickListener;

import java.util.List;

public class Search_Adapter extends RecyclerView.Adapter<Search_Adapter.ViewHolder> {

    public List<Book> bookList;
    ViewHolderClickListener viewHolderClickListener;
    AdapterItemClickListener adapterItemClickListener;


    /**
     * notifyDataSetChanged rebinds every visible row; passing null makes getItemCount throw on the
     * next layout.
     */
    public void setBookList(List<Book> bookList) {
        this.bookList = bookList;
        notifyDataSetChanged();
    }

    public void setViewHolderClickListener(ViewHolderClickListener viewHolderClickListener) {
        this.viewHolderClickListener = viewHolderClickListener;
    }

    public void setAdapterItemClickListener(AdapterItemClickListener adapterItemClickListener) {
        this.adapterItemClickListener = adapterItemClickListener;
    }


    public Search_Adapter(List<Book> bookList) {
        this.bookList = bookList;
        notifyDataSetChanged();
    }


    /**
     * bookList stays null until setBookList is called.
     */
    public Search_Adapter() {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Book book = bookList.get(position);
        holder.bookNameTextView.setText(book.getTitle_kh());
        // A null author or translator is printed as the text "null", because string concatenation
        // turns null into "null".
        holder.authorTextView.setText("រៀបរៀងដោយ : " + book.getAuthor());
        holder.translaterTextView.setText("អ្នកបកប្រែ : " + book.getTranslater());
        // imgUrl must not be null, because equals is called on it.
        String imgUrl = book.getImgUrl();

        // "N" marks a book without a cover image
        if (imgUrl.equals("N")) {
            holder.imageView.setImageResource(R.drawable.imgnotfound);
        } else {
            // Picasso loads the image asynchronously, and on a reused holder it replaces the
            // earlier pending request for the same ImageView.
            Picasso.get().load(imgUrl).into(holder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return bookList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public Context context;
        public TextView bookNameTextView;
        public TextView authorTextView;
        public TextView translaterTextView;
        public ImageView imageView;
        /**
         * Holds the position from the last tap or long press.
         */
        int position;

        public ViewHolder(final View itemView, Context context) {
            super(itemView);
            this.context = context;

            bookNameTextView = itemView.findViewById(R.id.bookNameTextView);
            authorTextView = itemView.findViewById(R.id.authorText);
            translaterTextView = itemView.findViewById(R.id.translaterTextView);
            imageView = itemView.findViewById(R.id.itemImage);

            // The bold face is used for the title and the regular face for the two labelled lines.
            Typeface boldTypeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/KhmerOSb.ttf");
            Typeface regularTypeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/KhmerOS.ttf");


            bookNameTextView.setTypeface(boldTypeface);

            authorTextView.setTypeface(regularTypeface);

            translaterTextView.setTypeface(regularTypeface);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Can be RecyclerView.NO_POSITION (-1) while adapter updates are pending, and
                    // it is passed on as it is.
                    position = getAdapterPosition();
                    adapterItemClickListener.onItemClick(position);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    position = getAdapterPosition();
                    adapterItemClickListener.onItemLongClick(position);

                    // Returning true consumes the long press, so releasing the touch does not also
                    // fire onItemClick.
                    return true;
                }
            });
        }
    }
}
