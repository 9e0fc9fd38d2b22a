package com.pelvelia.gui.filechooser;

import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.fa.ProActions;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Provides an abstraction layer for getting icons for files.
 *
 *
 */

public class Icons {

	/**
	 * When ever an icon is requested from this class there is a
	 * list of attempts in order to get the most correct one:
	 *
	 * 1. An action exists for this name and there is
	 *    an icon set for it, return that icon;
	 * 2. Otherwise, if an icon exists for the file extension
	 *    that icon is returned;
	 * 3. Otherwise the default file icon is returned.
	 *
	 */
	public static Icon getIcon(String extension) {

		// An icon from a matching action wins over the extension lookup.
		Icon icon = ProActions.getIcon(ProActions.getAction(extension));
		if(icon != null) return icon;

		int extStart = extension.lastIndexOf('.');
		extStart++; //can be positive or zero

		if(extStart == -1)
			return UIManager.getIcon("FileView.fileIcon");
		// At least two characters must follow the last dot: "a.c" gives extStart 2 and 2+2 > 3, so
		// the default icon is used. With no dot, extStart is 0 and the whole name becomes the
		// extension.
		if(extStart+2 > extension.length())
			return UIManager.getIcon("FileView.fileIcon");

		extension = extension.substring(extStart,extension.length());

		Icon extIcon = factory.getIcon((extension.toLowerCase() + ".gif"));
		if(extIcon == null) extIcon = UIManager.getIcon("FileView.fileIcon");

		return extIcon;
	}

    private static IconFactory factory = IconFactory.getInstance();

}
