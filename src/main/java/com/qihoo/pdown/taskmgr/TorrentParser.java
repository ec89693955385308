/*
 * Validates a bencoded single-file torrent and keeps its piece hashes. load checks the outer
 * 'd'…'e' framing and lets parseDictionary walk key/value pairs, recording piece length, length,
 * pieces, name, encoding and checksum into fields. It then requires the piece length to equal
 * Config.calcPieceLength of the file length and the hash count to cover the file exactly. Only
 * then is a copy of the raw bytes kept, and verifyPieces and getPieceHash read the stored hashes
 * afterwards.
 */
package com.qihoo.pdown.taskmgr;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Vector;

import com.qihoo.pdown.uitls.Config;
import com.qihoo.pdown.uitls.Logger;

public class TorrentParser {

	/**
	 * Values stored in encoding: 0 for GBK, 1 for UTF-8, 2 for anything else.
	 */
	private int encodingGbk = 0;
	private int encodingUtf8 = 1;
	private int encodingOther = 2;

	// encoding method
	private int encoding;
	// name of the torrent file
	private String name;
	// file length of the current torrent
	private long fileLength;
	// set to 1 once a length entry was found
	private int lengthFound;
	// checksum flag
	private boolean hasChecksum;
	// checksum
	private int checksum;
	// state
	private int state;

	private int pieceCount;
	private int pieceLength;
	private Vector<HashBuffer> pieces = new Vector<HashBuffer>();

	private byte[] rawData;

	/**
	 * Longest accepted string value, 819200 bytes; a longer one fails the parse.
	 */
	public static volatile int maxStringLength = 800000 + 19200;
	public static volatile int maxBufferSize = 512000 + 12288;

	/**
	 * Each entry of the pieces string is one 20-byte SHA-1 digest; hashSize is the width used when
	 * concatenating them in verifyPieces.
	 */
	public static volatile int pieceHashSize = 20;
	public static volatile int hashSize = 20;

	public TorrentParser() {
		reset();
	}

	public boolean load(byte[] buf, int size) {
		boolean ret = false;

		// buf[size - 1] is read only after size has been checked against zero.
		if (buf == null || size == 0 || buf[0] != 'd' || buf[size - 1] != 'e')
			return ret;

		byte[] info = parseDictionary(buf);
		if (info == null)
			return ret;

		if (lengthFound != 1 || fileLength == 0 || pieceCount == 0
				|| pieceLength == 0)
			return ret;

		// The torrent's piece length must equal the one Config.calcPieceLength derives for this
		// file length.
		long size1 = Config.calcPieceLength(fileLength);
		if (this.pieceLength != size1) {
			return ret;
		}

		// Ceiling division. Example: fileLength 1000000 and pieceLength 262144 give (1000000 +
		// 262143) / 262144 = 4, so the pieces value must be 80 bytes.
		long length = (fileLength + pieceLength - 1) / pieceLength;

		if (pieceCount != length) {
			return ret;
		}

		if (hasChecksum) {

		}

		// rawData is set only when every check has passed.
		this.rawData = new byte[size];
		System.arraycopy(buf, 0, rawData, 0, size);

		ret = true;

		return ret;
	}

	/**
	 * Concatenates the stored digests in order and compares their SHA-1 with hash. pieceCount must
	 * not exceed the stored digests. If SHA is unavailable, outSha stays null and the result is
	 * true only for a null hash.
	 */
	public boolean verifyPieces(byte[] hash) {
		boolean ret = false;

		byte[] out = new byte[pieceCount * hashSize];

		for (int i = 0; i < pieceCount; ++i) {
			System.arraycopy(pieces.get(i).digest, 0, out, hashSize * i,
					hashSize);
		}

		byte[] outSha = null;

		try {
			MessageDigest digest = MessageDigest.getInstance("SHA");
			digest.update(out);
			outSha = digest.digest();
		} catch (NoSuchAlgorithmException e) {
			if(Config.debug){
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				Logger.error("MessageDigest error:"+errors.toString());
			}
			
		}

		if (Arrays.equals(outSha, hash)) {
			ret = true;
		}

		return ret;
	}

	public long getFileLength() {
		return fileLength;
	}

	/**
	 * Returns the stored array itself; a negative index throws from Vector.get.
	 */
	public byte[] getPieceHash(int index) {
		return index >= pieces.size() ? null : pieces.get(index).digest;
	}

	/**
	 * Restores defaults before parsing: GBK encoding, no length, no piece data and an empty name.
	 */
	private void reset() {
		encoding = encodingGbk;
		lengthFound = 0;
		fileLength = 0;
		pieceCount = 0;
		pieceLength = 0;
		name = "";
		hasChecksum = false;
		checksum = 0;
		state = 0;
		rawData = null;
	}

	/**
	 * Reads leading ASCII digits and stops at the first other byte. Example: "12:name" gives 12,
	 * and a buffer starting with '-' gives 0.
	 */
	private int parseNumber(byte[] btBuffer) {
		int length = 0;
		byte[] buffer = new byte[btBuffer.length];
		for (int i = 0; i < btBuffer.length; ++i) {
			if (btBuffer[i] < '0' || btBuffer[i] > '9')
				break;
			buffer[i] = (byte) (btBuffer[i] - '0');
			++length;
		}

		int ret = 0;
		for (int i = 0; i < length; ++i) {
			ret = ret * 10 + buffer[i];
		}

		return ret;
	}

	/**
	 * Each byte is widened to a char, so no charset decoding takes place.
	 */
	private String decodeString(byte[] btBuffer, int offset, int len) {
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < len; ++i) {
			str.append((char) btBuffer[i + offset]);
		}
		return str.toString();
	}

	/**
	 * Walks key/value pairs from offset 1 of a copy of btBuffer. Keys are length-prefixed strings
	 * of at most 2048 bytes and may not start with 'd', 'l' or 'i'. Returns the buffer from the
	 * closing 'e' onward so a caller can continue after it, or null for any rejected shape.
	 */
	private byte[] parseDictionary(byte[] btBuffer) {
		byte[] ret = new byte[btBuffer.length];
		System.arraycopy(btBuffer, 0, ret, 0, btBuffer.length);
		int offset = 1;

		if (ret[0] != 'd')
			return null;

		while (true) {
			if (ret[offset] == 'e') {
				byte[] info = new byte[ret.length - offset];
				System.arraycopy(ret, offset, info, 0, info.length);
				return info;
			} else {
				if (ret[offset] == 'd' || ret[offset] == 'l'
						|| ret[offset] == 'i') {
					return null;
				}

				String id = new String();
				String value = new String();

				// 解析名字  parse name
				byte[] strLen = new byte[10];
				// The key length comes from a 10-byte window at offset, so at least 10 bytes must
				// remain there.
				System.arraycopy(ret, offset, strLen, 0, strLen.length);
				while (ret[offset] != ':' && ret[offset] != 'e') {
					++offset;
				}
				if (ret[offset] == 'e')
					return null;

				int length = parseNumber(strLen);

				if (length > 2048) {
					return null;
				}

				++offset;
				id = decodeString(ret, offset, length);

				offset += length;

				// parse tag   解析内容
				if (ret[offset] == 'd') {
					// A nested dictionary is parsed on the suffix starting at its 'd', and parsing
					// here resumes at the start of the buffer it returns.
					byte[] newInfo = new byte[ret.length - offset];
					System.arraycopy(ret, offset, newInfo, 0, ret.length
							- offset);

					newInfo = parseDictionary(newInfo);
					if (newInfo == null)
						return null;
					else {
						ret = newInfo;
						offset = 0;
					}
				} else if (ret[offset] == 'l') {
					// A 'files' or 'path' list fails the load, so torrents listing several files
					// are refused.
					if (id.equals("files")) {
						return null;
					}

					if (id.equals("path")) {
						return null;
					}

					byte[] newInfo = parseList(ret);
					if (newInfo == null)
						return null;
					else {
						ret = newInfo;
					}
				} else if (ret[offset] == 'i') {
					// Up to 10 bytes after 'i' are read as digits, then offset skips past the
					// closing 'e'.
					byte[] intNum = new byte[10];
					++offset;
					System.arraycopy(ret, offset, intNum, 0, intNum.length);
					int num = parseNumber(intNum);

					while (ret[offset] != 'e') {
						++offset;
					}
					++offset;

					if (id.equals("piece length")) {
						pieceLength = num;
					}
					if (id.equals("length")) {
						fileLength = num;
						lengthFound = 1;
					}

					if (id.equals("checksum")) {
						hasChecksum = true;
						checksum = num;
					}
				} else {
					// String values have the same length-prefix form as keys, checked against
					// maxStringLength.
					byte[] intNum = new byte[10];
					System.arraycopy(ret, offset, intNum, 0, intNum.length);
					int num = parseNumber(intNum);

					while (ret[offset] != ':' && ret[offset] != 'e') {
						++offset;
					}
					if (ret[offset] == 'e')
						return null;

					if (num > maxStringLength) {
						return null;
					}

					++offset;

					value = decodeString(ret, offset, num);

					offset += num;

					// Example: an 80-byte value gives 4 digests; 0 bytes, or a length such as 90
					// that is not a multiple of 20, fails.
					if (id.equals("pieces")) {
						pieceCount = num / pieceHashSize;
						if (pieceCount == 0)
							return null;

						int reminder = num % pieceHashSize;
						if (reminder != 0) {
							return null;
						}

						// offset already points past the value, so offset - num is its first byte.
						byte[] pieceString = new byte[num];
						System.arraycopy(ret, offset - num, pieceString, 0,
								pieceString.length);

						int pieceOffset = 0;
						for (int i = 0; i < num / pieceHashSize; ++i) {
							HashBuffer hashBuffer = new HashBuffer();
							System.arraycopy(pieceString, pieceOffset,
									hashBuffer.digest, 0, pieceHashSize);
							pieceOffset += pieceHashSize;

							pieces.add(hashBuffer);
						}
					}

					if (id.equals("name"))
						this.name = value;

					if (id.equals("encoding")) {
						if (value.equals("GBK")) {
							encoding = encodingGbk;
						} else if (value.equals("UTF-8")) {
							encoding = encodingUtf8;
						} else {
							encoding = encodingOther;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null unless the buffer starts with 'l'. Integer elements are skipped to their 'e'.
	 * When the loop stops, the bytes from offset on are moved to the front of the same array for
	 * the caller.
	 */
	private byte[] parseList(byte[] btBuffer) {
		if (btBuffer[0] != 'l') {
			return null;
		}

		byte[] info = btBuffer;

		int offset = 1;
		while (offset >= 0 && offset < info.length) {
			if (info[offset] == 'e')
				break;

			if (info[offset] == 'l') {
				info = parseList(info);
				if (info != null)
					return null;
			} else if (info[offset] == 'd') {
				info = parseDictionary(info);
				if (info != null)
					return null;
			} else if (info[offset] == 'i') {
				while (offset < info.length && info[offset] != 'e') {
					offset++;
				}
				offset++;
			} else {
				while (offset < info.length && info[offset] != ':'
						&& info[offset] != 'e') {
					offset++;
				}

				if (info[offset] == 'e')
					return null;

				try {
					String intString = new String(info, "UTF-8");
					offset += Integer.parseInt(intString) + 1;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		if (offset >= 0 && offset < info.length) {
			System.arraycopy(info, offset, info, 0, info.length - offset);
		}

		return info;
	}
}
