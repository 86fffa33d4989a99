/*
 * Shows order line items in a RecyclerView, one row per OrderList entry, with its name, price,
 * quantity and an image. The image is loaded by Picasso from Constants.BASE_URL joined to the
 * entry's image path. The constructor keeps an empty list when given null. setOrderItems swaps in
 * a new list, but the RecyclerView redraws only when told of the change.
 */
package com.valraVan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valraVan.Constants;
import com.valraVan.R;
import com.valraVan.model.OrderList;
import com.valraVan.model.Orders;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class orderDetailAdapter extends RecyclerView.Adapter<orderDetailAdapter.ViewHolder> {
    private Context context;
    Orders ItemGalleryList;
    private List<OrderList> orderItems = new ArrayList<>();

    public orderDetailAdapter(Context context, List<OrderList> orderItems) {
        this.context = context;
        // Keeping the default empty list for null input makes getItemCount return 0 instead of
        // failing.
        if (orderItems != null) {
            this.orderItems = orderItems;
        }
    }

    public List<OrderList> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<OrderList> orderItems) {
        this.orderItems = orderItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_item_detail_horizontal, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final OrderList orderList = orderItems.get(position);
        holder.name.setText(orderList.getOrder_name());
        holder.price.setText(orderList.getPrice());
        // Puts a multiplier mark after the number, so a quantity of 2 reads "2 X ".
        holder.quantity.setText(orderList.getQuantity() + " X ");
        // The URL is built by plain concatenation, so the image path must fit directly after
        // BASE_URL. Picasso loads the image asynchronously into the row's ImageView.
        Picasso.with(context).load(Constants.BASE_URL + orderList.getImage()).into(holder.order_Image);
    }


    @Override
    public int getItemCount() {
        return orderItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name, quantity, price;
        ImageView order_Image;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            quantity = itemView.findViewById(R.id.quantity);
            price = itemView.findViewById(R.id.price);
            order_Image = itemView.findViewById(R.id.order_Image);

        }
    }
}
