/*
 * Shows orders in a horizontal RecyclerView with one highlighted, selected row, and changes an
 * order's status on the server. Binding the selected row reports its order to the
 * OnItemClickedHorizontalListener, and a tap stores the row's position and redraws every row.
 * getFilter narrows the shown list by name, phone or email while keeping the full source list. A
 * status change goes from updateOrderStatus, which sets the new status locally and shows a
 * progress dialog, to setStatus, which posts it with Retrofit and, on the reply, restores the old
 * status or reports the result. createandDisplayPdf writes an order summary PDF to external
 * storage and then calls setStatus.
 */
package com.valraVan.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.valraVan.interfaces.OnItemClickedHorizontalListener;
import com.valraVan.model.OrderList;
import com.valraVan.model.Orders;
import com.valraVan.model.UpdateReservationModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MainHorizontalAdapter extends RecyclerView.Adapter<MainHorizontalAdapter.ViewHolder> implements Filterable {
    /**
     * Rows being shown, replaced as a whole by publishResults.
     */
    private List<Orders> mFilteredList;
    /**
     * Unfiltered source; every filter pass starts from this list.
     */
    private List<Orders> allOrders = new ArrayList<>();
    /**
     * Labels for the status choice dialog, set by getArrayListValue from the order's status before
     * the dialog is built.
     */
    private String[] values;
    /**
     * Status the order had before updateOrderStatus changed it; the Retrofit callbacks in
     * setStatus put it back when the server refuses the update or the call fails.
     */
    private String statusBeforeUpdate;
    /**
     * Index into mFilteredList of the highlighted row. It starts at 0, so the first row is
     * selected and reported to the listener on its first bind.
     */
    int selectedPosition = 0;
    private Context context;
    Orders ItemGalleryList;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Created anew by each updateOrderStatus call and dismissed in whichever Retrofit callback
     * runs.
     */
    ProgressDialog progressDialog;

    private OnItemClickedHorizontalListener onItemClickedListener;

    /**
     * Neither list is copied; both fields start as orderArray itself. The Bluetooth adapter is
     * only stored here.
     */
    public MainHorizontalAdapter(Context mContext, List<Orders> orderArray, OnItemClickedHorizontalListener onItemClickedListener, BluetoothAdapter mBluetoothAdapter) {
        context = mContext;
        allOrders = orderArray;
        this.onItemClickedListener = onItemClickedListener;
        mFilteredList = orderArray;
        this.mBluetoothAdapter = mBluetoothAdapter;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_item_horizontal, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final Orders orders = mFilteredList.get(position);
        // Locale.ENGLISH keeps the digits in ASCII: ID 42 reads "#42", and an order with 3 lines
        // reads "3 items". The count is list entries, not quantities.
        holder.order_id.setText(String.format(Locale.ENGLISH, "#%d", orders.getID()));
        holder.cust_name.setText(orders.getName());
        holder.lbl_item_count.setText(String.format(Locale.ENGLISH, "%d items", orders.getOrder_list().size()));

        if (orders.getDate_time() != null) {
            // The date text may come with or without seconds. The seconds pattern is tried first;
            // when it gives an empty or null result, the minutes-only pattern is used. So
            // "yyyy-MM-dd HH:mm" text is shown through the second call.
            if (TextUtils.isEmpty(DateTimeUtils.parseDateTime(orders.getDate_time(), "yyyy-MM-dd HH:mm:ss", "MMM dd @hh:mm a")))
                holder.lbl_date.setText(DateTimeUtils.parseDateTime(orders.getDate_time(), "yyyy-MM-dd HH:mm", "MMM dd @hh:mm a"));
            else {
                holder.lbl_date.setText(DateTimeUtils.parseDateTime(orders.getDate_time(), "yyyy-MM-dd HH:mm:ss", "MMM dd @hh:mm a"));
            }
        }
        // The selected row reports its order on every bind, not only on a tap, so any redraw after
        // a tap or filter sends the order at selectedPosition to the listener again.
        if (position == selectedPosition) {
            holder.img_selected.setVisibility(View.VISIBLE);
            onItemClickedListener.onItemClicked(orders);
            holder.bacground.setBackgroundColor(context.getResources().getColor(R.color.item_backgorund_selected));
        } else {
            holder.img_selected.setVisibility(View.GONE);
            holder.bacground.setBackgroundColor(context.getResources().getColor(R.color.item_backgorund));
        }
        // The tap stores the position this bind received and redraws all rows. That redraw rebinds
        // the tapped row, and the branch above then calls onItemClicked with its order.
        holder.main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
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
                String charString = charSequence.toString();
                // Case-insensitive substring match on name, phone or email. selectedPosition is
                // not reset, so after filtering it indexes the new list. This runs on the filter's
                // own thread, so the result goes only into FilterResults.
                List<Orders> results;
                if (charString.isEmpty()) {
                    results = allOrders;
                } else {
                    ArrayList<Orders> filteredList = new ArrayList<>();
                    for (Orders order : allOrders) {
                        // String.valueOf makes a null name, phone or email compare as the text
                        // "null". Example: query "555" keeps an order whose phone contains 555
                        // even when its name does not match.
                        if (String.valueOf(order.getName()).toLowerCase().contains(charString.toLowerCase()) || String.valueOf(order.getPhone()).toLowerCase().contains(charString.toLowerCase()) || String.valueOf(order.getEmail()).toLowerCase().contains(charString.toLowerCase()))
                            filteredList.add(order);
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
                // List<Orders>.
                mFilteredList = (List<Orders>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * getArrayListValue must run first because the builder reads values immediately. Item numbers
     * are positions in values, not status codes. For status "1", values is {" Completed "}, so
     * item 0 sends Completed. For status "0", item 1 opens the cancel-reason dialog instead of
     * updating at once.
     */
    private void CreateAlertDialogWithRadioButtonGroup(final ViewHolder holder, final Orders orders) {
        getArrayListValue(orders.getStatus());
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme1);
        builder.setTitle("Select Your Choice");
        builder.setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        updateOrderStatus(orders, holder, values[item], "");

                        break;
                    case 1:
                        callNextAlertDialog(orders, holder);

                        break;
                    case 2:
                        updateOrderStatus(orders, holder, values[item], "");
                        break;
                    default:
                        break;

                }
                // choiceDialog is assigned after the builder is set up, but before any click can
                // arrive.
                choiceDialog.dismiss();
            }
        });
        choiceDialog = builder.create();
        choiceDialog.show();
    }

    /**
     * Status "0" offers three choices and "1" offers only Completed. Any other status leaves
     * values as the previous call set it. The spaces around each label are dropped by trim before
     * updateOrderStatus and setStatus compare labels.
     */
    private void getArrayListValue(String value) {
        switch (value) {
            case "0":
                values = new String[]{" Confirm ", " Cancel ", " Completed "};
                break;
            case "1":
                values = new String[]{" Completed "};
                break;
            default:
                Log.v("Default reached", "In Get Array Value for alert dialog");
                break;
        }
    }

    /**
     * Kept in a field so the item click listener can dismiss the dialog it belongs to.
     */
    private AlertDialog choiceDialog;

    /**
     * Finds the row's views once. main_layout takes taps, and bacground gets the selected or plain
     * colour.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView cust_name;
        private TextView order_id;
        private TextView lbl_item_count;
        private TextView lbl_date;
        private RelativeLayout main_layout,bacground;
        private ImageView img_selected;


        ViewHolder(@NonNull View itemView) {
            super(itemView);
            cust_name = itemView.findViewById(R.id.cust_name);
            order_id = itemView.findViewById(R.id.order_id);
            lbl_item_count = itemView.findViewById(R.id.lbl_item_count);
            lbl_date = itemView.findViewById(R.id.lbl_date);
            main_layout = itemView.findViewById(R.id.main_layout);
            img_selected = itemView.findViewById(R.id.img_selected);
            bacground = itemView.findViewById(R.id.bacground);
        }
    }

    /**
     * note is the cancel reason from callNextAlertDialog, or empty for the other choices. The
     * chosen label is first shown as a toast.
     */
    private void updateOrderStatus(final Orders orders, final ViewHolder holder, String value, String note) {
        Toast.makeText(context, value, Toast.LENGTH_SHORT).show();
        Log.w("Mira", "status====" + value);

        // Maps the label to a status code: Confirm "1", Cancel "2", Completed "3". Any other label
        // leaves the status as it was. The order object changes before the request is sent;
        // statusBeforeUpdate keeps the old status for setStatus to put back if it fails.
        statusBeforeUpdate = orders.getStatus();
        if (value.trim().equalsIgnoreCase("Confirm")) {
            orders.setStatus("1");
        } else if (value.trim().equalsIgnoreCase("Cancel")) {
            orders.setStatus("2");
        } else if (value.trim().equalsIgnoreCase("Completed")) {
            orders.setStatus("3");
        }
        // Not cancelable, so the user waits until a callback in setStatus dismisses it.
        progressDialog = new ProgressDialog(context, R.style.AppTheme1);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        setStatus(orders, holder, value, note);
    }

    /**
     * Sends the session's mobile number, the order's current status code, its id and the note to
     * update_reservation_status. The status sent is the one already set on the order, so
     * updateOrderStatus must change it before this call.
     */
    public void setStatus(final Orders orders, final ViewHolder holder, final String value, String note) {
        SessionManager sessionManager = new SessionManager(context);
        String username = sessionManager.getUserMobileNumber();
        RequestBody phoneNumber = RequestBody.create(MediaType.parse("text/plain"), username);
        RequestBody status = RequestBody.create(MediaType.parse("text/plain"), orders.getStatus());
        RequestBody order_id = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(orders.getID()));
        RequestBody note_order = RequestBody.create(MediaType.parse("text/plain"), note);


        Retrofit retrofitClient = RetrofitClient.getClient(Constants.BASE_URL);
        RetrofitInterfaces webServices = retrofitClient.create(RetrofitInterfaces.class);
        Call<UpdateReservationModel> call = webServices.update_reservation_status(username, orders.getStatus(), String.valueOf(orders.getID()), note);

        call.enqueue(new Callback<UpdateReservationModel>() {
            @Override
            public void onResponse(Call<UpdateReservationModel> call, Response<UpdateReservationModel> response) {
                UpdateReservationModel resp = response.body();

                // Dismissed before the body is checked, so the dialog closes on every reply,
                // successful or not.
                progressDialog.dismiss();
                Log.w("Mira", "response==message==" + response.message());
                Log.w("Mira", "response =====" + (resp != null ? resp.getMsg() : null));

                // Retrofit gives a null body for non-2xx replies. A refusal or an error puts the
                // old status back. Cancel tells the listener to drop the order. Completed
                // re-reports the updated order.
                if (resp == null || !resp.getStatus().equalsIgnoreCase("1")) {
                    orders.setStatus(statusBeforeUpdate);
                    Toast.makeText(context, resp == null ? response.message() : resp.getMsg(), Toast.LENGTH_SHORT).show();
                } else if (value.trim().equalsIgnoreCase("Confirm")) {
                    Toast.makeText(context, "Order Confirmed", Toast.LENGTH_LONG).show();
                } else if (value.trim().equalsIgnoreCase("Cancel")) {
                    Toast.makeText(context, "Order Cancelled", Toast.LENGTH_LONG).show();
                    onItemClickedListener.onItemCancelledClicked();
                } else if (value.trim().equalsIgnoreCase("Completed")) {
                    Toast.makeText(context, "Order Completed", Toast.LENGTH_LONG).show();
                    onItemClickedListener.onItemClicked(orders);
                }
                // Only a status of "1" with the message "Success!" in any case reaches the holder
                // step. A status "1" with any other message still shows the toasts above but skips
                // it, and a null holder skips it too.
                if (resp != null && resp.getStatus().equalsIgnoreCase("1") && resp.getMsg().equalsIgnoreCase("Success!")) {
                    if (holder != null)
                        setStatus(orders.getStatus(), holder);
                }
            }

            @Override
            public void onFailure(Call<UpdateReservationModel> call, Throwable t) {
                // Closes the progress dialog, puts the old status back and shows the error text.
                progressDialog.dismiss();
                orders.setStatus(statusBeforeUpdate);
                Log.v("Mira", t.getLocalizedMessage());
                Toast.makeText(context, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });


    }

    private void setStatus(String status, ViewHolder holder) {
    }

    /**
     * Writes <external storage>/Order/<id>.pdf with the customer's name, email and total above a
     * three-column table of the order lines. setStatus sits in the finally block, so the status is
     * sent whether or not the PDF was written.
     */
    public void createandDisplayPdf(Orders order_data, ViewHolder holder, String status, String note) {

        Document doc = new Document();

        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Order";

            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();

            // An existing file for the same id is deleted first, so the PDF is written fresh each
            // time.
            File file = new File(dir, order_data.getID() + ".pdf");
            if (file.exists()){

                file.delete();
                file = new File(dir, order_data.getID() + ".pdf");
            }
            FileOutputStream fOut = new FileOutputStream(file);

            PdfWriter.getInstance(doc, fOut);

            //open the document
            doc.open();

            Header my_Header = new Header("Order Confirmed", "");
            doc.add(my_Header);

            Paragraph paragraph = new Paragraph("Name : " + order_data.getName() + "\n" + "Email : " + order_data.getEmail() + "\n" + "Total Amount : " + order_data.getTotalAmount() + "\n\n");
            Font paraFont = new Font(Font.FontFamily.COURIER);
            paragraph.setAlignment(Paragraph.ALIGN_CENTER);
            paragraph.setFont(paraFont);
            paragraph.getFont().setSize(16.0f);

            // Relative widths 1.5 : 2 : 5 out of 8.5 give Name, Quantity and Total about 18%, 24%
            // and 59% of a table that spans 90% of the page width.
            float[] columnWidths = {1.5f, 2f, 5f};
            PdfPTable table = new PdfPTable(columnWidths);

            Font boldTableFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD, BaseColor.BLACK);

            table.setWidthPercentage(90);
            table.setPaddingTop(10);
            insertCell(table, "Name", Element.ALIGN_CENTER, 1, boldTableFont);
            insertCell(table, "Quantity", Element.ALIGN_CENTER, 1, boldTableFont);
            insertCell(table, "Total", Element.ALIGN_CENTER, 1, boldTableFont);

            // Marks the first row as the header row, so iText repeats it when the table runs onto
            // another page.
            table.setHeaderRows(1);

            for (int i = 0; i < order_data.getOrder_list().size(); i++) {
                OrderList order_list = order_data.getOrder_list().get(i);

                // Each order line fills one table row with name, quantity and price, in the same
                // order as the three headers.
                insertCell(table, order_list.getOrder_name(), Element.ALIGN_CENTER, 1, boldTableFont);
                insertCell(table, order_list.getQuantity(), Element.ALIGN_CENTER, 1, boldTableFont);
                insertCell(table, order_list.getPrice(), Element.ALIGN_CENTER, 1, boldTableFont);

            }

            // Page order follows the order of the add calls, so the summary paragraph appears
            // above the table.
            doc.add(paragraph);
            doc.add(table);

        } catch (DocumentException de) {
            Log.e("PDFCreator", "DocumentException:" + de);
        } catch (IOException e) {
            Log.e("PDFCreator", "ioException:" + e);
        } finally {
            doc.close();
            setStatus(order_data, holder, status, note);
        }

    }

    /**
     * The text is trimmed before it goes into the cell. A blank text still gets a 10pt minimum
     * height, so an empty row does not collapse.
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

    private void insertCell(PdfPTable table, Image image, int align, int colspan, Font font) {

        //create a new cell with the specified image
        PdfPCell cell = new PdfPCell(image);
        //set the cell alignment
        cell.setHorizontalAlignment(align);
        //set the cell column span in case you want to merge two or more cells
        cell.setColspan(colspan);
        //in case there is no image and you want to create an empty row
        if (image == null) {
            cell.setMinimumHeight(10f);
        }
        //add the cell to the table
        table.addCell(cell);

    }

    /**
     * Asks for a cancel reason in a dialog that cannot be dismissed by tapping outside it. Submit
     * starts disabled and greyed, and the text watcher enables it once the box has at least one
     * character. Submit sends a Cancel update with the typed reason as the note.
     */
    private void callNextAlertDialog(final Orders orders, final ViewHolder holder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme1);
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = factory.inflate(R.layout.cancel_dialog, null);
        builder.setView(view);
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        final EditText edt = view.findViewById(R.id.txtCancelbox);
        final Button btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setEnabled(false);
        btnSubmit.setTextColor(context.getResources().getColor(R.color.black_overlay));
        Button btnCancel = view.findViewById(R.id.btnCancel);
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                enableSubmitIfReady(edt, btnSubmit);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again on click, so an empty box shows "Required" and keeps focus instead
                // of sending.
                if (!TextUtils.isEmpty(edt.getText())) {
                    updateOrderStatus(orders, holder, "Cancel", edt.getText().toString());
                    // The reason dialog closes right after the request starts. The progress dialog
                    // from updateOrderStatus stays open until the reply.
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
     * Only the length is checked, not trimmed text, so a single space counts as ready. The button
     * colour follows the enabled state.
     */
    private void enableSubmitIfReady(EditText edt, Button btnSubmit) {
        boolean isReady = edt.getText().toString().length() > 0;
        btnSubmit.setEnabled(isReady);
        if (isReady)
            btnSubmit.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        else {
            btnSubmit.setTextColor(context.getResources().getColor(R.color.black_overlay));
        }
    }
}
