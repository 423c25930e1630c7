/*
 * Keeps the microphone color palette in colorList and stores it as JSON in PrefsManager under a
 * "SAVE_MUSICCOLOR_LIST_MIC" key plus the mesh place owner id, apart from the palette
 * MusicPlayerViewModel keeps. Every load and edit is a task queued on one background thread, so
 * tasks run one at a time in call order. Each edit copies the latest list, changes the copy, saves
 * its JSON, records it in latestColors and posts it. setColor needs a list from loadColors or an
 * earlier edit.
 */
package welrerio.telinkmeshlight.x7.music;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.model.PreventConfusionModels.MusicColor;

public class MicColorViewModel extends ViewModel {
    /**
     * Seven fallback colors that loadColors uses when nothing is stored or every stored entry is
     * black.
     */
    private MusicColor[] defaultColors = {
            new MusicColor(255, 0, 0),//红
            new MusicColor(255, 165, 0),//橙
            new MusicColor(0, 255, 0),//绿
            new MusicColor(0, 127, 255),//蓝
            new MusicColor(0, 0, 255),//靛
            new MusicColor(139, 0, 255),//紫
            new MusicColor(255, 255, 0),//黄
    };
    private Gson gson = new Gson();
    public MutableLiveData<List<MusicColor>> colorList = new MutableLiveData<>();
    /**
     * Static, so all instances share this one thread and its queue.
     */
    private static final Scheduler SERIAL = Schedulers.from(Executors.newSingleThreadExecutor());
    // Last list produced by a task; read and written only on SERIAL.
    private List<MusicColor> latestColors;
    /**
     * Read once at construction; saveColors instead reads the owner id again when its task runs.
     */
    private String userAccount = ConnectionManager.getInstance().getMeshPlace().getOwnerUniID();

    /**
     * Runs the task on a single background thread, one task at a time in call order. Tasks never emit; their results reach observers through
     * postValue.
     */
    private static <T> Observable<T> runAsync(ReactiveTask<T> task) {
        return Observable.create((ObservableEmitter<T> emitter) -> task.emit(emitter))
                .subscribeOn(SERIAL)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void saveColors(List<MusicColor> list) {
        if (list.isEmpty()) {
            return;
        }
        runAsync((ObservableEmitter<List<MusicColor>> emitter) -> {
            String content = gson.toJson(list);
            PrefsManager.getInstance().putString("SAVE_MUSICCOLOR_LIST_MIC" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID(), content);
            // Recorded before posting so the next queued task builds on this list.
            latestColors = list;
            colorList.postValue(list);
        }).subscribe();
    }

    public void setColor(int indexPos, int r, int g, int b) {
        runAsync((ObservableEmitter<List<MusicColor>> emitter) -> {
            // postValue reaches the main thread later, so getValue on this thread may still return
            // an older list; latestColors is read first so back-to-back edits build on each other,
            // and colorList is used only before any task has run.
            List<MusicColor> musicColorList = latestColors != null ? latestColors : colorList.getValue();
            List<MusicColor> list = new ArrayList<>(musicColorList);
            // indexPos must lie in 0..size-1, for example 0 to 6 on the seven defaults, or set
            // throws.
            list.set(indexPos, new MusicColor(r, g, b));

            String content = gson.toJson(list);
            PrefsManager.getInstance().putString("SAVE_MUSICCOLOR_LIST_MIC" + userAccount, content);
            latestColors = list;
            colorList.postValue(list);
        }).subscribe();
    }

    public void addColor(MusicColor musicColor) {
        runAsync((ObservableEmitter<List<MusicColor>> emitter) -> {
            List<MusicColor> musicColorList = latestColors != null ? latestColors : colorList.getValue();
            // A missing or empty list starts fresh, so adding to nothing gives a one-entry list.
            List<MusicColor> list = musicColorList == null || musicColorList.isEmpty()
                    ? new ArrayList<>()
                    : new ArrayList<>(musicColorList);
            list.add(musicColor);

            String content = gson.toJson(list);
            PrefsManager.getInstance().putString("SAVE_MUSICCOLOR_LIST_MIC" + userAccount, content);
            latestColors = list;
            colorList.postValue(list);
        }).subscribe();
    }

    public void removeColor(MusicColor musicColor) {
        runAsync((ObservableEmitter<List<MusicColor>> emitter) -> {
            List<MusicColor> musicColorList = latestColors != null ? latestColors : colorList.getValue();
            List<MusicColor> list = musicColorList == null || musicColorList.isEmpty()
                    ? new ArrayList<>()
                    : new ArrayList<>(musicColorList);

            // Removes only the first entry that is equal by MusicColor's equals; with no match the
            // unchanged copy is still saved and posted.
            list.remove(musicColor);

            String content = gson.toJson(list);
            PrefsManager.getInstance().putString("SAVE_MUSICCOLOR_LIST_MIC" + userAccount, content);
            latestColors = list;
            colorList.postValue(list);
        }).subscribe();
    }

    public void loadColors() {
        runAsync((ObservableEmitter<List<MusicColor>> emitter) -> {
            String json = PrefsManager.getInstance().getString("SAVE_MUSICCOLOR_LIST_MIC" + userAccount, null);
            List<MusicColor> list = new ArrayList<>();
            if (!TextUtils.isEmpty(json)) {
                list.addAll(gson.fromJson(json, new MusicColorListTypeToken(this).getType()));

                // Drop entries that are completely black
                Iterator<MusicColor> it = list.iterator();
                while (it.hasNext()) {
                    MusicColor musicColor = it.next();
                    // warm counts too: a stored red 255 with everything else 0, plus one all-zero
                    // entry, leaves just the red one, while a lone all-zero entry leaves none and
                    // the defaults are used.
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

            latestColors = list;
            colorList.postValue(list);
        }).subscribe();
    }

    /**
     * Task body that runAsync wraps in Observable.create.
     */
    private interface ReactiveTask<T> {
        void emit(ObservableEmitter<T> emitter);
    }
}
