/*
 * Shows a borderless splash window centred on screen, choosing one of two images by type, and a
 * background thread hides it after one minute.
 */
package com.pelvelia.gui.fa;

import com.pelvelia.gui.common.IconFactory;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

public class FaSplash extends JWindow {

	static public int FA = 1;
	static public int CA = 2;

	public FaSplash(int type) {
		super();
		this.setVisible(false);
		Dimension screenDim = this.getToolkit().getScreenSize();

		int x = (int) screenDim.getWidth() / 2;
		int y = (int) screenDim.getHeight() / 2;

		int width = 292;
		int height = 156;

		this.getPreferredSize();

		// Centres the 292x156 window: on a 1920x1080 screen its top-left corner lands at 814, 462.
		this.setBounds(x - (width / 2), y - (height / 2), width, height);

		JLabel faSplash = new JLabel();

		// Any type other than FA, including CA, shows the second image.
		if (type == this.FA) {
			faSplash.setIcon(IconFactory.getInstance().getIcon("fa_splash.gif"));
		} else {
			faSplash.setIcon(IconFactory.getInstance().getIcon("casplash.gif"));
		}

		faSplash.setHorizontalAlignment(SwingConstants.CENTER);
		faSplash.setPreferredSize(new Dimension(339, 153));

		this.getContentPane().add(faSplash);

		this.setVisible(true);

		// Hide the splash after one minute if it is still showing
		new Thread() {

			public void run() {
				try {
					Thread.sleep(60000);
					// If a caller has already hidden the splash, this check leaves it alone.
					if (FaSplash.this.isVisible()) {
						FaSplash.this.setVisible(false);
					}
				} catch (Exception ign) {

				}
			}
		}.start();

	}

	/**
	 * Shows the CA splash screen.
	 */
	public static void main(String[] args) {
		new FaSplash(FaSplash.CA);
	}

}
