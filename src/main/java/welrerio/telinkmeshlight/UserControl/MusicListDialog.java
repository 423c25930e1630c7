/*
 * Lets the user pick songs from the device's local music, pre-checking those saved for the current
 * mesh owner, and hands the checked ones to a listener on confirm. A background task builds the
 * song list and marks the saved entries. On the UI thread that list is appended to musicList,
 * which the adapter shares by reference, so one notifyDataSetChanged redraws the rows. Selection
 * lives on each Music object: the row checkboxes, select-all and invert all write setSelected, and
 * getSelectedMusic reads it back at confirm time.
 */
package welrerio.telinkmeshlight.UserControl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.model.MusicUtils;
import welrerio.telinkmeshlight.model.PreventConfusionModels.Music;
import welrerio.telinkmeshlight.net.util.GsonHelper;

public class MusicListDialog extends AlertDialog implements DialogInterface.OnClickListener {

    ListView listView;
    OnMusicSelectedListener listener;
    MusicAdapter adapter;
    /**
     * This is the same list instance the adapter reads; it stays empty until loadMusic's result is
     * added.
     */
    ArrayList<Music> musicList = new ArrayList<Music>();
    private LinearLayout scanLayout;
    private CheckBox checkBoxAll, checkBoxReverse;

    /**
     * Views and the adapter are wired before loadMusic starts, because the task's result touches
     * scanLayout, listView and adapter.
     */
    public MusicListDialog(Context context, OnMusicSelectedListener listener) {
        super(context);
        this.listener = listener;
        initViews(context);
        loadMusic();
    }

    private void loadMusic() {
        new AsyncTask<Context, Void, ArrayList<Music>>() {
            @Override
            protected ArrayList<Music> doInBackground(Context... params) {
                // Runs off the UI thread; the context passed to execute arrives as params[0].
                ArrayList<Music> musics = MusicUtils.queryLocalMusic(params[0]);
                // Saved picks are keyed per mesh owner as "MusicUser=" plus the owner's id; the
                // empty default means nothing was saved, and the matching below is then skipped.
                String userMusicStr = PrefsManager.getInstance().getString("MusicUser=" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), "");
                if (!TextUtils.isEmpty(userMusicStr)) {
                    List<Music> userMusic = GsonHelper.getInstance().parseList(userMusicStr, Music.class);
                    // A song is marked when any saved entry has the same URL. With n local songs
                    // and m saved ones this compares n times m pairs, and saved entries not found
                    // locally are ignored.
                    for (Music music : musics) {
                        for (Music userM : userMusic) {
                            if (userM.getUrl().equals(music.getUrl())) {
                                music.setSelected(true);
                            }
                        }
                    }
                }
                return musics;
            }

            @Override
            protected void onPostExecute(ArrayList<Music> musics) {
                // On the UI thread: swap the scan indicator for the list, then append the songs
                // and refresh.
                scanLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                musicList.addAll(musics);
                adapter.notifyDataSetChanged();
            }
        }.execute(getContext());
    }

    // state: 0 inverts the selection, 1 selects all, 2 clears all
    private void applySelection(final int state) {
        new AsyncTask<Integer, Void, ArrayList<Music>>() {
            @Override
            protected ArrayList<Music> doInBackground(Integer... params) {
                // The list is handed on unchanged; all edits happen in onPostExecute on the UI
                // thread, where the adapter also reads it.
                return MusicListDialog.this.musicList;
            }

            @Override
            protected void onPostExecute(ArrayList<Music> musics) {
                ArrayList<Music> musicList = MusicListDialog.this.musicList;
                for (int i = 0; i < musicList.size(); i++) {
                    Music music = musicList.get(i);
                    if (state == 0) {
                        if (music.isSelected()) {
                            music.setSelected(false);
                        } else {
                            music.setSelected(true);
                        }
                    } else if (state == 1) {
                        music.setSelected(true);
                    } else if (state == 2) {
                        music.setSelected(false);
                    }
                    musicList.set(i, music);
                }
                // One refresh after the loop redraws every row's checkbox from the new flags.
                adapter.notifyDataSetChanged();
            }
        }.execute(state);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contents = inflater.inflate(R.layout.dialog_music_list, null);
        setView(contents);

        listView = (ListView) contents.findViewById(R.id.dialog_music_list_lstView);
        scanLayout = (LinearLayout) contents.findViewById(R.id.dialog_music_list_layout_scan);
        checkBoxAll = (CheckBox) contents.findViewById(R.id.dialog_music__list_checkBoxAll);
        checkBoxReverse = (CheckBox) contents.findViewById(R.id.dialog_music__list_checkBoxReverse);


        adapter = new MusicAdapter(getContext(), musicList);
        listView.setAdapter(adapter);

        checkBoxReverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invert keeps its box checked on every tap and unchecks select-all, then flips
                // each song's flag.
                checkBoxReverse.setChecked(true);
                if (musicList != null) {
                    checkBoxAll.setChecked(false);
                    applySelection(0);
                }
            }
        });

        checkBoxAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all has already toggled itself when this runs, so its new state picks the
                // mode: checked selects every song and unchecked clears them all. Invert is
                // unchecked in either case.
                checkBoxReverse.setChecked(false);
                if (musicList != null) {
                    applySelection(checkBoxAll.isChecked() ? 1 : 2);
                }
            }
        });

        contents.findViewById(R.id.dialog_music_list_Confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports the songs whose flag is set at this moment, which
                // may be an empty list.
                dismiss();
                if (listener != null) {
                    listener.onMusicSelected(adapter.getSelectedMusic());
                }
            }
        });

        contents.findViewById(R.id.dialog_music_list_Cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    /**
     * Handler for AlertDialog buttons; it reports the current selection the same way the confirm
     * view does.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onMusicSelected(adapter.getSelectedMusic());
    }

    /**
     * Receives the checked songs when the user confirms.
     */
    public interface OnMusicSelectedListener {
        public void onMusicSelected(ArrayList<Music> musics);
    }

    /**
     * Reads and writes the dialog's shared list; it holds no selection state of its own.
     */
    public class MusicAdapter extends BaseAdapter {
        Context context;
        ArrayList<Music> musics;

        LayoutInflater inflater;

        public MusicAdapter(Context context, ArrayList<Music> musicList) {
            this.musics = musicList;
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Builds a new list of the flagged songs in display order; the shared list itself is not
         * changed.
         */
        public ArrayList<Music> getSelectedMusic() {
            ArrayList<Music> musics_s = new ArrayList<Music>();
            for (Music music : musics) {
                if (music.isSelected()) {
                    musics_s.add(music);
                }
            }
            return musics_s;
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

        /**
         * Converts milliseconds to mm:ss, or h:mm:ss from one hour. For example, 3725000 ms is
         * 3725 s, which is 62 min 5 s, shown as "1:02:05".
         */
        public String formatTime(int time) {
            time /= 1000;
            int minute = time / 60;
            int second = time % 60;
            int hour = minute / 60;
            minute %= 60;
            if (hour > 0) {
                return String.format("%d:%02d:%02d", hour, minute, second);
            }
            return String.format("%02d:%02d", minute, second);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and ignores convertView.
            View view = inflater.inflate(R.layout.list_item_music, null);
            TextView tv_name = (TextView) view.findViewById(R.id.uc_music_item_tvMusic_item_name);
            TextView tv_singer = (TextView) view.findViewById(R.id.uc_music_item_tvMmusic_item_singer);
            TextView tv_time = (TextView) view.findViewById(R.id.uc_music_item_tvMusic_item_time);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.uc_music_item_checkBox1);

            final Music music = musics.get(position);
            tv_name.setText(music.getName());
            tv_singer.setText(music.getSinger());
            tv_time.setText(formatTime((int) music.getTime()));
            // The checked state is set before the listener is attached, so filling the row does
            // not write back to the Music object; later taps update that song's flag directly.
            checkBox.setChecked(music.isSelected());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    music.setSelected(isChecked);
                }
            });
            return view;
        }

    }
}
