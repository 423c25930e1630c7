/*
 * Edits a custom lighting mode made of a name, a speed, one of three transition types and a row of
 * colors shown in a Color16View. An existing mode is loaded by the "modeUniID" intent extra;
 * otherwise a dated default one is created. initView inflates the layout and calls initData, which
 * binds the views, builds the color-to-code table, fills the views with showMode and only then
 * attaches listeners. Each speed, type or color change runs updateModel, which copies the views
 * into the shared mode object and sends it with sendSceneColor. The Save menu item runs saveMode,
 * which also writes the mode and its color items to the database and closes the screen.
 */
package welrerio.telinkmeshlight;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welrerio.telinkmeshlight.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import welrerio.telinkmeshlight.Common.LedMeshUtils;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.data.CustomModeDao;
import welrerio.telinkmeshlight.data.ModeColorItemDao;
import welrerio.telinkmeshlight.data.ModeDataFactory;
import welrerio.telinkmeshlight.data.model.ItemList;
import welrerio.telinkmeshlight.data.model.TagHolder;
import welrerio.telinkmeshlight.view.Color16View;

public class ActivityCustomMode extends ActivityCMDBase {

    private AutoCompleteTextView nameInput;
    private Color16View colorView;
    private RadioGroup modeGroup;
    private RadioButton gradualButton;
    private RadioButton jumpButton;
    private RadioButton strobeButton;
    private TextView speedValue;
    private SeekBar speedBar;
    /**
     * The mode being edited. showMode reads it, and updateModel and saveMode write the views back
     * into this same object, so what is sent and what is saved never diverge.
     */
    private ItemList mode;

    /**
     * Maps each color value held by colorView to a four-character code that is stored as the color
     * item's note. A value missing from the table gives a null note, because SparseArray.get
     * returns null for an absent key.
     */
    private SparseArray<String> colorCodes;

    /**
     * Copies a mode into the views. The name is read from the mode field, while speed, type and
     * colors come from the argument.
     */
    private void showMode(ItemList shownMode) {
        nameInput.setText(mode.getName());
        // Speed is stored one higher than the seek bar progress, so an item count of 5 sets
        // progress 4 and the label "5".
        speedBar.setProgress(shownMode.getItemCount() - 1);
        speedValue.setText(String.valueOf(shownMode.getItemCount()));

        // A sort order that matches none of the three types leaves the radio buttons as they are.
        if (shownMode.getSortOrder() == ModeDataFactory.MODE_TYPE_DEFAULT) {
            gradualButton.setChecked(true);
        } else if (shownMode.getSortOrder() == ModeDataFactory.MODE_TYPE_TWO) {
            jumpButton.setChecked(true);
        } else if (shownMode.getSortOrder() == ModeDataFactory.MODE_TYPE_THREE) {
            strobeButton.setChecked(true);
        }

        int[] colors = colorView.getColors();

        // Color slots in the mode are numbered from 1, so view index 0 is filled from findItem(1).
        // A slot with no stored item keeps the view's current color.
        for (int index = 0; index < colors.length; ++index) {
            TagHolder colorItem = shownMode.findItem(index + 1);
            if (colorItem != null) {
                colorView.setColorAt(index, colorItem.getCount());
            }
        }
    }

    /**
     * Writes the views into the mode, then stores the mode record and all of its color items.
     * updateModel runs after the database writes, repeating the copy and sending the final state
     * to the lights. The screen then finishes with RESULT_OK (-1).
     */
    private void saveMode() {

        mode.setName(nameInput.getText().toString());
        mode.setItemCount(speedBar.getProgress() + 1);
        mode.setSortOrder(getSelectedMode());

        int[] colors = colorView.getColors();

        // For each view slot, an existing item numbered index + 1 is updated. A missing one is
        // created with the mode's uniId and appended to the item list, so saveAll below also
        // writes new slots.
        for (int index = 0; index < colors.length; ++index) {
            TagHolder colorItem = mode.findItem(index + 1);
            if (colorItem != null) {
                colorItem.setCount(colors[index]);
                colorItem.setNote(colorCodes.get(colors[index]));
            } else {
                colorItem = ModeDataFactory.createColorItem(colors[index], colorCodes.get(colors[index]), index + 1, mode.getUniId());
                mode.getItems().add(colorItem);
            }
        }

        CustomModeDao.getDefaultInstance().saveRecord(mode);

        ModeColorItemDao.getInstance().saveAll(mode.getItems());

        updateModel();

        setResult(-1);
        finish();
    }

    /**
     * Performs the same copy as saveMode without the database writes, then sends the mode. Every
     * listener calls it, so the lights follow each edit as it happens.
     */
    private void updateModel() {

        mode.setName(nameInput.getText().toString());
        mode.setItemCount(speedBar.getProgress() + 1);
        mode.setSortOrder(getSelectedMode());

        int[] colors = colorView.getColors();

        for (int index = 0; index < colors.length; ++index) {
            TagHolder colorItem = mode.findItem(index + 1);
            if (colorItem != null) {
                colorItem.setCount(colors[index]);
                colorItem.setNote(colorCodes.get(colors[index]));
            } else {
                colorItem = ModeDataFactory.createColorItem(colors[index], colorCodes.get(colors[index]), index + 1, mode.getUniId());
                mode.getItems().add(colorItem);
            }
        }

        sendSceneColor(mode);
    }

    /**
     * Maps the checked button to a mode type. With no button checked it returns MODE_TYPE_ZERO.
     */
    private int getSelectedMode() {
        if (modeGroup.getCheckedRadioButtonId() == R.id.a_custom_mode_rb_Gradual) {
            return ModeDataFactory.MODE_TYPE_DEFAULT;
        } else if (modeGroup.getCheckedRadioButtonId() == R.id.a_custom_mode_rb_Juimp) {
            return ModeDataFactory.MODE_TYPE_TWO;
        } else if (modeGroup.getCheckedRadioButtonId() == R.id.a_custom_mode_rb_Strobe) {
            return ModeDataFactory.MODE_TYPE_THREE;
        }

        return ModeDataFactory.MODE_TYPE_ZERO;
    }

    private void bindViews() {
        nameInput = (AutoCompleteTextView) findViewById(R.id.a_custom_mode_txtName);
        colorView = (Color16View) findViewById(R.id.a_custom_mode_colorView1);
        modeGroup = (RadioGroup) findViewById(R.id.a_custom_mode_radioGroup1);
        gradualButton = (RadioButton) findViewById(R.id.a_custom_mode_rb_Gradual);
        jumpButton = (RadioButton) findViewById(R.id.a_custom_mode_rb_Juimp);
        strobeButton = (RadioButton) findViewById(R.id.a_custom_mode_rb_Strobe);
        speedValue = (TextView) findViewById(R.id.a_custom_mode_tvSpeedValue);
        speedBar = (SeekBar) findViewById(R.id.a_custom_mode_seekBarSpeed);
    }

    private void setListeners() {

        // The label updates on every progress step, but updateModel runs only when the user lets
        // go. A drag therefore sends one command rather than one per step.
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                speedValue.setText(String.valueOf(bar.getProgress() + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                updateModel();
            }
        });

        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateModel();
            }
        });

        colorView.setOnColorChangedListener(new Color16View.OnColorChangedListener() {
            @Override
            public void onColorChanged(Integer color, int index) {
                updateModel();
            }
        });

    }

    /**
     * Listeners are attached only after showMode has filled the views, so loading a stored mode
     * does not trigger updateModel and send it.
     */
    public void initData() {

        bindViews();

        // Each put replaces any earlier value for the same key. If LedMeshUtils.accentColor equals
        // one of the earlier keys, its code becomes "1111".
        colorCodes = new SparseArray();

        colorCodes.put(-65536, "0001");
        colorCodes.put(-32768, "0010");
        colorCodes.put(-256, "0011");
        colorCodes.put(-8323328, "0100");
        colorCodes.put(-16711936, "0101");
        colorCodes.put(-16711808, "0110");
        colorCodes.put(-16711681, "0111");
        colorCodes.put(-16744193, "1000");
        colorCodes.put(-16776961, "1001");
        colorCodes.put(-8388353, "1010");
        colorCodes.put(-65281, "1011");
        colorCodes.put(-65408, "1100");
        colorCodes.put(-1, "1101");
        colorCodes.put(-16777216, "1110");
        colorCodes.put(LedMeshUtils.accentColor, "1111");
        colorCodes.put(0, "0000");


        // A null or empty id, or one that getScene cannot resolve, falls through to a new default
        // scene.
        String modeUniId = getIntent().getStringExtra("modeUniID");

        if (modeUniId != null && !modeUniId.equalsIgnoreCase("")) {
            mode = ModeDataFactory.getScene(this, modeUniId);
        }

        if (mode == null) {
            // The default name is the localized custom-mode string followed by the current month,
            // day and time. The time uses hh, the 12-hour field.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd hh:mm");
            mode = ModeDataFactory.createDefaultScene(getString(R.string.str_custom_mode) + dateFormat.format(new Date()));
        }

        showMode(mode);

        setListeners();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_custom_mode);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle(getString(R.string.str_custom_mode));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the shared next-step menu and relabels its item as Save. Selecting it runs
        // saveMode.
        getMenuInflater().inflate(R.menu.menu_next, menu);
        menu.findItem(R.id.menu_next).setTitle(AppUtils.getString2(R.string.txt_save));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_next) {
            saveMode();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
