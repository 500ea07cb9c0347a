/*
 * Maps free-text book format names to a format icon that carries a drawable resource ID and a
 * template image file name. Lookup lowercases the input and scans the ordered TUPLES list for the
 * first keyword contained in it. List order therefore settles inputs that hold several keywords.
 * Empty or unmatched input gives UNKNOWN.
 */
package com.renvinia.android.enums;

import com.renvinia.javamobile.android.books.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public enum FormatIcon {
	PAPERBACK(R.drawable.icon_format_paperback, "icon-format-paperback.png"),
	AUDIOBOOK(R.drawable.icon_format_audiobook, "icon-format-audiobook.png"),
	EBOOK(R.drawable.icon_format_ebook, "icon-format-ebook.png"),
	HARDCOVER(R.drawable.icon_format_hardcover, "icon-format-hardcover.png"),
	KINDLE(R.drawable.icon_format_kindle, "icon-format-kindle.png"),
	TURTLEBACK(R.drawable.icon_format_turtleback, "icon-format-turtleback.png"),
	/**
	 * UNKNOWN carries -1 in place of a drawable ID and "UNKNOWN" as its template name, so its
	 * resource ID cannot be used as a real drawable.
	 */
	UNKNOWN(-1, "UNKNOWN");
	
	private int mResID;
	private String mTemplateImageName;
	
	private FormatIcon(int resID, String templateName) {
		mResID = resID;
		mTemplateImageName = templateName;
	}
	
	/**
	 * Pairs one lowercase keyword with the icon it selects; several keywords can point to the same
	 * icon.
	 */
	public static class FormatIconTuple {
		String name;
		FormatIcon formatIcon;
		
		public FormatIconTuple(String name, FormatIcon formatIcon) {
			this.name = name;
			this.formatIcon = formatIcon;
		}
	}
	
	/**
	 * Order matters, because the first keyword that appears anywhere in the name wins. "Hardcover
	 * Comic" hits "comic" in the paperback group before "hardcover" is tried, and gives PAPERBACK.
	 * Keywords must be lowercase to match the lowercased input.
	 */
	private static List<FormatIconTuple> TUPLES = new ArrayList<>();
	static {
		TUPLES.add(new FormatIconTuple("paperback", FormatIcon.PAPERBACK));
		TUPLES.add(new FormatIconTuple("library binding", FormatIcon.PAPERBACK));
		TUPLES.add(new FormatIconTuple("pocket", FormatIcon.PAPERBACK));
		TUPLES.add(new FormatIconTuple("spiral bound", FormatIcon.PAPERBACK));
		TUPLES.add(new FormatIconTuple("board book", FormatIcon.PAPERBACK));
		TUPLES.add(new FormatIconTuple("album", FormatIcon.PAPERBACK));
		TUPLES.add(new FormatIconTuple("plastic comb", FormatIcon.PAPERBACK));
		TUPLES.add(new FormatIconTuple("pamphlet", FormatIcon.PAPERBACK));
		TUPLES.add(new FormatIconTuple("comic", FormatIcon.PAPERBACK));
		TUPLES.add(new FormatIconTuple("softcover", FormatIcon.PAPERBACK));
		TUPLES.add(new FormatIconTuple("taschenbuch", FormatIcon.PAPERBACK));
		TUPLES.add(new FormatIconTuple("mass market", FormatIcon.PAPERBACK));
		
		TUPLES.add(new FormatIconTuple("hardcover", FormatIcon.HARDCOVER));
		TUPLES.add(new FormatIconTuple("leather bound", FormatIcon.HARDCOVER));
		TUPLES.add(new FormatIconTuple("livro", FormatIcon.HARDCOVER));
		TUPLES.add(new FormatIconTuple("hardback", FormatIcon.HARDCOVER));
		TUPLES.add(new FormatIconTuple("hard cover", FormatIcon.HARDCOVER));
		
		TUPLES.add(new FormatIconTuple("kindle", FormatIcon.KINDLE));
		
		TUPLES.add(new FormatIconTuple("e-book", FormatIcon.EBOOK));
		TUPLES.add(new FormatIconTuple("ebook", FormatIcon.EBOOK));
		TUPLES.add(new FormatIconTuple("e-pub", FormatIcon.EBOOK));
		
		TUPLES.add(new FormatIconTuple("audio", FormatIcon.AUDIOBOOK));
		
		TUPLES.add(new FormatIconTuple("turtleback", FormatIcon.TURTLEBACK));
	}
	
	/**
	 * StringUtils.isEmpty treats both null and "" as empty. "Mass Market Paperback" becomes "mass
	 * market paperback", which first contains "paperback" and so gives PAPERBACK, while "Vinyl"
	 * matches nothing and gives UNKNOWN.
	 */
	public static FormatIcon iconForFormatName(String formatName) {
		if (StringUtils.isEmpty(formatName))
			return FormatIcon.UNKNOWN;
		
		String formatLower = formatName.toLowerCase();
		for (FormatIconTuple tuple : TUPLES) {
			if (formatLower.contains(tuple.name))
				return tuple.formatIcon;
		}
		
		return FormatIcon.UNKNOWN;
	}

	public int getResourceID() {
		return mResID;
	}
	
	public String getTemplateImageName() {
		return mTemplateImageName;
	}
}
