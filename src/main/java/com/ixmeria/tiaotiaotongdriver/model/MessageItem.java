package com.ixmeria.tiaotiaotongdriver.model;

/**
 * One notice: its title rolls in the list, and its content shows in the dialog on a tap.
 */
public class MessageItem
{
	private String mszNoticeName = "";
	private String mszContent    = "";
	
	public String getNoticeName() { return mszNoticeName; }
	
	public void setNoticeName(String szNoticeName) { mszNoticeName = szNoticeName; }
	
	public String getContent() { return mszContent; }
	
	public void setContent(String szContent) { mszContent = szContent; }
}
