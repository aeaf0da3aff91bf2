/*
 * ORMLite entity for the play_info table describing one playlist, extending ResInfo for shared
 * fields such as name. Only fields with @DatabaseField are mapped here, so videoInfos, id and
 * videoid exist in memory only. getLocal_pic derives a relative picture path from playlistid, and
 * toShortString puts ResInfo's own text in front.
 */
package com.obnedor.server.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Database表
 */
@DatabaseTable(tableName = "play_info")
public class PlayInfo extends ResInfo implements Serializable {

    /**
     * Same string as the playlistid column name, for use in queries by column.
     */
    public final static String PLAYLIST_ID = "playlistid";//播放单ID

    /**
     * TAKE_NO and TAKE_YES are 0 and 1 flag values; no field in this class holds them.
     */
    public final static int TAKE_NO   = 0;//未拍照
    public final static int TAKE_YES  = 1;//拍照

    /**
     * Not annotated, so a loaded row has null here until code fills it.
     */
    public List<VideoInfo> videoInfos;

    public String id;

    public String videoid;

    @DatabaseField(columnName = "playlistid")
    public String playlistid;//播放单ID

    @DatabaseField(columnName = "duration")
    public Long duration;//时长



    @DatabaseField(columnName = "pic")
    public String pic;////缩略图

    @DatabaseField(columnName = "playactor")
    public String playactor;//演员
    @DatabaseField(columnName = "director")
    public String director;//导演
    @DatabaseField(columnName = "second_cate")
    public String second_cate;
    @DatabaseField(columnName = "categoryid")
    public String categoryid;
    @DatabaseField(columnName = "area")
    public String area;//地区
    @DatabaseField(columnName = "introduction")
    public String introduction;//介绍
    @DatabaseField(columnName = "pinyin")
    public String pinyin;
    @DatabaseField(columnName = "clarity")
    public String clarity;//清晰度 标清 高清   (sd hd)
    @DatabaseField(columnName = "video_mode")
    public String video_mode;//影像维度2D 3D
    @DatabaseField(columnName = "subtitles")
    public String subtitles;//字幕
    @DatabaseField(columnName = "isvalid")
    public int isvalid;//是否下架  0 下架  1 未下架
    @DatabaseField(columnName = "sound")
    public String sound;//声道
    @DatabaseField(columnName = "encryption")
    public String encryption;//加密方式

    /**
     * year and douban_score are both kept as text, not numbers.
     */
    @DatabaseField(columnName = "year")
    public String year;

    @DatabaseField(columnName = "douban_score")
    public String douban_score;//豆瓣评分


    /**
     * Relative path built from playlistid, e.g. "123" gives "/zj/123/playpic" with "/" as
     * separator.
     */
    public String getLocal_pic(){
        return File.separator +  "zj" +  File.separator + playlistid + File.separator + "playpic";
    }

    @Override
    public String toString() {
        // Leaves out name, director, year, douban_score and several other columns; toShortString
        // adds name.
        return "PlayInfo{" +
                "videoInfos=" + videoInfos +
                ", playlistid='" + playlistid + '\'' +
                ", pic='" + pic + '\'' +
                ", playactor='" + playactor + '\'' +
                ", area='" + area + '\'' +
                ", introduction='" + introduction + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", clarity=" + clarity +
                ", video_mode=" + video_mode +
                ", subtitles=" + subtitles +
                ", isvalid=" + isvalid +
                '}';
    }

   public String toShortString(){
        // Puts ResInfo's toString first, then adds playlistid, name and pic.
        return super.toString() +"PlayInfo{" +
                ", playlistid='" + playlistid + '\'' +
                ", name='" + name + '\'' +
                ", pic='" + pic + '\'' +
                '}';
   }
}
