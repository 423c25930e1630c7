/*
 * Edits one music or microphone lighting scene in a dialog and hands the result to a save
 * callback. The constructor fills config, creating one with a random UUID name when none is
 * passed, and adds an optional starting track; initView then wires every control to write straight
 * into config. Colors live in the colors list, which the grid adapter shows through copies and the
 * popups change through ColorActionHandler; tracks live in musicItems, which MusicListAdapter
 * reads by reference. Confirm copies colors into config and calls the listener only when a track
 * exists or mic mode is chosen.
 */
package welrerio.telinkmeshlight.UserControl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import welrerio.telinkmeshlight.data.model.NamePair;
import welrerio.telinkmeshlight.data.model.ParamSet;
import welrerio.telinkmeshlight.model.PreventConfusionModels.Music;

public class MusicSceneDialog extends AlertDialog {
    private final OnSceneSaveListener saveListener;
    /**
     * Scene being edited; every control writes into it directly, and it is passed to the listener
     * on confirm.
     */
    private ParamSet config;
    final Context context;
    /**
     * Working copy of the scene palette, package-visible so the color popups can edit it. Seeded
     * in initView and copied into config on confirm.
     */
    final ArrayList<Integer> colors=new ArrayList<>();
    /**
     * Shared by reference with MusicListAdapter, so adds and removes here show up after
     * notifyDataSetChanged.
     */
    private List<NamePair> musicItems=new ArrayList<>();
    private MusicListAdapter musicAdapter;
    public interface OnSceneSaveListener {
        void onSceneSave(ParamSet config, List<NamePair> musicList);
    }

    public MusicSceneDialog(@NonNull Context context,ParamSet config,NamePair musicList, OnSceneSaveListener listener) {
        super(context);
        this.context=context;
        if(null!=config)
        this.config =config;
        else {
            this.config =new ParamSet();
            // The generated name is later stamped into each new track's second field, linking
            // tracks to this scene.
            this.config.setName(UUID.randomUUID().toString());
        }
        // A null track leaves the list empty, in which case the add button serves as the empty
        // view.
        if (null!=musicList)
        musicItems.add(musicList);
        // Must be non-null: confirm calls it without a check when the save conditions hold.
        saveListener = listener;
        initView();
    }
    /**
     * Grid adapter for up to eight colors plus a trailing add tile; the tile is an extra position
     * beyond the submitted list.
     */
    static class ColorAdapter extends ListAdapter<Integer,BaseViewHolder > {

        private OnColorActionListener listener;
        /**
         * Single enabled-state entry, so each tint list applies one color whenever the view is
         * enabled.
         */
        private final int[][] stateColors = new int[][]{
                new int[]{android.R.attr.state_enabled}
        };

        public interface OnColorActionListener {
            void onColorClick(int position);
            void onColorLongClick(int position);
            void onAddClick();
        }

        protected ColorAdapter() {
            // Items are compared by color value, so two equal colors count as the same item.
            super(new DiffUtil.ItemCallback<Integer>() {
                @Override
                public boolean areItemsTheSame(@NonNull Integer oldItem, @NonNull Integer newItem) {
                    return oldItem.equals(newItem);
                }

                @Override
                public boolean areContentsTheSame(@NonNull Integer oldItem, @NonNull Integer newItem) {
                    return oldItem.equals(newItem);
                }
            });
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            // Type -1 marks the trailing add tile from getItemViewType; it has no backing item, so
            // getItem must not be called for it.
            if(holder.getItemViewType() == -1) { // Add按钮
                AppCompatImageView imageView = (AppCompatImageView) holder.getView(R.id.imageView);
                imageView.setBackgroundTintList(new ColorStateList(stateColors, new int[]{-11513776}));
                imageView.setImageResource(R.drawable.ic_add);
                imageView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                });
            } else { // 颜色项
                int color = getItem(position);
                AppCompatImageView imageView = (AppCompatImageView) holder.getView(R.id.imageView);
                imageView.setBackgroundTintList(new ColorStateList(stateColors, new int[]{color}));
                imageView.setOnClickListener(v -> {
                    if (listener != null) {
                        // Position is read at click time rather than captured at bind time, so it
                        // stays correct after earlier items are removed.
                        listener.onColorClick(holder.getAdapterPosition());
                    }
                });
                imageView.setOnLongClickListener(v -> {
                    if (listener != null) {
                        listener.onColorLongClick(holder.getAdapterPosition());
                        // Returning true consumes the long press so no click fires after it.
                        return true;
                    }
                    return false;
                });
            }
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_color, parent, false);
            return new BaseViewHolder(view);
        }

        public void setListener(OnColorActionListener listener) {
            this.listener = listener;
        }


        @Override
        public int getItemCount() {
            // Example: four colors give five positions, the fifth being the add tile; eight colors
            // give eight.
            return hasAddButton ? super.getItemCount() + 1 : super.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position becomes the tile, and only while fewer than eight colors
            // exist.
            if (position == getItemCount() - 1 && hasAddButton) {
                return -1; // Add按钮
            }
            return super.getItemViewType(position);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            // Four columns per row; set here so the grid layout comes with the adapter.
            recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 4));
            recyclerView.addItemDecoration(new ItemSpacingDecoration());
            super.onAttachedToRecyclerView(recyclerView);
        }

        static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                // 16 dp below every tile; other sides get no offset.
                outRect.bottom = dpToPx(view.getContext(), 16);
            }

            private int dpToPx(Context context, int dp) {
                // Rounds to the nearest pixel: at density 2.625, 16 dp gives 42.0 + 0.5 = 42.5,
                // truncated to 42.
                return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
            }
        }

        boolean hasAddButton = true;

        @Override
        public void submitList(@Nullable List<Integer> list) {
            // A null list is ignored, so the grid keeps its previous contents.
            if (list == null) return;
            // The tile flag must change before submitting because getItemCount reads it; at eight
            // colors the tile disappears.
            hasAddButton = list.size() < 8;
            super.submitList(list);
            // The diff only covers the color items, so a full refresh also redraws the add tile as
            // it appears or disappears and rebinds positions.
            notifyDataSetChanged();
        }
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.pop_scene_music_and_mic, null);

        setView(v);
        final Window _window = getWindow();
        _window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 初始化控件
        RadioGroup rgMode= v.findViewById(R.id.collectionRadioGroup);
        RecyclerView colorRecyclerView = v.findViewById(R.id.recyclerView);
        RadioGroup musicStyleRadioGroup = v.findViewById(R.id.music_style);

        FrameLayout musicView = v.findViewById(R.id.music_view);
        Button btnAddMusic = v.findViewById(R.id.btn_add_music);
        ListView musicListView = v.findViewById(R.id.music_list);

        LinearLayout linearLayout=v.findViewById(R.id.mic_view);
        TextView seekBarPro=v.findViewById(R.id.sensitivity_text);
        SeekBar seekBar=v.findViewById(R.id.mic_sensitivity);
        TextView cancel=v.findViewById(R.id.pop_mode_seletor_warm_btnCancel);
        TextView confirm=v.findViewById(R.id.pop_mode_seletor_warm_btnConfirm);
        // 设置RadioGroup切换逻辑
        rgMode.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radio_music:
                    musicView.setVisibility(View.VISIBLE);
                    linearLayout.setVisibility(View.GONE);
                    config.setType(0);
                    break;
                case R.id.radio_mic:
                    musicView.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                    config.setType(1);
                    break;
            }
        });

        // 初始化RecyclerView
        ColorAdapter adapter = new ColorAdapter();
        colorRecyclerView.setAdapter(adapter);
        ColorActionHandler colorActionHandler=new ColorActionHandler(this,adapter,colorRecyclerView);
        adapter.setListener(colorActionHandler);


        // Style index 0 to 3 follows the radio order; the initial check below fires this too and
        // rewrites the same value.
        musicStyleRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radio_normal:
                    config.setIndex(0);
                    break;
                case R.id.radio_classical:
                    config.setIndex(1);
                    break;
                case R.id.radio_jazz:
                    config.setIndex(2);
                    break;
                case R.id.radio_rock:
                    config.setIndex(3);
                    break;
            }
        });

        // 配置Music列表
        musicAdapter = new MusicListAdapter(
                musicItems,
                context,
                new MusicListAdapter.OnMusicActionListener() {
                    @Override
                    public void onAddClick() {
                        showAddMusicDialog();
                    }

                    @Override
                    public void onDeleteClick(int position) {
                        // Removes from the shared list; the adapter's delete handler then
                        // refreshes the rows.
                        musicItems.remove(position);
                    }
                }
        );
        btnAddMusic.setOnClickListener(v1 -> {
            showAddMusicDialog();
            musicAdapter.notifyDataSetChanged();
        });
        // With no tracks the ListView hides itself and shows this button instead, so adding the
        // first track goes through it.
        musicListView.setEmptyView(btnAddMusic);
        musicListView.setAdapter(musicAdapter);

        // 配置灵敏度SeekBar
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is stored in the brightness field and shown as a percent; setProgress
                // below triggers this once to fill the label.
                config.setBrightness(progress);
                seekBarPro.setText(progress+"%");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // 按钮事件
        confirm.setOnClickListener(v1 -> {
            // Copies the boxed list into a primitive array, the form config.setValues takes.
            int[] intColors=new int[colors.size()];
            for (int i=0;i<colors.size();i++) {
                intColors[i]=colors.get(i);
            }
            config.setValues(intColors);
            // A music scene without tracks is not saved, but the dialog still closes; a mic scene
            // saves even with an empty track list.
            if (!musicItems.isEmpty()||config.getType()==1)
                saveListener.onSceneSave(config, musicItems);
            dismiss();
        });

        cancel.setOnClickListener(v1 -> dismiss());
        // Types other than 0 and 1 leave both radio buttons unchecked and both panels in their
        // layout default state.
        switch (config.getType()) {
            case 0:
                ((RadioButton) v.findViewById(R.id.radio_music)).setChecked(true);
                break;
            case 1:
                ((RadioButton) v.findViewById(R.id.radio_mic)).setChecked(true);
                break;
        }
        seekBar.setProgress(config.getBrightness());
        // getValues is read without a null check; an empty array falls back to four default
        // colors.
        if (config.getValues().length==0) {
            colors.add(Color.WHITE);
            colors.add(Color.RED);
            colors.add(Color.GREEN);
            colors.add(Color.BLUE);
        }else { for (int color:config.getValues())
            colors.add(color);}
        // A copy is submitted so later edits to colors are diffed against this snapshot instead of
        // the same instance.
        adapter.submitList(new ArrayList<>(colors)); // 使用ListAdapter更新数据
        // Indexes outside 0 to 3 leave no style checked.
        switch (config.getIndex()) {
            case 0:
                ((RadioButton) v.findViewById(R.id.radio_normal)).setChecked(true); break;
            case 1:
                ((RadioButton) v.findViewById(R.id.radio_classical)).setChecked(true); break;
            case 2:
                ((RadioButton) v.findViewById(R.id.radio_jazz)).setChecked(true); break;
            case 3:
                ((RadioButton) v.findViewById(R.id.radio_rock)).setChecked(true); break;
        }
    }

    /**
     * ListView adapter over the dialog's track list, reading it by reference and firing add and
     * delete callbacks from row buttons.
     */
    private static class MusicListAdapter extends BaseAdapter {
        private final List<NamePair> items;
        private final Context context;
        private OnMusicActionListener listener;

        public interface OnMusicActionListener {
            void onAddClick();
            void onDeleteClick(int position);
        }

        public MusicListAdapter(List<NamePair> items, Context context, OnMusicActionListener listener) {
            this.items = items;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // Returns the list size; an empty list gives 0, which lets the ListView fall back to
            // its empty view.
            if(items.size() >= 1) {
                return items.size();
            }
            // 当列表为空时返回0（此时ListView会显示空布局）
            else if (items.size()<=0){
                return 0;
            }
            return items.size()+1;
        }

        @Override
        public Object getItem(int position) {
            // Positions at or past the list end have no item and return null.
            if (position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and reused; each visibility below is reset on every bind
                // because a reused row may have shown the other kind.
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.list_item_music_scene, null);
            }

            TextView musicName = convertView.findViewById(R.id.music_name);
            Button deleteButton = convertView.findViewById(R.id.music_delete);
            ImageView addButton = convertView.findViewById(R.id.list_add_btn);

            // 处理添加按钮显示逻辑
            addButton.setVisibility(position >= items.size() ? View.VISIBLE : View.GONE);
            musicName.setVisibility(position >= items.size() ? View.GONE : View.VISIBLE);
            deleteButton.setVisibility(position >= items.size() ? View.GONE : View.VISIBLE);

            // 添加按钮事件
            if (position >= items.size()) {
                addButton.setOnClickListener(v -> {
                    listener.onAddClick();
                    notifyDataSetChanged();
                });
            } else {
                // 设置音乐名称
                musicName.setText(items.get(position).getFourth());

                // 删除按钮事件
                deleteButton.setOnClickListener(v -> {
                    // The position is captured when the row is bound; the refresh after removal
                    // rebinds rows so later positions shift down.
                    listener.onDeleteClick(position);
                    notifyDataSetChanged();
                });
            }
            return convertView;
        }
    }

    private void showAddMusicDialog() {
        // A selected track becomes a NamePair: first is a fresh UUID, second the scene name, third
        // the URL, fourth the title shown in the list.
        MusicListDialog2 musicDialog = new MusicListDialog2(context, new MusicListDialog2.OnMusicSelectedListener() {
            @Override
            public void onMusicSelected(Music music) {
                NamePair newItem = new NamePair();
                newItem.setFirst(UUID.randomUUID().toString());
                newItem.setFourth(music.getTitle());
                newItem.setThird(music.getUrl());
                newItem.setSecond(config.getName());
                musicItems.add(newItem);
                musicAdapter.notifyDataSetChanged(); // 刷新列表
            }
        });
        musicDialog.show();
    }
}
