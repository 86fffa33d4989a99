/*
 * Fills a RecyclerView with menu rows, each showing the name and icon of the model at its
 * position. Clicking a row compares its name case-insensitively against fixed labels: four of them
 * go to callbacks on the OnItemClickedListener, "Location Settings" calls SettingsActivity.start
 * with the adapter's context, and "Logout" opens a confirmation dialog. The context given to the
 * constructor is shared by the dialog, SessionManager and the settings call. A row whose name
 * matches no label does nothing when clicked.
 */
package com.valraVan.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valraVan.R;
import com.valraVan.Session.SessionManager;
import com.valraVan.activities.SettingsActivity;
import com.valraVan.interfaces.OnItemClickedListener;
import com.valraVan.model.NavigationView_DataModel;

import java.util.ArrayList;
import java.util.List;

public class NavigationView_DataAdapter extends RecyclerView.Adapter<NavigationView_DataAdapter.ViewHolder> {
    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list, which the adapter then
     * reads directly.
     */
    private List<NavigationView_DataModel> models = new ArrayList<>();
    private OnItemClickedListener onItemClickedListener;


    public NavigationView_DataAdapter(Context context, List<NavigationView_DataModel> models, OnItemClickedListener onItemClickedListener) {
        this.context = context;
        this.models = models;
        this.onItemClickedListener = onItemClickedListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.w("Tester", "size===" + models.size());
        // Declared final so the anonymous click listener below can capture this row's model.
        final NavigationView_DataModel model = models.get(position);
        Log.w("Tester", "Name===" + model.getName());
        holder.title.setText(model.getName());
        holder.icon.setImageResource(model.getIcon());

        // Menu entries are dispatched by their title
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and the first match wins, so "LOGOUT" or "logout" also
                // opens the dialog.
                if (model.getName().equalsIgnoreCase("Logout")) {
                    showAlertDialog();
                } else if (model.getName().equalsIgnoreCase("Completed Orders")) {
                    // "Completed Orders" uses the no-argument onItemClicked overload, not the one
                    // taking Orders.
                    onItemClickedListener.onItemClicked();
                } else if (model.getName().equalsIgnoreCase("Active Orders")) {
                    onItemClickedListener.onActiveOrders();
                } else if (model.getName().equalsIgnoreCase("Cancelled Orders")) {
                    onItemClickedListener.onItemCancelledClicked();
                } else if (model.getName().equalsIgnoreCase("Setup Printer")) {
                    onItemClickedListener.onSetupPrinter();
                } else if (model.getName().equalsIgnoreCase("Location Settings")) {
                    // This entry skips the listener and calls SettingsActivity with the adapter's
                    // own context.
                    SettingsActivity.start(context);
                }
            }
        });

    }

    private void showAlertDialog() {

        // Building an AlertDialog needs a context that can host a window, such as an Activity, for
        // show to succeed.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme1);
        // Because the dialog is not cancelable, back presses and outside touches leave it open, so
        // only the two buttons close it.
        builder.setMessage("Do you want to Logout ?")
                .setCancelable(false).setTitle("Logout")
                .setPositiveButton("Logout",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // A new SessionManager is made on each confirmation, from the same
                                // context the adapter holds.
                                SessionManager sessionManager = new SessionManager(context);
                                sessionManager.logoutUser();
                            }
                        }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes the dialog without touching the session.
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Looks up the title and icon views once when the row is created, so binding does not search
     * the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textViewTitle);
            icon = itemView.findViewById(R.id.imageViewIcon);
        }
    }
}
