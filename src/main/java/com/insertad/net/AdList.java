package com.insertad.net;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 广告列表
 */
public class AdList {
	public AdItem[] items;
	public int count;
	public int totalSize;

	/** 前 n 条广告 */
	public AdList copyHead(int n) {
		// A short list gives fewer than n items: n = 5 with 3 items gives a copy of 3.
		AdList head = new AdList();
		head.items = Arrays.copyOf(items, Math.min(n, items.length));
		head.count = head.items.length;
		head.totalSize = totalSize;
		return head;
	}

	public void shuffle() {
		// Arrays.asList is backed by items, so shuffling the list reorders the array in place.
		List<AdItem> list = Arrays.asList(items);
		Collections.shuffle(list);
	}

	public void appendItems(AdItem[] more) {
		// With 2 items and 3 more, all has length 5 and the new items fill indexes 2 to 4.
		AdItem[] all = Arrays.copyOf(items, items.length + more.length);
		System.arraycopy(more, 0, all, items.length, more.length);
		items = all;
	}
}
