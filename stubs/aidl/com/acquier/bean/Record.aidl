// Stand-in for the acquirer's transaction record (a bank's host, not served), as a parcelable.
package com.acquier.bean;

parcelable Record;
