/*
 * Plain holder for one audio track: each getter and setter reads or writes its own field directly,
 * with no checks or conversions, so nulls and any numbers are kept as given. No field is derived
 * from another.
 */
package welrerio.telinkmeshlight.model.PreventConfusionModels;

/**
 * One local audio track. url is the content URI of the media row; name is the display name
 * without its extension and serves as the lookup key.
 */
public class Music {
    /**
     * Strings stay null and size, time and check stay 0 until a setter runs, since the class has
     * only the implicit no-argument constructor.
     */
    private String title;
    private String singer;
    private String album;
    private String url;
    private String name;
    private long size;
    private long time;
    /**
     * check and selected are separate fields, and no member here keeps them in step, so each must
     * be set on its own.
     */
    private int check;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
