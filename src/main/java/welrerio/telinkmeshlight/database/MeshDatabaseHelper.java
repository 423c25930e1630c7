/*
 * Defines and upgrades the SQLite schema for the app's mesh data: devices, places, groups, custom
 * color modes, timers, scenes, widget settings and music. SQLiteOpenHelper compares the stored
 * schema number with version and calls onCreate for a new file or onUpgrade for an older one.
 * onCreate builds every table through createTables, which passes the scene, widget and music
 * tables to their own helpers. onUpgrade reuses those same helpers, so an upgraded file ends up
 * with the same table definitions as a fresh install.
 */
package welrerio.telinkmeshlight.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MeshDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Schema number handed to SQLiteOpenHelper. A file stored with a lower number goes through
     * onUpgrade, so any change to the CREATE statements needs this raised and a matching case
     * added for the previous number.
     */
    private static int version = 9;
    private static String databaseName = "ZGMeshDB";

    public MeshDatabaseHelper(Context context) {
        super(context, databaseName, null, version);
    }

    private void createTables(SQLiteDatabase db) {
        // The unique clause rejects a second row with the same userID, recType, placeUniID and
        // macAddress, so a device has at most one row per user, record type and place.
        db.execSQL("CREATE TABLE MeshDevice(recUniID TEXT primary key, userID  TEXT, recType INTEGER, placeUniID TEXT, macAddress TEXT,displayName TEXT, meshName TEXT, meshAddress INTEGER, meshUUID INTEGER, deviceType INTEGER, versionNum INTEGER, firmwareRevision TEXT,addedBeforeCurrentSync INTEGER,deletedBeforeCurrentSync INTEGER,todelete INTEGER,lastUpdateDate INTEGER,group1ID INTEGER,group2ID INTEGER,group3ID INTEGER,group4ID INTEGER,group5ID INTEGER,group6ID INTEGER,group7ID INTEGER,group8ID INTEGER,value1 TEXT,value2 TEXT,value3 TEXT,value4 TEXT,wiringType Integer,otaFlag Integer,controlType Integer,unique(userID,recType,placeUniID,macAddress));") ;
        // maxSceneAddress defaults to -1 here, exactly as the case 8 ALTER does, so new and
        // upgraded files agree.
        db.execSQL("CREATE TABLE MeshPlace(recUniID TEXT primary key, placeUniID TEXT , userID TEXT, recType INTEGER,displayName TEXT, ownerAccount TEXT, placeVersion INTEGER, accessType INTEGER, meshKey TEXT, meshPassword TEXT, meshLTK TEXT,lastUpdateDate INTEGER,maxMeshAddress INTEGER, maxGroupID INTEGER,addedBeforeCurrentSync INTEGER,deletedBeforeCurrentSync INTEGER,todelete INTEGER,maxSceneAddress Integer DEFAULT -1,unique(userID,recType,placeUniID));") ;
        db.execSQL("CREATE TABLE GroupInfo(recUniID TEXT primary key, groupID INTEGER, userID TEXT, placeUniID TEXT, recType INTEGER ,groupName TEXT,isExpanded INTEGER,createDate INTEGER,lastUpdateDate INTEGER,addedBeforeCurrentSync INTEGER,deletedBeforeCurrentSync INTEGER,todelete INTEGER,unique(userID,recType,placeUniID,groupID));") ;
        db.execSQL("CREATE TABLE CustomMode(uniID TEXT primary key,itemName TEXT,recDate INTEGER,speed INTEGER,brightness INTEGER, runModeType INTEGER);");
        db.execSQL("CREATE TABLE ModeColorItem(uniID TEXT primary key,colorInt INTEGER,colorCommand TEXT,masterUniID TEXT,itemNo INTEGER);");
        db.execSQL("CREATE TABLE TimerDetailItem(uniID TEXT primary key,itemNo INTEGER,enableState INTEGER,mode INTEGER,hour INTEGER,minute INTEGER,week INTEGER,value1 INTEGER,value2 INTEGER,value3 INTEGER,gradualDuration INTEGER,macAddress TEXT,year INTEGER,month INTEGER,day INTEGER);");
        this.createSceneTables(db);
        this.createWidgetTables(db);
        this.createMusicTables(db);
    }

    private void createSceneTables(SQLiteDatabase db) {
        // sAddress is already part of this definition, which is why onUpgrade only ALTERs it in
        // for files that skipped the case 4 rebuild.
        db.execSQL("CREATE TABLE SceneItemInfo(recUniID TEXT primary key,masterUniID TEXT,placeUniID TEXT,sceneName TEXT,createDate INTEGER,defaultColor INTEGER,fileMd5 TEXT, fileFormat TEXT, recType INTEGER,addedBeforeCurrentSync INTEGER,deletedBeforeCurrentSync INTEGER,todelete INTEGER,lastUpdateDate INTEGER,sAddress INTEGER DEFAULT -1);");
        db.execSQL("CREATE TABLE SceneDeviceDetailsInfo(recUniID TEXT primary key,masterUniID TEXT,sceneUniId TEXT,deviceType INTEGER,type INTEGER,meshAddress INTEGER,placeUniID TEXT,wiringType INTEGER,modeType INTEGER,value1 INTEGER,value2 INTEGER,value3 INTEGER,value4 INTEGER,value5 TEXT, recType INTEGER,addedBeforeCurrentSync INTEGER,deletedBeforeCurrentSync INTEGER,todelete INTEGER,lastUpdateDate INTEGER);");
        db.execSQL("CREATE TABLE UploadRecord(masterUniID TEXT primary key,placeUniID TEXT,type INTEGER,isUpload INTEGER,value1 TEXT,value2 TEXT,value3 TEXT);");
    }

    private void createMusicTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE SceneDeviceMusicInfo(uniID TEXT primary key,sceneUniID TEXT,mode INTEGER,style INTEGER,colors TEXT,sensitivity INTEGER);");
        db.execSQL("CREATE TABLE MusicDetailInfo(uniID TEXT primary key,parentID TEXT,musicUrl TEXT,musicName TEXT);");
    }

    private void createWidgetTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE WidgetConfiguration(uniID TEXT primary key,widgetID INTEGER,type INTEGER,childId TEXT,itemNo INTEGER,userID TEXT,placeUniID TEXT,isOnline INTEGER,isOpen INTEGER,color INTEGER,brightness INTEGER);");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.createTables(db);
    }


    //此处不能break
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through in ascending order, so a file runs every step from its own version to
        // the newest. For example, oldVersion 6 recreates WidgetConfiguration, then adds otaFlag,
        // controlType and the music tables, then the scene address columns. An oldVersion with no
        // label, such as 1, matches nothing and runs no step.
        switch (oldVersion) {

            case 2: {
                db.execSQL("ALTER TABLE MeshDevice ADD value1 TEXT;");
                db.execSQL("ALTER TABLE MeshDevice ADD value2 TEXT;");
                db.execSQL("ALTER TABLE MeshDevice ADD value3 TEXT;");
                db.execSQL("ALTER TABLE MeshDevice ADD value4 TEXT;");
            }
            case 3:
                db.execSQL("ALTER TABLE MeshDevice ADD wiringType Integer;");
            case 4:
                // Scene tables are dropped together with their rows and rebuilt from
                // createSceneTables, so they get the full current column set.
                db.execSQL("DROP TABLE IF EXISTS SceneItemInfo");
                db.execSQL("DROP TABLE IF EXISTS SceneDeviceDetailsInfo");
                this.createSceneTables(db);
            case 5:
                // Coming from version 5, the widget table is created here and then dropped and
                // recreated at once by case 6.
                this.createWidgetTables(db);
            case 6: {
                db.execSQL("DROP TABLE IF EXISTS WidgetConfiguration");
                this.createWidgetTables(db);
            }
            case 7: {
                db.execSQL("ALTER TABLE MeshDevice ADD otaFlag Integer;");
                db.execSQL("ALTER TABLE MeshDevice ADD controlType Integer;");
                this.createMusicTables(db);
            }
            case 8:
                // Existing MeshPlace rows receive -1 through the column default.
                db.execSQL("ALTER TABLE MeshPlace ADD maxSceneAddress Integer DEFAULT -1");
                // Files from versions 2 to 4 already got sAddress when case 4 rebuilt
                // SceneItemInfo, and ALTER TABLE ADD on an existing column fails. Only versions 5
                // to 8 add it here.
                if (oldVersion > 4) db.execSQL("ALTER TABLE SceneItemInfo ADD sAddress Integer DEFAULT -1");

        }
    }

}
