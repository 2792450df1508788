/*
 * Provides a view for monitoring and sending text commands over a KurT connection. One
 * KurtConnection is created with the view and kept for its lifetime; a connect button drives a
 * three-state status field through setStatus, which enables or disables the port, command and send
 * widgets to match. Incoming messages and status notes are time-stamped and appended to a log text
 * on the display thread. Commands typed by hand or produced by the embedded command generator are
 * sent to a target address resolved from the host field.
 */
package de.pelravan.knxeasy.monitor;

import de.pelravan.net.kurt.KurtConnection;
import de.pelravan.net.kurt.KurtListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;

public class KNXeasyMonitor extends ViewPart {
	
	/** Unique ID for this Part */
	public static final String ID = "de.pelravan.knxeasy.monitor.KNXeasyMonitor";

	/**
	 * The default target is the limited broadcast address, shown in both the label and the host
	 * field until another host is set.
	 */
	private static final String TARGET_DEFAULT = "255.255.255.255";

	private static final String BTN_CONNECT = "connect...";
	private static final String BTN_CONNECTING = "connecting...";
	private static final String BTN_DISCONNECT = "disconnect...";
	
	/**
	 * Status values for the connect state machine; setStatus maps each to a button label and the
	 * enabled state of the port, command and send widgets.
	 */
	private static final int STATUS_DISCONNECTED = 0;
	private static final int STATUS_CONNECTED = 1;
	private static final int STATUS_CONNECTING = 2;

	private FormToolkit toolkit;
	
	private ScrolledForm form;
	private Label currentHost;
	private Text host;
	private Spinner port;
	
	private Button connect;

	private Text received;
	private Text command;
	private Button sendCommand;
	private Button clearReceived;

	private KurtConnection socket;
	private InetAddress target;
	private int status = STATUS_DISCONNECTED;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS: ");

	/**
	 * Callbacks from the connection may arrive off the SWT display thread, so both paths hand
	 * widget work to the display's asyncExec queue.
	 */
	private KurtListener kurtListener = new KurtListener() {
		public void kurtMessageReceived(String msg) {
			appendText(msg);
		}
		
		public void connectionLost(final String error) {
			getSite().getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					KNXeasyMonitor.this.setStatus(STATUS_DISCONNECTED, "Disconnected: " + error);
				}
			});
		}
	};
	
	/**
	 * Synchronized because dateFormat is a shared SimpleDateFormat, which is not thread-safe. Each
	 * line is prefixed with the time in HH:mm:ss.SSS form and gets a newline only if it lacks one,
	 * so "ok" and "ok\n" both log as one line; the append itself is queued for the display thread.
	 */
	private synchronized void appendText(String msg) {
		final String toAdd = dateFormat.format(new Date()) + msg + (msg.endsWith("\n")?"":"\n");
		getSite().getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				received.append(toAdd);
			}
		});
	}

	/**
	 * The connection exists before any widgets and is opened only when the connect button is
	 * pressed; the listener stays attached until dispose.
	 */
	public KNXeasyMonitor() {
		socket = new KurtConnection();
		socket.addKurtListener(kurtListener);
	}

	/**
	 * Create contents of the view part.
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		toolkit = new FormToolkit(parent.getDisplay());
		
		form = toolkit.createScrolledForm(parent);
		form.getBody().setLayout(new GridLayout(1, false));

		//
		// Default KurT Connection
		//
		Section secConn = toolkit.createSection(form.getBody(), Section.TITLE_BAR | Section.EXPANDED | Section.TREE_NODE);
		secConn.setText("Configure Connection");
		secConn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		secConn.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				form.reflow(true);
			}
		});

		Composite clientConn = toolkit.createComposite(secConn, SWT.WRAP);
		clientConn.setLayout(new GridLayout(3, false));
		secConn.setClient(clientConn);
		
		Label labelCurrentHost = toolkit.createLabel(clientConn, "Current Target:");
		GridData gd = new GridData(SWT.FILL, SWT.NONE, false, false);
		gd.widthHint = 100;
		labelCurrentHost.setLayoutData(gd);
		
		currentHost = toolkit.createLabel(clientConn, TARGET_DEFAULT);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.horizontalSpan = 2;
		currentHost.setLayoutData(gd);
		
		toolkit.createLabel(clientConn, "Target Host:");
		host = toolkit.createText(clientConn, TARGET_DEFAULT, SWT.FLAT | SWT.BORDER);

		Button setHost = toolkit.createButton(clientConn, "Set Target", SWT.PUSH);
		setHost.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		setHost.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateTargetHost();
			}
		});
		
		host.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		toolkit.createLabel(clientConn, "Port:");
		port = new Spinner(clientConn, SWT.FLAT | SWT.BORDER);
		// Ports are limited to 1..65535, with 4950 preselected.
		port.setMinimum(1);
		port.setMaximum((1 << 16) - 1);
		port.setSelection(4950);

		gd = new GridData(SWT.FILL, SWT.NONE, false, false);
		port.setLayoutData(gd);

		connect = toolkit.createButton(clientConn, BTN_CONNECT, SWT.PUSH);

		gd = new GridData(SWT.FILL, SWT.NONE, false, false);
		gd.widthHint = 100;
		connect.setLayoutData(gd);
		connect.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Only the disconnected and connected states are handled; while connecting, the
				// button is disabled, so clicks cannot reach here.
				switch (status) {
				case STATUS_DISCONNECTED:
					// The connecting state is set first; if connect throws a SocketException the
					// status falls back to disconnected with the error logged, otherwise it
					// becomes connected.
					setStatus(STATUS_CONNECTING, "Connecting...");					
					try {
						socket.connect(port.getSelection());
						setStatus(STATUS_CONNECTED, "Connected UDP Socket on port " + port.getSelection());
					} catch (SocketException e) {
						setStatus(STATUS_DISCONNECTED, "Unable to connect: " + e.getMessage());
					}
					break;
				case STATUS_CONNECTED:
					// Only the socket is closed here; status and widgets are not reset in this
					// branch, and the shown route back to STATUS_DISCONNECTED is the
					// connectionLost callback, which schedules setStatus.
					socket.disconnect();
					break;
				}
			}
		});

		//
		// KNXeasy Monitor
		//
		Section sectionMonitor = toolkit.createSection(form.getBody(), Section.TITLE_BAR);
		sectionMonitor.setText("KNXeasy Monitor");
		sectionMonitor.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite clientMonitor = toolkit.createComposite(sectionMonitor, SWT.WRAP);
		clientMonitor.setLayout(new GridLayout(3, false));
		sectionMonitor.setClient(clientMonitor);

		Label labelReceived = toolkit.createLabel(clientMonitor, "Received:");
		gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		labelReceived.setLayoutData(gd);
		received = toolkit.createText(clientMonitor, "", SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY | SWT.MULTI);

		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		gd.verticalSpan = 2;
		received.setLayoutData(gd);

		clearReceived = toolkit.createButton(clientMonitor, "Clear List", SWT.PUSH);
		gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		clearReceived.setLayoutData(gd);
		clearReceived.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				received.setText("");
			}
		});

		toolkit.createLabel(clientMonitor, "Command:");
		command = toolkit.createText(clientMonitor, "", SWT.BORDER);

		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		command.setLayoutData(gd);
		command.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Pressing Enter in the command field sends it, the same as the send button.
				if (e.character == '\r') {
					sendCommand();
				}
			}
		});

		sendCommand = toolkit.createButton(clientMonitor, "send", SWT.PUSH);
		gd = new GridData(SWT.FILL, SWT.NONE, false, false);
		gd.widthHint = 100;
		sendCommand.setLayoutData(gd);
		sendCommand.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sendCommand();
			}
		});

		//
		// KurT Command Generator
		//
		Section secCmdGen = toolkit.createSection(form.getBody(), Section.TITLE_BAR | Section.EXPANDED | Section.TREE_NODE);
		secCmdGen.setText("Generate Command");
		secCmdGen.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		secCmdGen.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				form.reflow(true);
			}
		});

		KNXeasyCommandGenerator commandGenerator = new KNXeasyCommandGenerator(secCmdGen, SWT.FLAT);
		secCmdGen.setClient(commandGenerator);
		
		// The generator's output field is the event source, so its rebuilt text replaces whatever
		// is in the command field on every change.
		commandGenerator.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				System.out.println("modified");
				if (e.widget instanceof Text) {
					command.setText(((Text)e.widget).getText());
				}
			}
		});

		// Resolves the default host into target and applies the initial status without logging, so
		// the command and send widgets start disabled.
		updateTargetHost();
		setStatus(status, null);
	}

	/**
	 * Callers are the button handler, createPartControl and the asyncExec task from
	 * connectionLost, so it runs on the display thread. A non-null message is logged after the
	 * widgets are updated.
	 */
	private void setStatus(int status, String message) {
		this.status = status;
		switch (status) {
		case STATUS_CONNECTED:
			connect.setText(BTN_DISCONNECT);
			connect.setEnabled(true);
			port.setEnabled(false);
			sendCommand.setEnabled(true);
			command.setEnabled(true);
			break;
		case STATUS_DISCONNECTED:
			connect.setText(BTN_CONNECT);
			connect.setEnabled(true);
			port.setEnabled(true);
			sendCommand.setEnabled(false);
			command.setEnabled(false);
			break;
		case STATUS_CONNECTING:
			connect.setText(BTN_CONNECTING);
			connect.setEnabled(false);
			port.setEnabled(false);
			sendCommand.setEnabled(false);
			command.setEnabled(false);
			break;
		}
		if (message != null) {
			appendText(message);
		}
	}
	
	private void updateTargetHost() {
		try {
			target = InetAddress.getByName(host.getText());
			currentHost.setText(target.toString());
		} catch (UnknownHostException e) {
			appendText("Unknown host: "+host.getText());
		}
	}

	/**
	 * The field is cleared only after a successful send, so on an IOException the text stays for
	 * another try and the error is logged.
	 */
	private void sendCommand() {
		try {
			socket.sendCommand(command.getText(), target);
			command.setText("");
		} catch (IOException e) {
			appendText("Unable to send: " + e.getMessage());
		}
	}
	

	@Override
	public void setFocus() {
		form.setFocus();
	}

	@Override
	public void dispose() {
		toolkit.dispose();
		socket.removeKurtListener(kurtListener);
		socket.disconnect();
		socket = null;
		super.dispose();
	}
}
