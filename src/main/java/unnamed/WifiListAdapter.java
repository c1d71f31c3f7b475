/*
 * Shows WiFi networks in a RecyclerView, one row per WifiInfo with its SSID and a checkbox.
 * onCreateViewHolder inflates wifi_list_item and ViewHolder looks up the two child views once.
 * onBindViewHolder fills them from the list and the selected set, then attaches a click handler
 * that forwards to whatever listener setOnItemClickListener last stored. The handler reads the
 * listener field when the click happens, so the listener may be set or replaced after rows are
 * bound.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valnedor.notification.R;
import com.valnedor.notification.bean.WifiInfo;

import java.util.List;
import java.util.Set;

/**
 * Lists WiFi networks with a check mark for each SSID in selectedSsids. The set is the caller's
 * own, so toggling it there and redrawing a row shows the new state.
 */
public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.ViewHolder> {
    private final static String TAG = "WifiListAdapter";
    private final Activity activity;
    private final List<WifiInfo> wifis;
    /**
     * Only read here, never written: a checkbox reflects membership as of the row's last bind.
     */
    private final Set<String> selectedSsids;
    private AdapterView.OnItemClickListener onItemClickListener;

    public WifiListAdapter(Activity activity, List<WifiInfo> wifis, Set<String> selectedSsids) {
        this.activity = activity;
        this.wifis = wifis;
        this.selectedSsids = selectedSsids;
    }

    /**
     * The listener gets no AdapterView (null), the row view, the position and the position as id.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params while leaving attachment to RecyclerView.
        View view = LayoutInflater.from(activity).inflate(R.layout.wifi_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WifiInfo wifi = wifis.get(position);
        holder.ssid.setText(wifi.ssid);
        // The check state is recomputed on every bind because recycled holders keep the previous
        // row's state, so a reused row would otherwise show a stale mark.
        holder.checked.setChecked(selectedSsids.contains(wifi.ssid));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured from bind, because
                // inserts or removals can shift it. NO_POSITION, for example while the holder is
                // being removed, drops the click.
                int clicked = holder.getBindingAdapterPosition();
                if (onItemClickListener != null && clicked != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(null, v, clicked, clicked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the caller's list directly, so list changes appear only after the
        // adapter is notified.
        return wifis.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView ssid;
        CheckBox checked;

        /**
         * Looking the views up once per holder keeps each bind from searching the view tree.
         */
        ViewHolder(View itemView) {
            super(itemView);
            ssid = itemView.findViewById(R.id.wifi_item_ssid);
            checked = itemView.findViewById(R.id.wifi_item_checked);
        }
    }
}
