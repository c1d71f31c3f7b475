/*
 * Binds a list of UseDoc items to rows of use_doc_item, setting each row's two TextViews from one
 * document's title and content; the ViewHolder looks those views up once per row, so binding only
 * sets text.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valnedor.notification.R;
import com.valnedor.notification.bean.UseDoc;

import java.util.List;

/**
 * Shows each usage document as its title over its content.
 */
public class UseDocAdapter extends RecyclerView.Adapter<UseDocAdapter.ViewHolder> {
    /**
     * Held by reference, not copied; callers that change the list must notify the adapter.
     */
    private final List<UseDoc> docs;

    /**
     * Rows are inflated with the list's own context, which carries the activity theme; the
     * application context given here would not.
     */
    public UseDocAdapter(List<UseDoc> docs, Context context) {
        this.docs = docs;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.use_doc_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UseDoc doc = docs.get(position);
        holder.title.setText(doc.title);
        holder.content.setText(doc.content);
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return docs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView content;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.use_doc_title);
            content = itemView.findViewById(R.id.use_doc_content);
        }
    }
}
