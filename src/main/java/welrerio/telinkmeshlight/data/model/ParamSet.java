/*
 * Holds a parameter set's label, name, type, index, brightness (default 50) and a value list kept
 * as text. setValues writes that text from ints, and getValues reads it back into ints.
 */
package welrerio.telinkmeshlight.data.model;

import android.text.TextUtils;

import util.InputValidator;

public class ParamSet{
    private int brightness=50;
    private String label, name, valueList;
    private int index;
    private int type;

    public String getValueList() {
        return valueList;
    }

    /**
     * Strips every brace, splits on commas and parses each piece with InputValidator.parseValue.
     * An empty or null list gives an empty array.
     */
    public int[] getValues() {
        if(TextUtils.isEmpty(valueList))return new int[0];
        String[] texts = valueList.replace("{","").replace("}","").split(",");
        int len = texts.length;
        int[] values = new int[len];
        for(int i=0;i<len;i++){
            values[i] = InputValidator.parseValue(texts[i]);
        }
        return values;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public void setValueList(String valueList) {
        this.valueList = valueList;
    }

    /**
     * Writes each value as unpadded lowercase hex inside braces, so {10, 255} becomes "{a,ff}". An
     * empty array stores an empty string, not "{}".
     */
    public void setValues(int[] values) {
        String value = "";
        if(values.length<=0){
            value = "";
        }else{
            StringBuilder stringBuilder = new StringBuilder("{");
            for(int i=0;i<values.length;i++){
                stringBuilder.append(Integer.toHexString(values[i]));
                stringBuilder.append(i==values.length-1?"}":",");
            }
            value = stringBuilder.toString();
        }
        this.valueList = value;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }
}
