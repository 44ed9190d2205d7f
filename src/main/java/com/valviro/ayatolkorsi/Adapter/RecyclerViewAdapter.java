/*
 * Shows each verse's text as one row, paints the row whose position equals the static selection in
 * the selected colour, and turns taps and next/previous steps into calls on the onItemSelected
 * listener. The field is static, so every adapter instance and any caller of the static accessors
 * share one selection. Every change goes through select(), which rebinds all rows so the highlight
 * follows. A tap on a new row calls the listener in a fixed order: getPos, goToPosition, then
 * playAudio with the same position.
 */
package com.valviro.ayatolkorsi.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valviro.ayatolkorsi.Entity.Aye;
import com.valviro.ayatolkorsi.R;
import com.valviro.ayatolkorsi.Util.Utils;

import java.util.List;

/**
 * The verse rows. The selection is held at class level, -1 for none, and its row is highlighted.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
    /**
     * Being static, the value outlives the adapter and the screen that made it, so a new adapter
     * sees whatever the last one left unless setSelectedItem resets it.
     */
    private static int selectedItem = -1;
    private Context context;
    private List<Aye> list;
    private onItemSelected listener;

    /**
     * A tap on the selected row calls only pauseAudio. A tap elsewhere and the two step methods
     * call playAudio after selectedItem has already changed.
     */
    public interface onItemSelected {
        void goToPosition();

        void playAudio(int selectedItem);

        void pauseAudio();

        void getPos(int position);
    }

    public RecyclerViewAdapter(Context context, List<Aye> list, onItemSelected listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    /**
     * Readable without an adapter instance; the tests read the selection this way.
     */
    public static int getSelectedItem() {
        return selectedItem;
    }

    /**
     * Sets the value without calling notifyDataSetChanged, so rows bound earlier keep their old
     * highlight until they are rebound.
     */
    public static void setSelectedItem(int item) {
        selectedItem = item;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // list is indexed by adapter position, so it must still hold getItemCount() entries when
        // rows are bound.
        holder.text.setText(list.get(position).getText());
        // The colour is set both ways because a recycled row may still carry the highlight from
        // its earlier position.
        holder.itemView.setBackgroundResource(position == selectedItem ? R.color.selected : R.color.item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than from the bind-time position, because the holder
                // may have been rebound to another row since the listener was set.
                int position = holder.getAdapterPosition();
                // A tap on the selected row pauses; any other row is selected and played.
                if (position == selectedItem) {
                    listener.pauseAudio();
                } else {
                    // Selecting first means the highlight and getSelectedItem() already show the
                    // new row when the listener callbacks run.
                    select(position);
                    listener.getPos(position);
                    listener.goToPosition();
                    listener.playAudio(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * With 4 rows, a selection of -1 moves to 0, 2 moves to 3, and 3 fails the check (3 < 3), so
     * the last row is never passed.
     */
    public void playNext() {
        if (selectedItem < list.size() - 1) {
            select(selectedItem + 1);
            listener.playAudio(selectedItem);
        }
    }

    public void playPrevious() {
        // A selection of 0 or -1 fails the check, so stepping back from the first row or from no
        // selection does nothing.
        if (selectedItem > 0) {
            select(selectedItem - 1);
            listener.playAudio(selectedItem);
        }
    }

    private void select(int position) {
        selectedItem = position;
        // Rebinds every row so that both the old and the new row get their background colour
        // again.
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            // The cast requires the root of recycler_item to be a TextView.
            text = (TextView) itemView;
            // Each new holder calls this, so the font is read from assets only on the first call.
            Utils.setFont(itemView.getContext(), text);
        }
    }
}
