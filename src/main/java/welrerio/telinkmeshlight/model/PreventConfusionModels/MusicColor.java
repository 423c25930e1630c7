/*
 * Holds a color as public red, green and blue channels plus a warm value, compares all four fields
 * in equals, and packs only the first three into an Android color int.
 */
package welrerio.telinkmeshlight.model.PreventConfusionModels;

import android.graphics.Color;

import androidx.annotation.Nullable;

public class MusicColor {
    public MusicColor(){

    }
    /**
     * The warm value defaults to 0 when only three channels are given.
     */
    public MusicColor(int r,int g,int b){
        this(r,g,b,0);
    }
    public MusicColor(int r,int g,int b,int br){
        red = r;
        green = g;
        blue = b;
        warm = br;
    }
    public int red;
    public int green;
    public int blue;
    public int warm;

    @Override
    public boolean equals(@Nullable Object obj) {

        if(obj instanceof MusicColor){
            MusicColor musicColor = (MusicColor)obj;
            return red == musicColor.red && blue == musicColor.blue && green == musicColor.green && warm == musicColor.warm;
        }

        // The argument is not a MusicColor here, so Object.equals compares identity and returns
        // false, null included.
        return super.equals(obj);
    }

    /**
     * get rgb
     */
    public int getRGB() {
        // Color.rgb sets alpha to 0xFF and ignores warm, so (255, 128, 0) gives 0xFFFF8000.
        return Color.rgb(red, green, blue);
    }
}
