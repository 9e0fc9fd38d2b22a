/*
 * Callback through which FileListBuilder hands over its gathered file and folder lists.
 */
package com.pelvelia.gui.filechooser;

import java.util.Vector;

public interface FileListBuilderListener {
	public void filesBuilt(Object src, Vector v, Vector folders);
}
