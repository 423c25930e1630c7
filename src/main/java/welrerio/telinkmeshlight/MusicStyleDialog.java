/*
 * Turns the choice picked in an action sheet into a music style on the fragment's view model.
 * onItemSelected switches on the item's value, not its list position, and passes the enum
 * constant's name to setStyle. For the joy, sad, horror and fear styles it also replaces the saved
 * palette through saveColors. Values outside 0 to 7 change nothing.
 */
package welrerio.telinkmeshlight;

import android.content.Context;

import java.util.ArrayList;

import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.model.ListValueItem;
import welrerio.telinkmeshlight.model.MusicStyle;
import welrerio.telinkmeshlight.model.PreventConfusionModels.MusicColor;

class MusicStyleDialog extends ActionSheet {
    /**
     * Fragment whose viewModel receives every selection; it is held for as long as the dialog
     * lives.
     */
    final FragmentMusic2 musicFragment;
    MusicStyleDialog(FragmentMusic2 fragmentMusic, Context ctx) {
        super(ctx);
        musicFragment = fragmentMusic;
    }

    @Override
    public void onItemSelected(int position, ListValueItem item) {
        // Keyed on item.value, so rows can be reordered in the sheet without changing the mapping,
        // as long as each row keeps its value.
        switch (item.value) {
            // Cases 0 to 3 only change the style, so any palette saved earlier by cases 4 to 7
            // stays stored.
            case 0:
                musicFragment.viewModel.setStyle(MusicStyle.JAZZ.name());
                break;
            case 1:
                musicFragment.viewModel.setStyle(MusicStyle.CLASSICAL.name());
                break;
            case 2:
                musicFragment.viewModel.setStyle(MusicStyle.DEFAULT.name());
                break;
            case 3:
                musicFragment.viewModel.setStyle(MusicStyle.ROCK.name());
                break;
            case 4:
                {
                    musicFragment.viewModel.setStyle(MusicStyle.JOY.name());
                    // Seven-entry palette; saveColors receives the entries in this order and
                    // replaces whatever palette was saved before.
                    ArrayList<MusicColor> colors = new ArrayList<>();
                    colors.add(new MusicColor(255, 255, 255));
                    colors.add(new MusicColor(255, 0, 0));
                    colors.add(new MusicColor(0, 255, 0));
                    colors.add(new MusicColor(0, 0, 255));
                    colors.add(new MusicColor(255, 255, 0));
                    colors.add(new MusicColor(255, 0, 255));
                    colors.add(new MusicColor(0, 255, 255));
                    musicFragment.viewModel.saveColors(colors);
                }
                break;
            case 5:
                {
                    musicFragment.viewModel.setStyle(MusicStyle.SAD.name());
                    // Four-entry palette for the sad style, built fresh on each selection.
                    ArrayList<MusicColor> colors = new ArrayList<>();
                    colors.add(new MusicColor(255, 255, 255));
                    colors.add(new MusicColor(0, 255, 0));
                    colors.add(new MusicColor(0, 0, 255));
                    colors.add(new MusicColor(255, 0, 255));
                    musicFragment.viewModel.saveColors(colors);
                }
                break;
            case 6:
                {
                    musicFragment.viewModel.setStyle(MusicStyle.HORROR.name());
                    // Smallest palette, two entries, for the horror style.
                    ArrayList<MusicColor> colors = new ArrayList<>();
                    colors.add(new MusicColor(255, 0, 0));
                    colors.add(new MusicColor(0, 255, 0));
                    musicFragment.viewModel.saveColors(colors);
                }
                break;
            case 7:
                {
                    musicFragment.viewModel.setStyle(MusicStyle.FEAR.name());
                    // Three-entry palette for the fear style.
                    ArrayList<MusicColor> colors = new ArrayList<>();
                    colors.add(new MusicColor(255, 0, 0));
                    colors.add(new MusicColor(0, 255, 0));
                    colors.add(new MusicColor(255, 255, 255));
                    musicFragment.viewModel.saveColors(colors);
                }
                break;
        }
    }
}
