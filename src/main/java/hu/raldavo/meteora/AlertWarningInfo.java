/*
 * One alert entry for a list: an image, a title, a text, a level and a flag, plus a second set of
 * image, level and tag strings. Entries sort by level.
 */
package hu.raldavo.meteora;

import java.util.Comparator;

public class AlertWarningInfo implements Comparator<AlertWarningInfo>, Comparable<AlertWarningInfo> {
	public int infoImageID;
	public String infoTitle;
	public String infoText;
	public boolean istavi;
	public int level;
	
	public int megImageID;
	public int megLevel;
	public String megTagCat;
	public String megTagType;
	
	
	AlertWarningInfo(int _infoImageID, String _infoTitle, String _infoText, int _level, boolean _istavi, 
			int _megImageID, int _megLevel, String _megTagCat, String _tagType) {
		infoImageID = _infoImageID;
		infoTitle = _infoTitle;
		infoText  = _infoText;
		istavi = _istavi;
		level = _level;
		
		megImageID = _megImageID;
		megLevel = _megLevel;
		megTagCat = _megTagCat;
		megTagType = _tagType;
	}
	
	
	AlertWarningInfo(int _infoImageID, String _infoTitle, String _infoText, int _level, boolean _istavi) {
		// The second set is marked absent with -1 for the numbers and null for the tags.
		this(_infoImageID, _infoTitle, _infoText, _level, _istavi, -1, -1, null, null);
	}
	
	
	@Override
	public int compare(AlertWarningInfo lhs, AlertWarningInfo rhs) {
		// Ascending by level; levels 1 and 3 compare as -2.
		return lhs.level - rhs.level;
	}


	@Override
	public int compareTo(AlertWarningInfo another) {
		return (level - another.level);
	}
	
}
