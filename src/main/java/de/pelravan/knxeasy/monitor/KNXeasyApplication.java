/*
 * start builds a display and blocks in the workbench's event loop until it closes, then returns
 * the workbench's int exit code, boxed, to the launcher; stop does nothing.
 */
package de.pelravan.knxeasy.monitor;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * Runs the workbench, opening the KNXeasy perspective.
 */
public class KNXeasyApplication implements IApplication {

	public Object start(IApplicationContext context) {
		return PlatformUI.createAndRunWorkbench(PlatformUI.createDisplay(), new WorkbenchAdvisor() {
			public String getInitialWindowPerspectiveId() {
				return KNXeasyPerspective.ID;
			}
		});
	}

	public void stop() {
	}
}
