package com.qihoo.pdown.taskmgr;

/**
 * Bit set over pages or pieces, most significant bit first in each byte (bit 0 is 0x80 of byte 0),
 * the layout of the meta file and of the peer bitfield.
 */
class ProgressBitmap {
	private byte[] bits = new byte[0];

	public ProgressBitmap() {
	}

	public ProgressBitmap(byte[] data, int length) {
		setBits(data, length);
	}

	public void allocate(int byteCount) {
		bits = new byte[byteCount];
	}

	public boolean isSet(int index) {
		int i = index >> 3;
		return index >= 0 && i < bits.length && (bits[i] & (0x80 >> (index & 7))) != 0;
	}

	public void setBit(int index, boolean value) {
		int i = index >> 3;
		if (index < 0) {
			return;
		}
		if (i >= bits.length) {
			byte[] grown = new byte[i + 1];
			System.arraycopy(bits, 0, grown, 0, bits.length);
			bits = grown;
		}
		if (value) {
			bits[i] |= (byte) (0x80 >> (index & 7));
		} else {
			bits[i] &= (byte) ~(0x80 >> (index & 7));
		}
	}

	public int count() {
		int n = 0;
		for (byte b : bits) {
			n += Integer.bitCount(b & 0xFF);
		}
		return n;
	}

	public byte[] getBytes() {
		return bits;
	}

	/** Replaces the bits with the first length bytes of data. */
	public void setBits(byte[] data, int length) {
		bits = new byte[length];
		System.arraycopy(data, 0, bits, 0, Math.min(length, data.length));
	}

	public void setPiece(int index, boolean value) {
		setBit(index, value);
	}

	public boolean isPieceFinished(int index) {
		return isSet(index);
	}

	public int getFinishedCount() {
		return count();
	}
}
