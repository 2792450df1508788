/*
 * Defines a perspective whose initial layout docks the monitor view left of the editor area,
 * giving it half the space.
 */
package de.pelravan.knxeasy.monitor;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class KNXeasyPerspective implements IPerspectiveFactory {

	/** Unique ID for this Perspective */
	public static final String ID = "de.pelravan.knxeasy.monitor.KNXeasyPerspective";

	public void createInitialLayout(IPageLayout layout) {
		layout.addView(KNXeasyMonitor.ID, IPageLayout.LEFT, 0.5f, layout.getEditorArea());
	}
}
