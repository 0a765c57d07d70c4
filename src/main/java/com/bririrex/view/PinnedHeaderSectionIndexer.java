/*
 * Groups list items into sections for a pinned-header list, using each item's other field as the
 * section key. The constructor builds the ordered list of distinct keys once. The SectionIndexer
 * methods then map between section numbers and list positions by scanning the items. convert
 * formats a seconds timestamp as yyyy-MM-dd.
 */
package com.bririrex.view;

import android.widget.SectionIndexer;

import com.palmtrends.entity.Listitem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PinnedHeaderSectionIndexer implements SectionIndexer {

	@SuppressWarnings("unused")
	private static final String TAG = "PinnedHeaderSectionIndexer";
	private  ArrayList<Listitem> mListItems;
	/**
	 * Never assigned, so it stays null and the first test in compare is always true.
	 */
	private static String oldCompare;
	private String currentCompare;
	private ArrayList<String> mSections;

	public PinnedHeaderSectionIndexer(ArrayList<Listitem> list) {
		mListItems = list;
		compare(mListItems);
	}
	/**
	 * Sections are the distinct other values in the order they first appear. An item whose other
	 * is null makes equals throw.
	 */
	public void compare(ArrayList<Listitem> mListItems){
		mSections = new ArrayList<String>();
		for(Listitem item:mListItems){
			currentCompare=item.other;
			// 如果是分组，并且在mSections中不存在就加入到
			if(!currentCompare.equals(oldCompare) && !mSections.contains(currentCompare)){
				mSections.add(currentCompare);
			}
		}
	}
	/**
	 * Returns the position after the last item of section - 1, which is where section starts. With
	 * keys [A,A,B,B,B], section 1 gives 1 + 1 = 2 and section 2 gives 4 + 1 = 5. A section above
	 * the count is clamped to count - 1.
	 */
	public int getPositionForSection(int section) {
		if(section<=0)return 0;
		else{
			if(section>mSections.size()){
				section=mSections.size()-1;
			}
			int max = mListItems.size() - 1;
			ArrayList<Integer> total = new ArrayList<Integer>();
			for (int i = 0; i <= max; i++) {
				Listitem listitem = mListItems.get(i);
					String time = listitem.other;
					if (time.equals(mSections.get(section - 1))) {
						total.add(i);
					}
			}
			return (total.get(total.size()-1)+1);
		}
	}

	/**
	 * Returns the index of the item's key among the sections, or 0 when it is not found or there
	 * are no sections.
	 */
	public int getSectionForPosition(int position) {
		int count = mSections.size();
		for (int i = 0; i < count; i++) {
			Listitem listitem = mListItems.get(position);
			String other = listitem.other;
			if (mSections.get(i).equals(other)) {
				return i;
			}
		}
		return 0;
	}
	public Object[] getSections() {
		int i = mSections.size();
		String[] section = new String[i];
		for (int j = 0; j < i; j++) {
			section[j] = mSections.get(j);
		}
		return section;
	}
	
	/**
	 * timecuo is in seconds and is multiplied by 1000 for milliseconds. It is formatted in the
	 * device's default time zone.
	 */
	public static String convert(long timecuo) {
		long time = timecuo * 1000;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(time);
	}
	

	
}
