/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.util;

import com.bumptech.glide.load.model.GlideUrl;

/** A Glide URL whose cache key leaves out the query, so a signed URL that changes its query still hits the cache. */
public class GlideUrlCacheKey extends GlideUrl {

	public GlideUrlCacheKey(String url) {
		super(url);
	}

	@Override
	public String getCacheKey() {
		String url = toStringUrl();
		int query = url.indexOf('?');
		return query < 0 ? url : url.substring(0, query);
	}
}
