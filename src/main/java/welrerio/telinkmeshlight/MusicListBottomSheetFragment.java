/*
 * Builds the playlist as a plain single-choice ListView, in code, each time the view is created.
 * The current track is pre-checked. A tap writes the chosen track into the shared view model's
 * currentMusic and closes the sheet. The list is a snapshot of musicList taken at creation.
 */
package welrerio.telinkmeshlight;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import welrerio.telinkmeshlight.model.PreventConfusionModels.Music;
import welrerio.telinkmeshlight.x7.music.MusicPlayerViewModel;

/**
 * Playlist of the music tab, shown from FragmentMusic2 as its child. It shares the tab's
 * MusicPlayerViewModel; tapping a track makes it the current one.
 */
public class MusicListBottomSheetFragment extends BottomSheetDialogFragment {

    public static MusicListBottomSheetFragment newInstance() {
        return new MusicListBottomSheetFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication());
        // The provider is keyed on the parent fragment's ViewModelStore, so the sheet must be
        // shown as a child fragment. requireParentFragment throws IllegalStateException otherwise.
        MusicPlayerViewModel viewModel = new ViewModelProvider(requireParentFragment().getViewModelStore(), factory).get(MusicPlayerViewModel.class);
        // A musicList with no value yet gives an empty playlist.
        ArrayList<Music> list = viewModel.musicList.getValue() != null ? viewModel.musicList.getValue() : new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        for (Music music : list) {
            titles.add(music.getTitle());
        }
        ListView listView = new ListView(requireContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, titles));
        // indexOf finds the current track by Music.equals among the listed tracks.
        listView.setItemChecked(list.indexOf(viewModel.currentMusic.getValue()), true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Item clicks arrive on the main thread, as LiveData.setValue requires. Observers of
            // currentMusic are told of the new track.
            viewModel.currentMusic.setValue(list.get(position));
            dismiss();
        });
        return listView;
    }
}
