/*
 * Binds order rows in a RecyclerView, lets the user move an order through status codes 0 to 5
 * (Pending, Confirmed, Cancelled, Ready, Picked, Delivered) and posts each change to the server.
 * onBindViewHolder fills a row, then the two-argument setStatus, updateDriverStatus and
 * updateTaskStatus set the status label, the driver row and the assign button from the status, the
 * order type, the acceptance flag and the task status. A status tap builds a choice dialog from
 * values via getArrayListValue. Each pick, or a cancel reason from callNextAlertDialog, goes to
 * updateOrderStatus, which changes the order locally, shows a progress dialog and calls the
 * five-argument setStatus; that call puts the old status back if the update fails. Printing,
 * driver unassignment and follow-up after cancel or delivery go to OnItemClickedListener, and
 * getFilter narrows the shown rows by name, phone or email while allOrders keeps the full list.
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

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every row reads from mFilteredList, which the filter swaps between the full list and a matching
 * subset; positions and counts always refer to that list.
 */
public class CompletedOrderAdapter extends RecyclerView.Adapter<CompletedOrderAdapter.ViewHolder> implements Filterable {

    private Context context;
    Orders ItemGalleryList;
    private AlertDialog choiceDialog;
    private List<Orders> allOrders = new ArrayList<>();
    private OnItemClickedListener onItemClickedListener;
    private List<Orders> mFilteredList;

    private BluetoothSocket mBluetoothSocket;
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;

    /**
     * Created anew for each status update and dismissed by whichever Retrofit callback answers
     * first.
     */
    ProgressDialog progressDialog;

    BluetoothDevice mBluetoothDevice;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Adapter-wide flag written on each bind from the order type and handed to the status dialog;
     * an order type other than the three handled leaves it as the previous bind set it.
     */
    private boolean isDeliveryRequired = false;

    /**
     * Keeps the caller's list itself, and mFilteredList starts as that same list, so until a
     * filter runs the rows show exactly allOrders. The Bluetooth adapter is only checked for being
     * enabled before a print request.
     */
    public CompletedOrderAdapter(Context context, List<Orders> allOrders,
                                 OnItemClickedListener onItemClickedListener, BluetoothAdapter mBluetoothAdapter) {
        this.context = context;
        this.allOrders = allOrders;
        this.onItemClickedListener = onItemClickedListener;
        this.mFilteredList = allOrders;
        this.mBluetoothAdapter = mBluetoothAdapter;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView adds the row view to the parent
     * itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_item, parent, false);
        return new ViewHolder(view);
    }
    /**
     * values is filled by getArrayListValue just before each status dialog is built and read again
     * when an item is picked; statusBeforeUpdate holds the code the order had before the latest
     * local change.
     */
    private String values[];
    private String statusBeforeUpdate;

    @Override
    public void onBindViewHolder(final CompletedOrderAdapter.ViewHolder holder, final int position) {
        // The position indexes the filtered list, not allOrders, so it counts only rows currently
        // shown.
        final Orders orders = mFilteredList.get(position);

        holder.order_id.setText(String.format("%d", orders.getID()));
        // Server times arrive as yyyy-MM-dd HH:mm:ss and are shown as 12-hour time followed by
        // day, short month and year. A null time leaves whatever text the recycled view already
        // had.
        if (orders.getDate_time() != null)
            holder.date.setText(DateTimeUtils.parseDateTime(orders.getDate_time(),
                    "yyyy-MM-dd HH:mm:ss", "hh:mm:ss a, dd-MMM-yyyy"));

        if (orders.getPending_time() != null)
            holder.txnDate.setText(DateTimeUtils.parseDateTime(orders.getPending_time(),
                    "yyyy-MM-dd HH:mm:ss", "hh:mm:ss a, dd-MMM-yyyy"));

        // setStatus also fills in the driver row, so with a null status both the label and that
        // row keep their recycled state.
        if (orders.getStatus() != null) {
            setStatus(orders, holder);

        }

        // Two stored payment types map to localized labels; any other value is shown exactly as
        // the server sent it.
        if (orders.getPaymentType() != null) {
            if (orders.getPaymentType().equalsIgnoreCase("Restaurant")) {
                holder.paymentStatus.setText(context.getString(R.string.string_pay_at_outlet));
            } else if (orders.getPaymentType().equalsIgnoreCase("Cash")) {
                holder.paymentStatus.setText(context.getString(R.string.string_cash_on_delivery));
            } else {
                holder.paymentStatus.setText(orders.getPaymentType());
            }
        }

        // Reset to visible on every bind because rows are recycled: a view last used for a
        // Delivery order would otherwise keep its date row hidden.
        holder.layout_date.setVisibility(View.VISIBLE);
        if (orders.getOrder_type() != null) {

            if (orders.getOrder_type().equalsIgnoreCase("Restaurant")) {
                isDeliveryRequired = false;
                holder.order_type.setText(context.getString(R.string.eat));
            } else if (orders.getOrder_type().equalsIgnoreCase("Pick Up")) {
                isDeliveryRequired = false;
                holder.order_type.setText(context.getString(R.string.pickup));
            } else if (orders.getOrder_type().equalsIgnoreCase("Delivery")) {
                // Delivery orders show the delivery label in the type field and hide the date row.
                isDeliveryRequired = true;
                holder.order_type.setText(context.getString(R.string.delivery));
                holder.layout_date.setVisibility(View.GONE);

            }
        }
        // The status text opens the change dialog unless the order is cancelled (2), delivered
        // (5), or ready (3) and not a Delivery order; a ready Delivery order still gets the Picked
        // and Delivered choices.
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
                    Log.d("DriverApp","onClick: inside else 0");
                    CreateAlertDialogWithRadioButtonGroup(holder,
                            orders, position, isDeliveryRequired);
                }
            }
        });
        holder.statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Differs from the status text's listener: here status 3 blocks every order type.
                // Delivered orders have no choices left either.
                if (orders.getStatus().equalsIgnoreCase("2")) {
                    Toast.makeText(context, "Order is Cancelled !", Toast.LENGTH_SHORT).show();
                } else if (orders.getStatus().matches("[35]")) {
                    Toast.makeText(context, "Order is Completed !", Toast.LENGTH_SHORT).show();
                } else {
                    CreateAlertDialogWithRadioButtonGroup(holder,
                            orders, position, isDeliveryRequired);
                }
            }
        });
        // Tapping the rest of the row opens the detail screen for this order.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderDetailActivity.start(context, orders);
            }
        });

        // An empty link means there is no PDF. Otherwise the file address, BASE_URL plus api/ plus
        // the link, is wrapped in an online document viewer address and opened as a web page; a
        // link of orders/12.pdf gives the viewer BASE_URL + api/orders/12.pdf.
        holder.pdfLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orders.getPdf_link().equalsIgnoreCase("")) {
                    Toast.makeText(context, "No pdf available", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Log.w("Avery", "pdf===" + Constants.BASE_URL + "api/" + orders.getPdf_link());
                    intent.setDataAndType(Uri.parse("https://docs.google.com/viewerng/viewer?url=" + Constants.BASE_URL + "api/" + orders.getPdf_link()), "text/html");
                    context.startActivity(intent);
                }

            }
        });
        // Printing itself is left to the listener; this only checks that Bluetooth is switched on
        // and otherwise shows a toast.
        holder.printLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBluetoothAdapter.isEnabled()) {
                    onItemClickedListener.printOrder(orders);
                }
                else {
                    Toast.makeText(context,"bluetooth null",Toast.LENGTH_SHORT).show();

                }
            }

        });

        // The button's label carries its state: updateDriverStatus and updateTaskStatus set it to
        // Assign Task or Cancel Assign, and the click is dispatched by comparing that text. Any
        // other label does nothing.
        holder.btnAssignTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.btnAssignTask.getText().toString().equalsIgnoreCase("Assign Task")) {
                    AssignDriverActivity.start(context, orders);
                } else if(holder.btnAssignTask.getText().toString().equalsIgnoreCase("Cancel Assign")){
                    onItemClickedListener.onItemClicked(orders);
                }
            }
        });
    }

    /**
     * Only logs the name and address of each bonded device; a null adapter or an empty bonded set
     * logs nothing.
     */
    private void ListPairedDevices() {
        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter.getBondedDevices();
            if (mPairedDevices.size() > 0) {

                for (BluetoothDevice mDevice : mPairedDevices) {
                    Log.v("Avery", "PairedDevices: " + mDevice.getName() + "  " + mDevice.getAddress());
                }

            }
        }
    }


    /**
     * Maps codes 0 to 5 to their labels and refreshes the driver row for each. A code outside that
     * range changes neither, so the row keeps what the recycled view showed. Runs on bind and
     * again after the server accepts a change.
     */
    private void setStatus(Orders orders, ViewHolder holder) {
        Log.d("DriverApp","setStatus: inside set status===");
        switch (orders.getStatus()) {
            case "0":
                Log.d("DriverApp","setStatus: status==="+orders.getStatus());
                holder.status.setText("Pending");
                updateDriverStatus(orders, holder);
                break;
            case "1":
                holder.status.setText("Confirmed");
                Log.d("DriverApp","setStatus: status==="+orders.getStatus());
                updateDriverStatus(orders, holder);

                break;
            case "2":
                holder.status.setText("Cancelled");
                Log.d("DriverApp","setStatus: status==="+orders.getStatus());
                updateDriverStatus(orders, holder);

                break;
            case "3":
                holder.status.setText("Ready");
                Log.d("DriverApp","setStatus: status==="+orders.getStatus());
                updateDriverStatus(orders, holder);

                break;
            case "4":
                holder.status.setText("Picked");
                Log.d("DriverApp","setStatus: status==="+orders.getStatus());
                updateDriverStatus(orders, holder);

                break;
            case "5":
                holder.status.setText("Delivered");
                Log.d("DriverApp","setStatus: status==="+orders.getStatus());
                updateDriverStatus(orders, holder);

                break;
        }

    }

    /**
     * Decides the driver row and assign button from status and order type. Only Delivery orders
     * ever show them: statuses 1 and 3 depend on whether a task was accepted, 4 and 5 show the
     * driver's progress, and every other case hides both. A null status or order type leaves the
     * views untouched.
     */
    private void updateDriverStatus(Orders orders, ViewHolder holder) {
        Log.d("DriverApp","updateDriverStatus: status==="+orders.getStatus());
        if (orders.getStatus() != null && orders.getOrder_type() != null) {

            Log.d("DriverApp","updateDriverStatus: status==inside if 1="+orders.getStatus());
            if (orders.getStatus().equalsIgnoreCase("1")||orders.getStatus().equalsIgnoreCase("3")) {
                if (orders.getOrder_type().equalsIgnoreCase("Delivery")) {

                    // A null acceptance flag means no task exists yet, so the driver row and the
                    // button both stay hidden.
                    if(orders.getIs_task_accepted()!=null) {
                        if (orders.getIs_task_accepted().equalsIgnoreCase("1")) {

                            holder.driver_layout_assigned.setVisibility(View.VISIBLE);
                            updateTaskStatus(orders, holder);

                        } else if (orders.getIs_task_accepted().equalsIgnoreCase("0")) {

                            //Not Accepted
                            holder.btnAssignTask.setVisibility(View.VISIBLE);
                            holder.btnAssignTask.setEnabled(true);
                            holder.btnAssignTask.setText("Assign Task");
                            holder.txtDriverName.setVisibility(View.GONE);
                            holder.txtDriverStatus.setText("Waiting for Approval");

                        }
                        else {
                            // Any acceptance value other than 0 or 1 is treated as no driver yet:
                            // the driver row is hidden and assigning is offered.
                            holder.driver_layout_assigned.setVisibility(View.GONE);
                            holder.btnAssignTask.setVisibility(View.VISIBLE);
                            holder.btnAssignTask.setEnabled(true);
                            holder.btnAssignTask.setText("Assign Task");

                        }
                    }
                    else {
                        Log.d("DriverApp","updateDriverStatus: status==getIs_task_accepted===null=status="+orders.getStatus());
                        holder.driver_layout_assigned.setVisibility(View.GONE);
                        holder.btnAssignTask.setVisibility(View.GONE);
                    }
                } else {
                    holder.driver_layout_assigned.setVisibility(View.GONE);
                    holder.btnAssignTask.setVisibility(View.GONE);
                }



            } else if (orders.getStatus().equalsIgnoreCase("4") || orders.getStatus().equalsIgnoreCase("5")) {
                // The button is disabled first, then updateTaskStatus may enable it again for task
                // status 0 and sets its text; the grey colour applied afterwards replaces whatever
                // colour updateTaskStatus chose.
                if (orders.getOrder_type().equalsIgnoreCase("Delivery")) {
                    holder.btnAssignTask.setVisibility(View.VISIBLE);
                    holder.btnAssignTask.setEnabled(false);
                    updateTaskStatus(orders, holder);
                    holder.driver_layout_assigned.setVisibility(View.VISIBLE);
                    holder.btnAssignTask.setTextColor(context.getResources().getColor(R.color.black_overlay));

                } else {
                    holder.driver_layout_assigned.setVisibility(View.GONE);
                    holder.btnAssignTask.setVisibility(View.GONE);
                }
            } else {

                //If any other status comes
                holder.driver_layout_assigned.setVisibility(View.GONE);
                holder.btnAssignTask.setVisibility(View.GONE);

            }
        }

    }

    /**
     * Shows the assigned driver's name and describes the task: 0 not yet picked, with the button
     * switched to an enabled Cancel Assign; 1 picked and 2 delivered, with the button disabled and
     * greyed but its text left as it was. A null task status changes nothing, the driver name
     * included.
     */
    private void updateTaskStatus(Orders orders, ViewHolder holder) {
        if (orders.getTask_status() != null) {
            holder.txtDriverName.setVisibility(View.VISIBLE);
            holder.txtDriverName.setText(orders.getDriver_name());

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


    /**
     * Counts the filtered list, so the row count always follows the latest filter result.
     */
    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    /**
     * Builds the single-choice status dialog. getArrayListValue must run first because
     * setSingleChoiceItems reads values at once. checkedItem -1 leaves nothing preselected, and a
     * pick acts immediately with no confirm button.
     */
    private void CreateAlertDialogWithRadioButtonGroup(ViewHolder holder,
                                                       Orders orders, int position, boolean isDeliveryRequired) {
        getArrayListValue(orders.getStatus(),orders);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme1);
        builder.setTitle("Select Your Choice");

        int checkedItem = -1;
        builder.setSingleChoiceItems(values, checkedItem, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Every index posts its label through updateOrderStatus, except index 1 when its
                // trimmed label is Cancel, which first asks for a reason. For a pending Delivery
                // order, index 1 is " Cancel ", so it opens callNextAlertDialog instead of
                // posting.
                switch (which) {
                    case 0:

                        updateOrderStatus(orders, holder, values[which], "", position);
                        break;
                    case 1:
                        if (values[which].trim().equalsIgnoreCase("Cancel")) {
                            callNextAlertDialog(orders, holder, position);
                        } else
                            updateOrderStatus(orders, holder, values[which], "", position);
                        break;
                    case 2:
                        updateOrderStatus(orders, holder, values[which], "", position);
                        break;
                    case 3:
                        updateOrderStatus(orders, holder, values[which], "", position);
                        break;
                    case 4:
                        updateOrderStatus(orders, holder, values[which], "", position);
                        break;
                    case 5:
                        updateOrderStatus(orders, holder, values[which], "", position);
                        break;

                }
                // choiceDialog is kept in a field so this listener, created before the dialog
                // exists, can still close it.
                choiceDialog.dismiss();
            }
        });

        choiceDialog = builder.create();
        choiceDialog.show();
    }


    /**
     * Chooses the labels offered for the current status and order type. Delivery labels are
     * literal strings padded with spaces, which later comparisons trim; non-delivery labels come
     * from string resources. Pending Delivery offers five steps, confirmed Delivery three, ready
     * orders Picked and Delivered, picked Delivery only Delivered. A non-delivery order at status
     * 4, or any other status, leaves values as the previous call set it.
     */
    private void getArrayListValue(String status,Orders orders) {
        switch (status) {
            case "0":
                if (orders.getOrder_type().equalsIgnoreCase("Delivery")) {
                    values = new String[]{
                            " Confirm ",
                            " Cancel ",
                            " Ready ",
                            " Picked ",
                            " Delivered "
                    };
                } else {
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
                            " Ready ",
                            " Picked ",
                            " Delivered "
                    };
                } else {
                    values = new String[]{
                            context.getString(R.string.status_completed)
                    };

                }
                break;
            case "3":
                values = new String[]{
                        " Picked ",
                        " Delivered "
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
                Log.v("Default reached","In Get Array Value for alert dialog");
                break;
        }

    }

    /**
     * Maps the chosen label to a code (Confirm 1, Cancel 2, Ready 3, Picked 4, Delivered 5) and
     * writes it into the order. A label that matches none leaves the status as it was, yet the
     * update is still posted. The row itself is not redrawn until the server accepts.
     */
    private void updateOrderStatus(Orders orders, ViewHolder holder, String value, String reason, int position) {
        Toast.makeText(context, value, Toast.LENGTH_SHORT).show();
        Log.w("Avery","status===="+value);
        // The order object is changed here, before the server answers; statusBeforeUpdate keeps
        // the old status for setStatus to put back if the call fails or is refused.
        statusBeforeUpdate = orders.getStatus();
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

        // Not cancelable, so the user cannot dismiss it by back press while the request is in
        // flight; only the callbacks close it.
        progressDialog = new ProgressDialog(context, R.style.AppTheme1);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        setStatus(orders, holder, value, reason, position);
    }

    /**
     * Posts the mobile number stored in the session, the order's current status code, its ID and
     * the reason, which stays empty except when cancelling from the reason dialog. The call runs
     * asynchronously and Retrofit delivers both callbacks on the main thread, where the views and
     * dialogs can be touched.
     */
    public void setStatus(Orders orders, ViewHolder holder, String value, String reason, int position) {

        SessionManager session = new SessionManager(context);
        final String user_mobile_no = session.getUserMobileNumber();
        MediaType textType = MediaType.parse("text/plain");
        RequestBody phoneNumber = RequestBody.create(textType, user_mobile_no);
        RequestBody statusId = RequestBody.create(textType, orders.getStatus());
        RequestBody reservationId = RequestBody.create(textType, String.valueOf(orders.getID()));
        RequestBody cancelledReason = RequestBody.create(textType, reason);


        Call<UpdateReservationModel> call = RetrofitClient.getClient(Constants.BASE_URL).
                create(RetrofitInterfaces.class).update_reservation_status(
                user_mobile_no, orders.getStatus(), String.valueOf(orders.getID()), reason);

        call.enqueue(new Callback<UpdateReservationModel>() {
            @Override
            public void onResponse(Call<UpdateReservationModel> call, final Response<UpdateReservationModel> response) {

                UpdateReservationModel model = response.body();
                progressDialog.dismiss();
                Log.w("Avery", "response==message==" + response.message());
                Log.w("Avery", "response =====" + (model != null ? model.getMsg() : null));
                // Retrofit gives a null body for non-2xx replies. A refusal or an error puts the
                // old status back; otherwise the toast follows the chosen label.
                if (model == null || !model.getStatus().equalsIgnoreCase("1")) {
                    orders.setStatus(statusBeforeUpdate);
                    Toast.makeText(context, "Something wents wrong.", Toast.LENGTH_SHORT).show();
                } else if (value.trim().equalsIgnoreCase("Confirm")) {
                    Toast.makeText(context, "Order Confirmed", Toast.LENGTH_LONG).show();
                } else if (value.trim().equalsIgnoreCase("Cancel")) {
                    Toast.makeText(context, "Order Cancelled", Toast.LENGTH_LONG).show();
                    // Cancel and Delivered are the only outcomes reported to the listener; the
                    // other accepted labels just show a toast.
                    onItemClickedListener.onItemCancelledClicked();
                } else if (value.trim().equalsIgnoreCase("Ready")) {
                    Toast.makeText(context, "Order Ready", Toast.LENGTH_LONG).show();
                } else if (value.trim().equalsIgnoreCase("Picked")) {
                    Toast.makeText(context, "Order Picked", Toast.LENGTH_LONG).show();
                } else if (value.trim().equalsIgnoreCase("Delivered")) {
                    Toast.makeText(context, "Order Delivered", Toast.LENGTH_LONG).show();
                    onItemClickedListener.onItemClicked();
                }
                // The row is redrawn only when the server answers with status "1"; otherwise it
                // keeps showing the old status, which the order object holds again.
                if (model != null && model.getStatus().equalsIgnoreCase("1")) {
                    if (holder != null)
                        setStatus(orders,holder);

                }
            }

            @Override
            public void onFailure(Call<UpdateReservationModel> call, Throwable t) {
                // A network or parsing failure also restores the saved code; the row was never
                // redrawn with the new status, so it already matches the restored order.
                progressDialog.dismiss();
                orders.setStatus(statusBeforeUpdate);
                Log.v("Avery", t.getLocalizedMessage());
                Toast.makeText(context, "Something wents wrong.", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Writes an order summary PDF named after the order ID into an Order folder on external
     * storage and then posts the status update. The finally block closes the document and posts
     * the status whether or not writing succeeded, so a storage or PDF error is only logged.
     */
    public void createandDisplayPdf(Orders orders, ViewHolder holder, String value, String reason, int position) {

        Document doc = new Document();
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Order";

            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();

            // An existing file of that name is deleted first so the new document starts from an
            // empty file.
            File file = new File(dir, orders.getID() + ".pdf");
            if (file.exists()) {
                file.delete();
                file = new File(dir, orders.getID() + ".pdf");
            }
            FileOutputStream fOut = new FileOutputStream(file);


            PdfWriter.getInstance(doc, fOut);

            //open the document
            doc.open();

            Header header = new Header("Order Confirmed", "");
            doc.add(header);
            // Name, email and total, each on its own line, with a blank line before the table.
            String phrase = "Name : " + orders.getName() + "\n" + "Email : " + orders.getEmail() + "\n"
                    + "Total Amount : " + orders.getTotalAmount() + "\n" + "\n";
            Font paraFont = new Font(Font.FontFamily.COURIER);
            Paragraph paragraph = new Paragraph(phrase);
            paragraph.setAlignment(Paragraph.ALIGN_CENTER);
            paragraph.setFont(paraFont);
            paragraph.getFont().setSize(16);


            // Relative column widths 1.5 : 2 : 5, so the last column gets 5 of 8.5 parts, about
            // 59% of the table, which itself spans 90% of the page width.
            PdfPTable table = new PdfPTable(new float[]{1.5f, 2, 5});
            Font boldFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD, BaseColor.BLACK);
            table.setWidthPercentage(90f);
            table.setPaddingTop(10f);

            insertCell(table, "Name", Element.ALIGN_CENTER, 1, boldFont);
            insertCell(table, "Quantity", Element.ALIGN_CENTER, 1, boldFont);
            insertCell(table, "Total", Element.ALIGN_CENTER, 1, boldFont);
            // Marks the first row as the header, which iText repeats at the top of every page the
            // table runs onto.
            table.setHeaderRows(1);

            // One row per ordered item, giving name, quantity and price in the same bold font as
            // the header row.
            for (int i = 0; i < orders.getOrder_list().size(); i++) {
                OrderList order_list = orders.getOrder_list().get(i);

                insertCell(table, order_list.getOrder_name(), Element.ALIGN_CENTER, 1, boldFont);
                insertCell(table, order_list.getQuantity(), Element.ALIGN_CENTER, 1, boldFont);
                insertCell(table, order_list.getPrice(), Element.ALIGN_CENTER, 1, boldFont);
            }

            // The paragraph is built before the table but added here, so it still appears above
            // the table.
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
     * Every caller in this class passes colspan 1, so each cell fills one column and a row
     * completes after three cells.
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
     * Same layout rules as the text version, for a cell that holds an image instead of a phrase.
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
     * Asks for a cancellation reason in a dialog that back press and outside taps cannot close.
     * Submit starts disabled and greyed, and the text watcher enables it once the box has text.
     * Submitting posts the cancel label with the typed reason; the dialog's own Cancel button
     * closes it and leaves the order unchanged.
     */
    private void callNextAlertDialog(Orders orders, ViewHolder holder, int position) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, R.style.AppTheme1);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cancel_dialog, null);
        mBuilder.setView(view);
        mBuilder.setCancelable(false);
        final AlertDialog dialog = mBuilder.create();
        final EditText edt = view.findViewById(R.id.txtCancelbox);

        final Button btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setEnabled(false);
        btnSubmit.setTextColor(context.getResources().getColor(R.color.black_overlay));
        Button btnCancel = view.findViewById(R.id.btnCancel);
        edt.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                enableSubmitIfReady(edt, btnSubmit);
            }

        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like enableSubmitIfReady, this counts characters only, so a reason made of
                // spaces is accepted.
                if (!TextUtils.isEmpty(edt.getText())) {
                    updateOrderStatus(orders, holder, context.getString(R.string.status_cancel), edt.getText().toString()
                            , position);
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
     * Enables and colours Submit from the text length alone: one character, even a space, is
     * enough.
     */
    private void enableSubmitIfReady(EditText edt, Button btnSubmit) {

        boolean isReady = edt.getText().toString().length() > 0;
        btnSubmit.setEnabled(isReady);
        if (isReady)
            btnSubmit.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        else
            btnSubmit.setTextColor(context.getResources().getColor(R.color.black_overlay));
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding only has to set values
     * and listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView paymentStatus;
        private TextView order_id;
        private TextView date;
        private TextView status;
        private LinearLayout mainLayout;
        private TextView txnDate;
        ImageView forward;
        LinearLayout statusLayout;
        ImageView pdfLink;
        ImageView printLink;
        private LinearLayout driver_layout_assigned;
        private Button btnAssignTask;
        private TextView txtDriverName, txtDriverStatus;
        private LinearLayout layout_date;
        private TextView order_type;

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
     * Each call returns a new Filter. The query is matched against allOrders, never against the
     * previous result, so widening a search brings rows back.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on the filter's own thread, so the result goes only into FilterResults;
                // publishResults hands it to the list on the main thread.
                List<Orders> results;
                if (charString.isEmpty()) {

                    results = allOrders;
                } else {

                    ArrayList<Orders> filteredList = new ArrayList<>();

                    for (Orders order : allOrders) {

                        // Case-insensitive substring match on name, phone or email; the query ann
                        // matches a name of Joanna. String.valueOf turns a null field into the
                        // text null instead of throwing.
                        if (String.valueOf(order.getName()).toLowerCase().contains(charString.toLowerCase())
                                || String.valueOf(order.getPhone()).toLowerCase().contains(charString.toLowerCase())
                                || String.valueOf(order.getEmail()).toLowerCase().contains(charString.toLowerCase())) {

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
                // Swapping the list and notifying the whole data set redraws every row; an empty
                // query puts back the very allOrders list.
                mFilteredList = (List<Orders>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
