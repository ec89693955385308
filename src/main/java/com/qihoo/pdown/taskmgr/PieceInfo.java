/*
 * Holds one block's piece and block indexes, file offset, size, completion flag and data.
 */
package com.qihoo.pdown.taskmgr;

class PieceInfo {
	int pieceIndex;
	int blockIndex;
	long offset;
	int size;
	boolean done;
	byte[] data;
}
