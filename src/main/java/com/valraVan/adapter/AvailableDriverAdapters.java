/*
 * Lists drivers in a RecyclerView. Each row shows the driver's name, employee id and a 70x70 photo
 * fetched from the server, plus an assign button whose click passes that row's driver and button
 * to the OnDriverItemClickedListener. Two lists are kept: allDrivers is the source for filtering,
 * and mFilteredList is what the rows read. Both start as the caller's list. getFilter matches a
 * query against name and employee id off the main thread. Its publishResults then swaps
 * mFilteredList and redraws, so getItemCount and onBindViewHolder read the new list from then on.
 */
package com.valraVan.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.valraVan.Constants;
import com.valraVan.R;
import com.valraVan.interfaces.OnDriverItemClickedListener;
import com.valraVan.model.DriverDetails;
import com.valraVan.model.Orders;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AvailableDriverAdapters extends RecyclerView.Adapter<AvailableDriverAdapters.ViewHolder> implements Filterable {
    /**
     * Rows being shown. It starts as the same object as allDrivers, and each filter pass replaces
     * it rather than changing it in place.
     */
    private List<DriverDetails> mFilteredList;
    /**
     * Unfiltered source for every filter pass. The constructor replaces this initial empty list
     * with the caller's list.
     */
    private List<DriverDetails> allDrivers = new ArrayList<>();
    private String[] values;
    private Context context;
    Orders ItemGalleryList;
    private OnDriverItemClickedListener onItemClickedListener;


    /**
     * Neither list is copied: both fields point to drivers, so later changes the caller makes to
     * that list show up after the next refresh or filter.
     */
    public AvailableDriverAdapters(Context mContext, List<DriverDetails> drivers, OnDriverItemClickedListener onItemClickedListener) {
        context = mContext;
        allDrivers = drivers;
        this.onItemClickedListener = onItemClickedListener;
        mFilteredList = drivers;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.iten_single_driver, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Position indexes mFilteredList, not allDrivers, so after a filter position 0 is the
        // first match, not the first driver overall.
        final DriverDetails drivers = mFilteredList.get(position);
        if (drivers != null) {
            // A reused row is cleared first, so a missing field never shows the previous driver's.
            holder.txtDriverName.setText("");
            holder.txtDriverId.setText("");
            // The pending Picasso load for this view is cancelled before the image is cleared, so
            // a slow download started for the row's earlier driver cannot land on the newly bound
            // driver.
            Picasso.with(context).cancelRequest(holder.driver_pic);
            holder.driver_pic.setImageDrawable(null);
            if (drivers.getName()!= null) {
                holder.txtDriverName.setText(drivers.getName());
            }
            if (drivers.getEmpId() != null) {
                holder.txtDriverId.setText(drivers.getEmpId());
            }
            if (drivers.getImage() != null) {
                    // The image field holds a path appended to Constants.BASE_URL, and the picture
                    // is scaled to 70 by 70 before it is shown.
                    Picasso.with(context)
                            .load(Constants.BASE_URL + drivers.getImage())
                            .resize(70, 70)
                            .into(holder.driver_pic);

            }
            // A new listener is set on each bind and captures this bind's driver, so a click on a
            // reused row reports the driver now shown in it.
            holder.btn_assign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   onItemClickedListener.onItemClicked(drivers,holder.btn_assign);

                }
            });



        }
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query restores the full source list. This runs on the filter's own
                // thread, so the result goes only into FilterResults.
                String charString = charSequence.toString();
                List<DriverDetails> results;
                if (charString.isEmpty()) {
                    results = allDrivers;
                } else {
                    ArrayList<DriverDetails> filteredList = new ArrayList<>();
                    for (DriverDetails driver : allDrivers) {

                        // String.valueOf turns a null name or id into the text "null", so the
                        // check does not throw. Query and fields are lowercased, so "AB" matches
                        // the name "Abel", and "12" keeps a driver whose emp id is "E123".
                        if (String.valueOf(driver.getName()).toLowerCase().contains(charString.toLowerCase()) || String.valueOf(driver.getEmpId()).toLowerCase().contains(charString.toLowerCase()) ) {
                            filteredList.add(driver);
                        }
                    }

                    results = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread. The cast holds because performFiltering stores only a
                // List<DriverDetails>.
                mFilteredList = (List<DriverDetails>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Finds the row's views once when it is created, so binding does not search the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {


        private Button btn_assign;
        private TextView txtDriverName;
        private TextView txtDriverId;
        private LinearLayout mainLayout;
        ImageView driver_pic;


        ViewHolder(@NonNull View itemView) {
            super(itemView);
            btn_assign = itemView.findViewById(R.id.btn_assign);
            driver_pic = itemView.findViewById(R.id.driver_pic);
            txtDriverId = itemView.findViewById(R.id.txtDriverId);
            txtDriverName = itemView.findViewById(R.id.txtDriverName);
            mainLayout = itemView.findViewById(R.id.main_layout);
           }
    }
}
