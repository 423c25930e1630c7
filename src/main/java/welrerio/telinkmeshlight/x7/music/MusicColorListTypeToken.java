/*
 * Gives Gson the full ArrayList<MusicColor> type, which loadColors passes to fromJson to read the
 * stored palette.
 */
package welrerio.telinkmeshlight.x7.music;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import welrerio.telinkmeshlight.model.PreventConfusionModels.MusicColor;

class MusicColorListTypeToken extends TypeToken<ArrayList<MusicColor>> {

    MusicColorListTypeToken(MicColorViewModel viewModel) {
    }
}
