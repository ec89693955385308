/*
 * Plain holder for a block's short start and size plus an int index.
 */
package com.qihoo.pdown.taskmgr;

class BlockRef {
	short start;
	short size;
	int index;
}
