/*
 * Reads the device's audio library from MediaStore into Music objects and handles lists of Music
 * keyed by name. A music name is the file's display name without its extension, and every lookup,
 * removal and replacement here matches on that name. loadSavedMusic restores a JSON list that
 * PrefsManager stores per mesh owner, and Gson turns that string back into Music objects.
 */
package welrerio.telinkmeshlight.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.model.PreventConfusionModels.Music;

public class MusicUtils {
    static {
        new ArrayList<>();
    }
    /**
     * Queries the whole MediaStore again on every call, then matches the name exactly and
     * case-sensitively; returns null if no match.
     */
    public static Music findMusicByName(String name, Context mContext) {
        ArrayList<Music> local_musics = queryLocalMusic(mContext);
        for (Music temp : local_musics) {
            if(temp.getName() != null && temp.getName().equals(name)) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Removes text from the last dot onward: "song.mp3" becomes "song", "a.b.mp3" becomes "a.b",
     * and ".mp3" becomes an empty string. Null, empty or dot-free values come back unchanged.
     */
    public static String stripExtension(String value) {
        if (value == null || value.length() <= 0) {
            return value;
        }
        int index = value.lastIndexOf('.');
        if (index <= -1 || index >= value.length()) {
            return value;
        }
        else {
            return value.substring(0, index);
        }
    }

    /**
     * Results are sorted by title; a null resolver or cursor yields an empty list rather than
     * null.
     */
    public static ArrayList<Music> queryLocalMusic(Context context) {
        ArrayList<Music> musics = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return musics;
        }
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.AudioColumns.TITLE);
        if (cursor == null) {
            return musics;
        }
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            Music music = new Music();
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
            String singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
            // MediaStore marks a missing artist as "<unknown>"; it is replaced with a readable
            // label.
            if ("<unknown>".equals(singer)) {
                singer = "Unknown Artist";
            }
            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));
            long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
            long _id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
            // The url stored is the item's content URI built from its _id, not a file path.
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, _id);
            String temp = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
            // This extension-free display name is the key that findMusicByName, removeMusicByName
            // and replaceMusicByName compare against.
            String name = stripExtension(temp);
            String url = uri.toString();
            music.setTitle(title);
            music.setSinger(singer);
            music.setAlbum(album);
            music.setSize(size);
            music.setTime(time);
            music.setUrl(url);
            music.setName(name);
            musics.add(music);
        }
        cursor.close();
        return musics;
    }

    /**
     * The preference key is "MusicUser=" followed by the current mesh place's owner id, so each
     * owner has a separate list. The call needs ConnectionManager to hold a mesh place, and a
     * missing or empty value gives an empty list.
     */
    public static ArrayList<Music> loadSavedMusic() {
        Gson gson = new Gson();
        ArrayList<Music> saved_music_list = new ArrayList<>();
        String pref_name = "MusicUser" +"=" + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID();
        String saved = PrefsManager.getInstance().getString(pref_name, null);
        if(!TextUtils.isEmpty(saved)) {
            saved_music_list.addAll((ArrayList<Music>) gson.fromJson(saved, new TypeToken<ArrayList<Music>>(){}.getType()));
        }
        return saved_music_list;
    }

    /**
     * Removes only the first match. Returning right after remove is required, because continuing
     * the for-each over a list that was just changed would throw ConcurrentModificationException.
     */
    public static void removeMusicByName(ArrayList<Music> music_list, String musicName) {
        for (Music music : music_list) {
            if(music.getName() != null && music.getName().equals(musicName)) {
                music_list.remove(music);
                return;
            }
        }
    }

    /**
     * Replaces the first entry with the same name in place, keeping its position. Returns false
     * when the new item's name is null or no entry matches.
     */
    public static boolean replaceMusicByName(ArrayList<Music> music_list, Music updated_music) {
        int index_of_target = -1;
        for(int idx = 0; idx < music_list.size(); idx++) {
            Music music = music_list.get(idx);
            if(updated_music.getName() != null && updated_music.getName().equals(music.getName())) {
                index_of_target = idx;
                break;
            }
        }

        if(index_of_target >= 0) {
            music_list.set(index_of_target, updated_music);
            return true;
        }

        return false;

    }
}
