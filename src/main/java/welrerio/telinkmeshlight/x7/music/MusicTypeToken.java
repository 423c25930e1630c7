/*
 * Gives Gson the Music type for reading back the last played track.
 */
package welrerio.telinkmeshlight.x7.music;

import com.google.gson.reflect.TypeToken;

import welrerio.telinkmeshlight.model.PreventConfusionModels.Music;

class MusicTypeToken extends TypeToken<Music> {

	MusicTypeToken(MusicPlayerViewModel viewModel) {
	}
}
