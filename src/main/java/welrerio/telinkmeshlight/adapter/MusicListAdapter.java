/*
 * Lists Music tracks, each row showing a name, a formatted duration and a two-digit index, with
 * the checked track highlighted. submitList copies the given tracks into the internal list.
 * selectMusic moves the check mark from the current track to the chosen one and redraws every row.
 * Row taps and delete-icon taps are only reported to the optional MusicItemListener; the adapter
 * never changes its list in response to them.
 */
package welrerio.telinkmeshlight.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.welrerio.telinkmeshlight.R;

import color.TimeFormatUtil;

import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.model.PreventConfusionModels.Music;

public class MusicListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public interface MusicItemListener {
        void onMusicPlay(Music music);

        void onMusicDelete(Music music);
    }

    private MusicItemListener listener;

    public void setListener(MusicItemListener listener) {
        this.listener = listener;
    }


    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_dialog_item_music, parent, false);
        return new BaseViewHolder(view);
    }

    /**
     * Acts only if the track is in the list, as judged by contains and equals. It clears the first
     * checked track, then sets check to 1 on the given one. The list is redrawn in full even when
     * the track was not found.
     */
    public void selectMusic(Music music){
        if (musics.contains(music)){
            Music m = getCheckedMusic();
            if (m != null){
                m.setCheck(0);
            }
            music.setCheck(1);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first track with a positive check value, or null when none is checked.
     */
    private Music getCheckedMusic(){
        for (Music m : musics){
            if (m.getCheck() > 0){
                return m;
            }
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        final Music music = musics.get(position);
        TextView tvName = (TextView) holder.getView(R.id.tv_music_name);
        TextView tvTime = (TextView) holder.getView(R.id.tv_music_time);
        tvName.setText(music.getName());
        tvTime.setText(TimeFormatUtil.formatTime(music.getTime()));
        // The selected state lets the layout's selectors style the checked row differently.
        tvName.setSelected(music.getCheck() != 0);
        tvTime.setSelected(music.getCheck() != 0);

        // Pads one-digit numbers with a leading zero: position 0 shows "01", position 8 shows "09"
        // and position 9 shows "10".
        holder.setText(R.id.tv_musci_index, (position + 1 >= 10) ? (position + 1 + "") : ("0" + (position + 1)));
        // The index and the play mark swap places, so the checked row shows the mark instead of
        // its number.
        holder.setVisible(R.id.tv_musci_index, music.getCheck() == 0);
        holder.setVisible(R.id.mark_play, music.getCheck() != 0);

        holder.getView(R.id.iv_music_delect).setOnClickListener(v -> {
            if (listener != null){
                listener.onMusicDelete(music);
            }
        });

        holder.itemView.setOnClickListener(v -> {
            if (listener != null){
                listener.onMusicPlay(music);
            }
        });
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }


    /**
     * Starts empty and is only refilled through submitList.
     */
    private List<Music> musics = new ArrayList<>();

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Copies the contents, so later changes to the caller's list do not show until submitList is
     * called again.
     */
    public void submitList(List<Music> musicList){
        musics.clear();
        musics.addAll(musicList);
        notifyDataSetChanged();
    }
}
