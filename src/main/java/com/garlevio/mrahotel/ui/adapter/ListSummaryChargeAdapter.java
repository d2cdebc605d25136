package com.garlevio.mrahotel.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevio.mrahotel.R;
import com.garlevio.mrahotel.model.room.SummaryOfChargesResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * One row per charge of a stay: its description and amount, shown as "Rp. 150,000.-". Written in
 * Java so that its callback can be implemented with a nullable or a non-null item, with or without
 * the row's view: Kotlin sees the Java parameter as a platform type.
 */
public class ListSummaryChargeAdapter extends RecyclerView.Adapter<ListSummaryChargeAdapter.ListViewHolder> {
    private final ArrayList<SummaryOfChargesResponse> listSummary;
    private OnItemClickCallback onItemClickCallback;

    public ListSummaryChargeAdapter(ArrayList<SummaryOfChargesResponse> listSummary) {
        this.listSummary = listSummary;
    }

    public void setOnItemClickCallback(OnItemClickCallback onItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback;
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_summary_charge, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return listSummary.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
        SummaryOfChargesResponse resp = listSummary.get(position);
        holder.txtChargeName.setText(resp.getDescription());
        // Two decimals are always formatted; the last two digits are cut, keeping the separator.
        String amount = new DecimalFormat("###,###,##0.00").format(resp.getAmount() == null ? 0.0 : resp.getAmount());
        holder.txtChargeAmount.setText("Rp. " + amount.substring(0, amount.length() - 2) + "-");
        holder.itemView.setOnClickListener(v ->
                onItemClickCallback.onItemClicked(listSummary.get(holder.getAdapterPosition()), v));
    }

    /**
     * The adapter calls the two-argument form; by default it hands the item on to the one-argument
     * form, so an implementation overrides whichever it needs.
     */
    public interface OnItemClickCallback {
        default void onItemClicked(SummaryOfChargesResponse data) {
        }

        default void onItemClicked(SummaryOfChargesResponse data, View view) {
            onItemClicked(data);
        }
    }

    public static class ListViewHolder extends RecyclerView.ViewHolder {
        final TextView txtChargeName;
        final TextView txtChargeAmount;

        ListViewHolder(View itemView) {
            super(itemView);
            txtChargeName = itemView.findViewById(R.id.txtChargeName);
            txtChargeAmount = itemView.findViewById(R.id.txtChargeAmount);
        }
    }
}
