/*
 * Reads android:versionCode straight from the binary AndroidManifest.xml inside an APK.
 * getVersionCode reads the manifest entry, locateManifestStrings finds the string pool and the
 * indexes of the strings manifest and versionCode, and findVersionCode walks the element chunks
 * after the pool and reads the data of the attribute whose name index matches. The int array
 * carries four values between the two steps. Integer.MAX_VALUE comes back when the entry is
 * missing, either string is absent, or reading fails.
 */
package com.qihoo.utils;

public class ManifestVersionReader {

	public static int getVersionCode(String apkPath) {
		Logger.debug("getVersionCodeByAXML");
		int versionCode = Integer.MAX_VALUE;
		int manifestIndex = -1;
		int versionCodeIndex = -1;
		int playLogBegin = -1;
		int chunkHeaderLen = -1;
		byte[] xmlBytes = ZipUtils.readZipEntry(
				apkPath,
				"AndroidManifest.xml",
				1024 * 512);

		if(xmlBytes == null) {
			return versionCode;
		}
		// Slots: manifest string index, versionCode string index, string pool offset, and the pool
		// length read at its offset 4; locateManifestStrings overwrites them only on success.
		int[] positions = new int[]{manifestIndex, versionCodeIndex, playLogBegin, chunkHeaderLen};
		if(!locateManifestStrings(xmlBytes, positions)) {
			return versionCode;
		}

		versionCode = findVersionCode(xmlBytes, positions);
		return versionCode;
	}


	private static boolean locateManifestStrings(byte[] xmlBytes, int[] positions) {
		int manifestIndex = positions[0];
		int versionCodeIndex = positions[1];
		int playLogBegin = positions[2];
		int chunkHeaderLen = positions[3];

		try {
			final int RES_STRING_POOL_TYPE = 0x001C0001;
			playLogBegin = 0;
			// find the string pool chunk
			while (true) {
				// Scans in 4-byte steps from offset 0 until the little-endian word equals the
				// constant; running off the end makes readInt throw, which is caught and returns
				// false.
				if (RES_STRING_POOL_TYPE == readInt(xmlBytes, playLogBegin)) {
					break;
				}
				playLogBegin += 4;
			}
			chunkHeaderLen = readInt(xmlBytes, playLogBegin + 4);
			int stringItemCounts = readInt(xmlBytes, playLogBegin + 8);
			// Offset from the start of the string pool chunk to the actual string data
			int stringStartOffset = readInt(xmlBytes, playLogBegin + 20);
			// The string offset table starts 28 bytes into the chunk, one 4-byte offset per
			// string, each relative to the string data start.
			int stringItemBegin = playLogBegin + 28;
			for (int i = 0; i < stringItemCounts; i++) {
				int nameOffset = readInt(xmlBytes, stringItemBegin + i * 4);
				int nameBegin = playLogBegin + stringStartOffset + nameOffset;
				// Each string is a 16-bit character count followed by two-byte characters.
				int nameLen = readShort(xmlBytes, nameBegin);
				final String nameValue = new String(readChars(xmlBytes, nameBegin + 2, nameLen));
				if (nameValue.equals("manifest")) {
					manifestIndex = i;
				} else if (nameValue.equals("versionCode")) {
					versionCodeIndex = i;
				}
				if(manifestIndex != -1 && versionCodeIndex != -1){
					break;
				}
			}
			if(manifestIndex == -1 || versionCodeIndex == -1){
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		positions[0] = manifestIndex;
		positions[1] = versionCodeIndex;
		positions[2] = playLogBegin;
		positions[3] = chunkHeaderLen;
		return true;
	}

	private static int findVersionCode(byte[] xmlBytes, int[] positions) {
		int manifestIndex = positions[0];
		int versionCodeIndex = positions[1];
		int playLogBegin = positions[2];
		int chunkHeaderLen = positions[3];

		final int RES_XML_START_ELEMENT_TYPE = 0x00100102;
		int versionCode = Integer.MAX_VALUE;
		try {
			// Adding the pool's offset-4 value skips past the string pool; each loop step then
			// advances by the size at offset 4 of the current chunk.
			int chunkBegin = playLogBegin + chunkHeaderLen;
			int xmlTagSize = readInt(xmlBytes, chunkBegin + 4);
			while (RES_XML_START_ELEMENT_TYPE != readInt(xmlBytes, chunkBegin)
					&& manifestIndex != readInt(xmlBytes, chunkBegin + 20)) {
				chunkBegin += xmlTagSize;
				xmlTagSize = readInt(xmlBytes, chunkBegin + 4);
			}
			// attribute item
			final int ATTRIBUTE_IX_NAME_OFFSET = 4;
			final int ATTRIBUTE_IX_DATA_OFFSET = 16;
			// Attributes begin 36 bytes into the element and each takes 20 bytes, so attribute i
			// starts at chunkBegin + 36 + 20*i.
			int attributeBegin = chunkBegin + 36;
			int attributeStart = 20;
			int numberAttributes = readInt(xmlBytes, chunkBegin + 28);
			for (int i = 0; i < numberAttributes; i++) {
				int nameIndex = readInt(xmlBytes, attributeBegin + ATTRIBUTE_IX_NAME_OFFSET);
				if (nameIndex == versionCodeIndex) {
					// The word 16 bytes into the attribute is taken as the version code.
					versionCode = readInt(xmlBytes, attributeBegin + ATTRIBUTE_IX_DATA_OFFSET);
					break;
				}
				attributeBegin += attributeStart;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return versionCode;
	}

	private static int readInt(byte[] bytes, int begin) throws Exception {
		if (begin + 4 > bytes.length)
			throw new Exception();

		int ret = 0;
		for (int i = 0; i < 4; ++i) {
			// Little-endian: bytes 01 02 00 00 give 0x0201, that is 513.
			ret |= ((bytes[begin + i]) & 0xff) << (i * 8);
		}
		return ret;
	}

	private static int readShort(byte[] bytes, int begin) throws Exception {
		if (begin + 2 > bytes.length)
			throw new Exception();
		int ret = 0;
		for (int i = 0; i < 2; ++i) {
			ret |= ((bytes[begin + i]) & 0xff) << (i * 8);
		}
		return ret;
	}

	private static char[] readChars(byte[] bytes, int begin, int length) throws Exception {
		if (begin + length > bytes.length)
			throw new Exception();
		char[] chars = new char[length];
		for (int i = 0; i < length; ++i) {
			chars[i] = (char) ((char)bytes[begin + i * 2] + (char)(((bytes[begin + 1 + i * 2]) << 8) & 0xff));
		}
		return chars;
	}
}
