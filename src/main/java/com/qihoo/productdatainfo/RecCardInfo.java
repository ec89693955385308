package com.qihoo.productdatainfo;

/**
 * Base of the recommendation cards.
 */
public class RecCardInfo {
}
