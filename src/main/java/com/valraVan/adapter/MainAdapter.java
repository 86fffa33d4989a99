/*
 * Shows a list of orders as cards and lets staff move each order through its status codes from "0"
 * (Pending) to "5" (Delivered). onBindViewHolder fills a row and wires its taps. Tapping the
 * status opens a choice dialog whose options come from getArrayListValue. A chosen label becomes a
 * new code in updateOrderStatus, and the five-argument setStatus sends it to the server. That
 * server call puts the old code back on refusal or failure, and on success redraws the row through
 * the two-argument setStatus and updateDriverStatus. Binding and the item count read
 * mFilteredList, which getFilter swaps for matches on name, phone or email.
 */
package com.valraVan.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Header;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.valraVan.Constants;
import com.valraVan.DateTimeUtils;
import com.valraVan.R;
import com.valraVan.Retrofit.RetrofitClient;
import com.valraVan.Retrofit.RetrofitInterfaces;
import com.valraVan.Session.SessionManager;
import com.valraVan.activities.AssignDriverActivity;
import com.valraVan.activities.OrderDetailActivity;
import com.valraVan.interfaces.OnItemClickedListener;
import com.valraVan.model.OrderList;
import com.valraVan.model.Orders;
import com.valraVan.model.UpdateReservationModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Two lists back the adapter: allOrders is the full source and mFilteredList is what is displayed.
 * Dialog state and the pending status change sit in fields shared by all rows, so one status
 * update at a time is assumed.
 */
public class MainAdapter extends RecyclerView.Adapter<MainAdapter.ViewHolder> implements Filterable {

    /**
     * Full order list that filtering searches. The constructor replaces this empty default with
     * the caller's list, so both lists start as the same object.
     */
    private List<Orders> allOrders = new ArrayList<Orders>();
    private Context context;
    private OnItemClickedListener onItemClickedListener;
    Orders ItemGalleryList;
    /**
     * Option labels of the status dialog. getArrayListValue writes them just before the dialog is
     * built, and the dialog's click listener reads them back by index.
     */
    private String[] values;
    /**
     * Kept as a field so the single-choice listener, which is created before the dialog exists,
     * can dismiss it after a pick.
     */
    private AlertDialog choiceDialog;
    /**
     * A new instance is created for each status update and dismissed in whichever Retrofit
     * callback runs.
     */
    ProgressDialog progressDialog;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothDevice mBluetoothDevice;
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    private BluetoothSocket mBluetoothSocket;
    /**
     * Written during binding from the order type of the row being bound: true only for "Delivery",
     * false for "Restaurant" and "Pick Up", and left as it was for any other type.
     */
    private boolean isDeliveryRequired = false;
    /**
     * The order's status code captured just before updateOrderStatus overwrites it. The server
     * callbacks use it to restore the model when the change is not accepted.
     */
    private String statusBeforeUpdate;


    /**
     * Caches the views of one order_item card so binding does not look them up again for each row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView paymentStatus, order_id, date, status, txnDate,txtDriverName, txtDriverStatus, order_type;
        private LinearLayout mainLayout, layout_date;
        ImageView forward;
        LinearLayout statusLayout;
        private Button btnAssignTask;
        ImageView pdfLink, printLink;
        private LinearLayout driver_layout_assigned;

        ViewHolder(View itemView) {
            super(itemView);
            paymentStatus = itemView.findViewById(R.id.paymentStatus);
            order_id = itemView.findViewById(R.id.order_id);
            date = itemView.findViewById(R.id.date);
            status = itemView.findViewById(R.id.status);
            mainLayout = itemView.findViewById(R.id.main_layout);
            forward = itemView.findViewById(R.id.forward);
            statusLayout = itemView.findViewById(R.id.status_layout);
            txnDate = itemView.findViewById(R.id.tnx_date);
            pdfLink = itemView.findViewById(R.id.pdf_link);
            printLink = itemView.findViewById(R.id.print_link);
            driver_layout_assigned = itemView.findViewById(R.id.driver_layout_assigned);
            pdfLink = itemView.findViewById(R.id.pdf_link);
            btnAssignTask = itemView.findViewById(R.id.btnAssignTask);
            txtDriverName = itemView.findViewById(R.id.txtDriverName);
            txtDriverStatus = itemView.findViewById(R.id.txtDriverStatus);
            layout_date = itemView.findViewById(R.id.layout_date);
            order_type = itemView.findViewById(R.id.order_type);
        }
    }


    /**
     * mFilteredList starts as the same list as allOrders, so every order is shown until a filter
     * runs. The Bluetooth adapter is only consulted when the print icon is tapped.
     */
    public MainAdapter(Context mContext, List<Orders> allOrders, OnItemClickedListener onItemClickedListener, BluetoothAdapter mBluetoothAdapter) {
        context = mContext;
        this.allOrders = allOrders;
        this.onItemClickedListener = onItemClickedListener;
        this.mFilteredList = allOrders;
        this.mBluetoothAdapter = mBluetoothAdapter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Positions index the filtered list, not allOrders, so a row's position changes whenever a
        // filter result is published.
        final Orders orders = mFilteredList.get(position);

        // "%d" requires an integral id and formats it with the default locale.
        holder.order_id.setText(String.format("%d", orders.getID()));

        // Both timestamps arrive in 24-hour "yyyy-MM-dd HH:mm:ss" form and are shown as 12-hour
        // time first, then day, abbreviated month and year.
        if (orders.getDate_time() != null) {
            holder.date.setText(DateTimeUtils.parseDateTime(orders.getDate_time(), "yyyy-MM-dd HH:mm:ss", "hh:mm:ss a, dd-MMM-yyyy"));
        }
        if (orders.getPending_time() != null) {
            holder.txnDate.setText(DateTimeUtils.parseDateTime(orders.getPending_time(), "yyyy-MM-dd HH:mm:ss", "hh:mm:ss a, dd-MMM-yyyy"));
        }
        Log.d("OrderManagment", "onBindViewHolder: order_id=" + orders.getID() + ", = orders.getStatus()==" + orders.getStatus());
        // The two-argument setStatus sets the status label and then lays out the driver panel.
        // Codes outside "0" to "5" leave both as they are.
        if (orders.getStatus() != null) {
            setStatus(orders, holder);
        }
        // The payment type is compared ignoring case: "Restaurant" shows the pay-at-outlet text,
        // "Cash" shows cash on delivery, and any other value is shown as received.
        if (orders.getPaymentType() != null) {
            if (orders.getPaymentType().equalsIgnoreCase("Restaurant")) {
                holder.paymentStatus.setText(context.getString(R.string.string_pay_at_outlet));
            } else if (orders.getPaymentType().equalsIgnoreCase("Cash")) {
                holder.paymentStatus.setText(context.getString(R.string.string_cash_on_delivery));
            } else {
                holder.paymentStatus.setText(orders.getPaymentType());
            }
        }

        // Holders are reused between rows, so the date block is made visible again on every bind
        // before a Delivery order hides it.
        holder.layout_date.setVisibility(View.VISIBLE);
        if (orders.getOrder_type() != null) {

            // Order type picks the label and the delivery flag. Only "Delivery" hides the date
            // block.
            if (orders.getOrder_type().equalsIgnoreCase("Restaurant")) {
                isDeliveryRequired = false;
                holder.order_type.setText(context.getString(R.string.eat));
            } else if (orders.getOrder_type().equalsIgnoreCase("Pick Up")) {
                isDeliveryRequired = false;
                holder.order_type.setText(context.getString(R.string.pickup));
            } else if (orders.getOrder_type().equalsIgnoreCase("Delivery")) {
                isDeliveryRequired = true;
                holder.order_type.setText(context.getString(R.string.delivery));
                holder.layout_date.setVisibility(View.GONE);
            }
        }


        // Cancelled ("2") and Delivered ("5") orders only show a toast, and so do Ready ("3")
        // orders that are not for delivery. Any other code opens the choice dialog; for example, a
        // Delivery order at "3" gets Picked and Delivered.
        holder.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (orders.getStatus().equalsIgnoreCase("2")) {
                    Toast.makeText(context, "Order Cancelled !", Toast.LENGTH_SHORT).show();
                } else if (orders.getStatus().equalsIgnoreCase("3") && !orders.getOrder_type().equalsIgnoreCase("Delivery")) {
                    Toast.makeText(context, "Order Ready !", Toast.LENGTH_SHORT).show();
                } else if (orders.getStatus().equalsIgnoreCase("5")) {
                    Toast.makeText(context, "Order Delivered !", Toast.LENGTH_SHORT).show();
                } else {
                    Log.d("DriverApp", "onClick: inside else 0");
                    CreateAlertDialogWithRadioButtonGroup(holder, orders, position, isDeliveryRequired);
                }
            }
        });

        // Tapping anywhere on the card body opens the detail screen for this order.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                OrderDetailActivity.start(context, orders);
            }
        });

        // An empty pdf_link means there is no document. Otherwise the file path under the server's
        // "api/" path is handed to an online document viewer through an ACTION_VIEW intent typed
        // text/html.
        holder.pdfLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orders.getPdf_link().equalsIgnoreCase("")) {
                    Toast.makeText(context, "No pdf available", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    Log.w("Morgan", "pdf===" + Constants.BASE_URL + "api/" + orders.getPdf_link());
                    i.setDataAndType(Uri.parse("https://docs.google.com/viewerng/viewer?url=" + Constants.BASE_URL + "api/" + orders.getPdf_link()), "text/html");
                    context.startActivity(i);

                }
            }
        });

        // Printing is left to the listener. The adapter only checks that Bluetooth is switched on,
        // so mBluetoothAdapter must be non-null by the time the icon is tapped.
        holder.printLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBluetoothAdapter.isEnabled()) {
                    onItemClickedListener.printOrder(orders);
                } else {
                    Toast.makeText(context, "bluetooth null", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The action is chosen by the button's current label, which updateDriverStatus and
        // updateTaskStatus set. The strings here must stay identical to those: "Assign Task" opens
        // driver assignment, and "Cancel Assign" hands the order to the listener.
        holder.btnAssignTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (holder.btnAssignTask.getText().toString().equalsIgnoreCase("Assign Task")) {
                    AssignDriverActivity.start(context, orders);

                } else if (holder.btnAssignTask.getText().toString().equalsIgnoreCase("Cancel Assign")) {
                    onItemClickedListener.onItemClicked(orders);
                }
            }
        });

    }

    /**
     * Only logs the name and address of each bonded Bluetooth device. It changes no adapter state
     * and does nothing when no adapter was supplied.
     */
    private void ListPairedDevices() {
        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
            if (bondedDevices.size() > 0) {
                for (BluetoothDevice paired_device : bondedDevices) {
                    Log.v("Morgan", "PairedDevices: " + paired_device.getName() + "  " + paired_device.getAddress());
                }
            }
        }
    }

    /**
     * Maps the code to its label, "0" Pending through "5" Delivered, and then refreshes the driver
     * panel for the same order. A code without a case changes neither the label nor the panel.
     */
    private void setStatus(Orders orders, ViewHolder holder) {
        Log.d("DriverApp", "setStatus: inside set status===");
        switch (orders.getStatus()) {
            case "0":
                Log.d("DriverApp", "setStatus: status===" + orders.getStatus());
                holder.status.setText("Pending");
                updateDriverStatus(orders, holder);
                break;
            case "1":
                holder.status.setText("Confirmed");
                Log.d("DriverApp", "setStatus: status===" + orders.getStatus());
                updateDriverStatus(orders, holder);
                break;
            case "2":
                holder.status.setText("Cancelled");
                Log.d("DriverApp", "setStatus: status===" + orders.getStatus());
                updateDriverStatus(orders, holder);
                break;
            case "3":
                holder.status.setText("Ready");
                Log.d("DriverApp", "setStatus: status===" + orders.getStatus());
                updateDriverStatus(orders, holder);
                break;
            case "4":
                holder.status.setText("Picked");
                Log.d("DriverApp", "setStatus: status===" + orders.getStatus());
                updateDriverStatus(orders, holder);
                break;
            case "5":
                holder.status.setText("Delivered");
                Log.d("DriverApp", "setStatus: status===" + orders.getStatus());
                updateDriverStatus(orders, holder);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the driver panel and assign button, and only Delivery orders at status "1", "3", "4"
     * or "5" can show them. For example, a Delivery order at "1" with is_task_accepted "0" shows
     * the panel and an enabled "Assign Task" button, hides the driver name and reads "Waiting for
     * Approval". A null status or order type leaves the views untouched.
     */
    private void updateDriverStatus(Orders orders, ViewHolder holder) {

        Log.d("DriverApp", "updateDriverStatus: status===" + orders.getStatus());
        if (orders.getStatus() != null && orders.getOrder_type() != null) {
            Log.d("DriverApp", "updateDriverStatus: status==inside if 1=" + orders.getStatus());

            // Confirmed and Ready orders can still get or change a driver, so this branch keeps
            // the assign button usable.
            if (orders.getStatus().equalsIgnoreCase("1") || orders.getStatus().equalsIgnoreCase("3")) {
                //if order type is delivery then only show assign driver to order->other order types dont have delivery boy concept
                if (orders.getOrder_type().equalsIgnoreCase("Delivery")) {
                    //check if is task is accepted by driver or not

                    if (orders.getIs_task_accepted() != null) {
                        // An accepted task shows the panel, and updateTaskStatus fills in the
                        // driver name and progress.
                        if (orders.getIs_task_accepted().equalsIgnoreCase("1")) {
                            holder.driver_layout_assigned.setVisibility(View.VISIBLE);
                            //show txtDriverStatus and task status
                            //# task-status possible values 0-has not picked order yet->show full layout, #1-has picked order->show status->has picked order #2-has delivered order->status->has delivered order
                            updateTaskStatus(orders, holder);

                        } else if (orders.getIs_task_accepted().equalsIgnoreCase("0")) {
                            //show assign task button
                            holder.driver_layout_assigned.setVisibility(View.VISIBLE);
                            holder.btnAssignTask.setVisibility(View.VISIBLE);
                            holder.btnAssignTask.setEnabled(true);
                            holder.btnAssignTask.setText("Assign Task");
                            holder.txtDriverName.setVisibility(View.GONE);
                            holder.txtDriverStatus.setText("Waiting for Approval");
                        } else {
                            //no driver on order: hide driver info and show assign task button
                            holder.driver_layout_assigned.setVisibility(View.GONE);
                            holder.btnAssignTask.setVisibility(View.VISIBLE);
                            holder.btnAssignTask.setEnabled(true);
                            holder.btnAssignTask.setText("Assign Task");
                        }
                    } else {
                        Log.d("DriverApp", "updateDriverStatus: status==getIs_task_accepted===null=status=" + orders.getStatus());
                        //hide assign driver to order
                        holder.driver_layout_assigned.setVisibility(View.GONE);
                        holder.btnAssignTask.setVisibility(View.GONE);
                    }
                } else {
                    //hide assign driver to order
                    holder.driver_layout_assigned.setVisibility(View.GONE);
                    holder.btnAssignTask.setVisibility(View.GONE);
                }
            }
            else if (orders.getStatus().equalsIgnoreCase("4") ||orders.getStatus().equalsIgnoreCase("5") ) {
                //if order type is delivery then only show assign driver to order->other order types dont have delivery boy concept
                if (orders.getOrder_type().equalsIgnoreCase("Delivery")) {
                  // Picked and Delivered orders show the button disabled first, and
                  // updateTaskStatus may then re-enable it for task status "0". The grey colour is
                  // applied last, so it holds whatever task status was found.
                  holder.btnAssignTask.setVisibility(View.VISIBLE);
                  holder.btnAssignTask.setEnabled(false);
                  updateTaskStatus(orders, holder);
                  holder.driver_layout_assigned.setVisibility(View.VISIBLE);
                  holder.btnAssignTask.setTextColor(context.getResources().getColor(R.color.black_overlay));
                }
                else{
                    //hide assign driver to order
                    holder.driver_layout_assigned.setVisibility(View.GONE);
                    holder.btnAssignTask.setVisibility(View.GONE);
                }
            }
            else {
                //hide assign driver to order
                holder.driver_layout_assigned.setVisibility(View.GONE);
                holder.btnAssignTask.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing when task_status is null. Otherwise it shows the driver name and the button,
     * and the code picks the rest: "0" gives an enabled "Cancel Assign", while "1" (picked) and
     * "2" (delivered) disable the button. Any other code leaves the button's text and enabled
     * state as they were.
     */
    private void updateTaskStatus(Orders orders, ViewHolder holder) {

        if (orders.getTask_status() != null) {
            holder.txtDriverName.setVisibility(View.VISIBLE);
            holder.txtDriverName.setText(orders.getDriver_name());
            holder.btnAssignTask.setVisibility(View.VISIBLE);
            if (orders.getTask_status().equalsIgnoreCase("0")) {
                holder.btnAssignTask.setEnabled(true);
                holder.btnAssignTask.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                holder.btnAssignTask.setText("Cancel Assign");
                holder.txtDriverStatus.setText("Has not picked order yet");
            } else if (orders.getTask_status().equalsIgnoreCase("1")) {
                holder.btnAssignTask.setEnabled(false);
                holder.btnAssignTask.setTextColor(context.getResources().getColor(R.color.black_overlay));
                holder.txtDriverStatus.setText("Has picked order");
            } else if (orders.getTask_status().equalsIgnoreCase("2")) {
                holder.btnAssignTask.setEnabled(false);
                holder.btnAssignTask.setTextColor(context.getResources().getColor(R.color.black_overlay));
                holder.txtDriverStatus.setText("has delivered the order");
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, which must agree with what onBindViewHolder indexes.
        return mFilteredList.size();

    }

    /**
     * values must be filled before setSingleChoiceItems, because the builder takes the array as it
     * is at that moment. -1 means no option starts checked. The isDeliveryRequired argument comes
     * from the shared field.
     */
    private void CreateAlertDialogWithRadioButtonGroup(final ViewHolder holder, final Orders orders, final int position, boolean isDeliveryRequired) {

        getArrayListValue(orders.getStatus(), orders);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme1);

        builder.setTitle("Select Your Choice");

        builder.setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Only index 1 gets special handling. Every other pick passes its label straight
                // to updateOrderStatus, which maps the label text to a code. For a Delivery order
                // at "0", index 1 is " Cancel " and opens the reason dialog. For one at "1", index
                // 1 is " Picked " and requests "4" at once.
                switch (item) {
                    case 0:
                        updateOrderStatus(orders, holder, values[item], "", position);
                        break;
                    case 1:
                        // Only a label that trims to "Cancel" (ignoring case) opens the reason
                        // dialog. Every other choice is applied at once with an empty reason.
                        if (values[item].trim().equalsIgnoreCase("Cancel")) {
                            callNextAlertDialog(orders, holder, position);
                        } else {
                            updateOrderStatus(orders, holder, values[item], "", position);
                        }
                        break;
                    case 2:
                        updateOrderStatus(orders, holder, values[item], "", position);
                        break;
                    case 3:
                        updateOrderStatus(orders, holder, values[item], "", position);
                        break;
                    case 4:
                        updateOrderStatus(orders, holder, values[item], "", position);
                        break;
                    case 5:
                        updateOrderStatus(orders, holder, values[item], "", position);
                        break;
                }
                // The choice dialog closes after every pick. The cancel-reason dialog, when
                // opened, is a separate dialog and stays up.
                choiceDialog.dismiss();
            }
        });
        choiceDialog = builder.create();

        choiceDialog.show();
    }

    /**
     * Picks the next steps from the current code. A Delivery order at "0" gets all five, at "1"
     * gets Ready, Picked and Delivered, and at "4" gets only the Delivered string resource. Other
     * types at "0" get confirm, cancel and completed resources, and at "1" only completed. Code
     * "3" gets Picked and Delivered for every type. A resource label changes status only if its
     * trimmed text equals one of the words updateOrderStatus checks.
     */
    private void getArrayListValue(String status, Orders orders) {
        switch (status) {
            case "0":
                if (orders.getOrder_type().equalsIgnoreCase("Delivery")) {
                    values = new String[]{" Confirm ", " Cancel ", " Ready ", " Picked ", " Delivered "};
                } else {//restaurant or pick up service
                    values = new String[]{
                            context.getString(R.string.status_confirm),
                            context.getString(R.string.status_cancel),
                            context.getString(R.string.status_completed)
                    };
                }
                break;
            case "1":
                if (orders.getOrder_type().equalsIgnoreCase("Delivery")) {
                    values = new String[]{
                            " Ready ", " Picked ", " Delivered "
                    };

                } else {
                    //means its eat in or pick up
                    values = new String[]{context.getString(R.string.status_completed)};

                }

                break;
            case "3":
                values = new String[]{
                        " Picked ", " Delivered "
                };

                break;
            case "4":
                if (orders.getOrder_type().equalsIgnoreCase("Delivery")) {
                    values = new String[]{
                            context.getString(R.string.status_delivered)
                    };

                }
                break;
            default:
                Log.v("Default reached", "In Get Array Value for alert dialog");
        }
    }

    /**
     * The new code is written into the model first because setStatus sends orders.getStatus() as
     * the requested status; statusBeforeUpdate keeps the old one for setStatus to put back when
     * the server refuses or cannot be reached. The progress dialog cannot be cancelled by the user
     * and is dismissed in either callback.
     */
    private void updateOrderStatus(final Orders orders, final ViewHolder holder, String value, String reason, final int position) {
        Toast.makeText(context, value, Toast.LENGTH_SHORT).show();
        Log.w("Morgan", "status====" + value);
        statusBeforeUpdate = orders.getStatus();
        // Padded labels are trimmed and compared ignoring case, so " Ready " becomes "3". A label
        // matching none of the five words leaves the status unchanged, and the request still goes
        // out with the current code.
        if (value.trim().equalsIgnoreCase("Confirm")) {
            orders.setStatus("1");
        } else if (value.trim().equalsIgnoreCase("Cancel")) {
            orders.setStatus("2");
        } else if (value.trim().equalsIgnoreCase("Ready")) {
            orders.setStatus("3");
        } else if (value.trim().equalsIgnoreCase("Picked")) {
            orders.setStatus("4");
        } else if (value.trim().equalsIgnoreCase("Delivered")) {
            orders.setStatus("5");
        }

        // The dialog blocks the screen until the server answers, so no second update can start
        // from this adapter meanwhile.
        progressDialog = new ProgressDialog(context, R.style.AppTheme1);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        setStatus(orders, holder, value, reason, position);
    }

    /**
     * Sends the logged-in user's phone number, the status code already written into the model, the
     * order id as text and the cancel reason (empty unless cancelling). value decides the toast
     * and listener call after success. Cancel calls onItemCancelledClicked. Delivered, and Ready
     * on non-delivery orders, call the no-argument onItemClicked.
     */
    public void setStatus(final Orders orders, final ViewHolder holder, final String value, String reason, final int position) {


        SessionManager sessionManager = new SessionManager(context);
        String phoneNumber = sessionManager.getUserMobileNumber();

        Retrofit retrofit_client = RetrofitClient.getClient(Constants.BASE_URL);


        // enqueue runs the request in the background. Retrofit on Android delivers the callbacks
        // on the main thread, so they can touch views and dialogs directly.
        retrofit_client.create(RetrofitInterfaces.class).update_reservation_status(phoneNumber, orders.getStatus(), String.valueOf(orders.getID()), reason).enqueue(new Callback<UpdateReservationModel>() {
            @Override
            public void onResponse(Call<UpdateReservationModel> call, Response<UpdateReservationModel> response) {

                UpdateReservationModel model = response.body();
                // Dismissed first, so the screen is released whatever the response holds.
                progressDialog.dismiss();
                Log.w("Morgan", "response==message==" + response.message());

                // Retrofit gives a null body for non-2xx replies. A refusal or an error puts the
                // old status back, and only an accepted change is announced.
                if (model == null || !model.getStatus().equalsIgnoreCase("1")) {
                    orders.setStatus(statusBeforeUpdate);
                    Toast.makeText(context, "Something wents wrong.", Toast.LENGTH_SHORT).show();
                } else if (value.trim().equalsIgnoreCase("Confirm")) {
                    Toast.makeText(context, "Order Confirmed", Toast.LENGTH_LONG).show();

                } else if (value.trim().equalsIgnoreCase("Cancel")) {
                    Toast.makeText(context, "Order Cancelled", Toast.LENGTH_LONG).show();
                    onItemClickedListener.onItemCancelledClicked();
                } else if (value.trim().equalsIgnoreCase("Ready")) {
                    // Only non-delivery orders are reported when they become Ready. Delivery
                    // orders are not, because they still have Picked and Delivered ahead.
                    if(!orders.getOrder_type().equalsIgnoreCase("Delivery")){
                        onItemClickedListener.onItemClicked();
                    }
                    Toast.makeText(context, "Order Ready", Toast.LENGTH_LONG).show();

                } else if (value.trim().equalsIgnoreCase("Picked")) {

                    Toast.makeText(context, "Order Picked", Toast.LENGTH_LONG).show();
                } else if (value.trim().equalsIgnoreCase("Delivered")) {
                    Toast.makeText(context, "Order Delivered", Toast.LENGTH_LONG).show();
                    onItemClickedListener.onItemClicked();
                }
                // The row is redrawn only when a body came back with status "1".
                if (model != null && model.getStatus().equalsIgnoreCase("1")) {
                    if (holder != null) {
                        // Redraws the label and driver panel from the model's new code. The rest
                        // of the row waits for the next bind.
                        setStatus(orders, holder);
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateReservationModel> call, Throwable t) {
                // The row was never redrawn with the requested code, so restoring the model is
                // enough to keep the list showing the old status.
                progressDialog.dismiss();
                orders.setStatus(statusBeforeUpdate);
                Log.v("Morgan", t.getLocalizedMessage());
                Toast.makeText(context, "Something wents wrong.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes "<order id>.pdf" into an "Order" folder on external storage, replacing any earlier
     * file of that name. The file holds a header, a paragraph with name, email and total, and a
     * table of the order's items. The finally block closes the document and then sends the status
     * update whether or not the PDF was written.
     */
    public void createandDisplayPdf(Orders orders, final ViewHolder holder, String value, String reason, final int position) {

        Document doc = new Document();
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Order";

            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();

            File file = new File(dir, orders.getID() + ".pdf");

            if (file.exists()) {
                file.delete();
                file = new File(dir, orders.getID() + ".pdf");
            }

            FileOutputStream fOut = new FileOutputStream(file);

            // The writer must be attached before open(), or the document has no output to write
            // to.
            PdfWriter.getInstance(doc, fOut);

            //open the document
            doc.open();

            // In iText a Header is stored as document metadata with this name and an empty value,
            // not as visible page text.
            Header header = new Header("Order Confirmed", "");
            doc.add(header);

            Paragraph paragraph = new Paragraph("Name : " + orders.getName() + "\n" + "Email : " + orders.getEmail() + "\n" + "Total Amount : " + orders.getTotalAmount() + "\n\n");
            Font paraFont = new Font(Font.FontFamily.COURIER);
            paragraph.setAlignment(Paragraph.ALIGN_CENTER);
            paragraph.setFont(paraFont);
            paragraph.getFont().setSize(16);

            // Relative widths 1.5 : 2 : 5 add up to 8.5. The columns therefore take about 17.6%,
            // 23.5% and 58.8% of the table, which spans 90% of the page's usable width.
            PdfPTable table = new PdfPTable(new float[]{1.5f, 2, 5});

            Font boldFont = new Font(Font.FontFamily.TIMES_ROMAN, 12.0f, Font.BOLD, BaseColor.BLACK);

            table.setWidthPercentage(90);

            table.setPaddingTop(10);
            insertCell(table, "Name", Element.ALIGN_CENTER, 1, boldFont);
            insertCell(table, "Quantity", Element.ALIGN_CENTER, 1, boldFont);
            insertCell(table, "Total", Element.ALIGN_CENTER, 1, boldFont);

            // The first row, holding the three column titles, is repeated at the top of each page
            // the table spills onto.
            table.setHeaderRows(1);

            // Each item adds one row of name, quantity and price. insertCell trims these strings,
            // so none of them may be null.
            for (int i = 0; i < orders.getOrder_list().size(); i++) {
                OrderList item = orders.getOrder_list().get(i);
                insertCell(table, item.getOrder_name(), Element.ALIGN_CENTER, 1, boldFont);
                insertCell(table, item.getQuantity(), Element.ALIGN_CENTER, 1, boldFont);
                insertCell(table, item.getPrice(), Element.ALIGN_CENTER, 1, boldFont);
            }


            // The paragraph is added before the table, so the file reads header, customer details,
            // then items.
            doc.add(paragraph);
            doc.add(table);
        } catch (DocumentException de) {
            Log.e("PDFCreator", "DocumentException:" + de);
        } catch (IOException e) {
            Log.e("PDFCreator", "ioException:" + e);
        } finally {
            doc.close();
            setStatus(orders, holder, value, reason, position);
        }
    }

    /**
     * align is one of iText's Element constants; the callers pass ALIGN_CENTER. An empty or blank
     * text still gets a cell 10pt tall so the row does not collapse. text must not be
     * null because it is trimmed.
     */
    private void insertCell(PdfPTable table, String text, int align, int colspan, Font font) {

        //create a new cell with the specified Text and Font
        PdfPCell cell = new PdfPCell(new Phrase(text.trim(), font));
        //set the cell alignment
        cell.setHorizontalAlignment(align);
        //set the cell column span in case you want to merge two or more cells
        cell.setColspan(colspan);
        //in case there is no text and you wan to create an empty row
        if (text.trim().equalsIgnoreCase("")) {
            cell.setMinimumHeight(10f);
        }
        //add the cell to the table
        table.addCell(cell);

    }

    /**
     * Image version of insertCell. A null image still adds a cell, given a 10pt minimum height so
     * the row keeps some height.
     */
    private void insertCell(PdfPTable table, Image text, int align, int colspan, Font font) {

        //create a new cell with the specified image
        PdfPCell cell = new PdfPCell(text);
        //set the cell alignment
        cell.setHorizontalAlignment(align);
        //set the cell column span in case you want to merge two or more cells
        cell.setColspan(colspan);
        //in case there is no image and you wan to create an empty row
        if (text == null) {
            cell.setMinimumHeight(10f);
        }
        //add the cell to the table
        table.addCell(cell);
    }

    /**
     * Asks for a cancel reason. The dialog can't be dismissed by back or by touching outside, and
     * Submit stays disabled until the field has text. Submitting sends "Cancel" with the typed
     * reason through updateOrderStatus. The dialog's Cancel button closes it and leaves the order
     * unchanged.
     */
    private void callNextAlertDialog(final Orders orders, final MainAdapter.ViewHolder holder, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme1);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.cancel_dialog, null);
        builder.setView(dialogView);
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();


        final EditText edt = dialogView.findViewById(R.id.txtCancelbox);
        final Button btnSubmit = dialogView.findViewById(R.id.btnSubmit);
        btnSubmit.setEnabled(false);
        btnSubmit.setTextColor(context.getResources().getColor(R.color.black_overlay));
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);

        edt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // check Fields For Empty Values
                enableSubmitIfReady(edt, btnSubmit);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Checked again on submit, so an empty field shows an error instead of sending a
                // cancel with no reason.
                if (!TextUtils.isEmpty(edt.getText())) {

                    updateOrderStatus(orders, holder, "Cancel", edt.getText().toString(), position);
                    dialog.cancel();
                } else {
                    edt.setError("Required");
                    edt.requestFocus();
                }

            }
        });

        dialog.show();
    }

    /**
     * Any length above zero counts as ready, so a single space enables Submit and is sent as the
     * reason.
     */
    private void enableSubmitIfReady(EditText edt, Button btnSubmit) {
        boolean isReady = edt.getText().toString().length() > 0;
        btnSubmit.setEnabled(isReady);
        if (isReady) {
            btnSubmit.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            btnSubmit.setTextColor(context.getResources().getColor(R.color.black_overlay));
        }


    }

    //filter code
    private List<Orders> mFilteredList;

    /**
     * Builds a new Filter on each call. Matching reads allOrders and never changes it.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {

            @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // An empty query restores the full list. Otherwise an order matches when its name,
                // phone or email contains the query, ignoring case. String.valueOf turns a null
                // field into "null" instead of throwing.
                // This runs on the filter's own thread, so the result goes only into FilterResults;
                // publishResults hands it to the list on the main thread.
                List<Orders> results;
                if (charSequence.toString().isEmpty()) {
                    results = allOrders;
                } else {

                    List<Orders> filteredList = new ArrayList<>();
                    for (Orders order : allOrders) {


                        // Name, phone and email are each lowercased, as is the query, and tested
                        // for containment. For example, the query "555" matches a phone of
                        // "0155523" even when the name and email do not match.
                        if (String.valueOf(order.getName()).toLowerCase().contains(charSequence.toString().toLowerCase()) || String.valueOf(order.getPhone()).toLowerCase().contains(charSequence.toString().toLowerCase()) || String.valueOf(order.getEmail()).toLowerCase().contains(charSequence.toString().toLowerCase())) {

                            filteredList.add(order);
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
                // Replaces the displayed list with the result. For an empty query that is
                // allOrders itself.
                mFilteredList = (List<Orders>) filterResults.values;
                // Redraws every row, because the result can differ from the old list in any
                // position.
                notifyDataSetChanged();
            }
        };
    }

}
