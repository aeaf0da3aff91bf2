/*
 * Runs an embedded NanoHTTPD web server whose serve() routes every request by URI. URIs under the
 * virtual prefix map to files in per-show or per-episode storage folders, to small HTML pages
 * built from the play and video tables, or to a local file named by absolute path. Other URIs go
 * to the first matching controller, to an absolute path after "/1096", or to an SMB share. Local
 * files are byte-served by serveFile, which applies Range, If-Range and If-None-Match against an
 * ETag; absolute paths must first pass isInsideStorage. Controllers and the download wrapper are
 * created once in the constructor, and stop() releases the wrapper.
 */
package com.obnedor.server.server;

import android.text.TextUtils;

import com.obnedor.server.bean.PlayInfo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.controller.BaseController;
import com.obnedor.server.controller.ConfigController;
import com.obnedor.server.controller.DownloadController;
import com.obnedor.server.controller.PlayController;
import com.obnedor.server.controller.SubscribeController;
import com.obnedor.server.controller.VideoController;
import com.obnedor.server.dbase.PlayDao;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.download.DownloadWrapper;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.JsonCacheUtil;
import com.obnedor.server.util.StorageUtil;

import fi.iki.elonen.NanoHTTPD;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 追剧Web服务器
 */
public class AppServer extends NanoHTTPD {

    private static final String TAG = "AppServer";

    /**
     * Fixed listening port handed to NanoHTTPD together with the hostname given to the
     * constructor.
     */
    public static final int PORT = 7118;

    // 虚拟路径
    public static final String VIRTUAL_PATH = "/zj";

    public static final String HTML_MIME_TYPE = "text/html";

    public static final String MIME_JPG = "image/jpg";
    public static final String MIME_MP4 = "video/mp4";
    public static final String MIME_JSON = "text/json";

    /**
     * Optional listener told about each request, as text, before routing; while null, no one is
     * notified.
     */
    private Callback mCallback;

    /**
     * MIME type for absolute-path and SMB responses whatever the file's extension, unlike the
     * folder routes, which call getMimeType.
     */
    private String mimeType = MIME_MP4;
    private String filePath = "mnt/sda/sda1/黑鹰坠落.MP4";

    private SubscribeController mSubscribeController;
    private PlayController mPlayController;
    private VideoController mVideoController;
    private DownloadController mDownloadController;
    private ConfigController mConfigController;

    private DownloadWrapper mDownloadWrapper;

    /**
     * Construction runs in a fixed order; if one constructor throws SQLException, the fields after
     * it stay null and the exception is only logged, not rethrown.
     */
    public AppServer(String hostname) {
        super(hostname, PORT);
        try {
            mSubscribeController = new SubscribeController();
            mPlayController = new PlayController();
            mVideoController = new VideoController();
            mDownloadController = new DownloadController();

            mDownloadWrapper = DownloadWrapper.getInstance();
            mConfigController = new ConfigController();
        } catch (SQLException e) {
            e.printStackTrace();
            ALog.e("" + e.toString());
        }
    }


    /**
     * Stops the HTTP listener first, then releases the shared download wrapper if the constructor
     * got far enough to set it.
     */
    @Override
    public void stop(){
        super.stop();
        if(mDownloadWrapper != null){
            mDownloadWrapper.release();
        }
    }

    /**
     * For PUT and POST the body is parsed before anything else, so form data is in the session
     * before the Request snapshot is taken; a parse failure ends the request with an error
     * response. The URI then picks the handler in a fixed order, and anything unmatched gets 400
     * BAD_REQUEST.
     */
    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> files = new HashMap<>();
        Method method = session.getMethod();
        ALog.d("Response_serve==" + method.toString());
        if (Method.PUT.equals(method) || Method.POST.equals(method)) {
            try {
                session.parseBody(files);
            } catch (IOException ioe) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT,
                        "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
            } catch (ResponseException re) {
                // A ResponseException already carries the HTTP status to report, so it is passed
                // straight back to the client.
                return newFixedLengthResponse(re.getStatus(), MIME_PLAINTEXT, re.getMessage());
            }
        }

        // Taken after body parsing, so the snapshot reflects the session as it stands once the
        // body has been read.
        Request request = resolveSession(session);
        ALog.d("Response_request==" + request.toString());
        if (mCallback != null) {
            mCallback.onRequest(request.toString() );

        }

        if (isVirtualRequest(request)) {
            // The remainder begins with a slash, so splitting gives an empty first element: for
            // "/zj/12/cover.jpg" the segments are "", "12" and "cover.jpg", len is 3 and
            // segments[1] is the show id.
            String segment = request.uri.substring(VIRTUAL_PATH.length());
            String[] segments = segment.split("/");
            int len = segments.length;
            if (len >= 2) {
                String seg1 = segments[1];
                Pattern patternNUM = Pattern.compile("[0-9]+");
                Pattern patternServe = Pattern.compile("[play]1|[video]1");
                Matcher matcherNum = patternNUM.matcher(seg1);
                Matcher matcherServe = patternServe.matcher(seg1);
                // matches() needs the whole segment to be digits, so "12a" skips this branch and
                // falls through to the fixed list routes below.
                if(matcherNum.matches()) { // 数字开头：剧集目录下的文件，或某一集的视频文件
                    String play_id = seg1;
                    if (len == 3) { // 剧集目录下的文件
                        String seg2 = segments[2];
                        try{
                            // getMimeType falls back to text/plain, so every file in the show
                            // folder is served; anything not ending in .jpg or .mp4 goes out as
                            // plain text.
                            String mimeType = getMimeType(seg2);
                            if(!TextUtils.isEmpty(mimeType)){
                                File filePath = StorageUtil.getPlayFolder(play_id);
                                // A null folder means no storage device; the reply is 200 with a
                                // text message, not an error status.
                                if(filePath == null){
                                    return newFixedLengthResponse(Response.Status.OK, MIME_JSON,"没有存储设备");
                                }
                                File file = new File(filePath,seg2);
                                Map<String, String> headers = session.getHeaders();
                                return serveFile(headers, file, mimeType);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            return newFixedLengthResponse(Response.Status.OK, MIME_JSON,"File not found.");
                        }
                    }else {
                        // Four segments, e.g. "/zj/12/3/3.mp4", split into "", "12", "3" and
                        // "3.mp4": show 12, episode 3 and the requested file name.
                        String video_id = segments[2];
                        String file_name = segments[3];
                        try{
                            File filePath = StorageUtil.getVideoFolder(play_id,video_id);
                            if(filePath == null){
                                return newFixedLengthResponse(Response.Status.OK, MIME_JSON,"没有存储设备");
                            }

                            File file = new File(filePath, file_name);
                            // Only a missing .mp4 is replaced. The episode's info.txt holds JSON
                            // that is parsed into a VideoInfo, and the file becomes name + "." +
                            // filetype in the same folder, so name "ep3" with filetype "mp4" gives
                            // "ep3.mp4".
                            if (!file.exists() && file_name.endsWith(".mp4")) { // 只有请求视频时才换成本集的视频文件
                                File infoFile = new File(filePath,"info.txt");

                                String jsonStr = JsonCacheUtil.readJson(infoFile.getAbsolutePath()); //找文件夹下的info.txt文件，来识别播放/下载文件
                                ALog.d("Info文件::"+jsonStr);
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                VideoInfo videoInfo = JsonCacheUtil.json2VideoInfo(jsonObject);
                                file = new File(filePath,videoInfo.name+"."+videoInfo.filetype); // 视频名称 + 文件类型 为视频文件名称
                            }
                            ALog.d("请求播放的集为1："+file+":存在:"+file.exists());
                            if(file.exists()){
                                // The type comes from the requested name, not the substituted
                                // file, so a .mp4 request is served as video/mp4 whatever the real
                                // file's extension.
                                String mimeType = getMimeType(file_name);
                                ALog.d("请求播放的集为2："+mimeType);
                                if(!TextUtils.isEmpty(mimeType)){
                                    Map<String, String> headers = session.getHeaders();
                                    return serveFile(headers, file, mimeType);
                                }
                            }
                        }catch (Exception e){
                            // Any failure, including an unreadable info.txt or malformed JSON, is
                            // answered with 200 and the text "File not found.".
                            e.printStackTrace();
                            return newFixedLengthResponse(Response.Status.OK, MIME_JSON,"File not found.");
                        }


                    }
                }else if(matcherServe.matches()){

                }

                // Non-numeric second segments reach these fixed pages: /zj/play/list lists all
                // shows, and /zj/video/list lists the episodes for the playid parameter.
                if(request.uri.equals(VIRTUAL_PATH + "/play/list")){
                    return newChunkedResponse(Response.Status.OK, HTML_MIME_TYPE, handleBrowserPlayList(request));

                }else if(request.uri.equals(VIRTUAL_PATH + "/video/list")){
                    return newChunkedResponse(Response.Status.OK, HTML_MIME_TYPE, handleBrowserVideoList(request));
                }
            }
            // Player page for the playid and videoid parameters, checked only when nothing above
            // has returned.
            if(request.uri.equals(VIRTUAL_PATH + "/playvideo")){
                return newChunkedResponse(Response.Status.OK, HTML_MIME_TYPE, handleBrowserPlayVideo(request));
            }
            // Any other /zj URI is an absolute path after the prefix, URL-decoded as UTF-8:
            // "/zj/mnt/usb/a%20b.mp4" becomes "/mnt/usb/a b.mp4". It is served only if it exists
            // and lies inside a storage root.
            if (request.uri.contains(VIRTUAL_PATH)) { // 按绝对路径提供本地文件
                String path = request.uri.substring((VIRTUAL_PATH).length());
                try {
                    String decode = URLDecoder.decode(path, "UTF-8");
                    ALog.d("视频路径=" + path);
                    File file = new File(decode);
                    if (file.exists() && isInsideStorage(file)) {
                        session.getRemoteIpAddress();
                        Map<String, String> headers = session.getHeaders();
                        return serveFile(headers, file, mimeType);
                    }else
                        return newFixedLengthResponse(Response.Status.OK, MIME_JSON, "File not found.");
                } catch (UnsupportedEncodingException e) {
                    // Java always supports UTF-8, so this is not expected; if it did happen,
                    // control would fall through to the final 400 response.
                    e.printStackTrace();
                }
            }
        } else {

            // Non-virtual URIs go to the first controller whose BaseController check accepts the
            // request, so this order decides the winner if two checks overlap.
            if(BaseController.servePlay(request)){
                return mPlayController.doAction(request);
            }else if(BaseController.serveSubscribe(request)){
                return mSubscribeController.doAction(request);
            }else if(BaseController.serveVideo(request)){
                return mVideoController.doAction(request);
            }else if(BaseController.serveDownload(request)){
                return mDownloadController.doAction(request);
            }else if(BaseController.serveConfig(request)){
                Response response = mConfigController.doAction(request);
                ALog.d(""+ response.toString());
                return response;
            } else if (request.uri.startsWith("/1096")) {
                // "/1096" 之后是文件的绝对路径
                String path = request.uri.substring(request.uri.lastIndexOf("1096") + 4);
                ALog.i(path);

                File file = new File(path);
                // A path outside every storage root is refused with 403 before any file access.
                if (!isInsideStorage(file)) {
                    return getForbiddenResponse("Reading file failed.");
                }
                session.getRemoteIpAddress();

                Map<String, String> headers = session.getHeaders();
                return serveFile(headers, file, mimeType);
            } else if (request.uri.startsWith("/smb://")) {
                return serveSmb(session.getHeaders(), request.uri.substring(1));
            }
        }

        return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "BAD_REQUEST");
    }

    Response serveFile(Map<String, String> header, File file, String mime) {
        // Delegates with a null URI.
        return serveFile(null, header, file, mime);
    }

    /**
     * Picks the reply from the Range, If-Range and If-None-Match headers: a range starting inside
     * the file gives 206 with that slice, a start at or past the end gives 416, a matching ETag
     * gives 304, and anything else sends the whole file with 200. Header names are looked up in
     * lower case, the form NanoHTTPD stores them in. An IOException while opening the file yields
     * 403.
     */
    Response serveFile(String uri, Map<String, String> header, File file, String mime) {
        Response res;
        try {
            // Hex hash of path, modification time and length joined, so the tag changes when the
            // file is replaced or resized; it is not a hash of the content.
            String etag = Integer.toHexString((file.getAbsolutePath() + file.lastModified() + "" + file.length()).hashCode());
            long startFrom = 0;
            long endAt = -1;
            String range = header.get("range");
            ALog.d("range+++" + range);
            if (range != null) {
                if (range.startsWith("bytes=")) {
                    range = range.substring("bytes=".length());
                    int minus = range.indexOf('-');
                    // minus > 0 rules out suffix ranges such as "bytes=-500", which keep startFrom
                    // 0. For "bytes=100-", startFrom becomes 100 and parsing the empty end throws,
                    // so endAt stays -1, meaning end of file.
                    if (minus > 0) {
                        try {
                            startFrom = Long.parseLong(range.substring(0, minus));
                            endAt = Long.parseLong(range.substring(minus + 1));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
            }

            // Change return code and add Content-Range header when skipping is requested
            String ifRange = header.get("if-range");
            // With no If-Range, or one equal to the current ETag, the range applies; a stale
            // If-Range means the client's partial copy is outdated.
            boolean headerIfRangeMissingOrMatching = (ifRange == null) || etag.equals(ifRange);
            String ifNoneMatch = header.get("if-none-match");
            // If-None-Match counts only when it is "*" or exactly this ETag; a list of several
            // tags is not split.
            boolean headerIfNoneMatchPresentAndMatching = ifNoneMatch != null && ("*".equals(ifNoneMatch) || ifNoneMatch.equals(etag));

            long fileLen = file.length();
            ALog.d("file.getName:" + file.getName());
            ALog.d("file.getName:" + fileLen);
            if (headerIfRangeMissingOrMatching && range != null && startFrom >= 0 && startFrom < fileLen) {
                // range request that matches current etag
                // and the startFrom of the range is satisfiable
                if (headerIfNoneMatchPresentAndMatching) {
                    // would return range from file
                    // respond with not-modified
                    res = newFixedLengthResponse(Response.Status.NOT_MODIFIED, mime, "");
                    res.addHeader("ETag", etag);
                } else {
                    // endAt -1 means open-ended. A 1000-byte file with "bytes=100-" gets endAt
                    // 999, newLen 900 and Content-Range "bytes 100-999/1000".
                    if (endAt < 0) {
                        endAt = fileLen - 1;
                    }
                    long newLen = endAt - startFrom + 1;
                    // An end before the start would give a negative length, so it is clamped to
                    // zero.
                    if (newLen < 0) {
                        newLen = 0;
                    }
                    ALog.d("file.fileLen:" + fileLen);
                    FileInputStream fis = new FileInputStream(file);
                    // The stream is moved to startFrom, and NanoHTTPD then sends newLen bytes from
                    // that point.
                    fis.skip(startFrom);
                    ALog.d("file.fileLen:" + fileLen);
                    res = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, fis, newLen);
                    res.addHeader("Accept-Ranges", "bytes");
                    res.addHeader("Content-Length", newLen + "");
                    res.addHeader("Content-Range", "bytes"
                            + " " + startFrom + "-"
                            + endAt + "/" + fileLen);
                    res.addHeader("ETag", etag);
                }
            } else if (headerIfRangeMissingOrMatching && range != null && startFrom >= fileLen) {
                // return the size of the file
                // 4xx responses are not trumped by if-none-match
                res = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                res.addHeader("Content-Range", "bytes */" + fileLen);
                res.addHeader("ETag", etag);
            } else if (range == null && headerIfNoneMatchPresentAndMatching) {
                // full-file-fetch request
                // would return entire file
                // respond with not-modified
                res = newFixedLengthResponse(Response.Status.NOT_MODIFIED, mime, "");
                res.addHeader("ETag", etag);
            } else if (!headerIfRangeMissingOrMatching && headerIfNoneMatchPresentAndMatching) {
                // range request that doesn't match current etag
                // would return entire (different) file
                // respond with not-modified

                res = newFixedLengthResponse(Response.Status.NOT_MODIFIED, mime, "");
                res.addHeader("ETag", etag);
            } else {
                // supply the file
                res = newFixedFileResponse(file, mime);
                // Also reached when If-Range is stale and If-None-Match does not match: the range
                // is ignored and the whole file is sent.
                res.addHeader("Content-Length", fileLen + "");
                res.addHeader("ETag", etag);
            }
        } catch (IOException ioe) {
            // Failing to open the file, for example because it does not exist, is reported as 403.
            res = getForbiddenResponse("Reading file failed.");
        }

        ALog.d("Content-Length:" + res.getHeader("Content-Length"));
        ALog.d("Content-Range:" + res.getHeader("Content-Range"));
        ALog.d("Accept-Ranges:" + res.getHeader("Accept-Ranges"));
        return res;
    }

    /**
     * Streams a file from an SMB URL through jcifs with at most one byte range. A bad number or an
     * I/O error gives 403, and a start at or past the length gives 416.
     */
    Response serveSmb(Map<String, String> header, String url) {
        try {
            SmbFile file = new SmbFile(url);
            long fileLen = file.length();
            long startFrom = 0;
            long endAt = fileLen - 1;
            String range = header.get("range");
            if (range != null && range.startsWith("bytes=")) {
                String[] parts = range.substring("bytes=".length()).split("-");
                startFrom = Long.parseLong(parts[0]);
                // The end defaults to the last byte and is capped there; split drops the trailing
                // empty part, so for a 1000-byte file "bytes=100-" serves 100 to 999, which is 900
                // bytes.
                if (parts.length > 1) {
                    endAt = Math.min(Long.parseLong(parts[1]), endAt);
                }
                if (startFrom >= fileLen) {
                    Response res = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                    res.addHeader("Content-Range", "bytes */" + fileLen);
                    return res;
                }
            }
            InputStream in = new SmbFileInputStream(file);
            in.skip(startFrom);
            // Without a Range header the reply is 200 for the whole file; with one it is 206 of
            // endAt - startFrom + 1 bytes.
            Response res = newFixedLengthResponse(range == null ? Response.Status.OK : Response.Status.PARTIAL_CONTENT, mimeType, in, endAt - startFrom + 1);
            res.addHeader("Accept-Ranges", "bytes");
            if (range != null) {
                res.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileLen);
            }
            return res;
        } catch (IOException | NumberFormatException e) {
            return getForbiddenResponse("Reading file failed.");
        }
    }

    /**
     * Used for refused paths and read failures; the reason is prefixed with "FORBIDDEN: ".
     */
    protected Response getForbiddenResponse(String s) {
        return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "FORBIDDEN: " + s);
    }

    /**
     * Whole-file 200 that advertises Accept-Ranges, so clients may follow up with range requests;
     * throws FileNotFoundException when the file cannot be opened.
     */
    private Response newFixedFileResponse(File file, String mime) throws FileNotFoundException {
        Response res;
        res = newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());
        res.addHeader("Accept-Ranges", "bytes");
        return res;
    }

    // 按绝对路径提供的文件须在某个存储卷或下载存储之内
    private static boolean isInsideStorage(File file) {
        // Roots are the sorted storage volume paths plus the default external storage path.
        List<String> roots = StorageUtil.getSortedPath();
        roots.add(StorageUtil.getDefaultExternalStoragePath());
        try {
            // Both paths are canonicalised, so ".." and symbolic links are resolved before
            // comparing. Requiring root plus separator as the prefix stops "/mnt/sda10/x" from
            // matching root "/mnt/sda1", and "/mnt/sda1/../etc/x" resolves outside and is
            // rejected.
            String target = file.getCanonicalPath();
            for (String root : roots) {
                String base = new File(root).getCanonicalPath();
                if (target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // If canonicalisation fails, the file counts as outside storage.
            e.printStackTrace();
        }
        return false;
    }

    private boolean isVirtualRequest(Request request) {
        return request.uri.startsWith(VIRTUAL_PATH);
    }

    /**
     * Copies method, URI, headers, parameters and raw query; setQueryString also parses the query
     * into a separate map.
     */
    private Request resolveSession(IHTTPSession session) {
        Request request = new Request();
        request.method = session.getMethod();
        request.uri = session.getUri();
        request.headerMap = session.getHeaders();
        request.paramsMap = session.getParms();
        request.setQueryString(session.getQueryParameterString());
        return request;
    }

    public void setCallback(Callback callback){
        mCallback = callback;
    }

    /**
     * Implemented by the hosting service; onRequest receives Request.toString() for each request.
     */
    interface  Callback{
        void onRequest(String message);
    }

    /**
     * Matches exact lower-case suffixes only: ".jpg" gives image/jpg, ".mp4" gives video/mp4, and
     * everything else, including ".m3u8" and ".MP4", gives text/plain.
     */
    private String getMimeType(String file_name) {
        String mimeType = "text/plain";
        if(file_name.endsWith(".jpg")){
            mimeType = "image/jpg";
        }else if(file_name.endsWith(".mp4")){
            mimeType = "video/mp4";
        }else if(file_name.endsWith(".m3u8")){
            mimeType = "text/plain";
        }
        return mimeType;
    }


    /**
     * Builds a page with every row of the play table, each showing its local picture and a link to
     * /zj/video/list?playid=...; returns null if the query throws SQLException.
     */
    private InputStream handleBrowserPlayList(Request request) {
        ByteArrayInputStream bais = null;

        try {
            PlayDao playDao = PlayDao.getInstance();
            List<PlayInfo> playInfos = playDao.queryForAll();
            StringBuilder html = new StringBuilder();

            html.append("<html>").append("\r\n");
            html.append("<head>").append("\r\n");
            html.append("<title>").append("\r\n");
            html.append("PlayList").append("\r\n");
            html.append("</title>").append("\r\n");
            html.append("</head>").append("\r\n");
            html.append("<body>").append("\r\n");
            for(PlayInfo playInfo : playInfos){
                html.append("<img src=\"" + playInfo.getLocal_pic() + "\" />");
                html.append("<br/>");
                html.append("<a href=\"/zj/video/list?playid=" + playInfo.playlistid + "\">");
                html.append(playInfo.name);
                html.append("</a>");
                html.append("<br/>");
            }
            html.append("</body>").append("\r\n");
            html.append("</html>");
            ALog.d(" html : " + html.toString());
            bais = new ByteArrayInputStream(html.toString().getBytes());
        } catch (SQLException e) {
            ALog.d("SQLException : " + e);
            e.printStackTrace();
        }

        return bais;
    }

    /**
     * Lists episodes whose playid column equals the playid parameter, each with an image from
     * /zj/<playid>/<videoid>/playpic and a link to the player page. Returns null for an empty
     * playid or a query error.
     */
    private InputStream handleBrowserVideoList(Request request) {
        ByteArrayInputStream bais = null;

        try {
            VideoDao videoDao = VideoDao.getInstance();
            String playId = request.getParam("playid");
            if(!TextUtils.isEmpty(playId)){
                List<VideoInfo> videoInfos = videoDao.queryForEQ("playid",playId);
                StringBuilder html = new StringBuilder();

                html.append("<html>").append("\r\n");
                html.append("<head>").append("\r\n");
                html.append("<title>").append("\r\n");
                html.append("VideoList").append("\r\n");
                html.append("</title>").append("\r\n");
                html.append("</head>").append("\r\n");
                html.append("<body>").append("\r\n");
                for (VideoInfo videoInfo : videoInfos) {
                    html.append("<img src=\"/zj/" + playId + "/" + videoInfo.id + "/playpic\" />").append("\r\n");
                    html.append("<br/>");
                    html.append("<a href=\"/zj/playvideo?playid=" + playId + "&videoid=" + videoInfo.id + "\">").append("\r\n");
                    html.append(videoInfo.name);
                    html.append("</a>");
                    html.append("<br/>");
                }
                html.append("</body>").append("\r\n");
                html.append("</html>");
                ALog.d(" * * * * * * * * * * html : " + html.toString());
                bais = new ByteArrayInputStream(html.toString().getBytes());
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return bais;
    }

    /**
     * Needs both parameters, otherwise returns null. Without the playlist file in the episode
     * folder, the video points at /zj/<playid>/<videoid>/<videoid>.mp4, which the numeric route
     * resolves through info.txt; otherwise it points at video.m3u8 as HLS.
     */
    private InputStream handleBrowserPlayVideo(Request request){
        ALog.d(" --------- " + request.toString());
        ByteArrayInputStream bais = null;
        String playId = request.getParam("playid");
        String videoId = request.getParam("videoid");
        ALog.d(" playId = " + playId + " ********** videoId = " + videoId);
        if(!TextUtils.isEmpty(playId) && !TextUtils.isEmpty(videoId)){
            // 请求参数写入页面前先转义
            String htmlPlayId = TextUtils.htmlEncode(playId);
            String htmlVideoId = TextUtils.htmlEncode(videoId);
            StringBuilder html = new StringBuilder();
            html.append("<html>").append("\r\n");
            html.append("<head>").append("\r\n");
            html.append("<title>").append("\r\n");
            html.append("VideoPlay").append("\r\n");
            html.append("</title>").append("\r\n");
            html.append("</head>").append("\r\n");
            html.append("<body>").append("\r\n");
            File videoDir = StorageUtil.getVideoFolder(playId,videoId);
            // Appending "" turns a null folder into the path "null", so with no storage device no
            // playlist is found and the page falls back to the .mp4 source.
            File m3u8File = new File(videoDir+"", DownloadWrapper.VIDEO_M3U8_NAME);
            if(!m3u8File.exists()){
                html.append("<video src=\"/zj/" + htmlPlayId + "/" + htmlVideoId + "/" + htmlVideoId + ".mp4\" width=\"320\" height=\"240\" controls=\"controls\">");
                html.append("</video>");
            }else {
                html.append("<video width=\"320\" height=\"240\" controls >").append("\r\n");
                html.append("<source  src=\"/zj/" + htmlPlayId + "/" + htmlVideoId + "/video.m3u8\" type=\"application/x-mpegURL\">").append("\r\n");
                html.append("</video>").append("\r\n");
            }
            html.append("</body>").append("\r\n");
            html.append("</html>");
            ALog.d(" html : " + html.toString());
            bais = new ByteArrayInputStream(html.toString().getBytes());
        }
        return bais;

    }
}
