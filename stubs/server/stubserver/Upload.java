/*
 * Part of the stand-in server (see Server): an uploaded file, kept in memory and served back.
 */
package stubserver;

public class Upload {

	public final String name;
	public final byte[] data;

	public Upload(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}
}
