package com.obnedor.server.bean;

/**
 * duration is a boxed Long and may be null, so unboxing it into an int throws; playlistid is text
 * here, unlike VideoInfo.
 */
public class UnDownloadVideo {
    public String playlistid;
    public int videoid;
    public String categoryid;//内部分类编号
    public String name;//视频名称
    public String area;//地区
    public String year;//年度
    public String downurl;  //下载地址
    public String filetype;//文件类型
    public String video_mode;//视频模式
    public long filesize;//文件大小
    public String introduction;//简介
    public String director;//导演
    public String playactor;//主演
    public String subtitles;//字幕
    public String sound;//音频
    public String encryption;//加密标识
    public String douban_score;//豆瓣评分
    public Long duration;//视频时长
    public String pic;//图片地址
    public String clarity;//清晰度
    public String second_cate;//二级分类
    public String srt;

    @Override
    public String toString() {
        return "playlist_id:" + playlistid+ "---videoid:"+videoid+"---downurl:"+downurl;
    }
}
