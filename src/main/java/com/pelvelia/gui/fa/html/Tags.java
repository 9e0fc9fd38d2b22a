/*
 * Provides fixed HTML fragments and builders that wrap file paths into link and image markup. The
 * image paths sit under the user's home directory.
 */
package com.pelvelia.gui.fa.html;

public class Tags {

	public static final String NEW_LINE = "<br>";
	public static final String PARA = "<p>";
	public static final String HR = "<hr>";




	public static final String FONT_NAVY 	= "<font color=\"#000080\">";
	public static final String FONT_WARN 	= "<font color=\"#800000\">";
	public static final String FONT_CLOSE 	= "</font>";


	public static String getHref(String lnk,String text){
	    return new StringBuffer(
	      "<a href=\"file://"
	    ).append(lnk)
	    .append("\" >")
	    .append(text)
	    .append("</a>").toString()
	    ;
	}

	/**
	 * Resolved from user.home once, when the class loads, so later changes to that property are
	 * not seen.
	 */
	private static String certImage = System.getProperty("user.home") + "/.pelvelia/fa/log/world_cert.gif";
	public static String getCertImage(){
	    return new StringBuffer(
		"<img src=\"file:///"
	    ).append(certImage)
	    .append("\" align=\"middle\" >").toString()
	    ;
	}

	/**
	 * Makes the zoom image, drawn without a border, the clickable content of a link to lnk.
	 */
	private static String viewImage = System.getProperty("user.home") + "/.pelvelia/fa/log/Zoom24.gif";
	public static String getViewImage(String lnk){
	    return new StringBuffer(
	      "<a href=\"file://"
	    ).append(lnk)
	     .append("\" ><img src=\"file:///")
	     .append(viewImage)
	     .append("\" border=0 ></a>")
	     .toString()
	    ;
	}

	private static String logImage = System.getProperty("user.home") + "/.pelvelia/fa/log/log.jpg";
	public static String getLogImage(){
	    return new StringBuffer(
	      "<center><img src=\"file:///"
	    ).append(logImage)
	    .append("\"  ></center>")
	    .toString()
	    ;
	}

}
