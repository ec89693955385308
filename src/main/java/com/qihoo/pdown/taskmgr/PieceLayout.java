/*
 * Derives piece and page geometry from a file size: pages are fixed at 16 KiB (0x04000 bytes), the
 * piece size comes from Config.calcPieceSize, and counts and bitmask byte lengths follow by
 * ceiling division. After construction or reset every value is zero, so setFileSize must run
 * before the index helpers give useful results.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Config;

public class PieceLayout {

	private long fileSize = 0;
	private int pieceSize = 0;
	private int pieceCount = 0;
	private int pagesPerPiece = 0;
	private int pageCount = 0;
	private int pieceMaskBytes;
	private int pageMaskBytes;

	public PieceLayout() {
		this.reset();
	}

	public void setFileSize(long newFileSize) {
		fileSize = newFileSize;
		if (fileSize == 0) {
			// An empty file still gets a 16 KiB piece so the divisions below never divide by zero;
			// both counts then come out zero.
			pieceSize = 0x04000;
		} else {
			pieceSize = Config.calcPieceSize(fileSize);
		}

		// Ceiling division, e.g. 100000 bytes with a 32768-byte piece size gives 4 pieces.
		pieceCount = (int) ((fileSize + pieceSize - 1) / pieceSize);
		pagesPerPiece = pieceSize / 0x04000;
		pageCount = (int) ((fileSize + 0x04000 - 1) / 0x04000);
		// One bit per piece or page, rounded up to whole bytes, e.g. 9 pieces need 2 bytes.
		pieceMaskBytes = (pieceCount + 7) / 8;
		pageMaskBytes = (pageCount + 7) / 8;
	}

	public void reset() {
		fileSize = 0;
		pieceSize = 0;
		pieceCount = 0;
		pagesPerPiece = 0;
		pageCount = 0;
		pieceMaskBytes = 0;
		pageMaskBytes = 0;
	}

	/**
	 * Treats the argument as a piece index and returns its first page, e.g. 4 pages per piece and
	 * argument 3 give page 12.
	 */
	public int pageStart(int page) {
		return pagesPerPiece * page;
	}

	/**
	 * Exclusive end page, clamped to pageCount so the last piece stops at the final page.
	 */
	public int pageEnd(int page) {
		return Math.min(pageStart(page + 1), pageCount);
	}

	public int pieceIndexOfPage(int page) {
		return pagesPerPiece == 0 ? 0 : (page / pagesPerPiece);
	}

	/**
	 * Rounds the page down to the first page of its piece; with pagesPerPiece still zero it yields
	 * 0.
	 */
	public int pageStartOfPiece(int page) {
		return pagesPerPiece == 0 ? 0 : (page / pagesPerPiece * pagesPerPiece);
	}

	public int pageEndOfPiece(int page) {
		return Math.min(pageStartOfPiece(page) + pagesPerPiece, pageCount);
	}

	public int pageIndexOf(long position) {
		return (int) (position / 0x04000);
	}

	public int pieceIndexOf(long position) {
		return pieceSize == 0 ? 0 : (int) (position / pieceSize);
	}

	public int getPageSize() {
		return 0x04000;
	}

	/**
	 * Only the last page is short: with fileSize 40000 there are 3 pages, and page 2 holds 40000 -
	 * 32768 = 7232 bytes.
	 */
	public int pageLength(int page) {
		return page == (pageCount - 1) ? (int) ((long) fileSize - (long) page * 0x04000) : 0x04000;
	}

	public int getPieceSize() {
		return pieceSize;
	}

	/**
	 * Same rule for pieces: the last piece holds whatever remains of fileSize after the full
	 * pieces.
	 */
	public int pieceLength(int piece) {
		return piece == (pieceCount - 1) ? (int) (fileSize - (long) pieceSize * piece) : pieceSize;
	}

	public int getPieceCount() {
		return pieceCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getPagesPerPiece() {
		return pagesPerPiece;
	}

	public int getPieceBytes() {
		return pieceSize;
	}

	public int getPieceMaskBytes() {
		return pieceMaskBytes;
	}

	public int getPageMaskBytes() {
		return pageMaskBytes;
	}
}
