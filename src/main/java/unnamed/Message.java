/*
 * Carries a target scene type, an optional list of recipients and a byte payload that is read back
 * in order as strings. build joins the parts and leaves recipients null, so its messages always
 * make a new scene. readUtf walks the payload from a position cursor, and rewind resets that
 * cursor.
 */
package unnamed;

/**
 * A message to a scene. With recipients it is handed to those live scenes; without, a new scene of
 * type target is made with it. A payload made by join holds its parts, each behind a two-byte
 * length; any other payload is read as one plain part.
 */
public final class Message {

	public final int kind;
	public final String target;
	public final byte[] payload;
	public final String[] recipients;
	private int position;

	public Message(int kind, String target, byte[] payload, String[] recipients) {
		this.kind = kind;
		this.target = target;
		this.payload = payload == null ? new byte[0] : payload;
		this.recipients = recipients;
	}

	public static byte[] join(byte[][] parts) {
		int size = 0;
		for (int i = 0; i < parts.length; i++) {
			size += 2 + parts[i].length;
		}
		byte[] joined = new byte[size];
		int at = 0;
		for (int i = 0; i < parts.length; i++) {
			// The length is written big-endian: a 300-byte part is preceded by the bytes 01 2C.
			joined[at++] = (byte) (parts[i].length >> 8);
			joined[at++] = (byte) parts[i].length;
			System.arraycopy(parts[i], 0, joined, at, parts[i].length);
			at += parts[i].length;
		}
		return joined;
	}

	public static Message build(String target, byte[][] parts) {
		return new Message(2, target, join(parts), null);
	}

	public void rewind() {
		this.position = 0;
	}

	public String readUtf() {
		int left = this.payload.length - this.position;
		if (left <= 0) {
			throw new IllegalStateException("no part left");
		}
		// Fewer than two bytes left, or a length that runs past the end, means the payload was not
		// joined. The rest is then read as one part, so a raw one-byte payload comes back whole.
		int length = left < 2 ? -1 : (this.payload[this.position] & 255) << 8 | this.payload[this.position + 1] & 255;
		int start = this.position + 2;
		if (length < 0 || length > left - 2) {
			start = this.position;
			length = left;
		}
		this.position = start + length;
		try {
			return new String(this.payload, start, length, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return new String(this.payload, start, length);
		}
	}

	public int readCount() {
		// Throws NumberFormatException when the part is not a decimal integer.
		return Integer.parseInt(readUtf());
	}
}
