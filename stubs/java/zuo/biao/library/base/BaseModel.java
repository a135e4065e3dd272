/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.base;

import java.io.Serializable;

/** Base of the models kept in caches: an id and a validity check. */
public abstract class BaseModel implements Serializable {
	protected long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	protected abstract boolean isCorrect();
}
