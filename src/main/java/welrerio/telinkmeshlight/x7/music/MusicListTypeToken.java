/*
 * Gives Gson the ArrayList<Music> type that loadState uses to parse the stored track list.
 */
package welrerio.telinkmeshlight.x7.music;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import welrerio.telinkmeshlight.model.PreventConfusionModels.Music;

class MusicListTypeToken extends TypeToken<ArrayList<Music>> {

	MusicListTypeToken(MusicPlayerViewModel viewModel) {
	}
}
