/*
 * ORMLite entity for the video_info table, one row per video, tracking download state and
 * progress, local file and picture paths, and watch status. It inherits the generated _id and name
 * from ResInfo, so each row has two ids: the internal _id and the videoid column held in id. The
 * string constants name columns and the state and filetype values, and the path getters prefix
 * stored paths with ResInfo's virtual path.
 */
package com.obnedor.server.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "video_info")
public class VideoInfo extends ResInfo implements Serializable {

    /**
     * Stored under the column videoid; the primary key is the inherited _id, and this column
     * carries no uniqueness constraint.
     */
    @DatabaseField(columnName = "videoid")
    public int id;//点播的视频ID
    
    @DatabaseField(columnName = "playid")
    public int playlistid;//当前节目的播单ID

    @DatabaseField(columnName = "state")
    public String state;
    @DatabaseField(columnName = "progresstime")
    public String progresstime;

    /**
     * Values defined for the state column; the pause state is spelled paused.
     */
    public static final String DOWNLOAD_WAIT = "waiting";
    public static final String DOWNLOAD_ACTIVE = "active";
    public static final String DOWNLOAD_COMPLETE = "complete";
    public static final String DOWNLOAD_ERROR = "error";
    public static final String DOWNLOAD_UNKNOWN = "unknown";
    public static final String DOWNLOAD_PAUSE = "paused";
    public static final String DOWNLOAD_NOROUTE = "noroute";
    public static final String DOWNLOAD_STOP = "stop";

    @DatabaseField(columnName = "errorreason")
    public String errorreason;

    @DatabaseField(columnName = "speed")
    public int speed;

    @DatabaseField(columnName = "progress")
    public String progress;

    @DatabaseField(columnName = "watched")
    public int watched;

    @DatabaseField(columnName = "pic")
    public String pic;

    @DatabaseField(columnName = "duration")
    public int duration;

    @DatabaseField(columnName = "downurl")
    public String downurl;

    @DatabaseField(columnName = "videoseq")
    public int videoseq;

    @DatabaseField(columnName = "pic_local")
    public String pic_local;

    @DatabaseField(columnName = "filetype")
    public String filetype;

    @DatabaseField(columnName = "file")
    public String file;

    @DatabaseField(columnName = "filesize")
    public long filesize;

    @DatabaseField(columnName = "header")
    public String header;
    @DatabaseField(columnName = "url")
    public String url;
    @DatabaseField(columnName = "download_id")
    public int download_id;
    @DatabaseField(columnName = "total")
    public long total;
    @DatabaseField(columnName = "complete")
    public long complete;
    @DatabaseField(columnName = "proxy")
    public String proxy;
    @DatabaseField(columnName = "srt")
    public String srt;
    @DatabaseField(columnName = "isvalid")
    public int isvalid;  //若isvalid=0，需要过滤掉这个片子，不能点播该视频

    /**
     * Column names that match the columnName values above, for building ORMLite queries without
     * literal strings.
     */
    public static final String VIDEO_ID = "videoid";
    public static final String PLAY_ID = "playid";
    public static final String STATE = "state";
    public static final String FILE_SIZE = "filesize";
    public static final String DOWNLOAD_ID = "download_id";
    public static final String VIDEO_SEQ = "videoseq";

    /**
     * Values defined for filetype.
     */
    public static final String VIDEO_TYPE_TS = "ts";
    public static final String VIDEO_TYPE_M3U8 = "m3u8";
    public static final String VIDEO_TYPE_MP4 = "mp4";
    public static final String VIDEO_TYPE_MKV = "mkv";
    public static final String VIDEO_TYPE_ISO = "iso";


    /**
     * ORMLite builds rows through this no-argument constructor when it reads them back.
     */
    public VideoInfo() {
    }

    /**
     * Only the value 1 counts as watched; 0 or any other number reads as not watched.
     */
    public boolean isWatched() {
        return watched == 1;
    }

    /**
     * Joins the prefix and pic_local with no separator, so pic_local needs a leading slash: /a.jpg
     * gives /zj/a.jpg, and null gives /zjnull.
     */
    public String getPic_local() {
        return getVirtualPath() + pic_local;
    }

    /**
     * Same rule for the file column: file /v/1.mp4 gives /zj/v/1.mp4.
     */
    public String getFile_local() {
        return getVirtualPath() + file;
    }

    @Override
    public String toString() {
        return "VideoInfo{" +
                "id=" + id +
                ", playlistid=" + playlistid+
                "name=" + name +
                ", state='" + state + '\'' +
                ", stateinfo='" + errorreason + '\'' +
                ", speed=" + speed +
                ", pic='" + pic + '\'' +
                ", downurl='" + downurl + '\'' +
                ", filetype='" + filetype + '\'' +
                ", file='" + file + '\'' +
                ", url='" + url + '\'' +
                ", download_id=" + download_id +
                ", total=" + total +
                ", complete=" + complete +
                ", srt=" + srt +
                ", isvalid=" + isvalid +
                '}';
    }

    /**
     * Starts with ResInfo.toString, so the inherited _id and name lead the output before the
     * download fields.
     */
    public String toShortString() {
        return super.toString() + "VideoInfo{" +
                "videoid=" + id +
                ", playid=" + playlistid +
                ", filesize=" + filesize +
                ", state=" + state +
                ", total=" + total +
                ", complete=" + complete +
                ", downurl='" + downurl + '\'' +
                ", file='" + file + '\'' +
                ", speed='" + speed + '\'' +
                ", download_id='" + download_id + '\'' +
                '}';
    }

    //键的格式：播单ID-视频ID
    public String getMapKey(){
        // Example: playlistid 12 and id 305 give 12-305; the same video id under another play list
        // gets a different key.
        return playlistid+"-"+id;
    }
}
