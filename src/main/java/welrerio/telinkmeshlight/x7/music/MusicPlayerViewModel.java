/*
 * Holds the music player screen state: the track list, current track, play mode, light style and a
 * color palette, each in LiveData and stored in PrefsManager under keys ending in the mesh place
 * owner id. loadState fills whatever is still empty on an io thread through postValue, then
 * restores the last played track on the main thread. playNext and playPrevious take
 * pickNextMusic's mode-based choice or else step through the list. Each change of currentMusic
 * recomputes positionText, which saves that track for the next load. playMode must hold a value
 * before playing or toggling.
 */
package welrerio.telinkmeshlight.x7.music;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.model.MusicStyle;
import welrerio.telinkmeshlight.model.PreventConfusionModels.Music;
import welrerio.telinkmeshlight.model.PreventConfusionModels.MusicColor;

public class MusicPlayerViewModel extends ViewModel {
	private Gson gson = new Gson();
	/**
	 * Seven fallback colors for loadState when no palette is stored or every stored entry is
	 * black.
	 */
	public MusicColor[] defaultColors = {
			new MusicColor(255, 0, 0), //红
			new MusicColor(255, 165, 0), //橙
			new MusicColor(0, 255, 0), //绿
			new MusicColor(0, 127, 255), //蓝
			new MusicColor(0, 0, 255), //靛
			new MusicColor(139, 0, 255), //紫
			new MusicColor(255, 255, 0), //黄
	};

	/**
	 * Tasks run on the io pool, which is not limited to one thread, and anything emitted comes
	 * back on the main thread.
	 */
	private static <T> Observable<T> runAsync(ReactiveTask<T> task) {
		return Observable.create((ObservableEmitter<T> emitter) -> task.emit(emitter))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Set by setMusicList: true when the previous current track was missing from the new list and
	 * the first track was chosen, false when it was kept.
	 */
	public boolean selectionReset = false;
	public MutableLiveData<ArrayList<Music>> musicList = new MutableLiveData<>();
	public MutableLiveData<List<MusicColor>> colorList = new MutableLiveData<>();
	public MutableLiveData<MusicStyle> style = new MutableLiveData<>();
	public MutableLiveData<Integer> lastIndex = new MutableLiveData<>();
	/**
	 * loadState resets this to -1 on every load.
	 */
	public MutableLiveData<Integer> selectedIndex = new MutableLiveData<>();
	public MutableLiveData<Music> currentMusic = new MutableLiveData<>();
	/**
	 * 1 plays in order, 2 shuffles and 3 repeats the current track; the value is stored per owner
	 * and defaults to 1.
	 */
	public MutableLiveData<Integer> playMode = new MutableLiveData<>();
	/**
	 * LiveData runs this mapping only while positionText has an active observer, so the
	 * last-played track is saved only then.
	 */
	public LiveData<String> positionText = Transformations.map(currentMusic, current -> {
		List<Music> list = musicList.getValue();
		if (current == null || list == null || list.isEmpty()) {
			return "";
		}
		// Persist the current track so it can be restored on the next load
		String json = gson.toJson(current);
		PrefsManager.getInstance().putString("SAVE_LAST_PLAY_MUSIC" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), json);
		// The position is 1-based: the third of five tracks gives "3 of 5", and a track missing
		// from the list gives "0 of 5".
		return String.format("%d of %d", list.indexOf(current) + 1, list.size());
	});


	/**
	 * Mode 2 shuffles and mode 3 repeats. Any other mode, or repeat with no current track in the
	 * list, returns null, and the caller then steps in order. playMode must hold a value.
	 */
	private Music pickNextMusic() {
		List<Music> list = musicList.getValue();
		int mode = playMode.getValue();
		int index = list.indexOf(currentMusic.getValue());
		switch (mode) {
			case 2: { // shuffle
				int next;
				Random random = new Random();
				// With three or more tracks, a draw that hits the current index is moved one step:
				// up when it lies above half and is not last, or when it is 0, otherwise down. The
				// result therefore always differs from the current track and stays in range; with
				// five tracks and index 3, drawing 3 gives 4, and with index 4, drawing 4 gives 3.
				if (list.size() > 2) {
					next = random.nextInt(list.size());
					if (next == index) {
						if ((next > list.size() / 2 && next != list.size() - 1) || next == 0) {
							next++;
						} else {
							next--;
						}
					}
				} else if (list.size() > 1 && index == 0) {
					next = 1;
				} else {
					next = 0;
				}
				return list.get(next);
			}
			case 3: { // repeat the current track
				// A current track not in the list gives -1, and returning null makes the caller
				// step in order.
				return index < 0 ? null : list.get(index);
			}
			default:
				return null;
		}
	}

	public void playNext() {
		List<Music> list = musicList.getValue();
		// A missing or empty list changes nothing, which also keeps pickNextMusic from reading
		// index 0 of an empty list.
		if (list == null || list.isEmpty()) {
			return;
		}
		int index = list.indexOf(currentMusic.getValue());
		Music nextMusic = pickNextMusic();
		if (nextMusic == null) {
			// Wraps from the last track to the first; a track not in the list has index -1 and
			// moves to 0. With four tracks, index 3 gives 0 and index 1 gives 2.
			nextMusic = list.get(index == list.size() - 1 || list.size() == 1 ? 0 : index + 1);
		}
		currentMusic.setValue(nextMusic);
	}

	public void playPrevious() {
		List<Music> list = musicList.getValue();
		if (list == null || list.isEmpty()) {
			return;
		}
		int index = list.indexOf(currentMusic.getValue());
		// Shuffle and repeat choose exactly as in playNext; only the in-order step runs backwards.
		Music nextMusic = pickNextMusic();
		if (nextMusic == null) {
			// From the first track, or one not in the list, it wraps to the last: with four
			// tracks, index 0 or -1 gives 3 and index 2 gives 1.
			nextMusic = list.get((index <= 0 || list.size() == 1 ? list.size() : index) - 1);
		}
		currentMusic.setValue(nextMusic);
	}

	public void togglePlayMode() {
		// Cycle through play modes 1 -> 2 -> 3 -> 1
		int mode = playMode.getValue();
		// Any mode other than 3 goes up by one, so 1 gives 2 and 2 gives 3, while 3 returns to 1;
		// the new mode is stored so the next loadState reads it.
		if (mode == 3) {
			mode = 1;
		} else {
			mode++;
		}
		playMode.setValue(mode);
		PrefsManager.getInstance().putInt("SAVE_MUSIC_PLAY_MODEL" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), mode);
	}

	public void saveColors(List<MusicColor> list) {
		if (list.isEmpty()) {
			return;
		}
		// Runs on the io pool, and the list reaches colorList through postValue.
		runAsync((ObservableEmitter<List<MusicColor>> emitter) -> {
			String content = gson.toJson(list);
			PrefsManager.getInstance().putString("SAVE_MUSICCOLOR_LIST" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), content);
			colorList.postValue(list);
		}).subscribe();
	}

	public void setColor(int indexPos, int r, int g, int b) {
		// Runs on the main thread, so getValue and setValue act at once and edits queued here
		// apply one after another. colorList must already hold a list with indexPos in 0..size-1.
		AndroidSchedulers.mainThread().scheduleDirect(() -> {
			List<MusicColor> musicColorList = colorList.getValue();
			List<MusicColor> list = new ArrayList<>(musicColorList);
			list.set(indexPos, new MusicColor(r, g, b));

			String content = gson.toJson(list);
			PrefsManager.getInstance().putString("SAVE_MUSICCOLOR_LIST" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), content);
			colorList.setValue(list);
		});
	}

	public void addColor(MusicColor musicColor) {
		AndroidSchedulers.mainThread().scheduleDirect(() -> {
			List<MusicColor> musicColorList = colorList.getValue();
			// A missing or empty palette starts a new list that holds only the added color.
			List<MusicColor> list = musicColorList == null || musicColorList.isEmpty()
					? new ArrayList<>()
					: new ArrayList<>(musicColorList);
			list.add(musicColor);

			String content = gson.toJson(list);
			PrefsManager.getInstance().putString("SAVE_MUSICCOLOR_LIST" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), content);
			colorList.setValue(list);
		});
	}

	public void removeColor(MusicColor musicColor) {
		AndroidSchedulers.mainThread().scheduleDirect(() -> {
			List<MusicColor> musicColorList = colorList.getValue();
			List<MusicColor> list = musicColorList == null || musicColorList.isEmpty()
					? new ArrayList<>()
					: new ArrayList<>(musicColorList);

			// Removes only the first entry that is equal by MusicColor's equals; with no match an
			// unchanged copy is still saved and set.
			list.remove(musicColor);

			String content = gson.toJson(list);
			PrefsManager.getInstance().putString("SAVE_MUSICCOLOR_LIST" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), content);
			colorList.setValue(list);
		});
	}

	public void loadState() {
		runAsync((ObservableEmitter<Object> emitter) -> {
			// Only LiveData that are still empty get filled, so a repeat load keeps palettes and
			// track lists already in memory.
			if (colorList.getValue() == null) {
				String json = PrefsManager.getInstance().getString("SAVE_MUSICCOLOR_LIST" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), null);
				List<MusicColor> list = new ArrayList<>();
				if (!TextUtils.isEmpty(json)) {
					list.addAll(gson.fromJson(json, new StoredMusicColorListTypeToken(this).getType()));

					// Drop entries that are completely black
					Iterator<MusicColor> it = list.iterator();
					while (it.hasNext()) {
						MusicColor musicColor = it.next();
						// An entry is dropped only when red, green, blue and warm are all 0; if
						// that empties the list, the defaults are used.
						if (musicColor.red == 0 && musicColor.green == 0 && musicColor.blue == 0 && musicColor.warm == 0) {
							it.remove();
						}
					}

					if (list.size() == 0) {
						list.addAll(Arrays.asList(defaultColors));
					}
				} else {
					list.addAll(Arrays.asList(defaultColors));
				}

				colorList.postValue(list);
			}

			if (musicList.getValue() == null) {
				ArrayList<Music> list = new ArrayList<>();

				String json = PrefsManager.getInstance().getString("MusicUser=" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), null);
				if(!TextUtils.isEmpty(json)) {
					ArrayList<Music> listFromPrefs = gson.fromJson(json, new MusicListTypeToken(this).getType());

					Iterator<Music> it = listFromPrefs.iterator();
					while (it.hasNext()) {
						Music music = it.next();
						// Tracks with an empty url are dropped; the restore step and setMusicList
						// match tracks by url.
						if (TextUtils.isEmpty(music.getUrl())) {
							it.remove();
						}
					}

					if (listFromPrefs.size() > 0) {
						list.addAll(listFromPrefs);
					}
				}

				musicList.postValue(list);
			}

			// The stored name must be a MusicStyle constant or valueOf throws; with nothing stored
			// it is DEFAULT.
			String styleString = PrefsManager.getInstance().getString("SAVE_MUSIC_STYLE" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), MusicStyle.DEFAULT.name());
			style.postValue(MusicStyle.valueOf(styleString));

			int playMode = PrefsManager.getInstance().getInt("SAVE_MUSIC_PLAY_MODEL" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), 1);
			this.playMode.postValue(playMode);

			selectedIndex.postValue(-1);
			// Completing is what triggers the doOnComplete step below.
			emitter.onComplete();
		}).doOnComplete(() -> {
			// Restore the last played track
			List<Music> list = musicList.getValue();
			// doOnComplete sits after observeOn, so this runs on the main thread and may call
			// setValue; with nothing stored, currentMusic is left as it is.
			String json = PrefsManager.getInstance().getString("SAVE_LAST_PLAY_MUSIC" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), null);
			if (!TextUtils.isEmpty(json)) {
				try {
					Music lastMusic = gson.fromJson(json, new MusicTypeToken(this).getType());
					for (Music music : list) {
						if (music.getUrl().equals(lastMusic.getUrl())) {
							currentMusic.setValue(music);
							return;
						}
					}
					// Jumping to the catch gives the same fallback as a parse failure, a null list
					// or a null stored track.
					throw new RuntimeException("music not in list"); //exception in this condition,default current music is list position 0
				} catch (Exception e) {
					// Fall back to the first track
					if (list == null || list.isEmpty()) {
						return;
					}
					currentMusic.setValue(list.get(0));
				}
			}
		}).subscribe();
	}

	public void setMusicList(ArrayList<Music> list){
		// The list is saved first, and musicList is set before currentMusic so positionText maps
		// the new track against the new list.
		PrefsManager.getInstance().putString("MusicUser=" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), gson.toJson(list));

		musicList.setValue(list);

		if(!list.isEmpty()){
			Music oldCurrentMusic = currentMusic.getValue();

			Music newCurrentMusic = null;

			// The loop does not stop at a match, so with duplicate urls the last one wins, and
			// every entry needs a non-null url. With no previous track, equals(null) is false for
			// every entry and the first track is chosen.
			for(Music m : list){
				if(m.getUrl().equals(oldCurrentMusic == null ? null : oldCurrentMusic.getUrl())){
					newCurrentMusic = m;
				}
			}

			if(newCurrentMusic == null){
				selectionReset = true;
				currentMusic.setValue(list.get(0));
			}
			else{
				selectionReset = false;
				currentMusic.setValue(newCurrentMusic);
			}
		}
		else{
			// An empty list clears the current track and leaves selectionReset as it was.
			currentMusic.setValue(null);
		}
	}


	public void setStyle(String name) {
		// name must match a MusicStyle constant, since both valueOf here and loadState's read of
		// this key need it.
		PrefsManager.getInstance().putString("SAVE_MUSIC_STYLE" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), name);
		style.setValue(MusicStyle.valueOf(name));
	}

	private interface ReactiveTask<T> {
		void emit(ObservableEmitter<T> emitter);
	}
}
