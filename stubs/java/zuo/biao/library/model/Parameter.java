/* Stand-in for the zuo.biao library (ZBLibrary), written from this app's calls; not the published source. */
package zuo.biao.library.model;

/** A key/value pair of a request. */
public class Parameter {
	public String key;
	public Object value;

	public Parameter(String key, Object value) {
		this.key = key;
		this.value = value;
	}
}
