/*
 * Six-cell code entry: the user types into one EditText with its cursor hidden. Each change is
 * mirrored into six TextViews, one character per cell, with the underline beneath each cell
 * colored as filled or empty. After every change the registered listener, if any, hears whether
 * the code has reached six characters, and getEditContent returns the last text seen.
 */
package welrerio.telinkmeshlight.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.Common.handler.AppUtils;

public class VerifyCodeView extends RelativeLayout {
    /**
     * The arrays are sized by this, but their views come from six fixed ids, so the length and the
     * lookups must change together.
     */
    private static int CODE_LENGTH = 6;
    private TextView[] digitViews;
    private View[] underlines;
    private EditText editText;
    /**
     * Null until the first text change, so getEditContent returns null before any input.
     */
    private String content;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_verify_code,this);
        digitViews = new TextView[CODE_LENGTH];
        digitViews[0] = findViewById(R.id.tv_0);
        digitViews[1] = findViewById(R.id.tv_1);
        digitViews[2] = findViewById(R.id.tv_2);
        digitViews[3] = findViewById(R.id.tv_3);
        digitViews[4] = findViewById(R.id.tv_4);
        digitViews[5] = findViewById(R.id.tv_5);

        // Only slots 1 to 5 get an underline; slot 0 stays null, which is why afterTextChanged
        // checks each underline for null.
        underlines = new View[CODE_LENGTH];
        underlines[1] = findViewById(R.id.line2);
        underlines[2] = findViewById(R.id.line3);
        underlines[3] = findViewById(R.id.line4);
        underlines[4] = findViewById(R.id.line5);
        underlines[5] = findViewById(R.id.line6);
        editText = findViewById(R.id.edit_text_view);
        editText.setCursorVisible(false);
        initTextWatcher();

    }

    private void initTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Text longer than six characters still counts as complete, but only its first six
                // characters appear in the cells.
                content = editText.getText().toString();
                // The listener is called on every change, before the cells update, so it may hear
                // onInputIncomplete many times in a row.
                if(inputListener != null){
                     if (content.length() >= CODE_LENGTH) {
                        inputListener.onInputComplete();
                    } else {
                        inputListener.onInputIncomplete();
                    }
                }
                for (int i = 0; i < CODE_LENGTH; i++) {
                    View lineView = underlines[i];
                    if (i < content.length()) {
                        digitViews[i].setText(String.valueOf(content.charAt(i)));
                        if(lineView != null) {
                            lineView.setBackgroundColor(AppUtils.getColor2( R.color.ContentTextColor2));
                        }
                    }
                    else {
                        if(lineView != null){
                            lineView.setBackgroundColor(AppUtils.getColor2(R.color.un_focus_text_color));
                        }
                        digitViews[i].setText("");
                    }

                }
            }
        });
    }

    public String getEditContent(){
        return content;
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputListener = inputCompleteListener;
    }

    private InputCompleteListener inputListener;

    public interface InputCompleteListener {
        void onInputComplete();
        void onInputIncomplete();
    }
}
