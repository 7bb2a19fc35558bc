/*
 * Binds the server list to rows: a click reports the row's current adapter position, setPing
 * refreshes one row after a measurement, and updateUI redraws all rows.
 */
package com.dorsavan.bravevpn.Helper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsavan.bravevpn.Model.Server;
import com.dorsavan.bravevpn.R;

import java.util.ArrayList;

/** Rows of flag, "name #id" and ping (blank until measured, -1 when unreachable). */
public class LocationRecyclerAdapter extends RecyclerView.Adapter<LocationRecyclerAdapter.ViewHolder> {
    public interface OnItemListener {
        void OnItemClick(int position);
    }

    /**
     * Public and not copied, so outside changes show only after updateUI or setPing notifies.
     */
    public ArrayList<Server> servers;
    private final OnItemListener listener;

    public LocationRecyclerAdapter(ArrayList<Server> servers, OnItemListener listener) {
        this.servers = servers;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Server server = servers.get(position);
        View row = holder.itemView;
        ((ImageView) row.findViewById(R.id.imgFlag)).setImageResource(server.getFlag());
        ((TextView) row.findViewById(R.id.txtCountry)).setText(server.getHostname() + " #" + server.getId());
        ((TextView) row.findViewById(R.id.txtPing)).setText(server.getPing() == 0 ? "" : (long) server.getPing() + " ms");
        // The position is read at click time, not bind time, so it stays right after rows move; it
        // can be NO_POSITION, -1, while a layout is pending.
        row.setOnClickListener(v -> listener.OnItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }

    public void setPing(Server server) {
        // Found by indexOf, so the same server object must be in servers; the row is then rebound
        // through onBindViewHolder.
        notifyItemChanged(servers.indexOf(server));
    }

    public void updateUI() {
        // Rebinds every row, as needed after the list's contents change.
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
