/*
 * Checks the password rule and the password field's input filters, then that a scene's colour list
 * survives a round trip through ParamSet. The Robolectric runner provides the application context
 * needed to build a real EditText, so its filters run as they would on a device. The three tests
 * share no state and can run in any order.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import welrerio.telinkmeshlight.data.model.ParamSet;

@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {

    /** 6 to 16 ASCII letters and digits. */
    @Test
    public void passwordRule() {
        // Six ASCII characters is the shortest accepted password and sixteen the longest, as the
        // next line shows.
        assertTrue(InputValidator.isValidPassword("abc123"));
        assertTrue(InputValidator.isValidPassword("ABCdef1234567890"));
        // Five characters, one below the minimum of six.
        assertFalse(InputValidator.isValidPassword("abc12"));
        // Seventeen characters, one over the maximum of sixteen.
        assertFalse(InputValidator.isValidPassword("ABCdef12345678901"));
        assertFalse(InputValidator.isValidPassword("abc 123"));
        assertFalse(InputValidator.isValidPassword("abc#123"));
        // é is a letter but not ASCII, so it breaks the rule even though the length is fine.
        assertFalse(InputValidator.isValidPassword("abcé123"));
        // A null password is rejected by returning false rather than by throwing.
        assertFalse(InputValidator.isValidPassword(null));
    }

    /** The password field drops spaces and non-ASCII characters and stops at 16. */
    @Test
    public void passwordFieldFiltersInput() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        InputValidator.setupPasswordField(field);
        // The space and the é are dropped as they arrive, so "ab céd" is stored as "abcd".
        field.setText("ab c\u00e9d");
        assertEquals("abcd", field.getText().toString());
        // Twenty digits are cut to their first sixteen.
        field.setText("12345678901234567890");
        assertEquals("1234567890123456", field.getText().toString());
    }

    /** Colours stored in a music scene's list read back unchanged, alpha included. */
    @Test
    public void sceneColourListRoundTrip() {
        // Fully opaque colours are negative ints, and zero is included, so sign and all-zero
        // values must both come back unchanged.
        int[] colours = {0xFFFF0000, 0xFF00FF00, 0};
        ParamSet set = new ParamSet();
        set.setValues(colours);
        assertArrayEquals(colours, set.getValues());
    }
}
