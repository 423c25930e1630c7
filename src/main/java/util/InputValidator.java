package util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Input rules (passwords), text with an inline icon, and the colour values of a ParamSet list.
 */
public class InputValidator {
    private static final int PASSWORD_MIN = 6;
    private static final int PASSWORD_MAX = 16;

    /**
     * 6 to 16 characters, ASCII letters and digits only.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9]{" + PASSWORD_MIN + "," + PASSWORD_MAX + "}");
    }

    /**
     * Drops whitespace and non-ASCII characters as they are typed and caps the length.
     */
    public static void setupPasswordField(EditText editText) {
        InputFilter asciiOnly = (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (c > ' ' && c < 127) {
                    kept.append(c);
                }
            }
            return kept.length() == end - start ? null : kept.toString();
        };
        editText.setFilters(new InputFilter[]{asciiOnly, new InputFilter.LengthFilter(PASSWORD_MAX)});
    }

    /**
     * Shows content with its first token replaced by the drawable.
     */
    public static void setTextWithIcon(Context context, TextView textView, String token, String content, int drawableRes) {
        int index = content.indexOf(token);
        if (index < 0) {
            textView.setText(content);
            return;
        }
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        int size = Math.round(textView.getTextSize());
        drawable.setBounds(0, 0, size, size);
        SpannableString text = new SpannableString(content);
        text.setSpan(new ImageSpan(drawable), index, index + token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
    }

    /**
     * One colour of a ParamSet list, written there with Integer.toHexString: "ffff0000" gives
     * 0xFFFF0000.
     */
    public static int parseValue(String text) {
        return Integer.parseUnsignedInt(text.trim(), 16);
    }
}
