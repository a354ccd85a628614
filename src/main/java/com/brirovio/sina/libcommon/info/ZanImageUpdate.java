package com.brirovio.sina.libcommon.info;

import java.io.Serializable;
import java.util.List;

/**
 * The like-animation pictures fetched from the server: shown between dt_start and dt_end, one
 * picture per imgUrl entry (downloaded by MainBaseActivity, drawn by PeriscopeLayout).
 */
public class ZanImageUpdate implements Serializable {
	public String dt_start;
	public String dt_end;
	public List<ImageInfo> imgUrl;

	public static class ImageInfo implements Serializable {
		public String url;
	}
}
