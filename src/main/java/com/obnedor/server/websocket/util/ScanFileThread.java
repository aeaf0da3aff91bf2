/*
 * Walks a directory tree on its own thread, posts each qualifying video file to a Handler, then
 * posts a completion message. FileFilter.accept works as a visitor: it recurses into
 * subdirectories, checks each video's location, size and mVideoType, and sends matches. For
 * mVideoType 0 every qualifying file is sent. Other types need a metadata file (read with XStream)
 * or an info.txt (read as JSON) whose category matches, and files with neither are dropped. Videos
 * go out as what 0, and completion as what -1.
 */
package com.obnedor.server.websocket.util;

import android.os.Handler;
import android.os.Message;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.obnedor.server.bean.LocalVideoInfo;
import com.obnedor.server.bean.Movie;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.JsonCacheUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件扫描线程
 */
public class ScanFileThread extends Thread {

	Handler mHandler;
	int count = 0;
	int count_number = 0;
	XStream xs;
	File mFile;
	Message message;
	int mVideoType;

	/**
	 * XStream is set up once per thread. It starts with no permitted types, then allows null,
	 * primitives, String, Movie, Movie.ActorBean, Collection subtypes and any class in Movie's
	 * package or its subpackages. The alias and implicit collections let a <movie> root with
	 * repeated genre, director, country and actor children fill Movie's lists directly.
	 */
	public ScanFileThread(Handler mHandler, File mFile, int videoType) {
		super();
		this.mHandler = mHandler;
		this.mFile = mFile;
		this.mVideoType = videoType;
		xs = new XStream();
		xs.addPermission(NoTypePermission.NONE);
		xs.addPermission(NullPermission.NULL);
		xs.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xs.allowTypes(new Class[]{String.class, Movie.class, Movie.ActorBean.class});
		xs.allowTypeHierarchy(Collection.class);
		xs.allowTypesByWildcard(new String[]{Movie.class.getPackage().getName() + ".**"});
		xs.alias("movie", Movie.class);
		xs.addImplicitCollection(Movie.class, "genres", "genre", String.class);
		xs.addImplicitCollection(Movie.class, "directors", "director", String.class);
		xs.addImplicitCollection(Movie.class, "countrys", "country", String.class);
		xs.addImplicitCollection(Movie.class, "actors", "actor", Movie.ActorBean.class);
	}

	@Override
	public void run() {
			scanLocalTask(mFile);
			Message message = new Message();
			message.what = -1;
			message.obj = null;
			mHandler.sendMessage(message);
	}

	public void scanLocalTask(File file) {

		// listFiles is called only for the filter's side effects; its result, including null for
		// an unreadable directory, is discarded.
		file.listFiles(new FileFilter() {
					   
					   @Override
					   public boolean accept(File file) {
						   String name = file.getName();
						   int i = name.lastIndexOf('.');
						   // Names with a dot are tested as videos by the text from their last
						   // dot; only names without a dot are checked for being a directory to
						   // recurse into. The extension list holds only lower- and upper-case
						   // forms.
						   if (i != -1) {
							   name = name.substring(i);
							   if (name.endsWith(".mp4") || name.endsWith(".MP4")
									   || name.endsWith(".mkv") || name.endsWith(".MKV")
									   || name.endsWith(".ts") || name.endsWith(".TS")
									   || name.endsWith(".m2ts")
									   || name.endsWith(".M2TS")
									   || name.endsWith(".rmvb")
									   || name.endsWith(".RMVB")
									   || name.endsWith(".iso") || name.endsWith(".ISO")
									   || name.endsWith(".bdmv")
									   || name.endsWith(".BDMV")
									   || name.endsWith(".avi") || name.endsWith(".AVI")
									   || name.endsWith(".mpg") || name.endsWith(".MPG")
									   || name.endsWith(".mts") || name.endsWith(".MTS")
									   || name.endsWith(".flv") || name.endsWith(".FLV")
									   || name.endsWith(".rm") || name.endsWith(".RM")
									   || name.endsWith(".dat") || name.endsWith(".DAT")
									   || name.endsWith(".mpeg") || name.endsWith(".MPEG")) {
								   
								   LocalVideoInfo video = new LocalVideoInfo();
								   
								   video.name = file.getName();
								   video.path = file.getPath();
								   ALog.d("scanLocalTask==" + video.path);

								   try {

									   File file_lenght = new File(video.path);
									   File file_nfo_local = new File(SubTextUtils.getSubPicNfo(video.path));
									   File file_info = new File(file.getParent() + File.separator + "info.txt");
									   
									   // Thumbnail order: the jpg beside the metadata file if that
									   // metadata file exists, otherwise a sibling named
									   // "playpic", otherwise "".
									   if (file_nfo_local.exists()) {
										   video.pic = SubTextUtils.getSubPicNfoJPG(video.path);
									   } else {
										   File file_pic = new File(file.getParent() + File.separator + "playpic");
										   if (file_pic.exists()) {
											   video.pic = file_pic.getAbsolutePath();
										   } else {
											   video.pic = "";
										   }
									   }
									   
									   // Files under these path fragments are taken at any size.
									   // Elsewhere a file must exceed 100 MB (104,857,600 bytes),
									   // so a 90 MB clip outside them is never reported.
									   if (video.path.contains("/Android/data/obnedor") || video.path.contains("/kukevideo")) {
										   if (mVideoType == 0) {
											   handMessageThread(video);
										   } else {
											   // The metadata file takes precedence over info.txt
											   // when both exist. A parse failure prints the
											   // exception and sends nothing for that file.
											   if (file_nfo_local.exists()) {
												   try {
													   Movie res = (Movie) xs.fromXML(file_nfo_local);
													   cateNfoData(res, video);
												   } catch (Exception e) {
													   e.printStackTrace();
												   }
											   } else if (file_info.exists()) {
												   String jsonStr = JsonCacheUtil.readJson(file_info.getPath());
												   infoData(jsonStr, video);
											   }
										   }
									   } else {
										   if (file_lenght.length() > 1024 * 1024 * 100) {
											   if (mVideoType == 0) {
												   handMessageThread(video);
											   } else {
												   if (file_nfo_local.exists()) {
													   try {
														   Movie res = (Movie) xs.fromXML(file_nfo_local);
														   cateNfoData(res, video);
													   } catch (Exception e) {
														   e.printStackTrace();
													   }
												   } else if (file_info.exists()) {
													   String jsonStr = JsonCacheUtil.readJson(file_info.getPath());
													   infoData(jsonStr, video);
												   }
											   }
										   }
									   }
									   // The returned boolean only affects the discarded array; an
									   // exception above falls through to return false.
									   return true;
								   } catch (Exception e) {
									   e.printStackTrace();
								   }
							   }
						   } else {
							   if (file.isDirectory()) {
								   scanLocalTask(file);
							   }
						   }
						   
						   return false;
					   }
				   }

	                );
	}

	/**
	 * Sets status to false and posts a new Message for each call, overwriting the message field
	 * each time.
	 */
	private void handMessageThread(LocalVideoInfo video) {
		video.status = false;
		message = new Message();
		message.what = 0;
		message.obj = video;
		mHandler.sendMessage(message);
	}

	/**
	 * Genres must equal a list element exactly, so a single "动作/喜剧" entry matches neither. A
	 * missing list is replaced by an empty one, so type 10 still applies and a movie without
	 * genres is sent. Types outside 1–10 send nothing.
	 */
	private void cateNfoData(Movie res, LocalVideoInfo video) {
		if (res.genres == null) {
			res.genres = new ArrayList<>();
		}
		if (mVideoType == 1) {
			if (res.genres.contains("4k") || res.genres.contains("4K")) {
				handMessageThread(video);
			}
		} else if (mVideoType == 2) {
			if (res.genres.contains("3d") || res.genres.contains("3D")) {
				handMessageThread(video);
			}
		} else if (mVideoType == 3) {
			if (res.genres.contains("动作")) {
				handMessageThread(video);
			}
		} else if (mVideoType == 4) {
			if (res.genres.contains("喜剧")) {
				handMessageThread(video);
			}
		} else if (mVideoType == 5) {
			if (res.genres.contains("爱情")) {
				handMessageThread(video);
			}
		} else if (mVideoType == 6) {
			if (res.genres.contains("科幻")) {
				handMessageThread(video);
			}
		} else if (mVideoType == 7) {
			if (res.genres.contains("战争")) {
				handMessageThread(video);
			}
		} else if (mVideoType == 8) {
			if (res.genres.contains("惊悚")) {
				handMessageThread(video);
			}
		} else if (mVideoType == 9) {
			if (res.genres.contains("武侠")) {
				handMessageThread(video);
			}
		} else if (mVideoType == 10) {
			if (!res.genres.contains("动作") && !res.genres.contains("喜剧") && !res.genres.contains("爱情")
					&& !res.genres.contains("科幻") && !res.genres.contains("战争") && !res.genres.contains("惊悚")
					&& !res.genres.contains("武侠")) {
				handMessageThread(video);
			}
		}
	}

	/**
	 * Unlike cateNfoData, clarity and video_mode must equal the value, while types 3–10 use
	 * substring tests on second_cate. If the JSON fails to parse, all three stay "", so type 10
	 * sends the file and types 1–9 do not.
	 */
	private void infoData(String jsonStr, LocalVideoInfo video) {
		String clarity = "";
		String video_mode = "";
		String second_cate = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has("clarity")) {
				clarity = jsonObject.getString("clarity");
			}
			if (jsonObject.has("video_mode")) {
				video_mode = jsonObject.getString("video_mode");
			}
			if (jsonObject.has("second_cate")) {
				second_cate = jsonObject.getString("second_cate");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (mVideoType == 0) {
			handMessageThread(video);
		} else if (mVideoType == 1) {
			if (clarity.equals("4k") || clarity.equals("4K")) {
				handMessageThread(video);
			}
		} else if (mVideoType == 2) {
			if (video_mode.equals("3d") || video_mode.equals("3D")) {
				handMessageThread(video);
			}
		} else if (mVideoType == 3) {
			if (second_cate.contains("动作")) {
				handMessageThread(video);
			}
		} else if (mVideoType == 4) {
			if (second_cate.contains("喜剧")) {
				handMessageThread(video);
			}
		} else if (mVideoType == 5) {
			if (second_cate.contains("爱情")) {
				handMessageThread(video);
			}
		} else if (mVideoType == 6) {
			if (second_cate.contains("科幻")) {
				handMessageThread(video);
			}
		} else if (mVideoType == 7) {
			if (second_cate.contains("战争")) {
				handMessageThread(video);
			}
		} else if (mVideoType == 8) {
			if (second_cate.contains("惊悚")) {
				handMessageThread(video);
			}
		} else if (mVideoType == 9) {
			if (second_cate.contains("武侠")) {
				handMessageThread(video);
			}
		} else if (mVideoType == 10) {
			if (!second_cate.contains("动作") && !second_cate.contains("喜剧") && !second_cate.contains("爱情")
					&& !second_cate.contains("科幻") && !second_cate.contains("战争") && !second_cate.contains("惊悚")
					&& !second_cate.contains("武侠")) {
				handMessageThread(video);
			}
		}
	}
	
}
