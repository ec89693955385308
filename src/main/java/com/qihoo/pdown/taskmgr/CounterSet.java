/*
 * Five int counters for sent, received, failed, pending and total, all set to zero on
 * construction.
 */
package com.qihoo.pdown.taskmgr;

class CounterSet
{
	int sent;
	int received;
	int failed;
	int pending;
	int total;
	CounterSet ()
	{
		sent 	 = 0;
		received = 0;
		failed 	 = 0;
		pending  = 0;
		total 	 = 0;
	}
}
