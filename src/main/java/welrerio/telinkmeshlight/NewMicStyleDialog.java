/*
 * Applies a music style chosen in an action sheet to the microphone fragment by writing straight
 * into its fields rather than passing a style name. Each option sets a mode number on
 * recordBinder, a brightness value on the fragment and the label of the style button. Options 4 to
 * 7 also save a fixed palette through the fragment's view model. The switch uses item.value, so an
 * unknown value leaves the fragment as it was.
 */
package welrerio.telinkmeshlight;

import android.content.Context;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.model.ListValueItem;
import welrerio.telinkmeshlight.model.PreventConfusionModels.MusicColor;

class NewMicStyleDialog extends ActionSheet {
    /**
     * Fragment whose recordBinder, brightness, minLevel, style button and viewModel are written on
     * each selection.
     */
    final FragmentNewMic micFragment;

    NewMicStyleDialog(FragmentNewMic fragmentNewMic, Context ctx) {
        super(ctx);
        micFragment = fragmentNewMic;
    }

    @Override
    public void onItemSelected(int position, ListValueItem item) {
        // Brightness values across the options run from 0 to 0.3, and each branch sets the mode
        // before brightness and the label.
        switch (item.value) {
            // Options 0 to 3 save no palette, so the last palette stored through options 4 to 7
            // stays in place.
            case 0:
                micFragment.recordBinder.setMode(10);
                micFragment.brightness = 0;
                micFragment.musicStyleButton.setText(R.string.music_jazz);
                break;
            case 1:
                micFragment.recordBinder.setMode(10);
                micFragment.brightness = 0.2f;
                micFragment.musicStyleButton.setText(R.string.music_classical);
                break;
            case 2:
                // Normal and rock are the only options whose mode is not 10; they use 5 and 2.
                micFragment.recordBinder.setMode(5);
                micFragment.brightness = 0.2f;
                micFragment.musicStyleButton.setText(R.string.music_normal);
                break;
            case 3:
                micFragment.recordBinder.setMode(2);
                micFragment.brightness = 0f;
                micFragment.musicStyleButton.setText(R.string.music_rock);
                break;
            case 4:
                {
                    micFragment.recordBinder.setMode(10);
                    // Joy has the highest brightness of all options, 0.3, and the largest palette,
                    // seven entries.
                    micFragment.brightness = 0.3f;
                    micFragment.musicStyleButton.setText(R.string.str_joy);
                    ArrayList<MusicColor> colors = new ArrayList<>();
                    colors.add(new MusicColor(255, 255, 255));
                    colors.add(new MusicColor(255, 0, 0));
                    colors.add(new MusicColor(0, 255, 0));
                    colors.add(new MusicColor(0, 0, 255));
                    colors.add(new MusicColor(255, 255, 0));
                    colors.add(new MusicColor(255, 0, 255));
                    colors.add(new MusicColor(0, 255, 255));
                    micFragment.viewModel.saveColors(colors);
                }
                break;
            case 5:
                {
                    micFragment.recordBinder.setMode(10);
                    // Sad shares brightness 0.2 with classical and normal, but also stores a
                    // four-entry palette.
                    micFragment.brightness = 0.2f;
                    micFragment.musicStyleButton.setText(R.string.str_sad);
                    ArrayList<MusicColor> colors = new ArrayList<>();
                    colors.add(new MusicColor(255, 255, 255));
                    colors.add(new MusicColor(0, 255, 0));
                    colors.add(new MusicColor(0, 0, 255));
                    colors.add(new MusicColor(255, 0, 255));
                    micFragment.viewModel.saveColors(colors);
                }
                break;
            case 6:
                {
                    micFragment.recordBinder.setMode(10);
                    // Horror uses brightness 0.1 and a two-entry palette.
                    micFragment.brightness = 0.1f;
                    micFragment.musicStyleButton.setText(R.string.str_horror);
                    ArrayList<MusicColor> colors = new ArrayList<>();
                    colors.add(new MusicColor(255, 0, 0));
                    colors.add(new MusicColor(0, 255, 0));
                    micFragment.viewModel.saveColors(colors);
                }
                break;
            case 7:
                {
                    micFragment.recordBinder.setMode(10);
                    micFragment.brightness = 0f;
                    // Only this option assigns minLevel, and no other option resets it, so 0.1
                    // stays in the fragment after switching to another style until something else
                    // changes it.
                    micFragment.minLevel = 0.1f;
                    micFragment.musicStyleButton.setText(R.string.str_fear);
                    ArrayList<MusicColor> colors = new ArrayList<>();
                    colors.add(new MusicColor(255, 0, 0));
                    colors.add(new MusicColor(0, 255, 0));
                    colors.add(new MusicColor(255, 255, 255));
                    micFragment.viewModel.saveColors(colors);
                }
                break;
        }
    }
}
