/*
 * Keeps the music screen's state for the owner of the connection manager's current mesh place:
 * tracks, the current track, play mode, style, brightness, selection and a color list, each in its
 * own LiveData field. loadSettings fills these from preferences under keys that end with the owner
 * ID, and most changes write back under the same keys. Color edits and loading run as jobs through
 * fromTask. The color edits are synchronized on the view model and build on pendingColors, so
 * edits made one after another are not lost. playNext and playPrevious use pickNextMusic for
 * shuffle and repeat, and otherwise step through the list with wrap-around.
 */
package welrerio.telinkmeshlight.fragment.music.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.k;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.model.PreventConfusionModels.Music;
import welrerio.telinkmeshlight.model.MusicStyle;
import welrerio.telinkmeshlight.model.PreventConfusionModels.MusicColor;

public class MusicViewModel extends ViewModel {
	private Gson gson = new Gson();


	/**
	 * Seven RGB triples used as the color list when no list has been saved for the owner.
	 */
	public MusicColor[] presetColors = new MusicColor[] {
			new MusicColor(0xFF, 0x00, 0x00),
			new MusicColor(0xFF, 0xA5, 0x00),
			new MusicColor(0x00, 0xFF, 0x00),
			new MusicColor(0x00, 0x7F, 0xFF),
			new MusicColor(0x00, 0x00, 0xFF),
			new MusicColor(0x8B, 0x00, 0xFF),
			new MusicColor(0xFF, 0xFF, 0x00) };

	/**
	 * Set to true when setMusicList picks the first track because the current one is not in the
	 * new list.
	 */
	public boolean autoSelectFirst = false;
	public MutableLiveData<ArrayList<Music>> musicList = new MutableLiveData<>();
	public MutableLiveData<List<MusicColor>> colorList = new MutableLiveData<>();
	// Latest color list handed to colorList, read by edits before the posted value arrives.
	private List<MusicColor> pendingColors;
	public MutableLiveData<MusicStyle> musicStyle = new MutableLiveData<>();
	public MutableLiveData<Integer> brightness = new MutableLiveData<>();
	public MutableLiveData<Integer> selectedIndex = new MutableLiveData<>();
	public MutableLiveData<Music> currentMusic = new MutableLiveData<>();
	public MutableLiveData<Integer> playMode = new MutableLiveData<>();

	/**
	 * Gives "" when there is no current track or no list. Otherwise it saves the track as JSON
	 * under the owner's key and returns its 1-based position; the third of ten tracks gives "3 of
	 * 10".
	 */
	public LiveData<String> currentMusicLabel = Transformations.a(currentMusic, currentMusic -> {
		List<Music> list = musicList.a();
		if(currentMusic == null || list == null || list.isEmpty()) {
			return "";
		}

		// 每次获取正在播放歌曲的时候都保存一次
		String strCurrMusic = gson.toJson(currentMusic);
		PrefsManager.getInstance().putString("SAVE_LAST_PLAY_MUSIC" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), strCurrMusic);
		
		return String.format("%d of %d", list.indexOf(currentMusic) + 1, list.size());
	});

	/**
	 * Job bodies passed to fromTask are lambdas of this shape, which fromTask hands on through a
	 * method reference.
	 */
	interface Task<T> {
		void subscribe(k<T> t);
	}

	// Runs the task on a background scheduler and delivers results on the main thread.
	private static <T> io.reactivex.j<T> fromTask(Task<T> task) {
		return io.reactivex.j.a(task::subscribe).b(io.reactivex.g.a_2.b()).a(AndroidSchedulers.mainThread());
	}

	/**
	 * index must lie within the current list, as list.set requires. A copy is edited and then
	 * saved and stored, so the previous list object is never changed.
	 */
	public void setColorAt(int index, int red, int green, int blue) {
		fromTask(e -> {
			// Inside the lambda, this is the view model, so all three color edits share one lock
			// and each starts from the list the previous one produced.
			synchronized (this) {
				List<MusicColor> old = pendingColors != null ? pendingColors : colorList.a();
				List<MusicColor> list = new ArrayList<>(old);
				list.set(index, new MusicColor(red, green, blue));
				String str = gson.toJson(list);
				PrefsManager.getInstance().putString("SAVE_MUSICCOLOR_LIST" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), str);
				pendingColors = list;
				colorList.a(list);
			}
		}).e();
	}

	/**
	 * value must be the name of a MusicStyle constant, as valueOf requires. loadSettings reads it
	 * back with DEFAULT as the fallback.
	 */
	public void setMusicStyle(String value) {
		PrefsManager.getInstance().putString("SAVE_MUSIC_STYLE" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), value);
		musicStyle.b(MusicStyle.valueOf(value));
	}

	/**
	 * The list is saved as JSON per owner. If the current track is missing from a non-empty list,
	 * the first track is chosen; an empty list clears the current track.
	 */
	public void setMusicList(ArrayList<Music> list) {
		PrefsManager.getInstance().putString("MusicUser=" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), gson.toJson(list));
		musicList.b(list);

		if(!list.isEmpty()) {
			if(!list.contains(currentMusic.a())) {
				autoSelectFirst = true;
				Music music = list.get(0);
				currentMusic.b(music);
			}
		}
		else {
			currentMusic.b(null);
		}
	}

	/**
	 * A null or empty list starts a new ArrayList, so the first color added gives a one-element
	 * list.
	 */
	public void addColor(MusicColor color) {
		fromTask(e -> {
			synchronized (this) {
				List<MusicColor> old = pendingColors != null ? pendingColors : colorList.a();
				List<MusicColor> list;
				if(old == null || old.isEmpty()) {
					list = new ArrayList<>();
				}
				else {
					list = new ArrayList<>(old);
				}

				list.add(color);
				String str = gson.toJson(list);
				PrefsManager.getInstance().putString("SAVE_MUSICCOLOR_LIST" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), str);
				pendingColors = list;
				colorList.a(list);
			}
		}).e();
	}

	public void loadSettings() {
		fromTask(e -> {
			// Colors are only built when colorList holds no list, so edits from this session are
			// kept if loadSettings runs again.
			if(colorList.a() == null) {
				
				String str = PrefsManager.getInstance().getString("SAVE_MUSICCOLOR_LIST" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), null);
				List<MusicColor> list = new ArrayList<>();
				// Copying into a new ArrayList gives a resizable list rather than the fixed-size
				// view that Arrays.asList returns.
				list.addAll(TextUtils.isEmpty(str) ?
						Arrays.asList(presetColors)
						: gson.fromJson(str, new TypeToken<ArrayList<MusicColor>>() {}.getType()));
				colorList.a(list);
			}

			if(musicList.a() == null) {
				ArrayList<Music> list = new ArrayList<>();
				String str = PrefsManager.getInstance().getString("MusicUser=" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), null);
				if(!TextUtils.isEmpty(str)) {
					list.addAll(gson.fromJson(str, new TypeToken<ArrayList<Music>>() {}.getType()));
				}
				musicList.a(list);
			}

			// Style, play mode (1 passed as the default) and selectedIndex (-1) are set on every
			// load, whether or not the lists were already present.
			String styleName = PrefsManager.getInstance().getString("SAVE_MUSIC_STYLE" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), MusicStyle.DEFAULT.name());
			musicStyle.a(MusicStyle.valueOf(styleName));

			int mode = PrefsManager.getInstance().getInt("SAVE_MUSIC_PLAY_MODEL" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), 1);
			playMode.a(mode);

			selectedIndex.a(-1);

			e.e_();
		}).a(() -> {
			// Matches the saved track by URL, because the parsed copy is a separate object from
			// the items in the list.
			List<Music> list = musicList.a();
			String strCurrMusic = PrefsManager.getInstance().getString("SAVE_LAST_PLAY_MUSIC" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), null);
			if(!TextUtils.isEmpty(strCurrMusic)) { // 上次有保存上次播放的歌曲
				try {
					// 获取上次保存的播放歌曲
					Music subscribe = gson.fromJson(strCurrMusic, new TypeToken<Music>() {}.getType());
					// 判断音乐列表中是否有这首歌曲
					boolean isContain = false;
					for(Music item : list) {
						if(item.getUrl().equals(subscribe.getUrl())) {
							isContain = true;
							currentMusic.b(item); // 如果有则跳转
							break;
						}
					}
					// 没有这首歌则抛出异常
					if(!isContain) {
						// Routes the not-found case into the same fallback as a parse failure. No
						// track is chosen when nothing was saved.
						throw new RuntimeException("music not in list");
					}
				}
				catch(Exception e1) {
					// 没有这首歌曲选择第一首
					if(list != null && !list.isEmpty()) {
						currentMusic.b(list.get(0));
					}
				}
			}
		}).e();
	}

	/**
	 * List.remove(Object) drops only the first element equal to color; when none matches, the list
	 * is saved unchanged.
	 */
	public void removeColor(MusicColor color) {
		fromTask(e -> {
			synchronized (this) {
				List<MusicColor> old = pendingColors != null ? pendingColors : colorList.a();
				List<MusicColor> list;
				if(old == null || old.isEmpty()) {
					list = new ArrayList<>();
				}
				else {
					list = new ArrayList<>(old);
				}

				list.remove(color);
				String str = gson.toJson(list);
				PrefsManager.getInstance().putString("SAVE_MUSICCOLOR_LIST" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), str);
				pendingColors = list;
				colorList.a(list);
			}
		}).e();
	}

	public void playNext() {
		List<Music> list = musicList.a();
		if(list == null || list.isEmpty()) {
			return;
		}
		// A current track that is not in the list has index -1, so stepping forward from it picks
		// index 0.
		int index = list.indexOf(currentMusic.a());
		Music next = pickNextMusic();
		if(next == null) {
			// Wraps from the last track to the first; with 4 tracks and the current track at index
			// 3, the next one is index 0.
			if(index == list.size() - 1 || list.size() == 1) {
				next = list.get(0);
			}
			else {
				next = list.get(index + 1);
			}
		}

		currentMusic.b(next);
	}

	public void playPrevious() {
		List<Music> list = musicList.a();
		if(list == null || list.isEmpty()) {
			return;
		}
		int index = list.indexOf(currentMusic.a());
		Music next = pickNextMusic();
		if(next == null) {
			// Wraps from the first track to the last; with 4 tracks and the current track at index
			// 0, the previous one is index 3.
			if(index == 0 || list.size() == 1) {
				next = list.get(list.size() - 1);
			}
			else {
				next = list.get(index - 1);
			}
		}
		currentMusic.b(next);
	}

	// Mode 2 picks a random other track, mode 3 repeats the current one; other modes return null.
	private Music pickNextMusic() {
		List<Music> list = musicList.a();
		int mode = playMode.a();
		int currentIndex = list.indexOf(currentMusic.a());
		Random random = new Random();
		switch (mode) {
			case 2: {
				if(list.size() > 2) {
					int nextIndex = random.nextInt(list.size());
					while (nextIndex == currentIndex) {
						// Moves the pick one step away from the current index and stays in range.
						// With 5 tracks: a pick of 2 becomes 1, a pick of 4 becomes 3, a pick of 3
						// becomes 4 and a pick of 0 becomes 1.
						if((nextIndex <= list.size() / 2 || nextIndex == list.size() - 1) && nextIndex != 0) {
							nextIndex -= 1;
						}
						else {
							nextIndex += 1;
						}
					}
					return list.get(nextIndex);
				}
				// With two tracks, this alternates between them. With one track, it returns that
				// track again.
				if(list.size() > 1 && currentIndex == 0) {
					return list.get(1);
				}
				return list.get(0);
			}
			case 3: {
				// Math.max keeps a current track that is missing from the list (index -1) at the
				// first track.
				return list.get(Math.max(currentIndex, 0));
			}
		}
		return null;
	}

	public void togglePlayMode() {
		int mode = playMode.a();
		
		// Cycles 1, 2, 3 and then back to 1, and the new mode is saved per owner for loadSettings.
		mode = (mode == 3 ? 1 : mode + 1);
		playMode.b(mode);
		
		PrefsManager.getInstance().putInt("SAVE_MUSIC_PLAY_MODEL" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), mode);
	}
}
