/*
 * Dialog that lists the music found on the device, reports a single tapped track to the listener
 * and then closes. Construction inflates the layout, hides the multi-select controls (both check
 * boxes, confirm and cancel) and starts loading. A background thread queries local music and posts
 * the result to the main handler, which hides the scan layout, reveals the list and appends the
 * tracks to the musics list that the adapter reads. Until that post runs, the adapter reports zero
 * rows.
 */
package welrerio.telinkmeshlight.UserControl;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.model.PreventConfusionModels.Music;
import welrerio.telinkmeshlight.model.MusicUtils;

public class MusicListDialog2 extends AlertDialog {
    /**
     * Touched only on the main thread: the loader appends to it inside the handler post, and the
     * adapter and the click listener read it there too.
     */
    ArrayList<Music> musics = new ArrayList<>();
    private Context context;

    public interface OnMusicSelectedListener {
        void onMusicSelected(Music music);
    }

    OnMusicSelectedListener listener;

    /**
     * Loading starts here, so the query runs as soon as the dialog is built, before show.
     */
    protected MusicListDialog2(Context context, OnMusicSelectedListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        setupViews(context);
    }

    private void loadMusicList(LinearLayout v, ListView lstView, MusicAdapter adapter) {
        Handler handler = WelrerioLightApplication.getMainHandler();
        // The query runs off the main thread; only its finished result crosses back through the
        // handler.
        new Thread(() -> {
            ArrayList<Music> musicArrayList = MusicUtils.queryLocalMusic(context);
            handler.post(() -> {
                v.setVisibility(View.GONE);
                lstView.setVisibility(View.VISIBLE);
                // Appending and notifying in the same main-thread task keeps getCount and the list
                // contents in step for the ListView.
                musics.addAll(musicArrayList);
                adapter.notifyDataSetChanged();
            });
        }).start();
    }

    private void setupViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_music_list, null);
        this.setView(v);

        ListView lstView = v.findViewById(R.id.dialog_music_list_lstView);
        LinearLayout layoutScan = v.findViewById(R.id.dialog_music_list_layout_scan);
        CheckBox checkBoxAll = v.findViewById(R.id.dialog_music__list_checkBoxAll);
        CheckBox checkBoxReverse = v.findViewById(R.id.dialog_music__list_checkBoxReverse);
        TextView buttonCancel = v.findViewById(R.id.dialog_music_list_Cancel);
        TextView buttonConfirm = v.findViewById(R.id.dialog_music_list_Confirm);
        TextView tvNone = v.findViewById(R.id.empty_view);

        buttonConfirm.setVisibility(View.GONE);
        buttonCancel.setVisibility(View.GONE);
        checkBoxAll.setVisibility(View.GONE);
        checkBoxReverse.setVisibility(View.GONE);

        MusicAdapter musicAdapter = new MusicAdapter();
        lstView.setAdapter(musicAdapter);
        // A tap selects one track at once; the listener runs before dismiss.
        lstView.setOnItemClickListener((parent, view, position, id) -> {
            Music music = musics.get(position);
            listener.onMusicSelected(music);
            dismiss();
        });
        // Shown in place of the list when the adapter reports zero rows, for instance when the
        // query found no music.
        lstView.setEmptyView(tvNone);

        loadMusicList(layoutScan, lstView, musicAdapter);
    }

    private class MusicAdapter extends BaseAdapter {
        /**
         * Converts milliseconds to mm:ss, or h:mm:ss from one hour; h holds minutes and m holds
         * seconds. Minutes wrap at 60 into hours: 3,725,000 ms → 62 min 5 s → "1:02:05".
         */
        public String formatTime(int time) {
            int h = (time / 1000) / 60;
            int m = (time / 1000) % 60;
            int hours = h / 60;
            h = h % 60;
            if (hours > 0) {
                return String.format("%d:%02d:%02d", hours, h, m);
            }
            return String.format("%02d:%02d", h, m);
        }

        @Override
        public int getCount() {
            return musics.size();
        }

        @Override
        public Object getItem(int position) {
            return musics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when the ListView has none to recycle; the bind steps below
            // overwrite every shown field, so recycled rows carry no stale text.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) MusicListDialog2.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_music, null);
            }

            TextView tvName = convertView.findViewById(R.id.uc_music_item_tvMusic_item_name);
            TextView tvSinger = convertView.findViewById(R.id.uc_music_item_tvMmusic_item_singer);
            TextView tvTime = convertView.findViewById(R.id.uc_music_item_tvMusic_item_time);
            CheckBox checkBox = convertView.findViewById(R.id.uc_music_item_checkBox1);

            // The row's check box stays hidden because a tap, not a checked state, selects a track
            // here.
            checkBox.setVisibility(View.GONE);
            Music music = musics.get(position);
            tvName.setText(music.getName());
            tvSinger.setText(music.getSinger());
            tvTime.setText(formatTime((int) music.getTime()));
            return convertView;
        }
    }
}
